/*
 * Checks the create-game path from the start screen. A created game opens the counter screen and
 * is announced to nearby phones, while blank fields and a missing network are refused with toasts.
 * A missing location permission is asked for through a dialog and then the system request, and
 * Bluetooth that is off is switched on in the dialog, while a device without Bluetooth is refused.
 */
package de.bribetra.attackcounter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Switch;

import de.bribetra.attackcounter.Controller.UserStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateGameTest extends AppTest
{
  @Test
  public void createdGameOpensTheCounterScreenAndIsPublished() throws Exception
  {
    List<String> found = new ArrayList<>();
    otherPhone(found);
    createGame("Ann", "Dungeon");

    assertEquals("Dungeon", text(R.id.gameHeadline));
    // The nickname headline appends " the fabulous" to the nickname.
    assertEquals("Ann the fabulous", text(R.id.nicknameHeadline));
    // 500 ms is the stub's delivery delay, so the announcement has arrived by then.
    idle(500);
    assertEquals(1, found.size());
    JSONObject message = new JSONObject(found.get(0));
    assertEquals("Dungeon", message.getString("server"));
    assertEquals(UserStorage.getInstance().getId(), message.getString("id"));
    assertEquals("Ann", message.getString("nick"));
    // A new game starts at level 1 with attack 1.
    assertEquals(1, message.getInt("level"));
    assertEquals(1, message.getInt("attack"));
  }

  @Test
  public void blankFieldsAndNoNetworkAreRefused()
  {
    // A nickname of one space counts as empty, and the dialog stays open for correcting it.
    createGame(" ", "Dungeon");
    assertEquals("Nickname cant be empty", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog().isShowing());
    dialog().dismiss();

    createGame("Ann", "");
    assertEquals("Game name cant be empty", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog().isShowing());
    dialog().dismiss();

    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the game is not created, yet the names typed are still saved and the
    // start screen stays.
    shadowOf(cm).setActiveNetworkInfo(null);
    createGame("Ann", "Dungeon");
    assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    assertEquals("Ann", UserStorage.getInstance().getNickname());
    assertEquals("Dungeon", UserStorage.getInstance().getGamename());
    assertEquals("Create game", text(R.id.createGame));
  }

  @Test
  public void missingPermissionIsAskedForThenReplayedOrRefused()
  {
    // With the permission denied, create first shows a dialog explaining it, whose positive button
    // makes the system request.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    answerPermissionRequest(PackageManager.PERMISSION_DENIED);
    assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());

    // Called directly, onRequestPermissionsResult leaves the activity's request pending.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
    assertTrue(dialog().findViewById(R.id.gameNameEditText) != null);
  }

  private void answerPermissionRequest(int result)
  {
    click(R.id.createGame);
    assertEquals("Location permission needed", text(dialog().getWindow().getDecorView(), R.id.headline));
    dialog().findViewById(R.id.positiveButton).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // A request made through a fragment carries the fragment's index in the bits above the low 16,
    // so masking leaves the code the app asked with, 4492.
    assertEquals(4492, request.requestCode & 0xffff);
    if (result == PackageManager.PERMISSION_GRANTED)
    {
      // Granted in the shadow before the answer, so a later permission check agrees with it.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    }
    // A granted answer goes on to the create dialog, a denied one to the toast.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
  }

  @Test
  public void bluetoothOffOffersTheSwitchAndNoAdapterIsToasted()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // With Bluetooth off, the dialog shows a switch that turns the adapter on and then hides
    // itself.
    adapter.disable();
    click(R.id.createGame);
    Switch btSwitch = dialog().findViewById(R.id.enableBlueToothSwitch);
    assertEquals(android.view.View.VISIBLE, btSwitch.getVisibility());
    btSwitch.setChecked(true);
    assertTrue(adapter.isEnabled());
    assertEquals(android.view.View.GONE, btSwitch.getVisibility());
    dialog().dismiss();

    // Without Bluetooth support getDefaultAdapter returns null, and create only shows a toast; a
    // new activity is built for this check.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(R.id.createGame);
    assertEquals("This device has no Bluetooth", ShadowToast.getTextOfLatestToast());
  }
}
