/*
 * Adapts payment results from the Cooee payment SDKs into calls to the owning smsones object's
 * sendOver, and provides a confirm-to-quit dialog. There is one shared instance, created from the
 * first context passed to getInstance. init sends an order whose callback uses the same code
 * mapping as onResult. paymentResult additionally records the order id returned by the SDK.
 */
package com.velrizo.smsones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.cooee.morepay.CMPayment;
import com.cooee.morepay.CMPaymentInfo;
import com.cooee.morepay.ExitCMPSdkCallBack;
import com.cooee.morepay.PayResultCMPSdkCallBack;
import com.cooee.shell.pay.CooeePaymentInfo;
import com.game.Engine.Midlet;

public class CallBack_cooee implements PayResultCMPSdkCallBack
{
	/**
	 * Singleton set on the first getInstance call; any context given on later calls is ignored.
	 */
	static CallBack_cooee mSelf = null;
	private AlertDialog.Builder m_QuitAlertDialog = null;
	private smsones context = null;
	/**
	 * Prevents the quit dialog from being shown again while it is already open. Both buttons reset
	 * it.
	 */
	private boolean isShow = false;
	private String OrderId;

	private CallBack_cooee(smsones context)
	{
		this.context = context;
	}

	static CallBack_cooee getInstance(smsones context)
	{
		if (mSelf == null)
			mSelf = new CallBack_cooee(context);
		return mSelf;
	}

	public void Exit()
	{
        if (m_QuitAlertDialog == null)
        	fastQuitInit();
        
        // Builder.show creates a new dialog each time, so this flag is what keeps them from
        // stacking.
        if (!isShow)
        {
        	isShow = true;
        	m_QuitAlertDialog.show();
        }
	}

	public void fastQuitInit()
	{
        // 快速退出弹框
        if (m_QuitAlertDialog == null)
        {
        	m_QuitAlertDialog = new AlertDialog.Builder(mSelf.context.getContext());
        	m_QuitAlertDialog.setTitle("警告");
        	m_QuitAlertDialog.setMessage("是否退出游戏？");
        	m_QuitAlertDialog.setCancelable(false);
        	m_QuitAlertDialog.setPositiveButton("退出", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					dialog.dismiss();
					isShow = false;
					CMPayment.getInstance()
							.exitCMPSdk(context.getContext(), new ExitCMPSdkCallBack() {

								@Override
								public void onResult(int resultCode, Bundle data) {
									// Only result -1 finishes the game activity and EntryActivity;
									// any other result leaves them running.
									if (resultCode == -1) {
										// game 退出
										mSelf.context.getContext().finish();
										EntryActivity.getInstance().finish();
									}
								}
							});
				}
				
			});
        	m_QuitAlertDialog.setNeutralButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isShow = false;
				}
			});
        }
	}

	public String getOrderId()
	{
		return OrderId;
	}

	public void init(String aOwner, String aDesc, String aShortId, boolean isSynchronized)
	{
		// Clears any earlier order id so that getOrderId does not return it for this new order.
		resetOrderId();
		
		CMPaymentInfo pi = new CMPaymentInfo();
		pi.setPayResultCMPSdkCallBack(new PayResultCMPSdkCallBack() {
			@Override
			public void onResult(int resultCode, CMPaymentInfo data) {
				switch ( resultCode )
				{
				case 0:
					context.sendOver(1);
					break;

				case -300:
					context.sendOver(2);
					break;

				case -1:
					context.sendOver(2);
					break;	
					
				case -2:
					context.sendOver(3);
					break;						

				case -400:
					context.sendOver(2);
					break;
				}		
				
			}
		});
		pi.setPayId(aShortId);
		// Synchronized orders use pay type 0 and others use 1.
		if (isSynchronized)
			pi.setPayType(0);
		else
			pi.setPayType(1);
		
		CMPayment.getInstance().sendOrder(Midlet.instance, pi);
	}

	@Override
	public void onResult(int resultCode, CMPaymentInfo data) {
		// 0 reports 1; -300, -1 and -400 report 2; -2 reports 3. Any other code reports nothing.
		switch ( resultCode )
		{
		case 0:
			context.sendOver(1);
			break;

		case -300:
			context.sendOver(2);
			break;

		case -1:
			context.sendOver(2);
			break;
		
		case -2:
			context.sendOver(3);
			break;
		
		case -400:
			context.sendOver(2);
			break;
		}		
		
	}

	public void paymentResult(int resultCode, CooeePaymentInfo data)
	{
		// When data is null or getOrderId throws, the exception is swallowed and OrderId keeps its
		// earlier value.
		try
		{
			OrderId = data.getOrderId();
		}
		catch (Exception e)
		{
			
		}
		
		
		switch (resultCode)
		{
		case 0:
			context.sendOver(1);
			break;
		case -1:
			context.sendOver(2);
			break;
		case -2:
			context.sendOver(3);
			break;
		// Codes 1 and 2 still report 1, and code 3 reports 2. Each also shows a toast explaining
		// why.
		case 3:
			context.sendOver(2);
			Toast.makeText(context.getContext(), "无可用指令", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			context.sendOver(1);
			Toast.makeText(context.getContext(), "不需要重复计费", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			context.sendOver(1);
			Toast.makeText(context.getContext(), "配置免费", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void resetOrderId()
	{
		OrderId = "";
	}
}
