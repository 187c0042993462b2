// Stand-in for Nearby Messages (play-services-nearby): a message is its content.
package com.google.android.gms.nearby.messages;

public class Message
{
  private final byte[] mContent;

  public Message(byte[] content)
  {
    mContent = content;
  }

  public byte[] getContent()
  {
    return mContent;
  }
}
