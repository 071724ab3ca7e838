/*
 * Holds the settings the engine needs to start a game: the game's id numbers and key, a property
 * value, and the resource ids of the app name and icon, looked up from the running activity.
 */
package com.game.Engine;

public class EngineParams {
	/**
	 * EP_CREATE_SHORTCUTICON(是否创建桌面快捷图标),
	 * EP_HIDE_SHORTCUTICON_TIPS(隐藏创建桌面快捷图标的提示),
	 * EP_BACKKEY_EXITGAME(按返回键，是否退出游戏), EP_BACKKEY_MSG(退出游戏时提示的信息),
	 * EP_ROTATECLOCKWISE(游戏界面是否顺时针旋转90度显示),
	 **/
	public static int EP_CREATE_SHORTCUTICON = 1;
	public static int EP_HIDE_SHORTCUTICON_TIPS = 2;
	public static int EP_BACKKEY_EXITGAME = 0;
	public static int EP_BACKKEY_MSG = 0;
	public static int EP_ROTATECLOCKWISE = 4;

	public int cpid = 0;
	public int gameid = 0;
	public String gamekey = "";
	public int property = 0x0000;
	public int appname_id;
	public int appicon_id;
	public Class entry;

	/**
	 * Midlet.instance must already be set before this runs, and Android's getIdentifier returns 0
	 * when no app_name string or icon drawable exists.
	 */
	public EngineParams(){
		appname_id = Midlet.instance.getResources().getIdentifier("app_name", "string",
                Midlet.instance.getPackageName());
		appicon_id = Midlet.instance.getResources().getIdentifier("icon", "drawable",
                Midlet.instance.getPackageName());
		entry = Midlet.instance.getClass();
	}
}
