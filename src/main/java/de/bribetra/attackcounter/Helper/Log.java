/*
 * Stands in for android.util.Log: debug calls do nothing, while error calls go to Firebase Crash
 * logging at error level, tagged with the given tag or the fragment's simple class name.
 */
package de.bribetra.attackcounter.Helper;

import android.support.v4.app.Fragment;

import com.google.firebase.crash.FirebaseCrash;

public class Log {

    public static void d(String TAG, String message) {
    }

    public static void d(Fragment fragment, String message) {
    }

    public static void e(String TAG, String message) {
        FirebaseCrash.logcat(android.util.Log.ERROR, TAG, message);
    }

    public static void e(Fragment fragment, String message) {
        FirebaseCrash.logcat(android.util.Log.ERROR, fragment.getClass().getSimpleName(), message);
    }
}
