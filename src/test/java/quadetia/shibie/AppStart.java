/*
 * Starts a RegServer, sets the regtools.url property to its address, launches the app's first
 * screen and prints its class name and visible texts, then stops the server.
 */
package quadetia.shibie;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import regserver.RegServer;

/** The app's start, run by the README's start command and left out of the test run: the launcher screen and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        RegServer server = new RegServer();
        System.setProperty("regtools.url", server.url());
        Activity activity = App.launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + App.texts(activity.getWindow().getDecorView()));
        server.stop();
    }
}
