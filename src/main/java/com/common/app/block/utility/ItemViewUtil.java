package com.common.app.block.utility;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Shared view binding for product cards.
 */
public class ItemViewUtil {

    /**
     * Shows the price, and the compare-at price struck through when there is one; without a
     * compare-at price the old price view is hidden. Views are recycled, so both cases set every
     * value they touch.
     */
    public static void setPriceView(BigDecimal oldPrice, BigDecimal price, TextView oldPriceView, TextView newPriceView) {
        newPriceView.setText(price == null ? "" : Formatters.getMoney(price.doubleValue()));

        if (oldPrice == null) {
            oldPriceView.setText("");
            oldPriceView.setVisibility(View.GONE);
        } else {
            oldPriceView.setText(Formatters.getMoney(oldPrice.doubleValue()));
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceView.setVisibility(View.VISIBLE);
        }
    }
}
