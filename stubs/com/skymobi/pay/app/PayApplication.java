/*
 * Stand-in for the skymobi payment SDK's application part, which can't be had here: it does
 * nothing.
 */
package com.skymobi.pay.app;

import android.content.Context;

public class PayApplication
{
	public void applicationOnCreat(Context context)
	{
	}
}
