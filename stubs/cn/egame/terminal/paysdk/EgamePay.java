/*
 * Stand-in for the egame payment SDK, which can't be had here. No payment is made: a pay call
 * answers cancelled, unless a test has called answerNextPaid() for the next one.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class EgamePay
{
	private static boolean sNextPaid = false;

	/** For tests only: the next pay call answers paid. */
	public static void answerNextPaid()
	{
		sNextPaid = true;
	}

	public static void init(Activity activity)
	{
	}

	/** Answers through listener on the main thread. */
	public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener)
	{
		final boolean paid = sNextPaid;
		sNextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (paid)
					listener.paySuccess(params);
				else
					listener.payCancel(params);
			}
		});
	}
}
