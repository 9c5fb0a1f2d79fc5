// Stand-in for the centre-snapping horizontal list: a RecyclerView with a horizontal linear layout
// that snaps items to the centre, scales them through the item transformer by their distance from
// the centre (clamped), and lays out extra items off-screen.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layout;
    private final LinearSnapHelper snap = new LinearSnapHelper();
    private ScaleTransformer transformer;
    private int clamp = 1, offscreen;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager stands in for the library's own layout manager. It lays out
        // offscreen times the first child's width on each side, so 2 items of 300 px give 600 px.
        layout = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extra) {
                View first = getChildAt(0);
                extra[0] = extra[1] = first == null ? 0 : offscreen * first.getWidth();
            }
        };
        setLayoutManager(layout);
        snap.attachToRecyclerView(this);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    public void setClampTransformProgressAfter(int items) { clamp = items; }

    public void setOffscreenItems(int items) {
        offscreen = items;
        requestLayout();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(() -> {
            View item = layout.findViewByPosition(position);
            int[] d = item == null ? null : snap.calculateDistanceToFinalSnap(layout, item);
            if (d != null) scrollBy(d[0], d[1]);
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    private void transformItems() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getWidth() == 0) continue;
            float p = ((item.getLeft() + item.getRight()) / 2f - getWidth() / 2f) / item.getWidth();
            transformer.transformItem(item, Math.max(-clamp, Math.min(clamp, p)));
        }
    }
}
