/*
 * Binds home-screen block rows outside any RecyclerView to check what they display. The countdown
 * test builds a block from a Firestore-style map with Timestamp start and finish, then reads the
 * remaining time from its label. The collection test loads one collection through DataManager and
 * derives a copy built with an empty list. It then binds two rows of each collection-list adapter
 * so that one row is rebound while its image request may still be pending. The second row loads
 * the same image and shows when that request has ended.
 */
package com.common.app.block.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.TestShop;
import com.common.app.block.callback.BaseMultiCallback;
import com.common.app.block.model.CollectionListBlock;
import com.common.app.block.model.CountDownBannerBlock;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.model.SingleCollectionModel;
import com.google.firebase.Timestamp;
import com.shopify.graphql.support.ID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeaturedBlockListAdapterTest {

    @Test
    public void runningCountdownShowsTheTimeLeft() {
        // Now is read once so start, finish and the expected remainder share one reference; a day
        // is 86,400,000 ms.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        Map<String, Object> info = new HashMap<>();
        info.put("event_title", "Sale");
        // The event started ten days ago and ends in two days, so the countdown is running when
        // bound.
        info.put("event_start", new Timestamp(new Date(now - 10 * day)));
        info.put("event_finish", new Timestamp(new Date(now + 2 * day)));
        Map<String, Object> block = new HashMap<>();
        block.put("type", "countdown");
        // The order is a Long, as numbers arrive in a Firestore-style map.
        block.put("order", 1L);
        block.put("info", info);
        ArrayList<Object> blocks = new ArrayList<>();
        blocks.add(new CountDownBannerBlock(block));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeaturedBlockListAdapter adapter = new FeaturedBlockListAdapter(activity, blocks);
        FrameLayout parent = new FrameLayout(activity);
        // The view type comes from the adapter for position 0, so the countdown row layout is the
        // one created.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);

        // remainTime is read reflectively from the label view.
        long left = ReflectionHelpers.getField(holder.itemView.findViewById(R.id.countdown_time_label), "remainTime");
        // Expected 2 × 86,400,000 = 172,800,000 ms; the 60,000 ms tolerance absorbs time passing
        // between now and the bind.
        assertEquals(2 * day, left, 60_000);
    }

    /**
     * A collection row rebound, while its image is still loading, to a collection with no image:
     * the earlier image must not arrive there later, and the title's letter shows again.
     */
    @Test
    public void recycledCollectionRowKeepsTheInitialOverTheEarlierImage() throws Exception {
        String shirts = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx";  // gid://shopify/Collection/11
        assertTrue(TestShop.openShop());
        // Loaded as the home loads a collection list block.
        Map<String, Object> block = new HashMap<>();
        block.put("type", "collection_list");
        block.put("order", 1L);
        // The ids are wrapped in a mutable ArrayList inside an immutable single-entry info map.
        block.put("info", Collections.singletonMap("collection_ids", new ArrayList<>(Collections.singletonList(shirts))));
        CollectionListBlock list = new CollectionListBlock(block);
        // The list block is registered in DataManagerHelper before the load; the wait below then
        // sees the loaded collection appear in this same block.
        DataManagerHelper.getInstance().clearBlock();
        DataManagerHelper.getInstance().addBlock(list);
        DataManager.getInstance().load_collections_in_collectionList(true, Collections.singletonList(new ID(shirts)), new BaseMultiCallback() {
            public void onMultiRequestResponse(int action, boolean isLast) { }
            public void onMultiRequestFailure(String error) { }
        });
        // Both callbacks are empty, so progress is observed only through the block's collection
        // list.
        assertTrue(TestShop.waitFor(() -> list.getCollections().size() == 1));
        SingleCollectionModel withImage = list.getCollections().get(0);
        // The copy built with an empty list serves as the collection without an image at position
        // 1.
        SingleCollectionModel noImage = SingleCollectionModel.buildCollection(withImage, new ArrayList<>());
        ArrayList<SingleCollectionModel> collections = new ArrayList<>(Arrays.asList(withImage, noImage));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // The rows are added under the activity's content view, so they are attached to a window
        // while their images load.
        activity.setContentView(parent);
        Glide.tearDown();  // no image from an earlier test in memory, so each load below is pending
        for (RecyclerView.Adapter adapter : Arrays.asList(new CollectionListBlockItemAdapter(activity, collections),
                new CollectionListBlockItemPortraitAdapter(activity, collections))) {
            // Two holders of view type 0 from the same adapter: one to be rebound, one to signal
            // when the image has loaded.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0), other = adapter.createViewHolder(parent, 0);
            parent.addView(row.itemView);
            parent.addView(other.itemView);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(other, 0);
            // Idling the main looper runs the work queued by both binds before the first row is
            // rebound.
            shadowOf(Looper.getMainLooper()).idle();
            // The row is rebound to the image-less collection while its earlier request for
            // position 0's image may still be pending.
            adapter.bindViewHolder(row, 1);
            // The other row loads the same image; once it shows, the row's earlier load has ended too.
            ImageView otherImage = other.itemView.findViewById(R.id.block_collection_list_item_image);
            assertTrue(TestShop.waitFor(() -> otherImage.getDrawable() != null));

            ImageView image = row.itemView.findViewById(R.id.block_collection_list_item_image);
            TextView initial = row.itemView.findViewById(R.id.block_collection_list_item_title_initial);
            // The placeholder must be a ColorDrawable; the message prints the actual drawable when
            // it is not.
            assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof ColorDrawable);
            assertEquals(View.VISIBLE, initial.getVisibility());
            assertEquals("S", initial.getText().toString());
        }
    }
}
