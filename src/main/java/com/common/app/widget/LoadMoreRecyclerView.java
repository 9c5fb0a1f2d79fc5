package com.common.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its listener for more items when a downward scroll reaches the end of
 * the list, unless a load is already running. setLoading only sets a flag, so it may be called
 * from any thread.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private volatile boolean loading = false;
    private OnLoadListener onLoadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (onLoadListener != null && !loading && dy > 0 && !canScrollVertically(1))
            onLoadListener.onLoad();
    }
}
