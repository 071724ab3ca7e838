/*
 * Stand-in for the cooee payment SDK, which can't be had here (see CMPayment).
 */
package com.cooee.morepay;

import android.os.Bundle;

public interface ExitCMPSdkCallBack
{
	/** resultCode -1: the player chose to exit. */
	void onResult(int resultCode, Bundle data);
}
