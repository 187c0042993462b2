/*
 * Checks the start screen's three buttons and the info dialog with its single link. It checks that
 * a screen change reaches the Firebase Analytics log and that Log.e reaches logcat under the
 * caller's class name. It also checks the dp-to-pixel conversion at a given density.
 */
package de.bribetra.attackcounter;

import android.widget.TextView;

import de.bribetra.attackcounter.Helper.Log;
import de.bribetra.attackcounter.Helper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest
{
  @Test
  public void startShowsTheStartScreen()
  {
    assertEquals("Join game", text(R.id.joinGame));
    assertEquals("Create game", text(R.id.createGame));
    assertEquals("Info", text(R.id.info));
  }

  @Test
  public void infoShowsTheInfoTextWithLinks()
  {
    click(R.id.info);
    TextView message = dialog().findViewById(R.id.message);
    assertTrue(message.getText().toString().startsWith("Every player counts level and items"));
    // The info text carries exactly one link.
    assertEquals(1, message.getUrls().length);
    // The info dialog has only its positive button, which closes it.
    assertEquals(android.view.View.GONE, dialog().findViewById(R.id.negativeButton).getVisibility());
    dialog().findViewById(R.id.positiveButton).performClick();
    assertFalse(dialog().isShowing());
  }

  @Test
  public void screenChangesReachFirebaseAnalyticsAndErrorsReachLogcat()
  {
    // Counts setCurrentScreen entries under the FA tag before and after, so entries from the start
    // screen do not matter.
    int tracked = screenLogs();
    createGame("Ann", "Dungeon");
    assertEquals(tracked + 1, screenLogs());

    // The tag is taken from the object passed, here the fragment now in the container,
    // "CounterFragment".
    Log.e(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), "broken");
    ShadowLog.LogItem error = ShadowLog.getLogsForTag("CounterFragment").get(0);
    assertEquals(android.util.Log.ERROR, error.type);
    assertEquals("broken", error.msg);
  }

  @Test
  @Config(qualifiers = "hdpi")
  public void dpAreConvertedThroughTheActivity()
  {
    // hdpi means 1.5 pixels per dp, so 3 dp is 4.5 pixels, which the method turns into 4.
    assertEquals(4, Utils.convertDpToPixel(3));
  }

  private static int screenLogs()
  {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA"))
    {
      if (item.msg.contains("setCurrentScreen"))
      {
        count++;
      }
    }
    return count;
  }
}
