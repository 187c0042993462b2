/*
 * Holds shared string keys and one integer code, as constants only, with no logic of their own.
 */
package de.bribetra.attackcounter.Helper;

public class Const {
    public static final String ATTACK = "attack";
    public static final String LEVEL = "level";
    public static final String SERVERNAME = "server";
    public static final String USERID = "id";
    public static final String NICKNAME = "nick";

    public static final int LOCATION = 4492;
}
