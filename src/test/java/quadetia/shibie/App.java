/*
 * Test helper that drives the app the way a phone would. launch resolves the LAUNCHER activity,
 * and next follows whatever intent a screen started. main chains both through agreement and
 * splash. waitFor pumps the main looper while background threads work, and texts collects the
 * visible text.
 */
package quadetia.shibie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The app as a phone starts it: the LAUNCHER activity, found through the package manager, and the screens it opens. */
class App {

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no activity is declared as LAUNCHER, and the lookup then
        // fails here with a NullPointerException.
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // layout is already shown when it is returned.
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Opens the screen that the given one started last, after checking that it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; if nothing was started, getComponent fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the start: agrees, and follows the splash screen on to the main screen. */
    static MainActivity main() throws ClassNotFoundException {
        XieyiActivity xieyi = (XieyiActivity) launch();
        xieyi.bttongyi.performClick();
        return next(next(xieyi, SplashActivity.class), MainActivity.class);
    }

    /** Runs the main looper until done, while RegTools' threads talk to the server. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, before the final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Runs whatever other threads have posted to the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the visible views, one a line. */
    static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView subclasses such as Button are taken as leaves.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
