/*
 * Stand-in for the cooee payment SDK, which can't be had here: the result of an order.
 */
package com.cooee.shell.pay;

public class CooeePaymentInfo
{
	private String orderId = "";

	public String getOrderId()
	{
		return orderId;
	}
}
