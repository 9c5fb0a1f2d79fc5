/*
 * Drives DataManager's Firestore reads for the shop and checks what they leave behind: block lists
 * and unique ids in the DataManagerHelper singleton, theme colours in CommonUtils, and
 * find_preview_shop's answer. The reads answer later through callbacks, so each test records
 * answers in a list and polls it with TestShop.waitFor before asserting.
 */
package com.common.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.common.app.TestShop;
import com.common.app.block.callback.FirebaseCallBack;
import com.common.app.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shop's Firestore documents (stubs/data/firestore.json) as DataManager reads them. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreContentTest {
    private static final String SHOP = GraphClientManager.SHOP_DOMAIN;

    @Test
    public void multiPageReadLoadsSectionZeroAndItsIds() {
        // A failure adds -1, so the list shows both which callback ran and how many times.
        List<Integer> answers = new ArrayList<>();
        DataManager.getInstance().read_ux_block_setting_as_multi_page(SHOP, new FirebaseCallBack() {
            public void onFirebaseResponse(int code) { answers.add(code); }
            public void onFirebaseFailure(String error) { answers.add(-1); }
        });
        assertTrue(TestShop.waitFor(() -> !answers.isEmpty()));
        // Exactly one answer, the success code 200; a failure would read [-1] and a repeated
        // callback would give two entries.
        assertEquals("[200]", answers.toString());
        DataManagerHelper helper = DataManagerHelper.getInstance();
        // getBlocksInAllPage counts blocks across every page, one more than the section-zero list
        // checked next.
        assertEquals(14, helper.getBlocksInAllPage().size());
        assertEquals(13, helper.getBlocks().size()); // b14 is on page 1
        // Collection blocks and the slideshow's view_collection slide; ids once each, first seen first.
        assertEquals("[Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx, Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy, Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEz]",
                helper.getUniqueCollectionIds().toString());
        // Light mode: banner action, collection list and collection banner ids.
        assertEquals("[Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy, Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx, Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEz]",
                helper.getUniqueCollectionIdsInCollectionList().toString());
        // The expected list holds a single product id, so another referenced product or the same
        // id listed twice fails here.
        assertEquals("[Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMjg=]", helper.getUniqueProductIds().toString());
    }

    /** Every snapshot event brings all blocks; the stand-in sends one event per listener, so a second listener gives the second event. */
    @Test
    public void blockSnapshotEventsListEachBlockOnce() {
        List<Integer> answers = new ArrayList<>();
        FirebaseCallBack callBack = new FirebaseCallBack() {
            public void onFirebaseResponse(int code) { answers.add(code); }
            public void onFirebaseFailure(String error) { answers.add(-1); }
        };
        DataManager.getInstance().read_ux_block_setting_as_sanpshot(SHOP, callBack);
        DataManager.getInstance().read_ux_block_setting_as_sanpshot(SHOP, callBack);
        // Waits for both events, so the block count below is taken after the second one has been
        // applied.
        assertTrue(TestShop.waitFor(() -> answers.size() == 2));
        // Three blocks after two full events shows the second event did not append the blocks
        // again; appending would give six.
        assertEquals(3, DataManagerHelper.getInstance().getBlocks().size());
    }

    @Test
    public void designDocumentsSetTheColours() {
        // read_ux_design takes no callback, so the test waits for the primary colour to change and
        // then expects the other colours from the same read.
        DataManager.getInstance().read_ux_design(SHOP);
        assertTrue(TestShop.waitFor(() -> CommonUtils.getPrimaryColor() == Color.parseColor("#CFD8DC")));
        assertEquals(Color.parseColor("#FF6F00"), CommonUtils.getAccentColor());
        assertEquals(Color.parseColor("#00897B"), CommonUtils.getButtonColor());
    }

    /** find_preview_shop's answer for a user id, as "found url token". */
    private static String previewShop(String uid) {
        List<String> answers = new ArrayList<>();
        // Joining found, url and token as text lets a null value show as the word null in the
        // expected string.
        DataManager.getInstance().find_preview_shop(uid, (found, url, token) -> answers.add(found + " " + url + " " + token));
        assertTrue(TestShop.waitFor(() -> !answers.isEmpty()));
        return answers.get(0);
    }

    @Test
    public void previewShopOfAKnownUserGivesUrlAndToken() {
        assertEquals("true localhost:8765 example-storefront-token", previewShop("admin-uid"));
    }

    @Test
    public void previewShopOfAnUnknownUserGivesNothing() {
        assertEquals("false null null", previewShop("nobody-uid"));
    }

    @Test
    public void previewShopLookupThatFailsGivesNothing() {
        // Pointing the data file at a missing file makes the lookup fail, which must give the same
        // answer as an unknown user.
        System.setProperty("firestore.data", "no-such-file.json"); // every read fails
        try {
            assertEquals("false null null", previewShop("admin-uid"));
        } finally {
            // Cleared in finally so later tests read the normal data even when the assertion
            // fails.
            System.clearProperty("firestore.data");
        }
    }
}
