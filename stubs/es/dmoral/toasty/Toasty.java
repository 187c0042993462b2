// Stand-in for the Toasty library, which no package registry here serves: each toast is a plain
// android.widget.Toast, without Toasty's colours and icons.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty
{
  public static Toast error(Context context, CharSequence message, int duration, boolean withIcon)
  {
    return Toast.makeText(context, message, duration);
  }

  public static Toast success(Context context, CharSequence message, int duration, boolean withIcon)
  {
    return Toast.makeText(context, message, duration);
  }

  public static Toast info(Context context, CharSequence message, int duration)
  {
    return Toast.makeText(context, message, duration);
  }
}
