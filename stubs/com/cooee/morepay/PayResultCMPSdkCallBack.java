/*
 * Stand-in for the cooee payment SDK, which can't be had here (see CMPayment).
 */
package com.cooee.morepay;

public interface PayResultCMPSdkCallBack
{
	/** resultCode: 0 paid, -2 cancelled, -1, -300 or -400 failed. */
	void onResult(int resultCode, CMPaymentInfo data);
}
