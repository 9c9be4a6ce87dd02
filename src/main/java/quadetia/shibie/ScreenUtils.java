/*
 * Returns the screen width in pixels, taken from the context's display metrics.
 */
package quadetia.shibie;

import android.content.Context;

public class ScreenUtils {
    //屏幕宽度，单位像素
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
