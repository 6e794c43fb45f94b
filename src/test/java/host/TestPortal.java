/*
 * Starts a StubPortal on a fresh temporary copy of stubs/portal.json and points ApiConfig at it,
 * as the status URL only or also as the API base. change rewrites that copy, and since StubPortal
 * reads its file on every request, a test may call it after start. await and nextStartedActivity
 * let a test wait for the app by running the main looper between checks.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.ApiConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The stub portal for tests, with stubs/portal.json changed by (old, new) pairs, and waiting as the main looper runs
 */
public class TestPortal {

    /**
     * Each call makes a new temp file, so tests never share edited data. The status URL is the
     * server root plus ?os=android.
     */
    public static StubPortal start(String... replacements) throws Exception {
        StubPortal portal = new StubPortal(File.createTempFile("portal", ".json"));
        change(portal, replacements);
        ApiConfig.getInstance().statusUrl = portal.start() + "?os=android";
        return portal;
    }

    /** The portal, also as the API base URL that the splash sets from the status answer */
    public static StubPortal startAsApi() throws Exception {
        StubPortal portal = start();
        // The base URL is the same server root, without the query.
        ApiConfig.getInstance().baseUrl = portal.server.url("/").toString();
        return portal;
    }

    /**
     * Always starts from the original stubs/portal.json, so earlier changes are dropped. Pairs
     * apply in order, each replacing every occurrence, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last one.
     */
    public static void change(StubPortal portal, String... replacements) throws Exception {
        // The relative path resolves against the working directory.
        String data = new String(Files.readAllBytes(new File("stubs/portal.json").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(portal.dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, as network answers arrive, until the condition answers non-null and non-false */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        // 250 rounds of 20 ms sleep give about 5 s, plus idle time, before the AssertionError.
        for (int i = 0; i < 250; i++) {
            // Runs the tasks posted to the main looper so far, such as callbacks for network
            // answers that arrived meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.get();
            // A Boolean condition passes only on true. Any other non-null value is returned, so
            // the supplier can hand back what it waited for.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStartedActivity() throws InterruptedException {
        // Each poll removes one intent from the shadow application's started-activity queue.
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
