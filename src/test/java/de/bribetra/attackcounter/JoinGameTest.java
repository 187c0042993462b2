/*
 * Checks the join path from the start screen. The join dialog lists each game found nearby once,
 * and joining one opens its counter screen and announces the new player to the phones already in
 * it. With Bluetooth off the search waits until it is switched on, and a blank nickname is
 * refused.
 */
package de.bribetra.attackcounter;

import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import de.bribetra.attackcounter.Controller.UserStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinGameTest extends AppTest
{
  @Test
  public void eachGameIsListedOnceAndJoiningOpensTheCounterScreen() throws Exception
  {
    List<String> foundByBob = new ArrayList<>();
    List<String> foundByEve = new ArrayList<>();
    otherPhone(foundByBob, message("Dungeon", "p2", "Bob", 3, 5));
    otherPhone(foundByEve, message("Dungeon", "p3", "Eve", 2, 2));
    // Two phones in Dungeon and one in Cave give two games.
    otherPhone(new ArrayList<String>(), message("Cave", "p4", "Dan", 1, 1));

    click(R.id.joinGame);
    idle(500);
    LinearLayout rows = dialog().findViewById(R.id.serverContainer);
    // Dungeon, sent by two phones, gets a single row, ahead of Cave.
    assertEquals(2, rows.getChildCount());
    assertEquals("Dungeon", text(rows.getChildAt(0), R.id.serverName));
    assertEquals("Cave", text(rows.getChildAt(1), R.id.serverName));

    ((EditText) dialog().findViewById(R.id.nickNameEditText)).setText("Cid");
    // Joining is done with the row's own button, using the nickname typed above.
    rows.getChildAt(0).findViewById(R.id.joinGame).performClick();
    idle(500);
    assertEquals("Dungeon", text(R.id.gameHeadline));
    assertEquals("Cid", UserStorage.getInstance().getNickname());
    // Cid, Bob and Eve are listed; Dan plays in Cave and is left out.
    assertEquals(3, ((ListView) activity.findViewById(R.id.playersList)).getAdapter().getCount());
    // The last message each Dungeon phone found is Cid's announcement, starting at level 1 with
    // attack 1.
    for (List<String> found : new List[]{foundByBob, foundByEve})
    {
      JSONObject announced = new JSONObject(found.get(found.size() - 1));
      assertEquals("Cid", announced.getString("nick"));
      assertEquals("Dungeon", announced.getString("server"));
      assertEquals(1, announced.getInt("level"));
      assertEquals(1, announced.getInt("attack"));
    }
  }

  @Test
  public void bluetoothOffSearchesOnceSwitchedOnAndBlankNicknameIsRefused()
  {
    otherPhone(new ArrayList<String>(), message("Dungeon", "p2", "Bob", 3, 5));
    BluetoothAdapter.getDefaultAdapter().disable();
    click(R.id.joinGame);
    // With Bluetooth off nothing is found even after 2 s, so the search has not started.
    idle(2000);
    LinearLayout rows = dialog().findViewById(R.id.serverContainer);
    assertEquals(0, rows.getChildCount());

    ((Switch) dialog().findViewById(R.id.enableBlueToothSwitch)).setChecked(true);
    // Once Bluetooth is switched on, the search finds Bob within 1.5 s.
    idle(1500);
    assertEquals(1, rows.getChildCount());

    ((EditText) dialog().findViewById(R.id.nickNameEditText)).setText("  ");
    // A blank nickname is refused with a toast, and the dialog stays open.
    rows.getChildAt(0).findViewById(R.id.joinGame).performClick();
    assertEquals("Nickname cant be empty", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog().isShowing());

    // Cancel closes the dialog and leaves the start screen.
    dialog().findViewById(R.id.negativeButton).performClick();
    assertFalse(dialog().isShowing());
    assertEquals("Join game", text(R.id.joinGame));
  }
}
