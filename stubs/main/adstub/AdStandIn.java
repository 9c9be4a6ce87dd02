package adstub;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an ad SDK (the app names none): it shows no ad and reports the ad as watched at once.
 */
public class AdStandIn {

    public interface Listener {
        void onAdWatched();
    }

    public static void show(Activity activity, Listener listener) {
        Log.i("AdStandIn", "ad for " + activity.getClass().getSimpleName() + " watched");
        listener.onAdWatched();
    }
}
