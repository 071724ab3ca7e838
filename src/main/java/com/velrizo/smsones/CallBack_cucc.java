/*
 * Connects the Unicom Utils payment SDK to the smsones object. pay starts a purchase with this
 * object as the listener, and PayResult turns the SDK's result code into a sendOver value.
 */
package com.velrizo.smsones;

import android.util.Log;

import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;

public class CallBack_cucc implements Utils.UnipayPayResultListener 
{
	static CallBack_cucc mSelf = null;
	private smsones context = null;
	private Format dataTextFormat;

	private CallBack_cucc(smsones pays)
	{
		dataTextFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		context  = pays;
	}

	static CallBack_cucc getInstance(smsones pays)
	{
		if (mSelf == null)
			mSelf = new CallBack_cucc(pays);
		return mSelf;
	}
	
	@Override  
	public void PayResult(String orderID, int resultCode, String resultInfo) 
	{
		int result = -1;
		// 9 becomes 1, 2 stays 2 and 3 stays 3. Anything else leaves result at -1, so sendOver is
		// skipped.
		switch( resultCode )
		{
		case 3: //取消  
			result = 3;
			break;
		case 2://失败 
			result = 2;
			break;
		case 9://成功
			result = 1;
			break;
		}
		
		// other result codes are not reported
		if (result != -1)
			context.sendOver(result);
		
		// Status, order id and info are logged for every result, including the ones that are not
		// reported.
		Log.d("123", "支付状态=" + resultCode);
		Log.d("123", "支付代码=" + orderID);
		Log.d("123", "返回代码=" + resultInfo);
	}

	/**
	 * Only the context and 0 reach initSDK; the seven arguments are used solely for the debug
	 * output line.
	 */
	public void init(String appid, String appkey, String cpid, String waresid, String qd, String cx, String canal)
	{
		Utils.getInstances().initSDK(context.getContext(), 0);
		EntryActivity.DebugOutputStr("联通Code:" + appid + " " + appkey + " " + cpid + " " + waresid + " " + qd + " " + cx + " " + canal);
	}

	public void pay(String appid, String appkey, String cpid, String waresid, String waresname)
	{
		try
		{
			// The code "021" is sent no matter which arguments are passed. An Error of type
			// UnknownError or any Exception from the SDK is reported as 2.
			Utils.getInstances().pay(context.getContext(), "021", this);
		}
		catch (UnknownError | Exception e)
		{
			context.sendOver( 2 );
		}
	}
}
