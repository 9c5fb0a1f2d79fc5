// Stand-in for the centre-snapping list's scaling transformer: an item at the centre gets maxScale,
// one item away minScale, linear in between and beyond; pivot at the item's centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {
    private float maxScale = 1f, minScale = 0.8f;

    /** position: distance of the item's centre from the list's centre, in item widths. */
    public void transformItem(View item, float position) {
        float scale = Math.max(0f, maxScale - (maxScale - minScale) * Math.abs(position));
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer t = new ScaleTransformer();

        public Builder setMaxScale(float scale) { t.maxScale = scale; return this; }

        public Builder setMinScale(float scale) { t.minScale = scale; return this; }

        public Builder setPivotX(Pivot.X pivot) { return this; }

        public Builder setPivotY(Pivot.Y pivot) { return this; }

        public ScaleTransformer build() { return t; }
    }
}
