// Stand-in for Nearby Messages (play-services-nearby): options are taken and not needed here.
package com.google.android.gms.nearby.messages;

public class MessagesOptions
{
  public static class Builder
  {
    public Builder setPermissions(int permissions)
    {
      return this;
    }

    public MessagesOptions build()
    {
      return new MessagesOptions();
    }
  }
}
