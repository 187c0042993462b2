package de.bribetra.attackcounter;

import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest
{
  @Test
  public void startShowsTheStartScreen()
  {
    assertEquals("Join game", text(activity.getWindow().getDecorView(), R.id.joinGame));
    assertEquals("Create game", text(activity.getWindow().getDecorView(), R.id.createGame));
    assertEquals("Info", text(activity.getWindow().getDecorView(), R.id.info));
  }

  @Test
  public void infoShowsTheInfoTextWithLinks()
  {
    click(R.id.info);
    TextView message = dialog().findViewById(R.id.message);
    assertTrue(message.getText().toString().startsWith("Every player counts level and items"));
    assertEquals(1, message.getUrls().length);
    assertEquals(android.view.View.GONE, dialog().findViewById(R.id.negativeButton).getVisibility());
    dialog().findViewById(R.id.positiveButton).performClick();
    assertTrue(!dialog().isShowing());
  }
}
