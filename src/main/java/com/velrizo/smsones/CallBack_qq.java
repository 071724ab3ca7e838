package com.velrizo.smsones;

/**
 * Singleton whose constructor discards its context. Both callbacks always return true, and
 * getBlogMsg always returns null.
 */
public class CallBack_qq
{
	static CallBack_qq mSelf = null;

	private CallBack_qq(smsones context)
	{

	}

	static CallBack_qq getInstance(smsones context)
	{
		if (mSelf == null)
			mSelf = new CallBack_qq(context);
		return mSelf;
	}

	public boolean SendSMSCB(int errorCode, String message)
	{
		return true;
	}

	public String[] getBlogMsg()
	{
		return null;
	}

	public boolean SyncMicBlogCB(int errorCode, String message)
	{
		return true;
	}
}
