/*
 * Displays either a web page or an HTML string in a WebView, with an optional customer token sent
 * as a request header, and watches for the end of a checkout. The intent extras choose the content
 * mode, the title, the token, and whether checkout tracking is on. The WebViewClient keeps
 * navigation inside the view, except for two custom URL schemes that are handed to external
 * activities. With tracking on, a committed page whose URL contains "thank_you" logs an order,
 * clears the cart, sets checkoutIsDone and rebuilds the menu. From then on, both the menu item and
 * Back jump to FeaturedActivity with CLEAR_TOP instead of returning.
 */
package com.common.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.common.app.R;
import com.common.app.managers.DataManagerHelper;
import com.common.app.utils.AnalyticsUtil;
import com.common.app.utils.ObjectUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShopifyWebActivity extends AbstractActivity {

    private String mWebUrl;
    ImageButton backBtn;
    /**
     * True means mWebUrl holds a URL to load, and false means it holds raw HTML.
     */
    boolean mUrlMode = true;
    boolean mSupportCheckout = false;

    private WebView mWebView;
    private Toolbar mToolbar;
    private String mTitle = "";

    private String mCustomerToken;

    /**
     * Set once the thank-you page is seen. onPrepareOptionsMenu and onBackPressed both branch on
     * this flag.
     */
    boolean checkoutIsDone = false;

    /**
     * The header is attached only to the first loadUrl call. Later navigations, which go through
     * view.loadUrl(url), are sent without it.
     */
    private static String mShopifyCustomerAccessTokenHeaderKey = "X-Shopify-Customer-Access-Token";

    /**
     * Returns an intent with no extras, so callers add "url" or "html_string" and the other
     * options themselves.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ShopifyWebActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_web);

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("url")) {
                mUrlMode = true;
                mWebUrl = getIntent().getStringExtra("url");
            }
            // Checked after "url", so if both extras are present the HTML string wins and mUrlMode
            // ends up false.
            if (getIntent().hasExtra("html_string")) {
                mUrlMode = false;
                mWebUrl = getIntent().getStringExtra("html_string");
            }
            if (getIntent().hasExtra("title")) {
                mTitle = getIntent().getStringExtra("title");
            }
            if (getIntent().hasExtra("customer_checkout_token")) {

                mCustomerToken = getIntent().getStringExtra("customer_checkout_token");
                mSupportCheckout = true;
            }
            // Checked after the checkout token, so if both extras are present this token is kept
            // and checkout tracking is turned off.
            if (getIntent().hasExtra("customer_token")) {
                mCustomerToken = getIntent().getStringExtra("customer_token");
                mSupportCheckout = false;
            }
        }

        mToolbar = findViewById(R.id.toolbar);
        updateColor(mToolbar);
        super.setSupportActionBar(mToolbar);
        backBtn = (ImageButton) mToolbar.findViewById(R.id.backButton);
        backBtn.setVisibility(View.VISIBLE);
        ((TextView) mToolbar.findViewById(R.id.toolbartitle)).setText(mTitle);
        // Going back returns RESULT_CANCELED with the original intent. This button is hidden once
        // the checkout is done.
        backBtn.setOnClickListener(v -> {
            this.setResult(RESULT_CANCELED, getIntent());
            finish();
        });

        mWebView = (WebView) findViewById(R.id.activity_main_webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A custom scheme is first offered to any app that handles it. If none exists, the
                // WebView's current URL is opened with ACTION_VIEW instead, and true stops the
                // WebView from loading the scheme itself.
                if (url != null && url.startsWith("arrive://")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(view.getUrl())));
                        return true;
                    }
                }

                if (url != null && url.startsWith("gojek://")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(view.getUrl())));
                        return true;
                    }
                }

                // Any other URL is loaded in this same WebView, and true keeps the system from
                // opening it elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the loading state that startLoading began before the first load.
                stopLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String currentUrl) {
                super.onPageCommitVisible(view, currentUrl);

                Log.d("결제화면 현재는 ", "위치는" + currentUrl);
                // Runs only when a checkout token was given, and matches any committed URL that
                // contains "thank_you".
                if (mSupportCheckout && currentUrl.contains("thank_you")) {
                    AnalyticsUtil.getInstance(getApplicationContext()).logOrdered();
                    DataManagerHelper.getInstance().clearCart();
                    checkoutIsDone = true;
                    // Invalidating the menu makes onPrepareOptionsMenu run again, which enables
                    // the done item and hides the back button.
                    invalidateOptionsMenu();
                }
            }
        });
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        if (!mUrlMode) {
            // HTML strings are shown at 300 percent text size, while URL mode keeps the default
            // size.
            mWebView.getSettings().setTextZoom(300);
        }

        // If neither extra supplied content, nothing is loaded and the view stays blank.
        if (ObjectUtil.isNotEmpty(mWebUrl)) {
            if (mUrlMode) {
                if (ObjectUtil.isNotEmpty(mCustomerToken)) {
                    Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                    additionalHttpHeaders.put(mShopifyCustomerAccessTokenHeaderKey, mCustomerToken);

                    startLoading();
                    mWebView.loadUrl(mWebUrl, additionalHttpHeaders);
                } else {
                    startLoading();
                    mWebView.loadUrl(mWebUrl);
                }
            } else {
                // The HTML is encoded as Base64 from its UTF-8 bytes, so characters such as '#' or
                // '%' are not read as URL syntax by loadData. NO_PADDING drops the trailing '='
                // characters.
                mWebView.loadData(Base64.encodeToString(mWebUrl.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                        "text/html; charset=utf-8", "base64");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopify_checkout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // CLEAR_TOP closes the activities above an existing FeaturedActivity in the task, so
            // the checkout screens do not stay on the back stack.
            case R.id.checkout_done:
                Intent homeIntent = new Intent(this, FeaturedActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Assumes the done action is the first menu item. Until the checkout finishes it stays
        // disabled, and its visibility comes from the menu resource.
        if (checkoutIsDone) {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).setVisible(true);
            backBtn.setVisibility(View.INVISIBLE);
        } else {
            menu.getItem(0).setEnabled(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // After a finished checkout, Back goes to FeaturedActivity like the done item does,
        // instead of returning to the cart flow.
        if (checkoutIsDone) {
            Intent homeIntent = new Intent(ShopifyWebActivity.this, FeaturedActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        } else {
            super.onBackPressed();
        }
    }
}
