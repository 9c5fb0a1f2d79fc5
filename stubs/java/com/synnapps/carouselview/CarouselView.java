// Stand-in for the carousel view: a ViewPager of pageCount pages, each made when needed by the
// ViewListener (if set) or as an ImageView filled by the ImageListener; a tap on a page reports its
// index to the ImageClickListener; a dot line shows the current page. No auto-advance.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private final TextView indicator;
    private int pageCount;
    private ImageListener imageListener;
    private ViewListener viewListener;
    private ImageClickListener clickListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER | Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { showIndicator(); }
        });
    }

    public void setPageCount(int count) {
        pageCount = count;
        pager.setAdapter(new Pages());
        showIndicator();
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
        refresh();
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
        refresh();
    }

    public void setImageClickListener(ImageClickListener listener) { clickListener = listener; }

    public void setCurrentItem(int item) { pager.setCurrentItem(item); }

    /**
     * Empty because this stub never turns pages on its own, whereas the library's carousel stops
     * its slide timer here.
     */
    public void stopCarousel() { }

    public void setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            indicator.setLayoutParams(lp);
        }
    }

    private void refresh() {
        if (pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    private void showIndicator() {
        StringBuilder dots = new StringBuilder();
        // Draws the page dots as filled and hollow circle characters in a TextView, whereas the
        // library draws them with a circle page indicator view.
        for (int i = 0; i < pageCount; i++) dots.append(i == pager.getCurrentItem() ? "\u25CF" : "\u25CB").append(' ');
        indicator.setText(dots.toString().trim());
        indicator.setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() { return pageCount; }

        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public int getItemPosition(Object object) { return POSITION_NONE; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            if (viewListener != null) {
                page = viewListener.setViewForPosition(position);
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageListener != null) imageListener.setImageForPosition(position, image);
                page = image;
            }
            page.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onClick(position);
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
