/*
 * Connects the Egame payment SDK to the smsones object. The first getInstance call initializes
 * EgamePay with its Activity, and pay passes this object as the listener. The listener methods
 * then report 1 for success, 2 for failure and 3 for cancel.
 */
package com.velrizo.smsones;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

public class CallBack_ctcc implements EgamePayListener
{
	static CallBack_ctcc mSelf = null;
	private smsones context = null;
	
	private CallBack_ctcc(smsones pays, Activity aContext)
	{
		EgamePay.init(aContext);
		context  = pays;

	}

	static CallBack_ctcc getInstance(smsones pays, Activity aContext)
	{
		if (mSelf == null)
			mSelf = new CallBack_ctcc(pays, aContext);
		return mSelf;
	}
	
	/**
	 * param must hold at least two elements, an alias then a description; a shorter array throws
	 * before EgamePay.pay is reached.
	 */
	public void pay(Activity activity, String[] param) {
        HashMap<String, String> payParams = new HashMap<String, String>();
        payParams.put("toolsAlias", param[0]); // 计费编号（必填）
        payParams.put("toolsDesc", param[1]); // 计费描述
        
        EgamePay.pay(activity, payParams, this);
	}
	
	public void paySuccess(Map<String, String> params) {
		context.sendOver(1);
	}
	
	/**
	 * Every error code reports the same value, 2.
	 */
	public void payFailed(Map<String, String> params, int error) {
		context.sendOver(2);
	}
	
	public void payCancel(Map<String, String> params) {
		context.sendOver(3);
	}
}
