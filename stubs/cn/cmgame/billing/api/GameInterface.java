/*
 * Stand-in for the carrier's game billing SDK, which can't be had here. No payment is made: a
 * billing call answers failure, unless a test has called answerNextPaid() for the next one.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface
{
	/**
	 * resultCode: 1 success, 2 failure, any other value cancelled.
	 */
	public interface IPayCallback
	{
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static boolean sNextPaid = false;

	/** For tests only: the next doBilling answers success. */
	public static void answerNextPaid()
	{
		sNextPaid = true;
	}

	public static void initializeApp(Activity activity)
	{
		Log.i("GameInterface", "initializeApp");
	}

	/**
	 * Answers through callback on the main thread.
	 */
	public static void doBilling(Context context, boolean showUI, boolean repeated, final String billingIndex, String cpParam, final IPayCallback callback)
	{
		Log.i("GameInterface", "doBilling " + billingIndex);
		final int result = sNextPaid ? 1 : 2;
		sNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(result, billingIndex, null);
			}
		});
	}

	public static void viewMoreGames(Context context)
	{
		Log.i("GameInterface", "viewMoreGames");
	}

	/** Sound stays on: the SDK's setting has no store here. */
	public static boolean isMusicEnabled()
	{
		return true;
	}
}
