/*
 * Exchanges small JSON messages with nearby devices over Bluetooth Low Energy through the Nearby
 * Messages API, using one process-wide instance. A host calls createServer to listen under the
 * stored game name. A guest calls searchServers to collect server names from the messages it
 * hears, then joinServer to listen under one chosen name. Both roles publish their id, nickname,
 * level and attack with sendMessage, and only messages carrying the same server name reach the
 * GameCallback. One listener and one published message are held at a time, and
 * releaseNearbyController removes both.
 */
package de.bribetra.attackcounter.Controller;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.google.android.gms.tasks.OnFailureListener;

import de.bribetra.attackcounter.Helper.Const;
import de.bribetra.attackcounter.Helper.Log;
import de.bribetra.attackcounter.MainActivity;
import de.bribetra.attackcounter.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyController
{
  private static final String TAG = "NearbyController";

  public interface ServerCallback
  {
    void onServerFound(String servername);
  }

  public interface GameCallback
  {
    void onMessageReceived(String id, String nickname, int level, int attack);
  }

  /**
   * Instance fields are set when the singleton is first built, so ViewController must already hold
   * the MainActivity by then; that activity and the client below stay fixed for the instance's
   * life.
   */
  private MainActivity mActivity = (MainActivity) ViewController.getInstance().getActivity();
  private static volatile NearbyController sInstance;
  private MessagesClient mMessagesClient = Nearby.getMessagesClient(mActivity,  new MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build());
  private MessageListener mMessageListener;
  private SubscribeOptions mSubOptions = new SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).build();
  private GameCallback mGameCallback;
  /**
   * The server name that incoming messages must match and that outgoing messages carry.
   * createServer sets it from the stored game name and joinServer from the chosen server; it is
   * null before either runs.
   */
  private String mFilter;
  private Handler mUpdateCounterHandler;
  private Runnable mUpdateCounterRunnable;
  private Message mMessage;
  /**
   * True while a delayed update is waiting in the handler. It is set when a wait starts and
   * cleared when the runnable fires or on release.
   */
  private Boolean mUpdateCounterRunning = false;


  private NearbyController()
  {
    // Prevent from the reflection api.
    if(sInstance != null)
    {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static NearbyController getInstance()
  {
    // Double-checked creation: the volatile field makes a thread that sees a non-null instance
    // also see it fully built.
    if (sInstance == null)
    {
      synchronized (ViewController.class)
      {
        if (sInstance == null)
        {
          sInstance = new NearbyController();
        }
      }
    }
    return sInstance;
  }

  //Make singleton from serialize and deserialize operation.
  protected NearbyController readResolve()
  {
    return getInstance();
  }


  /**
   * Set Callback for received messages in a game
   * @param callback The callback for game messages
   */
  public void setGameCallback(GameCallback callback)
  {
    mGameCallback = callback;
  }


  /**
   * Create a server
   */
  public void createServer()
  {
    // Read from UserStorage, so setGamename must run first, or the filter is "".
    mFilter = UserStorage.getInstance().getGamename();
    mMessageListener = new MessageListener()
    {
      @Override
      public void onFound(Message message)
      {
        // Decoded with the platform default charset, the same one sendMessage uses for getBytes.
        String data = new String(message.getContent());
        Log.d(TAG, "Found message: " + data);
        JSONObject root = null;
        try
        {
          root = new JSONObject(data);
          // Drops messages from other games. A message without a server name yields "", so it
          // passes only when the filter is also "".
          if(!isMessageFromSameGame(root))
          {
            return;
          }
          if(mGameCallback != null)
          {
            // Missing fields fall back: id and nickname to "", level and attack to 1.
            String id = root.optString(Const.USERID, "");
            String nickname = root.optString(Const.NICKNAME, "");
            int level = root.optInt(Const.LEVEL, 1);
            int attack = root.optInt(Const.ATTACK, 1);
            mGameCallback.onMessageReceived(id, nickname, level, attack);
          }
        }
        catch (JSONException e)
        {
          Log.e(TAG, "MessageListener onFound() - Message: "+data+" - Exception: "+e.getMessage());
        }
      }

      @Override
      public void onLost(Message message)
      {
      }
    };
    // A failed subscribe is only logged and shown as a toast; sendMessage below still runs.
    mMessagesClient.subscribe(mMessageListener, mSubOptions)
      .addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(@NonNull Exception e)
        {
          Log.e(TAG, "Failed to subscribe: "+e.getMessage());
          Toasty.error(mActivity, mActivity.getResources().getString(R.string.nearby_error_create)+e.getMessage(), Toast.LENGTH_LONG, true).show();
        }
      });
    //Send first message
    sendMessage(mFilter, 1, 1);
  }


  /**
   * Search existing servers
   */
  public void searchServers(final ServerCallback callback)
  {
    // Replaces mMessageListener, so joinServer and releaseNearbyController later unsubscribe this
    // search listener.
    mMessageListener = new MessageListener()
    {
      @Override
      public void onFound(Message message)
      {
        String data = new String(message.getContent());
        JSONObject root = null;
        try
        {
          root = new JSONObject(data);
          String servername = root.optString(Const.SERVERNAME, "");
          // Every message with a non-empty server name is reported, including repeated player
          // updates, so the callback can get the same name many times.
          if(!servername.isEmpty())
          {
            callback.onServerFound(servername);
          }
        }
        catch (JSONException e)
        {
          Log.e(TAG, "MessageListener onFound() - Message: "+data+" - Exception: "+e.getMessage());
        }
      }


      @Override
      public void onLost(Message message)
      {
      }
    };
    mMessagesClient.subscribe(mMessageListener, mSubOptions)
      .addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(@NonNull Exception e)
        {
          Log.e(TAG, "Failed to subscribe: "+e.getMessage());
          Toasty.error(mActivity, mActivity.getResources().getString(R.string.nearby_error_subscribe)+e.getMessage(), Toast.LENGTH_LONG, true).show();
        }
      });
  }


  /**
   * Join a running server
   */
  public void joinServer(String servername)
  {
    // Removes the listener installed by searchServers before installing the game listener.
    mMessagesClient.unsubscribe(mMessageListener);
    // Set before subscribing and publishing, so both filtering and the outgoing message use the
    // chosen name.
    mFilter = servername;
    mMessageListener = new MessageListener()
    {
      @Override
      public void onFound(Message message)
      {
        String data = new String(message.getContent());
        Log.d(TAG, "Found message: " + data);
        JSONObject root = null;
        try
        {
          root = new JSONObject(data);
          if(!isMessageFromSameGame(root))
          {
            return;
          }
          if(mGameCallback != null)
          {
            String id = root.optString(Const.USERID, "");
            String nickname = root.optString(Const.NICKNAME, "");
            int level = root.optInt(Const.LEVEL, 1);
            int attack = root.optInt(Const.ATTACK, 1);
            mGameCallback.onMessageReceived(id, nickname, level, attack);
          }
        }
        catch (JSONException e)
        {
          Log.e(TAG, "MessageListener onFound() - Message: "+data+" - Exception: "+e.getMessage());
        }
      }

      @Override
      public void onLost(Message message)
      {
      }
    };
    mMessagesClient.subscribe(mMessageListener, mSubOptions)
      .addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(@NonNull Exception e)
        {
          Log.e(TAG, "Failed to subscribe: "+e.getMessage());
          Toasty.error(mActivity, mActivity.getResources().getString(R.string.nearby_error_subscribe)+e.getMessage(), Toast.LENGTH_LONG, true).show();
        }
      });
    sendMessage(mFilter, 1, 1);
  }


  /**
   * Send a message with updated info after 3 seconds
   * @param level The level
   * @param attack The attack
   */
  public void updateCounter(final int level, final int attack)
  {
    // Handler() binds to the calling thread's Looper, so the first call must come from a thread
    // that has one, such as the main thread.
    if(mUpdateCounterHandler == null)
    {
      mUpdateCounterHandler = new Handler();
    }
    // This debounces updates. For example, a call at 0 s with level 3 and one at 2 s with level 4
    // remove the first runnable, so one message with level 4 goes out at 5 s.
    if(mUpdateCounterRunning)
    {
      mUpdateCounterHandler.removeCallbacks(mUpdateCounterRunnable);
    }
    else
    {
      mUpdateCounterRunning = true;
    }
    mUpdateCounterRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // Cleared before sending, so a call made after this point starts a fresh wait instead of
        // removing a runnable that already ran.
        mUpdateCounterRunning = false;
        // Reads mFilter when it fires, not when it was scheduled.
        sendMessage(mFilter, level, attack);
      }
    };
    mUpdateCounterHandler.postDelayed(mUpdateCounterRunnable, 3000);
  }


  /**
   * Send an update message to the Server
   * @param level My level
   * @param attack My attack
   */
  public void sendMessage(String servername, int level, int attack)
  {
    //Unpublish previous message
    if(mMessage != null)
    {
      // Keeps only one message from this device live at a time; otherwise older levels would stay
      // visible to others.
      mMessagesClient.unpublish(mMessage);
    }
    JSONObject root = new JSONObject();
    try
    {
      root.put(Const.SERVERNAME, servername);
      root.put(Const.USERID, UserStorage.getInstance().getId());
      root.put(Const.NICKNAME, UserStorage.getInstance().getNickname());
      root.put(Const.LEVEL, level);
      root.put(Const.ATTACK, attack);
    }
    catch (JSONException e)
    {
      // If a put fails, the partly filled object is still published below.
      e.printStackTrace();
    }
    // Kept in mMessage so the next send or the release can unpublish exactly this message.
    mMessage = new Message(root.toString().getBytes());
    mMessagesClient.publish(mMessage)
      .addOnFailureListener(new OnFailureListener()
      {
        @Override
        public void onFailure(@NonNull Exception e)
        {
          Log.e(TAG, "Failed to publish: "+e.getMessage());
          Toasty.error(mActivity, mActivity.getResources().getString(R.string.nearby_error_publish)+e.getMessage(), Toast.LENGTH_LONG, true).show();
        }
      });
  }


  /**
   * Unpublish message and unsubscribe listener
   */
  public void releaseNearbyController()
  {
    // Releases only the most recent message and listener. A pending update is dropped, so it
    // publishes nothing after the release.
    if(mUpdateCounterHandler != null)
    {
      // Without this removal, a pending runnable could publish again after release.
      mUpdateCounterHandler.removeCallbacks(mUpdateCounterRunnable);
    }
    mUpdateCounterRunning = false;
    mMessagesClient.unpublish(mMessage);
    mMessagesClient.unsubscribe(mMessageListener);
  }


  public String getGameName()
  {
    // Returns null until createServer or joinServer has run.
    return mFilter;
  }


  /**
   * Check if the message is from the same servername
   * @param message The incoming message
   * @return true = Message contains same servername
   */
  private boolean isMessageFromSameGame(JSONObject message)
  {
    // A missing server name is read as "", which never matches a non-empty filter.
    String servername = message.optString(Const.SERVERNAME, "");
    return servername.equals(mFilter);
  }
}
