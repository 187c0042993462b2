// Stand-in for Firebase Crash, which no package registry here serves: only logcat, handed on to
// android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash
{
  public static void logcat(int priority, String tag, String message)
  {
    // Real FirebaseCrash also keeps the line for the crash report.
    Log.println(priority, tag, message);
  }
}
