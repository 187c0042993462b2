// Stand-in for Nearby Messages (play-services-nearby): told of the messages that other clients
// publish.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener
{
  public void onFound(Message message)
  {
  }

  public void onLost(Message message)
  {
  }
}
