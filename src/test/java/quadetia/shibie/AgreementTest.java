/*
 * Checks the agreement screen the launcher opens. Agreeing stores 同意 under hastongyi? and leads on
 * through the splash screen. Disagreeing closes without starting anything or storing a choice. The
 * main screen's btxieyi button opens the viewer, which shows the agreement text and closes on OK.
 */
package quadetia.shibie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AgreementTest extends AppTest {

    @Test
    public void agreeingLeadsToMainScreenAndIsRemembered() throws Exception {
        main = App.main();
        assertEquals("同意", DataUtils.getdata("hastongyi?", main));
        // A second launch after agreeing finishes the agreement screen at once, after it has
        // started the splash screen itself.
        XieyiActivity again = (XieyiActivity) App.launch();
        assertTrue(again.isFinishing());
        App.next(again, SplashActivity.class);
    }

    @Test
    public void disagreeingCloses() throws Exception {
        XieyiActivity xieyi = (XieyiActivity) App.launch();
        xieyi.btbutongyi.performClick();
        assertTrue(xieyi.isFinishing());
        assertNull(shadowOf(xieyi).getNextStartedActivity());
        // 无数据 is DataUtils' default for a missing key, so nothing was saved.
        assertEquals("无数据", DataUtils.getdata("hastongyi?", xieyi));
    }

    @Test
    public void viewerOpensFromMainScreenAndOkCloses() throws Exception {
        main = App.main();
        main.findViewById(R.id.btxieyi).performClick();
        XieyiActivity2 viewer = App.next(main, XieyiActivity2.class);
        assertTrue(App.texts(viewer.getWindow().getDecorView()).contains(viewer.getString(R.string.xieyi)));
        viewer.btxieyiok.performClick();
        assertTrue(viewer.isFinishing());
    }
}
