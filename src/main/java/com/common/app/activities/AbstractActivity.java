/*
 * Base activity for the app's screens. onCreate stores the activity as mContext, creates the
 * loading helper and plays a slide-in transition, and the lifecycle overrides hide the soft
 * keyboard on back, pause and stop. Subclasses call startLoading and stopLoading on the UI thread,
 * or the Async variants from other threads. They also call updateColor and
 * makeWhiteModeIfNecessary to tint their toolbar, status bar and menu icons from the shared data
 * manager's settings. The loading helper exists only after onCreate, so the loading methods must
 * not run earlier.
 */
package com.common.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.common.app.Integrations.IntegrationUtil;
import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.managers.DataManagerHelper;
import com.common.app.utils.CommonUtils;
import com.common.app.utils.KeyboardUtil;
import com.common.app.utils.Loading;
import com.common.app.utils.ObjectUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class AbstractActivity extends AppCompatActivity {

    private Loading loading;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.loading = new Loading(mContext);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the choice is read through the application
        // context instead of this activity. When isSupportPortrait is true, the base context is
        // wrapped so view inflation passes through ViewPump.
        if (IntegrationUtil.getInstance(JCurveApp.getAppContext()).isSupportPortrait())
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is showing, a back press only closes it. The screen is left only on a
        // back press with the keyboard already hidden.
        if (KeyboardUtil.isSoftInputVisible(this)) {
            KeyboardUtil.hideSoftInput(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // getCurrentFocus is null when no view holds focus, and hiding needs a focused view's
            // window token, so nothing is hidden in that case.
            View currentFocusedView = getCurrentFocus();
            if (currentFocusedView != null) {
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtil.hideSoftInput(this);
    }

    protected void startLoading() {
        loading.startLoading();
    }

    protected void startLoadingAsync() {
        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise, so these variants can be called from background threads.
        runOnUiThread(this::startLoading);
    }

    protected void stopLoading() {
        loading.finishLoading();
    }

    protected void stopLoadingAsync() {
        runOnUiThread(this::stopLoading);
    }

    protected void updateColor(Toolbar toolbar) {
        int color = CommonUtils.getPrimaryColor();
        toolbar.setBackgroundColor(color);

        // Status bar colour can only be set from Lollipop on, so older devices get only the
        // toolbar tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }

        if (DataManagerHelper.getInstance().isWhiteIconMode()) {
            // findViewById returns null when the toolbar has no view with that id, so each lookup
            // is checked before it is tinted.
            ImageButton backButton = toolbar.findViewById(R.id.backButton);

            if (ObjectUtil.isNotEmpty(backButton)) {
                backButton.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            }

            TextView textView = toolbar.findViewById(R.id.toolbartitle);
            if (ObjectUtil.isNotEmpty(textView)) {
                textView.setTextColor(Color.WHITE);
            }
        }
    }

    protected void makeWhiteModeIfNecessary(Menu menu) {
        if (DataManagerHelper.getInstance().isWhiteIconMode()) {
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);
                Drawable drawable = menuItem.getIcon();

                if (drawable != null) {
                    // mutate gives this item its own drawable state, so the white filter does not
                    // tint other uses of the same icon resource.
                    drawable.mutate();
                    drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
