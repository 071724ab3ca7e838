/*
 * Performs startup at the application level before any activity runs. It loads a native library,
 * then runs an initializer class whose name comes from a string resource. Finally, it creates the
 * Sky PayApplication only when the charge type is 9 or 14. Each of the first two steps catches its
 * own failure, so a missing library or class does not stop the later steps.
 */
package com.velrizo.smsones;

import android.app.Application;

import com.skymobi.pay.app.PayApplication;

public class SmsApplicationEx extends Application
{
	private static IInitSmsones mInitSmsones = null;
	private PayApplication skyApplication = null;

	@Override
	public void onCreate()
	{
	    super.onCreate();
	    
	    try {
			// If the library is missing, the error is printed and startup carries on.
			System.loadLibrary("megjb");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	    try
	    {
	    	// A missing resource makes getIdentifier return 0, so getString throws; the catch
	    	// below handles that.
	    	int resourceId = getResources().getIdentifier("_sms_init_class_", "string", getPackageName());
	    	mInitSmsones = (IInitSmsones)Class.forName(getString(resourceId)).newInstance();
	    	if (mInitSmsones != null)
	    	{
	    		mInitSmsones.SetContext(getApplicationContext());
	    		mInitSmsones.InitSmsones();
	    	}
		}
	    catch (Exception e)
	    {
			e.printStackTrace();
		}
	    finally
	    {
			// The static reference is always cleared, so the initializer object is not kept after
			// InitSmsones returns or fails.
			mInitSmsones = null;
		}
	    
	    // The charge type is read from EntryActivity.getInstance(), because only charge types 9
	    // and 14 need the Sky application hook.
	    int nPayType = EntryActivity.getChargeType( EntryActivity.getInstance() );
	    if( nPayType == 9 || nPayType == 14 )//sky
		{
			skyApplication = new PayApplication();
			skyApplication.applicationOnCreat(this.getApplicationContext());
		}
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
