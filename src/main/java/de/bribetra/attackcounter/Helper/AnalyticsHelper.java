/*
 * Wraps Firebase Analytics in one lazily created shared instance. Callers get it through
 * getInstance and call init with a Context before any trackScreen call, because until then the
 * analytics field is null. trackScreen then reports a screen name against the activity that
 * ViewController currently holds.
 */
package de.bribetra.attackcounter.Helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.bribetra.attackcounter.Controller.ViewController;

public class AnalyticsHelper {
    private static volatile AnalyticsHelper sInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsHelper() {
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static AnalyticsHelper getInstance() {
        // Double-checked locking: the null test inside the lock stops two threads that both saw
        // null from each building an instance, and the volatile field makes the finished reference
        // visible to other threads.
        if (sInstance == null) { //if there is no instance available... create new one
            synchronized (ViewController.class) {
                if (sInstance == null) sInstance = new AnalyticsHelper();
            }
        }

        return sInstance;
    }

    /**
     * Deserialization returns the shared instance instead of a second copy.
     */
    protected AnalyticsHelper readResolve() {
        return getInstance();
    }

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreen(String screen) {
        // An empty name is not reported at all.
        if (!screen.isEmpty()) {
            mFirebaseAnalytics.setCurrentScreen(ViewController.getInstance().getActivity(), screen, null);
        }
    }
}
