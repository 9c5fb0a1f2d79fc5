/*
 * Logs in through DataManager, then drops the CurrentUser singleton to imitate a restart and
 * checks that the email and token are read back from saved user info until the saved expiration
 * passes.
 */
package com.common.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.common.app.TestShop;
import com.common.app.managers.DataManager;
import com.common.app.managers.DataManagerHelper;
import com.common.app.managers.interfaces.BaseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The login state that DataManager.login leaves in CurrentUser, across an app restart. */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {

    @Test
    public void savedLoginOutlivesARestartUntilItsTokenExpires() throws Exception {
        TestShop.start();
        DataManager.getInstance().setClientManager(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback store the outcome; null means no
        // callback has run yet.
        String[] answer = {null};
        DataManager.getInstance().login("jane@example.com", "secret123", new BaseCallback() {
            public void onResponse(int code) { answer[0] = "ok"; }
            public void onFailure(String message) { answer[0] = message; }
        }, null);
        assertTrue(TestShop.waitFor(() -> answer[0] != null));
        assertEquals("ok", answer[0]);
        String token = CurrentUser.getInstance().getAccessToken();
        // A signed-out user reads as the empty string, as the last check shows, so a non-empty
        // value proves login stored a token.
        assertNotEquals("", token);
        assertEquals("jane@example.com", CurrentUser.getInstance().getEmail());

        // Clearing the static field makes getInstance build a new CurrentUser, so the values below
        // must come from saved data rather than the old object.
        ReflectionHelpers.setStaticField(CurrentUser.class, "mInstance", null); // the app restarts
        assertTrue(CurrentUser.getInstance().isAuthenticated());
        assertEquals(token, CurrentUser.getInstance().getAccessToken());
        assertEquals("jane@example.com", CurrentUser.getInstance().getEmail());

        // An expiration one second in the past turns the same saved user into a signed-out one
        // whose token reads as empty.
        DataManagerHelper.getInstance().saveLocalUserInfo("expiration", System.currentTimeMillis() - 1000);
        assertFalse(CurrentUser.getInstance().isAuthenticated());
        assertEquals("", CurrentUser.getInstance().getAccessToken());
    }
}
