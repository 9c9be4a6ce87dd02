package com.linsh.utilseverywhere;

import android.app.ActivityThread;
import android.content.ContentResolver;

/**
 * Stand-in for the utilseverywhere library, which no registry serves: only the member the app calls.
 */
public class ContextUtils {

    public static ContentResolver getContentResolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }
}
