/*
 * Stores the user's id, nickname, game name, level and item count in a private SharedPreferences
 * file through one process-wide instance. init must be called with a Context before any getter or
 * setter, because they all use mSharedPref, which is null until then. Setters write with apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package de.bribetra.attackcounter.Controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.UUID;

public class UserStorage implements Serializable
{
  private static volatile UserStorage sInstance;
  private Context mContext;
  private static String PREFS = "attackCounterPrefs";
  private static String USERID = "userId";
  private static String NICKNAME = "nickname";
  private static String GAMENAME = "gamename";
  private static String LEVEL = "levelCounter";
  private static String ITEMS = "itemCounter";
  private SharedPreferences mSharedPref;


  /**
   * Rejects a second construction, such as one made through reflection after the singleton exists.
   */
  private UserStorage()
  {
    // Prevent from the reflection api.
    if(sInstance != null)
    {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static UserStorage getInstance()
  {
    if (sInstance == null)
    {
      // Double-checked creation; the volatile field makes the built instance fully visible to
      // other threads.
      synchronized (UserStorage.class)
      {
        if (sInstance == null)
        {
          sInstance = new UserStorage();
        }
      }
    }
    return sInstance;
  }

  //Make singleton from serialize and deserialize operation.
  protected UserStorage readResolve()
  {
    return getInstance();
  }


  public void init(Context ctx)
  {
    mContext = ctx;
    mSharedPref = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }


  /**
   * Get user id or create a new one
   * @return The user id
   */
  public String getId()
  {
    // The id is created on the first request and saved, so later calls and later launches return
    // the same value.
    String id = mSharedPref.getString(USERID, null);
    if(id == null)
    {
      id = UUID.randomUUID().toString();
      SharedPreferences.Editor editor = mSharedPref.edit();
      editor.putString(USERID, id);
      editor.apply();
    }


    return id;
  }


  public void setNickname(String nickname)
  {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putString(NICKNAME, nickname);
    editor.apply();
  }

  public String getNickname()
  {
    // Returns "" when no nickname was ever saved.
    return mSharedPref.getString(NICKNAME, "");
  }


  public void setGamename(String gamename)
  {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putString(GAMENAME, gamename);
    editor.apply();
  }

  public String getGamename()
  {
    return mSharedPref.getString(GAMENAME, "");
  }


  public void setLevel(int level)
  {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putInt(LEVEL, level);
    editor.apply();
  }

  public int getLevel()
  {
    // Level defaults to 1 when never saved, and items do the same below.
    return mSharedPref.getInt(LEVEL, 1);
  }


  public void setItems(int items)
  {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putInt(ITEMS, items);
    editor.apply();
  }

  public int getItems()
  {
    return mSharedPref.getInt(ITEMS, 1);
  }
}
