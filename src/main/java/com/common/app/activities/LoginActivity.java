/*
 * Each button validates the fields it reads at tap time, shows the loading indicator and clears it
 * in both callbacks. Login reports RESULT_OK and closes on success. Sign-up goes through
 * AccountManager and on success runs the login path with the same values. Password reset needs
 * only the email and keeps the screen open. Failures show the returned message.
 */
package com.common.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.common.app.R;
import com.common.app.managers.AccountManager;
import com.common.app.managers.DataManager;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;

/**
 * Customer login, with password recovery and sign-up on the same form. Returns RESULT_OK once the
 * customer is logged in; CurrentUser keeps the token in the local user store.
 */
public class LoginActivity extends AbstractActivity {

    private EditText emailEditText;
    private EditText passEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    /**
     * Gets this activity through setClientManager in onCreate, before any button can reach signup.
     */
    private final AccountManager mAccountManager = new AccountManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccountManager.setClientManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbartitle);
        textView.setText(R.string.login);
        ImageButton backButton = toolbar.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        // Leaving by back sets no result, so the caller sees RESULT_CANCELED; OrderHistoryActivity
        // then closes itself.
        backButton.setOnClickListener(v -> onBackPressed());

        emailEditText = findViewById(R.id.emailInputField);
        passEditText = findViewById(R.id.passwordInputField);
        firstNameEditText = findViewById(R.id.firstNameInputField);
        lastNameEditText = findViewById(R.id.lastNameInputField);
        findViewById(R.id.loginActionButton).setOnClickListener(v -> login());
        findViewById(R.id.forgotPasswordButton).setOnClickListener(v -> resetPassword());
        findViewById(R.id.signupActionButton).setOnClickListener(v -> signup());
    }

    /**
     * Returns the current contents; a blank field gives "", which the checks below treat as empty.
     */
    private String text(EditText editText) {
        return editText.getText().toString();
    }

    private void login() {
        // Only zero length counts as empty, so an email of a single space passes here and goes to
        // the server.
        if (ObjectUtil.isAnyEmpty(text(emailEditText), text(passEditText))) {
            ToastFactory.warn(mContext, R.string.enter_email_password);
            return;
        }
        startLoading();
        DataManager.getInstance().login(text(emailEditText), text(passEditText), new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                stopLoading();
                // This is what a caller started for result waits for; OrderHistoryActivity, for
                // example, loads orders only on RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                stopLoading();
                ToastFactory.error(mContext, message);
            }
        }, this);
    }

    private void resetPassword() {
        // Recovery needs only the email; the password field is ignored.
        if (ObjectUtil.isEmpty(text(emailEditText))) {
            ToastFactory.warn(mContext, R.string.enter_email);
            return;
        }
        startLoading();
        DataManager.getInstance().resetPassword(text(emailEditText), new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                stopLoading();
                // Unlike login, success does not finish the activity, so the customer can log in
                // after resetting.
                ToastFactory.success(mContext, R.string.reset_password_sent);
            }

            @Override
            public void onFailure(String message) {
                stopLoading();
                ToastFactory.error(mContext, message);
            }
        });
    }

    /**
     * Creates the account and then logs in with it.
     */
    private void signup() {
        if (ObjectUtil.isAnyEmpty(text(emailEditText), text(passEditText))) {
            ToastFactory.warn(mContext, R.string.enter_email_password);
            return;
        }
        startLoading();
        // First and last name are optional and are sent as "" when blank.
        mAccountManager.signup(text(emailEditText), text(passEditText), text(firstNameEditText), text(lastNameEditText), false, new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                stopLoading();
                // Logs in by rereading the fields, so the new account's email and password are
                // used; login starts its own loading indicator after this one stops.
                login();
            }

            @Override
            public void onFailure(String message) {
                stopLoading();
                ToastFactory.error(mContext, message);
            }
        });
    }
}
