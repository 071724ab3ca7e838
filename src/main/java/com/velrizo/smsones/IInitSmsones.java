package com.velrizo.smsones;

import android.content.Context;

/**
 * Base of the game's start-up class, named by the string "_sms_init_class_". SmsApplicationEx
 * creates it, hands it the application context and calls InitSmsones.
 */
public abstract class IInitSmsones
{
	protected Context mContext = null;

	public void SetContext(Context c)
	{
		mContext = c;
	}

	public abstract void InitSmsones();
}
