/*
 * Adds no behaviour to AppCompatTextView: each constructor hands its arguments unchanged to the
 * matching superclass constructor, so code and layout inflation create it like the base view.
 */
package com.common.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view used in layouts for prices, labels and titles.
 */
public class CustomCompatTextView extends AppCompatTextView {

    public CustomCompatTextView(Context context) {
        super(context);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
