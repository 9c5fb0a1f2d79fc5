/*
 * Drives a looping ViewPager of carousel fragments. The page count is numberOfViewPager times
 * LOOP, and each page index is reduced modulo numberOfViewPager to pick a product, so the same few
 * products repeat. The adapter also listens for page scrolls. It finds the fragments through the
 * tag FragmentPagerAdapter gives them, then shrinks the current page's root and grows the next one
 * in step with the swipe offset.
 */
package com.common.app.block.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.activities.FeaturedActivity;
import com.common.app.block.utility.CarouselLinearLayout;
import com.common.app.model.ProductModel;

import java.util.ArrayList;

/**
 * Adapter for hosting fragments in the view pager.
 */
public class CollectionBlockCarouselPagerAdapter extends
        FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /*Number of times the items are repeated in the pager*/
    public static int LOOP = 10;
    /*Page that starts at full scale*/
    public static int FIRST_PAGE = 3;
    /*Number of distinct items in ViewPager */
    public static int numberOfViewPager = 3;
    public static final float BIG_SCALE = 1.0f;

    public static final float SMALL_SCALE = 0.7f;

    /**
     * Works out to 0.3, the range a page's scale moves through during one full swipe.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    public FeaturedActivity context;
    private FragmentManager fragmentManager;
    /**
     * Shared between calls to getItem: set for each page just before the fragment is built.
     */
    private float scale;
    private ArrayList<ProductModel> products;
    private ViewPager pager;

    public CollectionBlockCarouselPagerAdapter(FeaturedActivity context, FragmentManager fragmentManager,
                                               ArrayList<ProductModel> products, ViewPager pager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.products = products;
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        // Example with three items: position 7 shows product 1 at small scale. Only position
        // FIRST_PAGE (3) starts at full scale. The product list must hold at least
        // numberOfViewPager entries.
        int imagePosition = position;
        try {
            if (imagePosition == FIRST_PAGE) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }

            imagePosition = imagePosition % numberOfViewPager;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return CollectionBlockCarouselItemFragment.newInstance(context, imagePosition, scale,
                products.get(imagePosition).getTitle(), products.get(imagePosition).getMainImage());
    }

    @Override
    public int getCount() {
        int loopCount = 0;
        try {
            // 3 × 10 gives 30 pages.
            loopCount = numberOfViewPager * LOOP;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loopCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: an offset of 0.5 sets both pages to 0.85; an offset of 0 keeps the current page
        // at 1.0 and the next at 0.7.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private CarouselLinearLayout getRootView(int position) {
        return (CarouselLinearLayout) this.fragmentManager
                .findFragmentByTag(this.getFragmentTag(position)).getView()
                .findViewById(R.id.block_collection_carousel_item_fragment_root_container);
    }

    private String getFragmentTag(int position) {
        // Rebuilds the tag FragmentPagerAdapter uses for its fragments, from the pager id and the
        // page position.
        return "android:switcher:" + pager.getId() + ":" + position;
    }
}
