/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package de.bribetra.attackcounter;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "de.bribetra.attackcounter.permission.C2D_MESSAGE";
  }
}
