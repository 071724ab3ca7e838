/*
 * Holds a fixed game id and the key names for launch values such as game version, resource base,
 * feed URL, access type, and current account and password.
 */
package com.dornefen.Other;

public class CommonKey {
	public static final String gameid = "10036";
	public static final String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";
	public static final String KEY_GAME_VERSION = "KEY_GAMEVERSION";
	public static final String KEY_RESBASE = "KEY_RESBASE";
	public static final String KEY_FEED_URL = "KEY_FEEDURL";
	public static final String KEY_ACCESSTYPE = "KEY_ACCESSTYPE";
	public static final String KEY_CUR_PWD = "KEY_CUR_PWD";
	public static final String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT";

}
