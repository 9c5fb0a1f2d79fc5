/*
 * Builds slideshow blocks from maps shaped like Firestore documents and binds them through
 * FeaturedBlockListAdapter. The checks cover how many carousel pages each block shows and how tall
 * it is. slideshow assembles the map, and shown binds one position and reports pages and height in
 * one string, so a failing assertion shows both.
 */
package com.common.app.block.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.block.adapter.FeaturedBlockListAdapter;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Slideshow blocks built from Firestore-like maps, as the home block list shows them. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowBlockTest {

    private static Map<String, Object> slideshow(Double ratio, String... images) {
        Map<String, Object> info = new HashMap<>();
        // A null ratio leaves the key out entirely, so the block's default applies.
        if (ratio != null) info.put("ratio", ratio);
        List<Map<String, String>> slides = new ArrayList<>();
        // Each slide's action_value repeats its image URL; an empty URL still adds a slide.
        for (String image : images) slides.add(Map.of("image_url", image, "action_type", "view_web", "action_value", image));
        info.put("slideshow_info", slides);
        // Map.of builds an immutable map and rejects null values, which is why the ratio is added
        // conditionally above.
        return Map.of("type", "slideshow", "order", 1L, "info", info);
    }

    @Test
    public void slidesBecomePagesAndTheRatioSetsTheHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeaturedBlockListAdapter adapter = new FeaturedBlockListAdapter(activity, new ArrayList<>(Arrays.asList(
                new SlideShowBlock(slideshow(0.5, "http://localhost/a.png", "http://localhost/b.png", "")),
                new SlideShowBlock(slideshow(0.5)),                              // no slides: not shown
                new SlideShowBlock(slideshow(null, "http://localhost/c.png")))));  // no ratio: 0.75
        // Three blocks but two items: the block with no slides is left out, so position 1 is the
        // third block.
        assertEquals(2, adapter.getItemCount());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // For a 1080-pixel display, ratio 0.5 gives height 540; the empty-URL slide still counts,
        // so three pages.
        assertEquals("3 pages, height " + (int) (width * 0.5), shown(activity, adapter, 0));
        // The default ratio 0.75 gives 810 on a 1080-pixel display; the int cast truncates just as
        // the expected height does.
        assertEquals("1 pages, height " + (int) (width * 0.75), shown(activity, adapter, 1));
    }

    /** The bound block's page count and height. */
    private static String shown(Activity activity, FeaturedBlockListAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The carousel's first child is read as its ViewPager, whose adapter count is the number
        // of pages.
        ViewPager pager = (ViewPager) ((CarouselView) holder.itemView).getChildAt(0);
        return pager.getAdapter().getCount() + " pages, height " + holder.itemView.getLayoutParams().height;
    }
}
