/*
 * Implements a full-window loading overlay. Constructing it inflates layout_loading, tints the
 * indicator with the accent color and adds the view straight to the activity's decor view, so no
 * caller needs to add it to a layout. startLoading and finishLoading then show or hide the
 * indicator and a backdrop that swallows touches.
 */
package com.common.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.app.R;
import com.wang.avi.AVLoadingIndicatorView;

public class Loading extends RelativeLayout {

    AVLoadingIndicatorView loadingView;
    View backGroundUXBlockView;

    private Context context;

    public Loading(Context context) {
        super(context);
        this.context = context;
            init();
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
            init();
    }

    public Loading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor. The context is cast to Activity to reach its decor view, so a
     * view built from any other context throws ClassCastException.
     */
    private void init(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(layoutInflater.inflate(R.layout.layout_loading, this, false));


        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loading_indicatorView);
        loadingView.setIndicatorColor(CommonUtils.getAccentColor());
        backGroundUXBlockView = findViewById(R.id.ux_block_view);

        ((ViewGroup)((Activity)context).getWindow().getDecorView()).addView(this);

        backGroundUXBlockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;//ux block.don't touch items behind loading
            }
        });
    }

    public void startLoading() {
        backGroundUXBlockView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    /**
     * GONE lets touches reach the views below again, while the overlay itself stays attached to
     * the decor view.
     */
    public void finishLoading() {
        backGroundUXBlockView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.hide();
    }

}
