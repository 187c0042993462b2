/*
 * Checks the counter screen after a game is created or joined. It covers the level and item
 * buttons and their lower limits, the delayed count-up of the attack and its delayed publishing,
 * and the ranked list of other players built from nearby messages. It also covers the back key's
 * quit dialog and which values survive a rotation and a new start, with timings checked by moving
 * the main looper's clock with idle.
 */
package de.bribetra.attackcounter;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessagesClient;

import de.bribetra.attackcounter.Controller.UserStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CounterTest extends AppTest
{
  @Test
  public void countingShowsTheAttackAndPublishesItOnce() throws Exception
  {
    List<String> found = new ArrayList<>();
    otherPhone(found);
    createGame("Ann", "Dungeon");
    // Performed without idle, so all three changes count as one: level 1 to 3 and items 0 to 1,
    // shown at once as "+3" in the change counter.
    for (int id : new int[]{R.id.increaseLevelButton, R.id.increaseLevelButton, R.id.increaseItemsButton})
    {
      activity.findViewById(id).performClick();
    }
    assertEquals("+3", text(R.id.changeCounter));
    idle(1600);
    // The attack shown is level plus items, 3 + 1 = 4, in two digits.
    assertEquals("04", text(R.id.attackCounter));
    // Ann is the only player, so her row is row 0.
    assertEquals("3", text(row(0), R.id.level));
    assertEquals("4", text(row(0), R.id.attack));

    // Sent 3 s after the last change only, with the last values.
    assertEquals(1, found.size());
    // The first message is the announcement of the new game. The update is published 3 s after the
    // change and found by the stub 500 ms later, so it arrives at 3500 ms, inside 1600 + 2000 =
    // 3600.
    idle(2000);
    assertEquals(2, found.size());
    JSONObject update = new JSONObject(found.get(1));
    assertEquals(3, update.getInt("level"));
    assertEquals(4, update.getInt("attack"));

    // Back from the background: the count-up still starts 1 s after the last change only. Frames
    // now wait for the clock, so the fading label does not move it on.
    ShadowChoreographer.setPaused(true);
    // Goes through pause, stop, restart and resume on the same instance, without recreating the
    // activity.
    controller.pause().stop().restart().resume();
    activity.findViewById(R.id.increaseItemsButton).performClick();
    // Changes come at 0 ms and 900 ms. At 1500 ms the count-up has not begun, since it waits until
    // 1900 ms; at 2500 ms it has reached 4 + 2 = 6.
    idle(900);
    activity.findViewById(R.id.increaseItemsButton).performClick();
    idle(600);
    assertEquals("04", text(R.id.attackCounter));
    idle(1000);
    assertEquals("06", text(R.id.attackCounter));
  }

  @Test
  public void levelStaysAtLeastOneAndItemsAtLeastZero()
  {
    createGame("Ann", "Dungeon");
    // At level 1 and 0 items the decrease buttons change nothing, so the change counter stays at
    // "0".
    click(R.id.decreaseLevelButton);
    click(R.id.decreaseItemsButton);
    assertEquals("1", text(R.id.levelCounter));
    assertEquals("0", text(R.id.itemsCounter));
    assertEquals("0", text(R.id.changeCounter));
    // Going up and back down again leaves the attack at 1 + 0 = 1.
    click(R.id.increaseItemsButton);
    click(R.id.decreaseItemsButton);
    idle(1600);
    assertEquals("01", text(R.id.attackCounter));
  }

  @Test
  public void otherPlayersOfTheGameAreAddedUpdatedAndRanked()
  {
    createGame("Ann", "Dungeon");
    // Bob is in the same game. The next phone sends one message for another game, one without a
    // server and one that is not JSON, none of which adds a player.
    MessagesClient bob = otherPhone(new ArrayList<String>(), message("Dungeon", "p2", "Bob", 5, 6));
    otherPhone(new ArrayList<String>(), message("Cave", "p3", "Cid", 9, 9), "{\"id\":\"p4\"}", "no json");
    idle(500);
    assertEquals("Bob joined the game", ShadowToast.getTextOfLatestToast());
    // Only Ann and Bob are listed; Bob, at level 5, ranks above Ann at level 1.
    assertEquals(2, players().getCount());
    assertEquals("Bob", text(row(0), R.id.nickname));
    assertEquals("1", text(row(0), R.id.position));
    assertEquals("2", text(row(1), R.id.position));
    // Row backgrounds alternate, the first row light and the second plain.
    assertEquals(activity.getResources().getColor(R.color.item_light_background), background(row(0)));
    assertEquals(activity.getResources().getColor(R.color.background), background(row(1)));
    // The message that is not JSON is logged as an error under the NearbyController tag, with its
    // text.
    ShadowLog.LogItem error = ShadowLog.getLogsForTag("NearbyController").get(0);
    assertEquals(android.util.Log.ERROR, error.type);
    assertTrue(error.msg.contains("no json"));

    // Same level: the higher attack goes first. A known player is updated, not added.
    otherPhone(new ArrayList<String>(), message("Dungeon", "p5", "Eve", 5, 8));
    // Eve and Bob share level 5, and Eve's attack 8 beats Bob's 6.
    idle(500);
    assertEquals("Eve", text(row(0), R.id.nickname));
    // The same id p2 with attack 9 updates Bob's entry, which now ranks first, and the count stays
    // at three.
    bob.publish(new Message(message("Dungeon", "p2", "Bob", 5, 9).getBytes()));
    idle(500);
    assertEquals(3, players().getCount());
    assertEquals("Bob", text(row(0), R.id.nickname));
    assertEquals("9", text(row(0), R.id.attack));

    // Missing keys: an empty id and nickname, level 1, attack 1.
    otherPhone(new ArrayList<String>(), "{\"server\":\"Dungeon\"}");
    idle(500);
    // The player with the missing keys ranks last, at row 3.
    assertEquals(4, players().getCount());
    assertEquals("", text(row(3), R.id.nickname));
    assertEquals("1", text(row(3), R.id.level));
    assertEquals("1", text(row(3), R.id.attack));
  }

  @Test
  public void backAsksBeforeQuittingAndQuittingReleasesNearby()
  {
    createGame("Ann", "Dungeon");
    // Back opens the quit dialog instead of leaving; its negative button keeps the game open.
    pressBack();
    assertEquals("Quit game", text(dialog().getWindow().getDecorView(), R.id.headline));
    dialog().findViewById(R.id.negativeButton).performClick();
    idle(0);
    assertEquals("Dungeon", text(R.id.gameHeadline));

    pressBack();
    // Confirming quits to the start screen.
    dialog().findViewById(R.id.positiveButton).performClick();
    idle(0);
    assertEquals("Create game", text(R.id.createGame));
    List<String> found = new ArrayList<>();
    // A phone that subscribes after the quit finds nothing within the 500 ms delivery, so the
    // app's game message is no longer published.
    otherPhone(found);
    idle(500);
    assertTrue(found.isEmpty());
  }

  @Test
  public void userIdNicknameGameNameAndCountersAreKept()
  {
    createGame("Ann", "Dungeon");
    String id = UserStorage.getInstance().getId();
    click(R.id.increaseLevelButton);
    click(R.id.increaseItemsButton);
    // recreate builds a new activity instance, as a rotation does, so activity has to be fetched
    // again.
    controller.recreate();
    activity = controller.get();
    assertEquals(2, UserStorage.getInstance().getLevel());
    assertEquals(1, UserStorage.getInstance().getItems());
    // A rotation shows the same counters again.
    assertEquals("2", text(R.id.levelCounter));
    assertEquals("1", text(R.id.itemsCounter));
    assertEquals("03", text(R.id.attackCounter));

    // A fresh activity stands for a new start of the app: the user id stays the same, and both
    // dialogs come filled with the saved nickname and game name.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(id, UserStorage.getInstance().getId());
    click(R.id.createGame);
    assertEquals("Ann", text(dialog().getWindow().getDecorView(), R.id.nickNameEditText));
    assertEquals("Dungeon", text(dialog().getWindow().getDecorView(), R.id.gameNameEditText));
    // Closed first, so that dialog() returns the join dialog next.
    dialog().dismiss();
    click(R.id.joinGame);
    assertEquals("Ann", text(dialog().getWindow().getDecorView(), R.id.nickNameEditText));
  }

  private void pressBack()
  {
    // Both key down and key up are sent, as a real press does; the activity handles the back key
    // on its key up.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle(0);
  }

  private ListAdapter players()
  {
    return ((ListView) activity.findViewById(R.id.playersList)).getAdapter();
  }

  private View row(int position)
  {
    // With no view to reuse, the adapter builds a new row for the position, so its texts can be
    // read without a layout pass.
    return players().getView(position, null, activity.findViewById(R.id.playersList));
  }

  private static int background(View row)
  {
    // The cast expects the row's entry view to have a plain colour as its background.
    return ((ColorDrawable) row.findViewById(R.id.entry).getBackground()).getColor();
  }
}
