/*
 * Checks that a signed-in admin with a stored preview shop is sent straight from
 * AdminLoginActivity to LauncherActivity, and that after that preview returns cancelled a new
 * login screen starts nothing.
 */
package com.common.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.app.managers.DataManagerHelper;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginActivityTest {

    @Test
    public void previewClosedOnceShowsTheFormNextTime() {
        // A signed-in admin whose preview shop is stored.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@example.com", "admin123").isSuccessful());
        // Both preview values must be stored for the login screen to start the preview on its own.
        DataManagerHelper.getInstance().setShopUrlForPreview("localhost:8765");
        DataManagerHelper.getInstance().setShopApiKeyForPreview("example-storefront-token");

        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        Intent preview = shadowOf(login).getNextStartedActivity();
        // The preview opens the app's usual launcher.
        assertEquals(LauncherActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's home screen closes; its result is forwarded here.
        shadowOf(login).receiveResult(preview, Activity.RESULT_CANCELED, null);

        // A second instance; a null next intent shows it stayed on its form instead of reopening
        // the preview.
        AdminLoginActivity again = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
