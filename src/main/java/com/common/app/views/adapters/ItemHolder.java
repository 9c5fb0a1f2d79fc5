package com.common.app.views.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the view references of a list item.
 */
class ItemHolder {
    protected ImageView itemImage;
    protected TextView productTitle;
    protected TextView productDescription;
    protected TextView oldPrice;
    protected TextView newPrice;
    protected TextView label;
}
