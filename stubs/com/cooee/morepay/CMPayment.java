/*
 * Stand-in for the cooee payment SDK, which can't be had here. No payment is made: an order
 * answers cancelled, unless a test has called answerNextPaid() for the next one.
 */
package com.cooee.morepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CMPayment
{
	private static CMPayment sInstance = new CMPayment();
	private static boolean sNextPaid = false;

	/** For tests only: the next order answers paid. */
	public static void answerNextPaid()
	{
		sNextPaid = true;
	}

	public static CMPayment getInstance()
	{
		return sInstance;
	}

	/** Answers through the order's callback on the main thread. */
	public void sendOrder(Activity activity, final CMPaymentInfo info)
	{
		final int result = sNextPaid ? 0 : -2;
		sNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				info.callback.onResult(result, info);
			}
		});
	}

	/** The player has chosen to exit: answers -1 on the main thread. */
	public void exitCMPSdk(Context context, final ExitCMPSdkCallBack callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(-1, null);
			}
		});
	}
}
