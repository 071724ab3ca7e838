/*
 * Activity that hosts the game's Manager view. It creates the Manager once in onCreate, forwards
 * keys and touches to it while not paused, and drives its resume, show and hide calls from
 * lifecycle events. A static instance, set by the constructor, backs static helpers for network
 * state, the SIM and carrier, memory, vibration, launcher shortcuts, toasts and properties read
 * from an asset table. Toasts posted from any thread go through a Handler made in onCreate.
 */
package com.game.Engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Hashtable;

//非游戏类
public class Midlet extends Activity implements View.OnTouchListener
{
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * These values are the same numbers as TelephonyManager's SIM states, so getSimState results
	 * compare against them directly.
	 */
	public static final int SIM_STATE_ABSENT = 1;
	public static final int SIM_STATE_READY = 5;
	public static final int SIM_STATE_UNKNOWN = 0;
	public static final int SystemVersion = 11;
	/**
	 * Key/value table filled on first use by getJadInfo and cleared by each constructor.
	 */
	private static Hashtable AsJad;
	/**
	 * Carrier codes returned by getPhoneNumberType.
	 */
	public static final int Telephony_CMCC = 0;
	public static final int Telephony_CTCC = 2;
	public static final int Telephony_CUCC = 1;
	public static final int Telephony_UNKNOW = 3;
	/**
	 * The what value that the handler from onCreate turns into a toast.
	 */
	public static final int ToastMsg = 1;
	/**
	 * Set by the constructor and cleared by exit; helpers that use it without a null check throw
	 * NullPointerException once it is null.
	 */
	public static Midlet instance;
	public static Manager m_Manager = null;
	/**
	 * Static, so it is set true again by each constructor and lets the body of onCreate run once
	 * per instance.
	 */
	private static boolean isRunFirst = true;

	/**
	 * Starting length of the per-pointer arrays; onTouch raises it when more pointers appear, and
	 * resetPointerState loops to it.
	 */
	public static int MAX_TOUCH_COUNT = 5;
	private static ActivityManager.MemoryInfo m_Meminfo = null;
	/**
	 * Stays -1 until a subscriber ID has been read, and after that the first result is cached.
	 */
	private static int mTelephonyType = -1;

	/**
	 * Starts true, so input is ignored until onResume runs.
	 */
	private boolean isPause = true;
	/**
	 * Indexed by pointer id, not by pointer index.
	 */
	private int[] m_multiTouchX = new int[MAX_TOUCH_COUNT], m_multiTouchY = new int[MAX_TOUCH_COUNT];
	private boolean[] m_multiTouchState = new boolean[MAX_TOUCH_COUNT];

	private Intent m_service = null;

	private Handler m_handler = null;

	public Midlet()
	{
		instance = this;
		isRunFirst = true;
		AsJad = null;
		resetPointerState();
	}

	/**
	 * Looks up the launcher favorites table for a row titled with the trimmed string. It queries
	 * the second provider only when the first gives no cursor. It returns true if any row matches,
	 * and false when neither provider answers or the query throws.
	 */
	private boolean IfaddShortCut(int titleId)
	{
		boolean if_add = false;
		try
		{
			ContentResolver resover = getContentResolver();
			String title = getString(titleId);

			String uriStr = "content://com.android.launcher.settings/favorites?notify=true";
			 Cursor cursor = resover.query(Uri.parse(uriStr), new String[] { "title", "iconResource" }, "title=?", new String[] { title.trim() }, null);
			 if (cursor==null)
			 {			
				uriStr = "content://com.android.launcher2.settings/favorites?notify=true";					
				cursor = resover.query(Uri.parse(uriStr), new String[] { "title", "iconResource" }, "title=?", new String[] { title.trim() }, null);
			 }
			if (cursor != null)
			{
				if_add = cursor.getCount() > 0;
				cursor.close();
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return if_add;
	}

	/**
	 * Zero cancels any vibration; any other value vibrates for that many milliseconds.
	 */
	public static void Vibrator(int value)
	{
		Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
		if (value == 0)
		{
			vibrator.cancel();
		}
		else
			vibrator.vibrate(value);
	}
	
	//mode(0显示提示),titleId字符串id # R.string.,iconId图标id # R.drawable. 
	private void _CreateShortCut(int mode, int titleId, int iconId, Class cls)
	{
		
		try
		{
			// Broadcasts the launcher install action with the title, the icon and a MAIN/LAUNCHER
			// intent for cls; "duplicate" false asks the launcher not to add a second copy.
			Intent installer = new Intent(ACTION_INSTALL_SHORTCUT);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, iconId);

			Intent myIntent = new Intent(this, cls);// 启动的activity
			
			myIntent.setAction("android.intent.action.MAIN");// 为intent设置操作
			
			myIntent.addCategory("android.intent.category.LAUNCHER");
			
			 
			installer.putExtra("android.intent.extra.shortcut.NAME", getString(titleId));
			installer.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
			installer.putExtra("duplicate", false);
			installer.putExtra("android.intent.extra.shortcut.INTENT", myIntent);
			sendBroadcast(installer);

			
			{
				// The toast follows the broadcast without any reply from the launcher, so it shows
				// even if no shortcut appears; other modes stay silent.
				switch (mode)
				{
					case 0:
						showToastMsg("桌面快捷已创建", Toast.LENGTH_SHORT);
						break;
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void delShortcut(int titleId)
	{
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(titleId));
		// The launch intent names a component built from the package name plus ".ActivityName",
		// and the shortcut is matched against it and against the title.
		String clz = getPackageName() + "." + "ActivityName";
		ComponentName comp = new ComponentName(getPackageName(), clz);
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		// 快捷方式的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcut);
	}

	public static void exit()
	{
		// A second call finds instance null and does nothing.
		if (instance != null)
		{
			instance.finish();
			instance = null;
		}

	}

	public static String getAppProperty(String key)
	{
		return getJadInfo(key);
	}

	// 互联网连接状态
	public static int getConnectedType()
	{
		if (instance != null)
		{
			ConnectivityManager mConnectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				if (mNetworkInfo.isAvailable())
				{
					return mNetworkInfo.getType();
				}
			}
		}
		return -1;
	}

	public static String getJadInfo(String key)
	{
		String gbInfo = null;
		// The table is read from the asset path width + height + "/asjad", e.g. "480800/asjad" for
		// 480 by 800. If that load gives null, the next call tries again.
		if (AsJad == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("/asjad");
			sb.insert(0, String.valueOf(Manager.SCREEN_ORGHEIGHT));
			sb.insert(0, String.valueOf(Manager.SCREEN_ORGWIDTH));
			AsJad = CUtility.getAttributeTable(instance.getApplicationContext(), sb.toString());
		}
		if (AsJad != null)
		{
			// A missing key gives null; a stored value is returned through its toString.
			if (AsJad.containsKey(key))
				gbInfo = AsJad.get(key).toString();
		}
		return gbInfo;

	}

	public static int getPhoneNumberType(Context context)
	{
		// A null subscriber ID leaves the result at -1, so a later call looks again.
		if (mTelephonyType == -1)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simNumber = tm.getSubscriberId();
			if (simNumber != null)
			{
				// The type is chosen from the ID's prefix: an ID starting with "46001" gives
				// Telephony_CUCC (1), and one matching no prefix gives Telephony_UNKNOW (3).
				if (simNumber.startsWith("46000") || simNumber.startsWith("46002") || simNumber.startsWith("46007"))
				{
					Debug.write_log(Debug._ENGINE_LEVEL_3, "运营商:中国移动 " + simNumber);
					mTelephonyType = Telephony_CMCC;
				}
				else if (simNumber.startsWith("46001"))
				{
					Debug.write_log(Debug._ENGINE_LEVEL_3, "运营商:中国联通 " + simNumber);
					mTelephonyType = Telephony_CUCC;
				}
				else if (simNumber.startsWith("46003"))
				{
					Debug.write_log(Debug._ENGINE_LEVEL_3, "运营商:中国电信 " + simNumber);
					mTelephonyType = Telephony_CTCC;
				}
				else
				{
					Debug.write_log(Debug._ENGINE_LEVEL_3, "运营商:无法识别 " + simNumber);
					mTelephonyType = Telephony_UNKNOW;
				}
			}
		}
		return mTelephonyType;
	}

	public static int getSimState()
	{
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState();
	}

	private static int getSystemVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 可用内存是否过低
	 */
	public static boolean isLowMem()
	{
		ActivityManager am = (ActivityManager) instance.getSystemService(Activity.ACTIVITY_SERVICE);
		// One MemoryInfo is kept and refilled on every call.
		if (m_Meminfo == null)
		{
			m_Meminfo = new ActivityManager.MemoryInfo();
		}
		am.getMemoryInfo(m_Meminfo);
		return m_Meminfo.lowMemory;
	}

	// 查看GPRS连接状态
	public static boolean isMobileConnected()
	{
		// Reports whether the mobile network is available, which differs from being connected; it
		// returns false with no instance or no info.
		if (instance != null)
		{
			ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null)
				return info.isAvailable();
		}
		return false;
	}

	public static boolean isNetworkConnected()
	{
		if (instance != null)
		{
			ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null)
				return info.isAvailable();
		}
		return false;
	}

	public static final boolean isScreenLocked()
	{
		// 判断是否锁屏
		return ((KeyguardManager) instance.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}

	public static boolean isWifiConnected()
	{
		if (instance != null)
		{
			ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null)
				return info.isAvailable();
		}
		return false;
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent; if no app handles it, startActivity throws.
	 */
	public static void platformRequest(String url)
	{
		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void CreateShortCut(int mode, int titleId, int iconId, Class cls)
	{
		// A shortcut is created only when the lookup finds none with this title.
		if (IfaddShortCut(titleId) == false)
		{

			_CreateShortCut(mode, titleId, iconId, cls);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (m_service != null)
		{
			stopService(m_service);
			m_service = null;
		}
	}

	public Handler getHandler()
	{
		return m_handler;
	}

	public void invokeLater(Runnable r)
	{
		// Each call starts a new thread, so r never runs on the UI thread.
		new Thread(r).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 0 with RESULT_OK has an effect; every other code and result is
		// ignored.
		switch (requestCode)
		{

			case 0:
				switch (resultCode)
				{
					// A RESULT_OK for request code 0 reaches the game as keyPressed(0) once it runs again.
					case Activity.RESULT_OK:
						m_Manager.m_keyOnRun = 0;
						break;
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (m_Manager != null)
			m_Manager.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onCreate");
		try
		{
			if (isRunFirst)
			{

				isRunFirst = false;
				super.onCreate(savedInstanceState);
				// The window feature must be requested before setContentView below, or Android
				// throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Built on the UI thread, so toasts sent through sendMessage from other threads
				// are shown there.
				m_handler = new Handler()
				{
					public void handleMessage(android.os.Message msg)
					{

						switch (msg.what)
						{
							case ToastMsg:
								Toast.makeText(instance, (String) msg.obj, msg.arg1).show();
								break;
						}
					};
				};
				// The Manager is the content view, this activity is its touch listener, and it is
				// made focusable so it can take key events.
				m_Manager = new Manager(getApplicationContext());
				setContentView(m_Manager);
				m_Manager.setOnTouchListener(this);
				m_Manager.setFocusable(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy()
	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onDestroy");
		super.onDestroy();
		// Release runs before System.exit, which ends the process, so static state such as
		// instance and the caches starts fresh on the next launch.
		m_Manager.Release();
		m_Manager = null;
		System.exit(0);
	}

	// 手机按键屏蔽
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While running, every key reaches the Manager; the back key is then consumed, and other
		// keys also go to the default handling.
		if (isPause == false)
		{
			m_Manager.keyPressed(keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (m_Manager != null)
				{
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (isPause == false)
		{
			m_Manager.keyReleased(keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Releasing back also raises the Manager's back-key system event and consumes the
				// key.
				m_Manager.getInstance().SysEvent(Manager.EVENT_BACKKEY, 0);
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (instance != null)
		{
			Debug.write_log(Debug._ENGINE_LEVEL_0, "onPause");
			// The flag makes hiding and pointer reset happen once per pause, even if onPause
			// repeats.
			if (isPause == false)
			{
				isPause = true;
				m_Manager.hideNotify();
				resetPointerState();
			}
		}
	}

	/**
	 * 当从后台程序再次进入时才会调用
	 */
	@Override
	public void onRestart()
	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onRestart");
		super.onRestart();

	}

	@Override
	public void onResume()
	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onResume");
		super.onResume();
		// Only a paused activity resumes the Manager, and resume is called before showNotify.
		if(isPause)
		{				
			m_Manager.resume();
			isPause = false;
			m_Manager.showNotify();					
			if (isRunFirst)
			{
				isRunFirst = false;
			}
		}
	}

	@Override
	public void onStart()

	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onStart");
		super.onStart();
		if (m_Manager != null)
		{
			// After onStop, isPause is true here, so the Manager receives showNotify both from
			// this method and again from onResume.
			if (isPause)
			{
				m_Manager.showNotify();
			}
		}		
	}

	@Override
	public void onStop()
	{
		Debug.write_log(Debug._ENGINE_LEVEL_0, "onStop");
		super.onStop();
		// No hideNotify here, since the onPause before onStop has already issued it.
		isPause = true;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean res = false;// 是不是要交由系统处理

		if (!isPause)
		{

			// POINTER_DOWN/POINTER_UP 取模后归为 DOWN/UP
			int action = (event.getAction() & MotionEvent.ACTION_MASK) % 5;
			final int count = event.getPointerCount();
			if (count > MAX_TOUCH_COUNT)
			{
				// The static limit grows with the count, so resetPointerState covers the arrays
				// grown just below.
				MAX_TOUCH_COUNT = count;
			}
			// The per-pointer arrays grow with the count, as pointer ids run up to count - 1.
			if (count > m_multiTouchState.length)
			{
				m_multiTouchX = java.util.Arrays.copyOf(m_multiTouchX, count);
				m_multiTouchY = java.util.Arrays.copyOf(m_multiTouchY, count);
				m_multiTouchState = java.util.Arrays.copyOf(m_multiTouchState, count);
			}
			// Index of the pointer the action refers to; with a single pointer it stays 0.
			int pointerI = 0;
			if (count > 1)
				pointerI = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			res = true;
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					// Positions are updated for every pointer, but only ids not already down get
					// multiTouch and pointerPressed, so a held finger is not pressed twice.
					for (int i = 0; i < count; i++)
					{
						int x = (int) event.getX(i);
						int y = (int) event.getY(i);
						int id = event.getPointerId(i);
						m_multiTouchX[id] = x;
						m_multiTouchY[id] = y;
						if (m_multiTouchState[id] == false)
						{
							m_multiTouchState[id] = true;
							m_Manager.multiTouch(action, x, y, id);
							m_Manager.pointerPressed(x, y, id);
							Debug.write_log(Debug._ENGINE_LEVEL_3, "press id=" + id + " " + (m_multiTouchState[id] ? "按下" : "抬起") + " count=" + count + "\n");
						}
						Debug.write_log(Debug._ENGINE_LEVEL_2, "触点[" + id + "]=" + (m_multiTouchState[id] ? "按下" : "抬起") + "\n");

					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					{
						// Only the pointer at pointerI is released, and a cancel is treated the
						// same as an up.
						final int x = (int) event.getX(pointerI);
						final int y = (int) event.getY(pointerI);
						int id = event.getPointerId(pointerI);
						m_multiTouchX[id] = x;
						m_multiTouchY[id] = y;
						if (m_multiTouchState[id] == true)
						{
							m_multiTouchState[id] = false;
							m_Manager.multiTouch(action, x, y, id);
							m_Manager.pointerReleased(x, y, id);

						}
						Debug.write_log(Debug._ENGINE_LEVEL_2, "触点[" + id + "]=" + (m_multiTouchState[id] ? "按下" : "抬起") + "\n");
					}
					break;
				case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < count; i++)
					{
						final int x = (int) event.getX(i);
						final int y = (int) event.getY(i);
						int id = event.getPointerId(i);
						m_multiTouchX[id] = x;
						m_multiTouchY[id] = y;
						// Drags are reported only for ids recorded as pressed, so a move with no
						// matching down is ignored.
						if (m_multiTouchState[id])
						{
							m_Manager.multiTouch(action, x, y, id);
							m_Manager.pointerDragged(x, y, id);
							Debug.write_log(Debug._ENGINE_LEVEL_2, "触点[" + id + "]" + " x=" + x + " y=" + y + "\n");
						}
					}
					break;
			}
		}
		else
		{
			// While paused, the event goes to the default Activity handling.
			res = super.onTouchEvent(event);
		}

		return res;
	}

	public void resetPointerState()
	{

		// Coordinates of -1 mark a pointer with no known position.
		for (int i = 0; i < MAX_TOUCH_COUNT; i++)
		{
			m_multiTouchX[i] = -1;
			m_multiTouchY[i] = -1;
			m_multiTouchState[i] = false;

		}
	}

	public void sendMessage(Handler handler, Message msg)
	{
		// A null handler falls back to the activity's own handler from onCreate, which does not
		// exist before onCreate has run.
		if (handler == null)
		{
			m_handler.sendMessage(msg);
		}
		else
			handler.sendMessage(msg);

	}

	/**
	 * Can be called from any thread, because the toast is shown by the handler; time is passed in
	 * arg1 as the Toast duration.
	 */
	public void showToastMsg(String str, int time)
	{
		Message msg = Message.obtain();
		msg.what = ToastMsg;
		msg.obj = str;
		msg.arg1 = time;
		sendMessage(null, msg);
	}

}
