package com.common.app.block.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.block.model.CountDownBannerBlock;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeaturedBlockListAdapterTest {

    @Test
    public void runningCountdownShowsTheTimeLeft() {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        Map<String, Object> info = new HashMap<>();
        info.put("event_title", "Sale");
        info.put("event_start", new Timestamp(new Date(now - 10 * day)));
        info.put("event_finish", new Timestamp(new Date(now + 2 * day)));
        Map<String, Object> block = new HashMap<>();
        block.put("type", "countdown");
        block.put("order", 1L);
        block.put("info", info);
        ArrayList<Object> blocks = new ArrayList<>();
        blocks.add(new CountDownBannerBlock(block));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeaturedBlockListAdapter adapter = new FeaturedBlockListAdapter(activity, blocks);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);

        long left = ReflectionHelpers.getField(holder.itemView.findViewById(R.id.countdown_time_label), "remainTime");
        assertEquals(2 * day, left, 60_000);
    }
}
