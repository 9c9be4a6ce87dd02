/*
 * Base for app tests. Each test gets a fresh RegServer whose address goes into the regtools.url
 * property. After the test, RegTools' three worker threads are joined before the server stops. A
 * test that reaches the main screen must store it in main, or the join is skipped.
 */
package quadetia.shibie;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import regserver.RegServer;

/** Every test runs the app against the server's replacement, and waits for RegTools' threads before the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    RegServer server;
    MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new RegServer();
        System.setProperty("regtools.url", server.url());
    }

    @After
    public void stopServer() throws InterruptedException {
        if (main != null) {
            // A thread not yet started is null and skipped; join has no timeout and waits as long
            // as the thread runs.
            for (Thread thread : new Thread[]{main.regtools.tgetmessage, main.regtools.tlink, main.regtools.tisvip}) {
                if (thread != null) {
                    thread.join();
                }
            }
        }
        server.stop();
    }

    String regdata(String name) {
        // Reads RegTools' own preferences file, not DataUtils', with -1 for a missing key.
        return main.getSharedPreferences(main.regtools.dataname, Context.MODE_PRIVATE).getString(name, "-1");
    }

    String userName() {
        return main.regtools.idqianzhui + main.regtools.getjiqima(main.regtools.getSN());
    }

    /** Opens the dialog from the main screen and waits until the server has the user name and the check saved isvip 0. */
    void openDialog() throws InterruptedException {
        main.findViewById(R.id.btreg).performClick();
        App.waitFor(() -> !main.regtools.tisvip.isAlive() && regdata("isvip").equals("0"));
    }
}
