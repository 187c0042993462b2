/*
 * Keeps one process-wide instance that remembers the current FragmentActivity and puts a given
 * fragment into R.id.fragmentContainer in place of the old one, reporting each new screen to
 * AnalyticsHelper. setActivity has to run before changeFragment, since changeFragment reads
 * mActivity and a null there throws a NullPointerException. MainActivity calls setActivity on
 * every onCreate, so a recreated activity replaces the old reference.
 */
package de.bribetra.attackcounter.Controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.bribetra.attackcounter.Helper.AnalyticsHelper;
import de.bribetra.attackcounter.R;

/**
 * Singleton that holds the running activity and swaps the fragment in its container.
 */
public class ViewController
{
  /**
   * volatile so that the unsynchronized first check in getInstance never sees a half-built
   * instance.
   */
  private static volatile ViewController sInstance;
  private FragmentActivity mActivity;


  private ViewController()
  {
    // Prevent from the reflection api.
    if(sInstance != null)
    {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static ViewController getInstance()
  {
    if (sInstance == null)
    {
      synchronized (ViewController.class)
      {
        if (sInstance == null)
        {
          sInstance = new ViewController();
        }
      }
    }
    return sInstance;
  }

  //Make singleton from serialize and deserialize operation.
  protected ViewController readResolve()
  {
    return getInstance();
  }


  public void setActivity(FragmentActivity activity)
  {
    mActivity = activity;
  }

  public FragmentActivity getActivity()
  {
    return mActivity;
  }


  /**
   * Show the fragment in the activity's container and track it as a screen
   * @param fragment The fragment to show
   */
  public void changeFragment(Fragment fragment)
  {
    // commit schedules the swap on the main thread rather than running it at once, so the new
    // fragment's views exist only after the looper has run.
    mActivity.getSupportFragmentManager().beginTransaction()
      .replace(R.id.fragmentContainer, fragment)
      .commit();
    // The screen name is the class's simple name, for example "StartFragment".
    AnalyticsHelper.getInstance().trackScreen(fragment.getClass().getSimpleName());
  }
}
