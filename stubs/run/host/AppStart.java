/*
 * The app's start here: the stub portal server on 127.0.0.1, ApiConfig's status setting pointed at it,
 * and the app launched on the stand-in device (AppHost). Run through Maven (see README):
 * -Dportal.data=FILE picks the stub's data file, -Dlogin=USERNAME:PIN types them on the login screen,
 * -Dclick=ID clicks the view of that id name (such as not_now_btn) once it is on a screen.
 */
package host;

import app.config.ApiConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubPortal portal = new StubPortal(new File(System.getProperty("portal.data", "stubs/portal.json")));
        ApiConfig.getInstance().statusUrl = portal.start() + "?os=android";
        AppHost host = new AppHost();
        String login = System.getProperty("login");
        if (login != null) {
            host.typing(login.split(":")[0], login.split(":", 2)[1]);
        }
        host.clicking(System.getProperty("click")).launch();
        portal.server.shutdown();
    }
}
