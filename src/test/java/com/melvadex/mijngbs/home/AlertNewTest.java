/*
 * Tests the dialog AlertNew shows for the type and version extras against the installed 1.0.
 * Version 1.2 forces the update, with an empty dismiss button and a button that opens the download
 * page in the browser. Version 1.1 makes the update optional, for both the checkVersion and
 * download types. Version 1.0 or older opens the login with no dialog. open builds the activity
 * with those extras, and started returns the next activity the application was asked to start.
 */
package com.melvadex.mijngbs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.melvadex.mijngbs.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's versionName is 1.0 */
@RunWith(RobolectricTestRunner.class)
public class AlertNewTest {

    private Activity open(String type, String version) {
        Intent intent = new Intent().putExtra("Aype", type).putExtra("version", version);
        return Robolectric.buildActivity(AlertNew.class, intent).setup().get();
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void versionTwoTenthsNewerForcesTheUpdate() {
        open("checkVersion", "1.2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nieuwe versie", shadowOf(dialog).getTitle());
        // An empty negative label means the forced dialog offers no way to skip the update.
        assertEquals("", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button handler is posted, so the main looper must run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/app/download/", browser.getDataString());
    }

    @Test
    public void smallerUpdateIsOptionalAndNotNowGoesToLogin() {
        for (String type : new String[]{"checkVersion", "download"}) {
            Activity activity = open(type, "1.1");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Niet nu", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Not now goes on to the login, and the alert screen finishes itself.
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void sameOrOlderVersionGoesStraightToLogin() {
        for (String version : new String[]{"1.0", "0.9"}) {
            Activity activity = open("checkVersion", version);
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Passes when no dialog was ever created, or when the one left from the loop's
            // previous round is not showing.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }
}
