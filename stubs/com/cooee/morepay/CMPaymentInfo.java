/*
 * Stand-in for the cooee payment SDK, which can't be had here (see CMPayment): an order.
 */
package com.cooee.morepay;

public class CMPaymentInfo
{
	PayResultCMPSdkCallBack callback;
	String payId;
	int payType;

	public void setPayResultCMPSdkCallBack(PayResultCMPSdkCallBack callback)
	{
		this.callback = callback;
	}

	public void setPayId(String payId)
	{
		this.payId = payId;
	}

	public void setPayType(int payType)
	{
		this.payType = payType;
	}
}
