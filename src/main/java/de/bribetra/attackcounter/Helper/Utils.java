/*
 * Converts density-independent pixels to pixels using the display metrics of ViewController's
 * current activity. The cast truncates, e.g. 3 dp at density 1.5 gives 4.
 */
package de.bribetra.attackcounter.Helper;

import android.util.TypedValue;

import de.bribetra.attackcounter.Controller.ViewController;

public class Utils {

    public static int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ViewController.getInstance().getActivity().getResources().getDisplayMetrics());
    }
}
