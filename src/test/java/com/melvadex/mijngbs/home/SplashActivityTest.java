/*
 * Checks that the splash screen sends the user to AlertNew with type final whenever its status
 * request fails. The two failing cases are a body that is not JSON and a server that no longer
 * answers. AlertNew then shows the connection-error dialog for that intent. Each case builds a
 * fresh splash.
 */
package com.melvadex.mijngbs.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.ApiConfig;

import host.TestPortal;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The intent that the splash starts one second after it opens */
    private Intent splashAnswer() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moving the main looper on by one second fires the splash's delayed step before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TestPortal.nextStartedActivity();
    }

    @Test
    public void badJsonAndNoServerShowTheConnectionError() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        // Pointing statusUrl at the mock server makes the splash read the HTML body as its status
        // answer.
        ApiConfig.getInstance().statusUrl = server.url("/").toString();
        Intent intent = splashAnswer();
        assertEquals("final", intent.getStringExtra("Aype"));

        // After shutdown the same URL refuses connections, which takes the network-failure path.
        server.shutdown();
        intent = splashAnswer();
        assertEquals(AlertNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("final", intent.getStringExtra("Aype"));
        // Opening AlertNew with the splash's own intent shows which dialog type final produces.
        Robolectric.buildActivity(AlertNew.class, intent).setup();
        assertEquals("Verbindingsfout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
