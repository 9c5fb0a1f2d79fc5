/*
 * Checks the in-app web screen. HTML passed in the "html_string" extra must reach the WebView
 * unchanged. Payment-app links met while a checkout URL is shown must be consumed by the page's
 * WebViewClient even when no installed app can open them.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.common.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ShopifyWebActivityTest {

    /** The text a WebView takes from loadData, as its documentation reads the data: base64, or else URL data that '#' ends and '%' escapes. */
    private static String shown(ShadowWebView.LoadData load) {
        // Base64 data is decoded as UTF-8; otherwise the data is cut at its first '#' and
        // percent-decoded, so HTML loaded unescaped would lose everything from "#3" on and fail
        // the comparison.
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(load.data.split("#", -1)[0]);
    }

    @Test
    public void htmlWithPercentAndHashIsShownWhole() {
        // Holds both a '%' and a '#', the two characters that change how URL-encoded data is read.
        String html = "<p>50% off, item #3</p>";
        ShopifyWebActivity web = Robolectric.buildActivity(ShopifyWebActivity.class,
                new Intent().putExtra("html_string", html)).setup().get();
        assertEquals(html, shown(shadowOf((WebView) web.findViewById(R.id.activity_main_webview)).getLastLoadData()));
    }

    @Test
    public void paymentLinkWithoutItsAppStaysOnTheCheckoutPage() {
        String checkout = "http://localhost:8765/checkouts/c1";
        ShopifyWebActivity web = Robolectric.buildActivity(ShopifyWebActivity.class,
                new Intent().putExtra("url", checkout)).setup().get();
        WebView view = web.findViewById(R.id.activity_main_webview);
        // A browser is installed; neither payment app is.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the checkout URL resolves to an activity, so ACTION_VIEW intents for the payment
        // schemes resolve to none.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(checkout)), browser);
        // checkActivities(true) makes starting an activity that no installed app resolves throw,
        // so any unguarded launch of a payment link fails the test.
        shadowOf(web.getApplication()).checkActivities(true);

        // True means the client consumed the link, so the WebView does not navigate away from the
        // checkout page.
        for (String link : new String[]{"arrive://pay?order=c1", "gojek://gopay/pay?order=c1"})
            assertTrue(link, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
    }
}
