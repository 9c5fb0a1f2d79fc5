/*
 * Fixed feature switches that other classes check before running a feature; each method returns a
 * constant. The cart reminder switch returns true, so CartReminderIntegration schedules and clears
 * its alarms, while the portrait switch returns false, so JCurveApp skips its font setup.
 * getInstance keeps one shared instance and stores the latest context, which no switch reads.
 */
package com.common.app.Integrations;

import android.content.Context;

public class IntegrationUtil {

    private Context mContext;
    private static IntegrationUtil mInstance = null;


    public static IntegrationUtil getInstance(Context context) {
        if (null == mInstance)
            mInstance = new IntegrationUtil();

        mInstance.setContext(context);
        return mInstance;
    }

    private void setContext(Context context) {
        mContext = context;
    }


    // SORT
    public boolean isSupportSorting() {
        return true;
    }

    // MULTI PAGE
    public boolean isSupportMultiPage() {
        return false;
    }

    // RELATED PRODUCT
    public boolean isSupportRelatedProducts() {
        return true;
    }

    // QuickAdd
    public boolean isSupportQuickAdd() {
        return false;
    }

    // FACEBOOK APP
    public boolean isSupportFacebookAppIntegration() {
        return true;
    }


    // CART REMINDER
    public boolean isSupportCartReminderIntegration() {
        // Read by both CartReminderIntegration methods; returning false would turn scheduling and
        // clearing into no-ops.
        return true;
    }

    // WISH LIST
    public boolean isSupportWishList() {
        return true;
    }


    // IS SUPPORT PORTRAIT ONLY
    public boolean isSupportPortrait() {
        return false;
    }
}
