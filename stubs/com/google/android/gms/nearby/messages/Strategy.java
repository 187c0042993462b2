// Stand-in for Nearby Messages (play-services-nearby): every client in this process is in range,
// whatever the strategy.
package com.google.android.gms.nearby.messages;

public class Strategy
{
  public static final Strategy BLE_ONLY = new Strategy();
}
