// Stand-in for Nearby Messages (play-services-nearby), which no package registry here serves.
// Each client stands for one phone, and every client in this process is nearby every other.
package com.google.android.gms.nearby;

import android.app.Activity;

import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

public class Nearby
{
  /**
   * Both arguments are ignored, unlike Nearby.
   */
  public static MessagesClient getMessagesClient(Activity activity, MessagesOptions options)
  {
    return new MessagesClient();
  }
}
