package com.common.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.common.app.R;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.GraphClientManager;
import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.utils.ObjectUtil;
import com.common.app.utils.ToastFactory;

/**
 * Start screen: connects Firestore and the Storefront client, listens to the shop's settings and
 * design, restores a stored login and loads the shop, then opens the home screen.
 */
public class LauncherActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateColor(toolbar);
        toolbar.findViewById(R.id.backButton).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.toolbartitle)).setText(R.string.app_name);

        DataManager manager = DataManager.getInstance();
        DataManagerHelper helper = DataManagerHelper.getInstance();
        // Before any Firestore read, AdminLoginActivity's preview-shop lookup included.
        manager.setDBInstance();

        String previewShop = helper.getShopUrlForPreview();
        if (ObjectUtil.isEmpty(previewShop)) {
            if (helper.isAdminMode()) {
                startActivity(new Intent(this, AdminLoginActivity.class));
                finish();
                return;
            }
            manager.setClientManager(this);
        } else {
            // Also after a restart of the process, which resets SHOP_DOMAIN to the built-in shop.
            manager.setShopClientManager(this, previewShop, helper.getShopApiKeyForPreview());
        }

        manager.read_shopify_setting(GraphClientManager.SHOP_DOMAIN);
        manager.read_ux_design(GraphClientManager.SHOP_DOMAIN);
        helper.subscribeFCMTopic(GraphClientManager.SHOP_DOMAIN);

        String token = helper.getUserLocalAccessToken();
        if (ObjectUtil.isNotEmpty(token))
            manager.getUserInformationForLoggedInUser(token, null);

        startLoading();
        // The screens after this one read the shop currency, so they open only once the shop is in.
        manager.requestShop(new BaseCallback() {
            @Override
            public void onResponse(int resultCode) {
                stopLoading();
                // FORWARD_RESULT hands a preview started by AdminLoginActivity over to the home
                // screen, so the preview is reset only when the home screen closes.
                startActivity(new Intent(mContext, FeaturedActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            }

            @Override
            public void onFailure(String message) {
                stopLoading();
                ToastFactory.error(mContext, message);
            }
        });
    }
}
