package com.velrizo.smsones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

/**
 * The launcher activity. It keeps the charge type and orientation that the start-up class sets
 * before any activity exists, starts the game activity named by the string
 * "_game_entry_activity_" and finishes.
 */
public class EntryActivity extends Activity
{
	private static int sChargeType = 0;
	/**
	 * An ActivityInfo.SCREEN_ORIENTATION_* value; -1 leaves the orientation alone.
	 */
	private static int sOrientation = -1;
	private static EntryActivity sInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sInstance = this;
		if (sOrientation != -1)
			setRequestedOrientation(sOrientation);
		if (sChargeType == 1)
			GameInterface.initializeApp(this);
		try
		{
			int id = getResources().getIdentifier("_game_entry_activity_", "string", getPackageName());
			startActivity(new Intent(this, Class.forName(getString(id))));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * The argument is not read: the type is known before any activity exists.
	 */
	public static int getChargeType(Context c)
	{
		return sChargeType;
	}

	public static void setChargeType(int type)
	{
		sChargeType = type;
	}

	public static void setOrientation(int o)
	{
		sOrientation = o;
	}

	/**
	 * The last created EntryActivity, kept after it finishes; null before the first one.
	 */
	public static EntryActivity getInstance()
	{
		return sInstance;
	}

	public static void Pause(Activity a)
	{
		DebugOutputStr("Pause");
	}

	public static void Resume(Activity a)
	{
		DebugOutputStr("Resume");
	}

	/**
	 * The player wants to exit. Type 5 asks through the cooee SDK, every other type has the game
	 * ask (exit type 2). Runs on the main thread, since callers may be on the game loop's thread.
	 */
	public static void Release(final ExitCallback cb)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (sChargeType == 5)
					CallBack_cooee.getInstance(smsones.getInstance()).Exit();
				else if (cb != null)
					cb.SmsonesExitGame(2);
			}
		});
	}

	public static void DebugOutputStr(String s)
	{
		Log.d("smsones", s);
	}
}
