/*
 * Account screen whose single text entry toggles login and logout. Tapping it logs the current
 * user out when authenticated, and otherwise opens LoginActivity. When that activity returns, the
 * label is refreshed. The toolbar is tinted through the base class and titled from the optional
 * "title" extra or a default string, and its back button is shown and routed to onBackPressed.
 */
package com.common.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.common.app.R;
import com.common.app.managers.DataManagerHelper;
import com.common.app.model.CurrentUser;

public class AccountMenuActivity extends AbstractActivity {

    private TextView loginLogoutTextView;
    private Toolbar mToolbar;
    private int loginRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_menu);

        loginLogoutTextView = findViewById(R.id.account_menu);
        updateLoginStatusTitle();
        // On logout the label is set here directly, not through updateLoginStatusTitle, so it
        // changes even when no account is required.
        loginLogoutTextView.setOnClickListener(view -> {
            if (CurrentUser.getInstance().isAuthenticated()) {
                loginLogoutTextView.setText(R.string.login);
                CurrentUser.getInstance().logout();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, loginRequestCode);
            }
        });

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        updateColor(mToolbar);

        TextView textView = mToolbar.findViewById(R.id.toolbartitle);

        if (getIntent().hasExtra("title")) {
            textView.setText(getIntent().getStringExtra("title"));
        } else {
            textView.setText(R.string.my_account_text);
        }

        ImageButton backbutton = mToolbar.findViewById(R.id.backButton);
        backbutton.setVisibility(View.VISIBLE);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh ignores requestCode and resultCode, so a cancelled login also resets the
        // label to the current authentication state.
        updateLoginStatusTitle();
    }

    private void updateLoginStatusTitle() {
        // When no account is required, the label keeps whatever text the layout gives it.
        if (DataManagerHelper.getInstance().isAccountRequired()) {
            if (CurrentUser.getInstance().isAuthenticated())
                loginLogoutTextView.setText(R.string.log_out_text);
            else
                loginLogoutTextView.setText(R.string.login);
        }
    }
}
