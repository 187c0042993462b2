// Stand-in for Nearby Messages (play-services-nearby): options are taken and not needed here.
package com.google.android.gms.nearby.messages;

public class SubscribeOptions
{
  public static class Builder
  {
    public Builder setStrategy(Strategy strategy)
    {
      return this;
    }

    public SubscribeOptions build()
    {
      return new SubscribeOptions();
    }
  }
}
