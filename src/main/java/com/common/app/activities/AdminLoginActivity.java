/*
 * Signs an administrator in with Firebase email and password, then asks DataManager to find the
 * preview shop linked to the signed-in user's uid. When a shop comes back, it configures the shop
 * client and launches LauncherActivity for a result. onCreate can skip the form: if a Firebase
 * user is already signed in and a stored preview shop URL and API key both exist, it configures
 * the client and launches straight away. The shop search reports back through
 * PreviewShopSearchComplete, which this activity implements. When LauncherActivity returns, the
 * stored preview is reset and the form is refilled or cleared according to the result code.
 */
package com.common.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.app.R;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.service.PreviewShopSearchCompleteListener;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AdminLoginActivity extends AbstractActivity implements PreviewShopSearchCompleteListener {

    public static final String EVENT_SOURCE_KEY = "SOURCE";
    private EditText emailEditText = null;
    private TextInputEditText passEditText = null;
    private Button loginActionButton = null;
    /**
     * Captured when the activity is constructed; login and its completion callback both read the
     * signed-in user from this instance.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private final static String TAG = AdminLoginActivity.class.getSimpleName();

    /**
     * Request code that marks the LauncherActivity launch, so onActivityResult knows to reset the
     * stored preview shop.
     */
    private static final int PREVIEW_SHOP_START = 10122;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_auth_admin);
        
        emailEditText = findViewById(R.id.admin_emailInputField);
        passEditText = findViewById(R.id.admin_passwordInputField);
        loginActionButton = findViewById(R.id.admin_loginActionButton);
        loginActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });


        // Skip the login form when a signed-in user already has a preview shop configured
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String shopUrl = DataManagerHelper.getInstance().getShopUrlForPreview();
        String shopKey = DataManagerHelper.getInstance().getShopApiKeyForPreview();
        // All three values must be present to skip the form; if any is empty, the user logs in by
        // hand.
        if (ObjectUtil.isAnyEmpty(currentUser, shopUrl, shopKey)) {
            return;
        } else {
            // The shop client is configured before LauncherActivity starts, with the same stored
            // URL and key that were just checked.
            DataManager.getInstance().setShopClientManager(this, DataManagerHelper.getInstance().getShopUrlForPreview(), DataManagerHelper.getInstance().getShopApiKeyForPreview());
            startActivityForResult(new Intent(this, LauncherActivity.class), PREVIEW_SHOP_START);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Runs before the result code is examined, so the reset happens whatever LauncherActivity
        // returned.
        if (requestCode == PREVIEW_SHOP_START) {
            DataManagerHelper.getInstance().resetShopPreview();
        }
        switch (resultCode) {
            case RESULT_OK:
                // Credentials passed back under "userEmail" and "userPass" refill the form; a null
                // or empty extra leaves that field unchanged.
                String email = data.getStringExtra("userEmail");
                String pass = data.getStringExtra("userPass");

                if (email != null && !email.isEmpty())
                    emailEditText.setText(email);
                if (pass != null && !pass.isEmpty())
                    passEditText.setText(pass);
                break;
            case RESULT_CANCELED:
                emailEditText.setText("");
                passEditText.setText("");
                break;
            // Any other code is only logged and shown as a toast; the fields keep their current
            // text.
            default:
                Log.d(TAG, "onActivityResult: returned with code: " + resultCode);
                ToastFactory.error(mContext, "An unknown error occurred with status code: " + resultCode);
                break;
        }
    }

    private void login() {
        // Loading starts before validation, so every early return has to call stopLoading, as the
        // empty-field check does.
        startLoading();

        String email = emailEditText.getText().toString();
        String password = passEditText.getText().toString();

        if (ObjectUtil.isAnyEmpty(email, password)) {
            stopLoading();
            ToastFactory.warn(mContext, "Please check your Email/ Password");
            return;
        }

        // The listener is registered with this activity, which ties the callback to the activity's
        // lifecycle.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // stop the loading wheel
                        AdminLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();

                            }
                        });


                        if (task.isSuccessful()) {
                            // Sign in success, look up the shop linked to the signed-in user
                            Log.d(TAG, "signInWithEmail:success");
                            FirebaseUser fbUser = mAuth.getCurrentUser();
                            // The activity passes itself as the listener, so the search result
                            // comes back through PreviewShopSearchComplete.
                            LinkShop(fbUser.getUid(), AdminLoginActivity.this);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            AdminLoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastFactory.warn(mContext, "Login Failed");
                                }
                            });
                        }
                    }


                });
    }

    /**
     * Thin wrapper that forwards the Firebase uid and the listener to DataManager's shop lookup.
     */
    private void LinkShop(String fbuid, final PreviewShopSearchCompleteListener listener) {
        DataManager.getInstance().find_preview_shop(fbuid, listener);
    }


    private void showErrors(String error) {
        // The match ignores case, so any message containing "customer" goes on the email field;
        // all other messages appear as a toast.
        if (error.toLowerCase().contains("customer"))
            emailEditText.setError(error);
        else
            ToastFactory.error(mContext, error);


    }


    /**
     * Every field is checked instead of stopping at the first failure, so both fields can show
     * errors at once. The result is true only when the email is non-empty and valid and the
     * password is non-empty.
     */
    private boolean validateFields(String email, String password) {
        boolean ok = true;

        if (!CommonUtils.isNotEmpty(email)) {
            emailEditText.setError("Field cannot be empty");
            ok = false;
        } else if (!CommonUtils.isEmailValid(email)) {
            emailEditText.setError("Invalid email");
            ok = false;
        }

        if (!CommonUtils.isNotEmpty(password)) {
            passEditText.setError("Field cannot be empty");
            ok = false;
        }

        return ok;
    }

    @Override
    public void PreviewShopSearchComplete(boolean success, String shopName, String shopKey) {
        stopLoading();
        // Only a non-empty shop name counts as a hit; the success flag is not read here. The name
        // takes the same argument position that onCreate fills with the stored shop URL.
        if (ObjectUtil.isEmpty(shopName)) {
            ToastFactory.error(mContext, "No Store found. Please check your account");
        } else {
            DataManager.getInstance().setShopClientManager(this, shopName, shopKey);
            startActivityForResult(new Intent(this, LauncherActivity.class), PREVIEW_SHOP_START);
        }
    }

}
