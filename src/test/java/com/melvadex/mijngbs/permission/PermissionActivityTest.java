/*
 * Tests the permission screen, which is given a web URL, a token and an action URL. Skipping it,
 * granting both permissions, or confirming the denial dialog each start the web app exactly once,
 * pass the three extras on unchanged, and finish the screen. The after-hook idles the main looper
 * so work posted by a test's clicks has run before the next test starts.
 */
package com.melvadex.mijngbs.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melvadex.mijngbs.R;
import com.melvadex.mijngbs.webapp.ui.WebAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own freshly built
     * activity.
     */
    private final PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, new Intent()
            .putExtra("web_url", "https://portal.example/app/").putExtra("token", "t1").putExtra("action_url", "https://portal.example/app/bericht"))
            .setup().get();

    private void assertWebAppOpened() {
        // getNextStartedActivity removes the intent it returns, so a later call sees only later
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://portal.example/app/", intent.getStringExtra("web_url"));
        assertEquals("t1", intent.getStringExtra("token"));
        assertEquals("https://portal.example/app/bericht", intent.getStringExtra("action_url"));
        assertTrue(activity.isFinishing());
    }

    @After
    public void runClickReset() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notNowOpensTheWebAppOnceForADoubleClick() {
        activity.findViewById(R.id.not_now_btn).performClick();
        // The second click comes right after the first and must not start the web app a second
        // time, which the null below confirms.
        activity.findViewById(R.id.not_now_btn).performClick();
        assertWebAppOpened();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void askRequestsBothPermissionsAndGrantedOpensTheWebApp() {
        activity.findViewById(R.id.ask_permission_btn).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks with request code 12, and the result delivered below must carry the
        // same code.
        assertEquals(12, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The permission result is delivered by calling the callback directly, with both
        // permissions granted.
        activity.onRequestPermissionsResult(12, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertWebAppOpened();
    }

    @Test
    public void denialShowsTheDialogWhoseOkOpensTheWebApp() {
        // One permission denied out of two is enough to show the explanation dialog instead of
        // opening the web app.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_denied_alert_msg), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button handler is posted, so the looper must run before the start is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertWebAppOpened();
    }
}
