/*
 * Holds one player's user id, name, level and attack as given. The id has no setter and stays
 * fixed, while name, level and attack can be changed in place.
 */
package de.bribetra.attackcounter.Model;

/**
 * One player of a game, as shown in the player list.
 */
public class PlayerModel
{
  private String mUserid;
  private String mName;
  private int mLevel;
  private int mAttack;


  /**
   * Takes the values unchecked, so null strings and negative numbers are stored as they are.
   */
  public PlayerModel(String userid, String name, int level, int attack)
  {
    mUserid = userid;
    mName = name;
    mLevel = level;
    mAttack = attack;
  }


  public String getUserid()
  {
    return mUserid;
  }


  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }


  public int getLevel()
  {
    return mLevel;
  }

  public void setLevel(int level)
  {
    mLevel = level;
  }


  public int getAttack()
  {
    return mAttack;
  }

  public void setAttack(int attack)
  {
    mAttack = attack;
  }
}
