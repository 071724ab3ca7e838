package com.velrizo.smsones;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import java.util.Hashtable;

/**
 * The payment wrapper: hands a charge point to the SDK of the charge type and keeps its result
 * for Charge20, which polls update(). Results of sendOver: 1 paid, 2 failed, 3 cancelled.
 */
public class smsones
{
	private static smsones sInstance = null;
	private Activity mActivity = null;
	private Hashtable mPointInfo = new Hashtable();
	private volatile String mPoint = "";
	/**
	 * "0" while a payment is pending, then Charge20's codes: "2" paid, "3" failed, "4" cancelled.
	 */
	private volatile String mStatus = "0";

	public static synchronized smsones getInstance()
	{
		if (sInstance == null)
			sInstance = new smsones();
		return sInstance;
	}

	/**
	 * extra is not used.
	 */
	public void init(Activity activity, Object extra)
	{
		mActivity = activity;
		switch (EntryActivity.getChargeType(activity))
		{
		case 2:
			CallBack_cucc.getInstance(this).init(null, null, null, null, null, null, null);
			break;
		case 3:
			CallBack_ctcc.getInstance(this, activity);
			break;
		case 5:
			CallBack_cooee.getInstance(this);
			break;
		}
	}

	public Activity getContext()
	{
		return mActivity;
	}

	public String[] getPointInfo(int chargeType, String pointId)
	{
		return (String[]) mPointInfo.get(chargeType + "/" + pointId);
	}

	/**
	 * A null info removes the entry.
	 */
	public void setPointInfo(int chargeType, String pointId, String[] info)
	{
		if (info == null)
			mPointInfo.remove(chargeType + "/" + pointId);
		else
			mPointInfo.put(chargeType + "/" + pointId, info);
	}

	private SharedPreferences getPaidPoints()
	{
		return mActivity.getSharedPreferences("smsones", Activity.MODE_PRIVATE);
	}

	/**
	 * True when this point was paid before, in this run or an earlier one.
	 */
	public boolean checkChargePoint(String pointId)
	{
		return getPaidPoints().getBoolean(EntryActivity.getChargeType(mActivity) + "/" + pointId, false);
	}

	/**
	 * 1 sound on, 0 off, as the SDK says (type 1); -1 when the SDK does not decide.
	 */
	public int checkSoundMode()
	{
		if (EntryActivity.getChargeType(mActivity) == 1)
			return GameInterface.isMusicEnabled() ? 1 : 0;
		return -1;
	}

	public String[] getTencentSmsInfo(String pointId)
	{
		if (EntryActivity.getChargeType(mActivity) == 4)
			return getPointInfo(4, pointId);
		return null;
	}

	public String getOrderId()
	{
		if (EntryActivity.getChargeType(mActivity) == 5)
			return CallBack_cooee.getInstance(this).getOrderId();
		return "";
	}

	/**
	 * No SDK here draws on the game's canvas, so touches have nothing to reach.
	 */
	public void pointerPressed(int x, int y, boolean b)
	{
	}

	public String[] update()
	{
		return new String[] { mStatus, mPoint, getOrderId() };
	}

	/**
	 * Pays pointId through the SDK of the charge type, with the info cached by setPointInfo. The
	 * result arrives through sendOver; a type with no SDK fails at once.
	 */
	public void doBwPay(String pointId, final boolean once)
	{
		mPoint = pointId;
		mStatus = "0";
		final int type = EntryActivity.getChargeType(mActivity);
		final String[] info = getPointInfo(type, pointId);
		if (info == null || (type != 1 && type != 2 && type != 3 && type != 5))
		{
			sendOver(2);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				switch (type)
				{
				case 1:
					GameInterface.doBilling(mActivity, true, once, info[0], null, new GameInterface.IPayCallback()
					{
						public void onResult(int resultCode, String billingIndex, Object obj)
						{
							sendOver(resultCode == 1 ? 1 : resultCode == 2 ? 2 : 3);
						}
					});
					break;
				case 2:
					CallBack_cucc.getInstance(smsones.this).pay(null, null, null, info[2], info[0]);
					break;
				case 3:
					CallBack_ctcc.getInstance(smsones.this, mActivity).pay(mActivity, info);
					break;
				case 5:
					CallBack_cooee.getInstance(smsones.this).init(info[3], info[2], info[1], once);
					break;
				}
			}
		});
	}

	void sendOver(int code)
	{
		sendOver(mPoint, code);
	}

	/**
	 * Ends the payment of pointId: 1 paid (remembered for checkChargePoint), 3 cancelled, any other
	 * code failed. Calling it again with the same result changes nothing.
	 */
	public void sendOver(String pointId, int code)
	{
		if (code == 1)
			getPaidPoints().edit().putBoolean(EntryActivity.getChargeType(mActivity) + "/" + pointId, true).commit();
		mStatus = code == 1 ? "2" : code == 3 ? "4" : "3";
	}
}
