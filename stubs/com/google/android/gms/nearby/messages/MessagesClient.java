// Stand-in for Nearby Messages (play-services-nearby): one client stands for one phone, and every
// client in this process is nearby every other. A listener finds each message that another client
// has published, or publishes later, on the main thread a moment later, as a scan would.
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class MessagesClient
{
  private static final long SCAN_DELAY_MS = 500;
  private static final List<MessagesClient> sClients = new ArrayList<>();

  private final List<Message> mPublished = new ArrayList<>();
  private final List<MessageListener> mListeners = new ArrayList<>();

  public MessagesClient()
  {
    sClients.add(this);
  }

  public Task<Void> publish(Message message)
  {
    mPublished.add(message);
    for (MessagesClient other : sClients)
    {
      if (other != this)
      {
        for (MessageListener listener : other.mListeners)
        {
          deliver(this, message, other, listener);
        }
      }
    }
    // Returns an already succeeded Task, unlike Nearby, whose publish completes later and can
    // fail.
    return Tasks.forResult(null);
  }

  /**
   * Subscribers get no onLost here, unlike Nearby, which reports messages no longer published.
   */
  public Task<Void> unpublish(Message message)
  {
    mPublished.remove(message);
    return Tasks.forResult(null);
  }

  public Task<Void> subscribe(MessageListener listener, SubscribeOptions options)
  {
    mListeners.add(listener);
    for (MessagesClient other : sClients)
    {
      if (other != this)
      {
        for (Message message : other.mPublished)
        {
          deliver(other, message, this, listener);
        }
      }
    }
    return Tasks.forResult(null);
  }

  public Task<Void> unsubscribe(MessageListener listener)
  {
    mListeners.remove(listener);
    return Tasks.forResult(null);
  }

  private static void deliver(final MessagesClient publisher, final Message message, final MessagesClient subscriber, final MessageListener listener)
  {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // Found only while it is still published and the listener still subscribed.
        if (publisher.mPublished.contains(message) && subscriber.mListeners.contains(listener))
        {
          listener.onFound(message);
        }
      }
    }, SCAN_DELAY_MS);
  }
}
