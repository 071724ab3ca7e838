/*
 * Wraps the smsones payment SDK in a lazily created singleton that callers poll through update or
 * update2. doCharge records the charge point and sets mStatus. Each update then advances a small
 * state machine: it loads the point's billing fields from jad keys, may show a tip dialog through
 * MyHandler on the main looper, starts the SDK payment, and then polls the SDK until it returns a
 * nonzero result. Dialog buttons write mStatus directly, so the next update picks up the user's
 * choice. For non-free points, the pause UI is disabled during the charge and re-enabled on cancel
 * or completion.
 */
package com.dornefen.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrizo.smsones.EntryActivity;
import com.velrizo.smsones.smsones;
import com.game.Engine.CUtility;
import com.game.Engine.Graphics;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

public class Charge20 {
	private static Charge20 ch;
	private boolean bw_once = false;
	private AlertDialog.Builder m_Builder = null;
	/**
	 * This value is read from the app's PopPointTextWindow metadata. With 0, the tip dialog is
	 * shown only for paytypes 4, 7 and 9; with 1, it is shown for every paytype; with any other
	 * value, payment starts without a dialog.
	 */
	private int PopPointTextWindowFlag = 0;
	
	// SMS-Content:主计费点提示信息
	// SMS-Point-Text:计费点的用户提示信息
	static final String SMS_ACTIVE_ID = "SMS-Active";
	static final String SMS_CONTENT = "SMS-Content";
	static final String SMS_POINT_TEXT = "SMS-Point-Text";
	static final String SMS_Billing_BASE = "SMS-Billing";

	static final String SMS_CTCC = "ctcc";
	static final String SMS_CUCC = "cucc";
	static final String SMS_CMCC = "cmcc";
	static final String SMS_TENCENT = "tencent";
	static final String SMS_RENREN = "renren";
	static final String SMS_WIYUN = "wiyun";
	static final String SMS_COOEE = "cooee";
	static final String SMS_SKYPAY = "skypay";
	static final String SMS_CUNET = "cunet";
	static final String SMS_UUCUN = "uucun";
	static final String SMS_MM = "mm";
	static final String SMS_TOUCHPAY = "touchpay";
	
	public static final int SMS_SEND_WAIT = 0;
	public static final int SMS_SEND_OK = 2;
	public static final int SMS_SEND_FAILE = 3;
	public static final int SMS_SEND_CANCEL = 4;
	
	private smsones bw_paysms;
	private String[] mResult;
	/**
	 * These are the states for update: -1 idle, 0 load the point and choose a path, 1 cancelled by
	 * the user, 2 polling the SDK, 3 start payment, 4 unsupported channel, 0xff free point.
	 */
	private int mStatus = -1;
	private int curSmsId = -1;
	public AlertDialog m_QuitAlertDialog2 = null;
	private MyHandler mHandler;
	private class MyHandler extends Handler
	{
		public MyHandler(Looper looper){
			super(looper);
			// bw_paysms must already be assigned when this handler is built, or the metadata read
			// is skipped; the constructor assigns it first. A failed read leaves the flag at 0.
			if(bw_paysms!=null){
				try {  
					ApplicationInfo appInfo = Midlet.instance.getPackageManager()  
					        .getApplicationInfo(Midlet.instance.getPackageName(),  
					                PackageManager.GET_META_DATA);  
					if(appInfo!=null){  
					PopPointTextWindowFlag = appInfo.metaData.getInt("PopPointTextWindow"); 
					}
					
				} catch (Exception e) {  
				            
				} 
			}
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0 :
				// Dialogs are created and shown here because this handler runs on the main looper.
				// Message 0 is the only message it handles.
				m_QuitAlertDialog2 = null;
				m_QuitAlertDialog2 = m_Builder.create();
				m_QuitAlertDialog2.show();
				break;
			}
		}
	}
	
	private Charge20() {
		bw_once = false;
		bw_paysms = smsones.getInstance();
		bw_paysms.init(Midlet.instance, null);

		mStatus = -1;
		getChargeType();
		mResult = new String[] { "0", "0", "0" };
		PopPointTextWindowFlag=0;
		Looper looper = Looper.getMainLooper();
		mHandler = new MyHandler(looper);
	}

	public static Charge20 getInitstance() {
		if (ch == null) {
			ch = new Charge20();
		}
		return ch;
	}

	public boolean checkPoint(int nModeID) {
		String str = Integer.toString(nModeID);
		// The point's fields are cached in the SDK, loaded from jad keys on first use, before the
		// SDK checks the point.
		String[] info = smsones.getInstance().getPointInfo(getChargeType(), str);
		if (info == null) {
			info = loadChargeInfo(nModeID);
			smsones.getInstance().setPointInfo(getChargeType(), str, info);
		}

		return bw_paysms.checkChargePoint(str);
	}

	public int checkSoundMode() {
		if (bw_paysms == null)
			return -2;

		return bw_paysms.checkSoundMode();
	}

	public boolean doCharge(int nModeID, boolean bMonth) {
		curSmsId = nModeID;
		mStatus = SMS_SEND_WAIT;
		bw_once = bMonth;
		// A free point skips both the dialog and the payment; update then reports success on every
		// call.
		if (isFreeCharge(curSmsId)) {
			mStatus = 0xff;
		} else {
				Manager.manager.DisablePauseUI();
		}
		return true;
	}

	public void fastMsgTip(String msg,final int nextStatus) {
		// A new builder for each dialog, so the buttons match this call's nextStatus.
		m_Builder = new AlertDialog.Builder(Manager.m_midp);
		m_Builder.setTitle("说明");
		m_Builder.setCancelable(false);
		m_Builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mStatus = nextStatus;
			}
		});
		// A plain notice (nextStatus 1) gets no cancel button, because OK already leads to the
		// cancelled state.
		if(nextStatus!=1){
		m_Builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mStatus = 1;
			}
		});
		}
		String[] info = bw_paysms.getTencentSmsInfo(Integer.toString(curSmsId));
		if (info != null) {
			msg = msg + "\n" + info[1];
		}
		m_Builder.setMessage(msg);
		// Any show that is still pending is dropped, so a single message displays the newest
		// builder.
		mHandler.removeMessages(0);
		Message m = mHandler.obtainMessage(0, 1, 1, null);
		mHandler.sendMessage(m);
		
	}

	public int getChargeType() {
		return EntryActivity.getChargeType(Midlet.instance);
	}

	public String getKeyString(int chType, String Item, int Num) {
		String chtype = null;
		// The charge type is mapped to its channel suffix in jad keys. Type 11 reuses the cmcc
		// suffix, types 6 and 12 share mm, and unknown types have no suffix.
		switch (chType) {
		case 1:
			chtype = "-" + SMS_CMCC;
			break;
		case 2:
			chtype = "-" + SMS_CUCC;
			break;
		case 3:
			chtype = "-" + SMS_CTCC;
			break;
		case 4:
			chtype = "-" + SMS_TENCENT;
			break;
		case 5:
			chtype = "-" + SMS_COOEE;
			break;
		case 6:
		case 12:
			chtype = "-" + SMS_MM;
			break;
		case 7:
			chtype = "-" + SMS_UUCUN;
			break;
		case 8:
			chtype = "-" + SMS_WIYUN;
			break;
		case 9:
			chtype = "-" + SMS_SKYPAY;
			break;
		case 10:
			chtype = "-" + SMS_RENREN;
			break;
		case 11:
			chtype = "-" + SMS_CMCC;
			break;
		case 13:
			chtype = "-" + SMS_CUNET;
			break;
		}
		String str = null;
		// The channel-specific key is tried first, then the generic one. For type 2, Item
		// SMS-Content and Num 5, the lookup tries SMS-Content-cucc5, then SMS-Content5. Num -1
		// reads Item alone.
		if (Num != -1) {
			if(chtype != null)
				str = Midlet.getJadInfo(Item + chtype + Num);
			if (str == null)
				str = Midlet.getJadInfo(Item + Num);
		} else {
			str = Midlet.getJadInfo(Item);
		}
		return str;
	}

	public String getMsgTip(int nModeID) {
		String str = null;
		str = getKeyString(getChargeType(), SMS_CONTENT, nModeID);
		if (str != null) {
			// The second element of the decoded array becomes the dialog text and the content
			// field for some channels.
			str = CUtility.Base64.Decode(str)[1];
		}
		if (str == null)
			str = "";
		return str;

	}

	public String getOrderId() {
		return bw_paysms.getOrderId();
	}

	public boolean isFreeCharge(int curSmsId) {
		String info = Midlet.getJadInfo("smsext" + curSmsId);
		if (info != null) {
			// A point counts as free only when its smsext jad value has exactly this hash code.
			if (info.hashCode() == -1592575903) {
				return true;
			}
		}
		return false;
	}

	public String[] loadChargeInfo(int nModeID) {
		String[] result = null;
		String[] ret = null;
		String info = getKeyString(getChargeType(), SMS_POINT_TEXT, nModeID);
		// Without point text, both fields are empty strings, so channels that copy from ret still
		// get non-null values.
		if (info == null) {
			ret = new String[2];
			ret[0] = "";
			ret[1] = "";
		} else
			ret = CUtility.Base64.Decode(info);
		String content = getMsgTip(nModeID);
		info = getKeyString(getChargeType(), SMS_Billing_BASE, nModeID);
		
		// Each channel needs its own array layout for the SDK. A missing billing key or an
		// unlisted type returns null, which update turns into the unsupported-channel state.
		if (info != null) {
			switch (getChargeType()) {
			case 1:
				result = new String[1];
				result[0] = CUtility.Base64.Decode(info)[1];
				break;
			case 2:
				String[] temp = CUtility.Base64.Decode(info);
				result = new String[3];
				result[0] = ret[0];
				result[1] = temp[0] + ".0";
				result[2] = temp[1];
				break;
			case 3:
				result = new String[3];
				result[0] = CUtility.Base64.Decode(info)[1];
				result[1] = ret[0];
				result[2] = ret[1];
				break;
			case 4:
				result = CUtility.Base64.Decode(info);
				break;
			case 5:
				result = new String[4];
				temp = CUtility.Base64.Decode(info);
				result[0] = temp[0];
				result[1] = temp[1];
				result[2] = content;
				info = getKeyString(getChargeType(), SMS_ACTIVE_ID, -1);
				if (info != null) {
					result[3] = CUtility.Base64.Decode(info)[0];
				} else
					result[3] = "0";
				break;
			case 6:
			case 12:
				result = CUtility.Base64.Decode(info);
				break;
			case 7:
				result = new String[4];
				temp = CUtility.Base64.Decode(info);
				result[0] = ret[0];
				result[1] = temp[0];
				info = getKeyString(getChargeType(), SMS_ACTIVE_ID, -1);
				if (info != null) {
					result[2] = CUtility.Base64.Decode(info)[0];
				} else
					result[2] = "0";
				break;
			case 8:
				result = new String[2];
				result[0] = CUtility.Base64.Decode(info)[1];
				result[1] = ret[0];
				break;
			case 9:
				result = new String[6];
				temp = CUtility.Base64.Decode(info);
				result[0] = temp[0];
				break;
			case 10:
				result = new String[3];
				temp = CUtility.Base64.Decode(info);
				info = getKeyString(getChargeType(), SMS_ACTIVE_ID, -1);
				if (info != null) {
					result[0] = CUtility.Base64.Decode(info)[0];
				} else
					result[0] = "0";
				result[1] = temp[0];
				result[2] = temp[1];

				break;
			case 11:
				result = new String[4];
				temp = CUtility.Base64.Decode(info);
				result[0] = ret[0];
				result[1] = temp[0];
				result[2] = temp[1];
				
				// This channel also takes the second field of the cucc billing entry for the same
				// point.
				temp = CUtility.Base64.Decode(getKeyString(2, SMS_Billing_BASE, nModeID));
				result[3] = temp[1];
				break;
			case 13:
				temp = CUtility.Base64.Decode(info);
				result = new String[4];
				result[0] = ret[0];
				result[1] = temp[0];
				result[2] = temp[1];
				result[3] = "11111";
				break;
			default:
				break;
			}
		}
		return result;
	}

	public void paint(Graphics g) {
	}

	public void pointerPressed(int x, int y) {
		bw_paysms.pointerPressed(x, y, false);
	}

	public String[] update() {
		// The result slot is reset to wait on every call, so only the states that report something
		// overwrite it.
		mResult[0] = Integer.toString(SMS_SEND_WAIT);
		switch (mStatus) {
		case SMS_SEND_WAIT:
			String str = Integer.toString(curSmsId);
			int paytype = getChargeType();
			
			String[] info = loadChargeInfo(curSmsId);
			if (info == null) {
				mStatus = SMS_SEND_CANCEL;
				break;
			}
			String[] info2 = smsones.getInstance().getPointInfo(paytype, str);
			if (info2 == null) {
				smsones.getInstance().setPointInfo(paytype, str, info);
			}
			// The dialog paths park mStatus at -1; the dialog's buttons then set it to 3 to pay or
			// to 1 to cancel.
			switch(PopPointTextWindowFlag)
			{
			case 0:
			{
				switch(paytype)
				{
				case 4://tencent
				case 7://uucun
				case 9://skypay
					 String msg = getMsgTip(curSmsId);
				     fastMsgTip( msg, SMS_SEND_FAILE);
				     mStatus = -1;
				     break;
				default:
					mStatus = SMS_SEND_FAILE;
					break;
				
				}
				
				}
				break;
				case 1:
				{
					 String msg = getMsgTip(curSmsId);
					 fastMsgTip( msg, SMS_SEND_FAILE);
					 mStatus = -1;
					 break;
				}
				default:
					mStatus = SMS_SEND_FAILE;
					break;
			}
			
			break;
		case 1:
			mResult[0] = Integer.toString(SMS_SEND_CANCEL);
			Manager.manager.EnablePauseUI();
			mStatus = -1;
			break;
		case SMS_SEND_OK:
			// The SDK's first field goes straight to the caller. Polling continues while it is 0,
			// and any other value ends the charge.
			info = bw_paysms.update();
			mResult[0] = info[0];
			if (Integer.parseInt(info[0]) != 0) {
				Manager.manager.EnablePauseUI();
				mStatus = -1;
			}
			break;
		case SMS_SEND_FAILE:
			// This state starts the SDK payment, passing the monthly flag from doCharge, and then
			// moves to polling.
			str = Integer.toString(curSmsId);
			bw_paysms.doBwPay(str, bw_once);
			mStatus = SMS_SEND_OK;
			break;
		case SMS_SEND_CANCEL:
			fastMsgTip("暂时还未支持的付费渠道",1);
			mStatus = -1;
			break;
		case 0xff:
			// mStatus stays at 0xff, so every later update again reports 2 and calls sendOver.
			mResult[0] = Integer.toString(2);
			str = Integer.toString(curSmsId);
			bw_paysms.sendOver(str, 1);
			break;
		}
		return mResult;
	}

	public int update2() {
		int r = 0;
		try {
			// This returns 0 when update throws or its status string is not a number.
			r = Integer.parseInt(update()[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

}
