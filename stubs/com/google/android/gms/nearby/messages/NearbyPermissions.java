// Stand-in for Nearby Messages (play-services-nearby): the permission flag that MessagesOptions
// takes.
package com.google.android.gms.nearby.messages;

public class NearbyPermissions
{
  public static final int BLE = 2;
}
