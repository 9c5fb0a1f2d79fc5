/*
 * Shows one carousel page. newInstance packs the image URL, title, position and scale into the
 * argument bundle. onCreate reads the display metrics from the hosting activity. onCreateView then
 * gives the title, image and price views a square size of half the screen width, loads the image
 * with Glide or falls back to a drawable, and applies the stored scale to the root
 * CarouselLinearLayout. While the user swipes, the pager adapter rescales that same root.
 */
package com.common.app.block.adapter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.common.app.Integrations.IntegrationUtil;
import com.common.app.R;
import com.common.app.activities.FeaturedActivity;
import com.common.app.block.utility.CarouselLinearLayout;
import com.common.app.utils.ObjectUtil;

/**
 * Fragment showing a single item inside the horizontal carousel.
 */
public class CollectionBlockCarouselItemFragment extends Fragment {

    /**
     * These keys are shared by newInstance, which writes the bundle, and onCreateView, which reads
     * it, so both sides must use the same constants.
     */
    private static final String PRODUCT_IMAGE = "product_image";
    private static final String PRODUCT_TITLE = "product_title";
    private static final String POSITON = "position";
    private static final String SCALE = "scale";

    private static final String DRAWABLE_RESOURE = "resource";
    private int screenHeight;
    private int screenWidth;

    /**
     * The position stored here is the product index after the pager has reduced it modulo the
     * number of distinct items.
     */
    public static Fragment newInstance(FeaturedActivity context, int pos,
                                       float scale, String productName, String productImage) {
        Bundle b = new Bundle();
        b.putString(PRODUCT_IMAGE, productImage);
        b.putString(PRODUCT_TITLE, productName);
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);

        // Fragment.instantiate builds the fragment with its no-argument constructor and attaches
        // the bundle, so the values are still there when the framework recreates the fragment.
        return Fragment.instantiate(context, CollectionBlockCarouselItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once the fragment is attached, so getActivity is available for reading the
        // display.
        getWidthAndHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach the page to, so no view is built.
        if (container == null) {
            return null;
        }
        int position = this.getArguments().getInt(POSITON);
        float scale = this.getArguments().getFloat(SCALE);

        // The square side is half the screen width: a 1080 px wide screen gives 540 by 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);

        LinearLayout linearLayout;
        if (IntegrationUtil.getInstance(getContext()).isSupportPortrait()) {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.block_collection_carousel_item_fragment_portrait, container, false);
        } else {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.block_collection_carousel_item_fragment, container, false);
        }
        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.block_collection_carousel_item_fragment_root_container);

        TextView titleView = (TextView) linearLayout.findViewById(R.id.block_collection_carousel_item_fragment_title);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.block_collection_carousel_item_fragment_image);
        TextView imPrice = (TextView) linearLayout.findViewById(R.id.block_collection_carousel_item_fragment_price);
        TextView soldoutLayout = (TextView) linearLayout.findViewById(R.id.block_collection_carousel_item_sold_out);

        String imTitle = this.getArguments().getString(PRODUCT_TITLE);
        String imGURL = this.getArguments().getString(PRODUCT_IMAGE);

        titleView.setText(imTitle);
        titleView.setLayoutParams(params);
        imageView.setLayoutParams(params);
        imPrice.setLayoutParams(params);

        // An empty or missing URL shows the bundled no-image drawable instead of starting a Glide
        // load.
        if (ObjectUtil.isNotEmpty(imGURL)) {
            Glide.with(getContext()).load(imGURL).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.no_product_image);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the image do nothing.
            }
        });

        // The starting scale comes from the pager: full for its first page and reduced for the
        // others. It is applied to the root, so the whole card shrinks.
        root.setScaleBoth(scale);
        return linearLayout;
    }

    /**
     * Fetch height and width from device.
     */
    private void getWidthAndHeight() {
        // Fills the metrics from the activity's default display, in physical pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }
}
