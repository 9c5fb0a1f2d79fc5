package com.common.app.block.utility;

import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Money text in the shop currency: the shop currency symbol followed by the amount with the
 * currency's number of decimals. With the fully custom price format the amount is grouped as in
 * the custom currency locale. Before the shop has loaded, the amount is shown without a symbol.
 */
public class Formatters {

    public static String getMoney(double amount) {
        DataManagerHelper helper = DataManagerHelper.getInstance();
        NumberFormat numberFormat = helper.fullyCustomPriceFormat()
                ? NumberFormat.getNumberInstance(new Locale(helper.getCusomCurrencyLocalLanguage(), helper.getCusomCurrencyLocalContry()))
                : NumberFormat.getNumberInstance();
        if (helper.getShop() == null || helper.getShop().getCurrencyCode() == null)
            return numberFormat.format(amount);

        int digits = Currency.getInstance(DataManager.getInstance().getShopCurrency()).getDefaultFractionDigits();
        numberFormat.setMinimumFractionDigits(Math.max(digits, 0));
        numberFormat.setMaximumFractionDigits(Math.max(digits, 0));
        return DataManager.getInstance().getShopCurrencySymbol() + numberFormat.format(amount);
    }
}
