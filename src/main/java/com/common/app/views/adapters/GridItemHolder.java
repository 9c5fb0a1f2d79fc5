package com.common.app.views.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the view references of a grid item.
 */
class GridItemHolder {
    protected ImageView itemImage;
    protected TextView productTitle;
    protected TextView soldOutlabel;
    protected TextView oldPrice;
    protected TextView newPrice;
}
