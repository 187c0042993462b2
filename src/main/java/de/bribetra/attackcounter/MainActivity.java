/*
 * Sets up the app's single activity: it inflates the layout holding the fragment container,
 * initialises UserStorage and AnalyticsHelper with itself, hands itself to ViewController and, on
 * a first start, shows StartFragment.
 */
package de.bribetra.attackcounter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.bribetra.attackcounter.Controller.UserStorage;
import de.bribetra.attackcounter.Controller.ViewController;
import de.bribetra.attackcounter.Helper.AnalyticsHelper;
import de.bribetra.attackcounter.View.StartFragment;

/**
 * The only activity. It holds the fragment container, and the fragments are swapped through
 * ViewController.
 */
public class MainActivity extends FragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    UserStorage.getInstance().init(this);
    AnalyticsHelper.getInstance().init(this);
    // Has to come before changeFragment below, which replaces the fragment through the stored
    // activity.
    ViewController.getInstance().setActivity(this);

    // A recreated activity gets its fragments back from the saved state.
    if (savedInstanceState == null)
    {
      ViewController.getInstance().changeFragment(new StartFragment());
    }
  }
}
