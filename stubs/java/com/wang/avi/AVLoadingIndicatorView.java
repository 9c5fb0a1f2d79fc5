// Stand-in for the loading spinner view: an indeterminate ProgressBar that shows and hides and
// takes a tint colour.
package com.wang.avi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setIndicatorColor(int color) { setIndeterminateTintList(ColorStateList.valueOf(color)); }

    public void show() { setVisibility(VISIBLE); }

    public void hide() { setVisibility(GONE); }
}
