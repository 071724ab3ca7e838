/*
 * Stand-in for the unicom payment SDK, which can't be had here. No payment is made: a pay call
 * answers cancelled, unless a test has called answerNextPaid() for the next one.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils
{
	/** resultCode: 9 paid, 2 failed, 3 cancelled. */
	public interface UnipayPayResultListener
	{
		void PayResult(String orderID, int resultCode, String resultInfo);
	}

	private static Utils sInstance = new Utils();
	private static boolean sNextPaid = false;

	/** For tests only: the next pay call answers paid. */
	public static void answerNextPaid()
	{
		sNextPaid = true;
	}

	public static Utils getInstances()
	{
		return sInstance;
	}

	public void initSDK(Context context, int mode)
	{
	}

	/** Answers through listener on the main thread. */
	public void pay(Context context, String code, final UnipayPayResultListener listener)
	{
		final int result = sNextPaid ? 9 : 3;
		sNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.PayResult("", result, "");
			}
		});
	}
}
