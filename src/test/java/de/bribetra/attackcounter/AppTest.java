/*
 * Base for Robolectric tests that drive the app only through its views and the Nearby stub.
 * startApp runs before every test and builds a MainActivity. The helpers click views, run the main
 * looper for a given time, read the newest dialog and view texts, and add fake phones as
 * MessagesClient instances that exchange JSON strings built by message. Stub deliveries and the
 * app's delayed work are posted to the main looper, so nothing they do shows up until idle has run
 * far enough.
 */
package de.bribetra.attackcounter;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesClient;

import de.bribetra.attackcounter.Controller.NearbyController;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does, with the location permission granted, Bluetooth on and a
 * fresh Nearby controller and phones: the singletons live on from one test to the next.
 */
public abstract class AppTest
{
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;

  @Before
  public void startApp() throws Exception
  {
    // Clearing the private sInstance by reflection makes the next getInstance build a fresh
    // NearbyController, so no subscription or published message of an earlier test carries over.
    Field instance = NearbyController.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    // The stub keeps every client in a static list; clearing it removes the phones of earlier
    // tests, which would otherwise still be nearby and deliver their messages.
    Field clients = MessagesClient.class.getDeclaredField("sClients");
    clients.setAccessible(true);
    ((List<?>) clients.get(null)).clear();

    // Granted before the activity is built, so create and join go straight to their dialogs
    // instead of asking for the permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    BluetoothAdapter.getDefaultAdapter().enable();
    // setup takes the activity through create, start and resume until it is visible, so the start
    // screen is there when the test begins.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  protected static void idle(long millis)
  {
    // Moves the main looper's clock forward by millis and runs every task that falls due in that
    // time; idle(0) runs only what is already due.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  protected void click(int id)
  {
    activity.findViewById(id).performClick();
    // Runs the work the click posted, such as a fragment commit, before the caller asserts.
    idle(0);
  }

  protected static Dialog dialog()
  {
    return ShadowDialog.getLatestDialog();
  }

  protected static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** A message as another phone sends it. */
  protected static String message(String server, String id, String nick, int level, int attack)
  {
    // For example, message("Dungeon", "p2", "Bob", 5, 6) gives
    // {"server":"Dungeon","id":"p2","nick":"Bob","level":5,"attack":6}.
    return "{\"server\":\"" + server + "\",\"id\":\"" + id + "\",\"nick\":\"" + nick + "\",\"level\":" + level + ",\"attack\":" + attack + "}";
  }

  protected String text(int id)
  {
    return text(activity.getWindow().getDecorView(), id);
  }

  /** Create game on the start screen, the dialog filled in and confirmed. */
  protected void createGame(String nickname, String gameName)
  {
    // The click opens the create dialog; its two fields are then filled through the latest dialog,
    // and its positive button confirms it.
    click(R.id.createGame);
    ((EditText) dialog().findViewById(R.id.nickNameEditText)).setText(nickname);
    ((EditText) dialog().findViewById(R.id.gameNameEditText)).setText(gameName);
    dialog().findViewById(R.id.positiveButton).performClick();
    idle(0);
  }

  /** Another phone nearby: it publishes the given messages and keeps all that it finds. */
  protected MessagesClient otherPhone(final List<String> found, String... messages)
  {
    // Each call makes a new client, which joins the stub's static list and so is nearby the app
    // and every other fake phone.
    MessagesClient client = Nearby.getMessagesClient(activity, null);
    // The listener also finds messages that other clients published earlier, each 500 ms after
    // subscribing, so found fills only once idle has run that long.
    client.subscribe(new MessageListener()
    {
      @Override
      public void onFound(Message message)
      {
        found.add(new String(message.getContent()));
      }
    }, null);
    for (String message : messages)
    {
      // Published after subscribing; the stub hands a message only to other clients' listeners, so
      // the phone never finds its own.
      client.publish(new Message(message.getBytes()));
    }
    return client;
  }
}
