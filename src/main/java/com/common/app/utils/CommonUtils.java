/*
 * Static helpers for the app's screens: loose checks on user input, packing a Storefront mailing
 * address into a Bundle, building small option labels, and reading shop styling (currency, colors,
 * logo, cart icon, list image scaling) from the DataManager and DataManagerHelper singletons. It
 * also resolves a string resource in a chosen locale and times API calls; the timestamp from
 * startShopifyAPiCall must be passed back to measureShopifyApiResponseTime. The class keeps no
 * mutable state, so every result comes from its arguments, its constants or those singletons at
 * call time.
 */
package com.common.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.Integrations.IntegrationUtil;
import com.common.app.JCurveApp;
import com.common.app.R;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.model.ProductModel;
import com.common.app.model.SingleProductModel;
import com.shopify.buy3.Storefront;

import java.util.Locale;

public class CommonUtils {
    public final static int FIRST_SCREEN_FLAG = 1;
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Bundle keys written by buildBundleFromAddress; only the email key is public, and that method
     * never writes it.
     */
    private static final String USER_ADDRESS_FIRST_NAME_KEY = "USER_ADDRESS_FIRST_NAME_KEY";
    private static final String USER_ADDRESS_LAST_NAME_KEY = "USER_ADDRESS_LAST_NAME_KEY";
    private static final String USER_ADDRESS_STREET_1_KEY = "USER_ADDRESS_STREET_1_KEY";
    private static final String USER_ADDRESS_STREET_2_KEY = "USER_ADDRESS_STREET_2_KEY";
    private static final String USER_ADDRESS_CITY_KEY = "USER_ADDRESS_CITY_KEY";
    private static final String USER_ADDRESS_PROVINCE_KEY = "USER_ADDRESS_PROVINCE_KEY";
    private static final String USER_ADDRESS_COUNTRY_KEY = "USER_ADDRESS_COUNTRY_KEY";
    private static final String USER_ADDRESS_ZIP_KEY = "USER_ADDRESS_ZIP_KEY";
    private static final String USER_ADDRESS_COMPANY_KEY = "USER_ADDRESS_COMPANY_KEY";
    private static final String USER_ADDRESS_PHONE_KEY = "USER_ADDRESS_PHONE_KEY";
    public static final String USER_ADDRESS_EMAIL_KEY = "USER_ADDRESS_EMAIL_KEY";

    //Customer account not required user's login status
    public static final AccountStatus ANONYMOUS_ACCOUNT_PERMISSION = AccountStatus.ACCOUNT_NOT_REQUIRED;

    public enum AccountStatus{ACCOUNT_REQUIRED, ACCOUNT_NOT_REQUIRED}

    // Email validation is disabled; every value is accepted.
    public static boolean isEmailValid(String strEmail) {
        return true;
    }

    // Password validation is disabled; every value is accepted.
    public static boolean isPasswordValid(String strPassword) {
        return true;
    }

    // Name validation is disabled; every value is accepted.
    public static boolean isNameValid(String strName) {
        return true;

    }


    /**
     * Accepts only ASCII letters, digits, hyphens and spaces. The star lets "" match, so it
     * returns true, while "a_b" fails on the underscore. A null argument throws
     * NullPointerException from matches.
     */
    public static boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9- ]*$";
        return s.matches(pattern);
    }

    /**
     * The pattern needs a digit followed by at least one more, so it matches strings of two or
     * more digits and nothing else: "7" fails, "4242" passes, and any space or dash makes it fail.
     */
    public static boolean isCardNoValid(String s) {
        String pattern = "^[0-9]+([0-9]+)+$";
        return s.matches(pattern);
    }

    /**
     * Matches digits with at most one dot among them: "12.5", "12." and ".5" match, and "1.2.3"
     * fails. Both digit runs are optional, so "" and a lone "." also match.
     */
    public static boolean isNumeric(String s) {
        String pattern = "^[0-9]*\\.{0,1}[0-9]*$";
        return s.matches(pattern);
    }

    /**
     * Uses the platform's pattern check for a global phone number, so it judges the format of the
     * string only.
     */
    public static boolean isPhone(String phone) {
        return PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }

    public static boolean isNotEmpty(String s) {
        if ((s != null) && (!s.isEmpty())) {
            return true;
        }
        return false;
    }

    public static Bundle buildBundleFromAddress(Storefront.MailingAddress address) {
        Bundle bundle = new Bundle();
        // With an address, each getter's value is stored as is, so a missing field stays null.
        // With no address, every key is set to "", so readers get empty text rather than null.
        if (address != null) {
            bundle.putString(USER_ADDRESS_FIRST_NAME_KEY, address.getFirstName());
            bundle.putString(USER_ADDRESS_LAST_NAME_KEY, address.getLastName());
            bundle.putString(USER_ADDRESS_STREET_1_KEY, address.getAddress1());
            bundle.putString(USER_ADDRESS_STREET_2_KEY, address.getAddress2());
            bundle.putString(USER_ADDRESS_CITY_KEY, address.getCity());
            bundle.putString(USER_ADDRESS_COUNTRY_KEY, address.getCountry());
            bundle.putString(USER_ADDRESS_COMPANY_KEY, address.getCompany());
            bundle.putString(USER_ADDRESS_PROVINCE_KEY, address.getProvince());
            bundle.putString(USER_ADDRESS_ZIP_KEY, address.getZip());
            bundle.putString(USER_ADDRESS_PHONE_KEY, address.getPhone());
        } else {
            bundle.putString(USER_ADDRESS_FIRST_NAME_KEY, "");
            bundle.putString(USER_ADDRESS_LAST_NAME_KEY, "");
            bundle.putString(USER_ADDRESS_STREET_1_KEY, "");
            bundle.putString(USER_ADDRESS_STREET_2_KEY, "");
            bundle.putString(USER_ADDRESS_CITY_KEY, "");
            bundle.putString(USER_ADDRESS_COUNTRY_KEY, "");
            bundle.putString(USER_ADDRESS_COMPANY_KEY, "");
            bundle.putString(USER_ADDRESS_PROVINCE_KEY, "");
            bundle.putString(USER_ADDRESS_ZIP_KEY, "");
            bundle.putString(USER_ADDRESS_PHONE_KEY, "");
        }
        return bundle;
    }

    /**
     * Builds a match-parent, wrap-content grey label at 11 scaled pixels whose text direction
     * follows the locale.
     */
    public static View createItemOptionView(String optionStr, Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(optionStr);
        tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        tv.setTextColor(Color.parseColor("#888888"));
        tv.setTextSize(11);
        return tv;
    }

    /**
     * Same label as createItemOptionView, but red and without the locale text direction.
     */
    public static View createUnAvailableItemOptionView(String optionStr, Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(optionStr);
        tv.setTextColor(Color.RED);
        tv.setTextSize(11);
        return tv;
    }


    public static Boolean isSoldOut(ProductModel productModel) {
        return false;

    }


    public static Boolean isSoldOut(SingleProductModel productModel) {
        return false;

    }

    public static String getCurrencyCode() {
        return DataManager.getInstance().getShopCurrency();
    }

    /**
     * getAppColor(true) gives the primary color and getAppColor(false) the accent color, each read
     * from DataManagerHelper when called.
     */
    public static int getPrimaryColor() {
        return DataManagerHelper.getInstance().getAppColor(true);
    }

    public static int getAccentColor() {
        return DataManagerHelper.getInstance().getAppColor(false);
    }

    public static int getButtonColor() {
        return DataManagerHelper.getInstance().getButtonAppColor();
    }

    public static String getLogoImage() {
        return DataManagerHelper.getInstance().getShopLogoUrl();
    }

    public static Drawable getCartIcon() {

        Context context = JCurveApp.getAppContext();

        String iconName = DataManagerHelper.getInstance().getCartIconName();
        // A missing or empty name falls back to "bag". Hyphens are stripped because drawable
        // resource names can't contain them, so "shopping-cart" is looked up as the drawable
        // "shoppingcart".
        iconName = ObjectUtil.isEmpty(iconName) ? "bag": iconName;

        iconName = iconName.replace("-", "");
        int resId = context.getResources().
                getIdentifier(iconName, "drawable", context.getPackageName());

        // An unknown name gives resId 0, and the result is then null; the tint below is skipped
        // for null.
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(JCurveApp.getAppContext(), resId);
        if (DataManagerHelper.getInstance().isWhiteIconMode() && drawable != null) {
            // mutate gives this drawable its own state, so the white tint doesn't carry over to
            // other drawables loaded from the same resource.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(JCurveApp.getAppContext(),
                    R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    //Define display format for product image at sub category page(list), default scale type is center crop.
    public static ImageView.ScaleType getItemListContentMode() {

        //Always use center_CROP mode for landscape device.
        if(!IntegrationUtil.getInstance(JCurveApp.getAppContext()).isSupportPortrait()) return ImageView.ScaleType.CENTER_CROP;

        // CENTER_INSIDE scales the image down to fit wholly inside the view, leaving gaps.
        // CENTER_CROP fills the view and cuts off the overflow.
        if(DataManagerHelper.getInstance().isSupportItemListAsFit()) return ImageView.ScaleType.CENTER_INSIDE;
        else return ImageView.ScaleType.CENTER_CROP;
    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;

        // From API 17, a copy of the configuration with the requested locale builds a separate
        // context, so the app's own resources are left untouched. getText(...).toString() drops
        // any styling in the string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use latest api
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else { // support older android versions
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            // On older versions the shared Resources configuration is switched to the requested
            // locale, read, then switched back. Without the restore, every later lookup in the app
            // would use the requested locale.
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }


    /**
     * Each constant carries an explicit int equal to its place in declaration order, from 0 for
     * bestselling to 8 for collectionDefault. getValue returns that stored int, so reordering the
     * constants would not change it.
     */
    public enum collectionSortingWay {
        bestselling(0),
        featured(1),
        newest(2),
        oldest(3),
        atoz(4),
        ztoa(5),
        pricelowtohigh(6),
        pricehightolow(7),
        collectionDefault(8);

        private final int value;

        private collectionSortingWay(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns wall-clock milliseconds. Keep the value and pass it to measureShopifyApiResponseTime
     * together with a stage label.
     */
    public static long startShopifyAPiCall() {
        return System.currentTimeMillis();
    }

    public static void measureShopifyApiResponseTime(long startTime, String stage) {
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds: a start of 1000 and an end of 1250 give 250.
        long timeSpent = endTime - startTime;
        DataManagerHelper.getInstance().supportLightCollectionMode();
        // Written to standard output rather than through android.util.Log.
        System.out.println("[shopify 모드]"+ stage+ " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Shopify api Time: "+timeSpent);

    }



}
