/*
 * Runs a small game engine on an Android surface. A state field moves from INIT through LOAD and
 * WAITTHREAD to RUN, and to PAUSE and back. Process advances that state: it lets the loaded
 * IInstance initialise, swaps the active Framework UI on a background thread, and drives the
 * current UI or help UI each frame. _DrawView and paint draw the frame, either straight to the
 * surface canvas or through an optional offscreen bitmap, scaled and shifted by the viewport. Key
 * and touch input is mapped back into UI coordinates and offered first to the virtual key, then to
 * the help UI, then to the current Framework. Screen sizes, scale factors and the offscreen buffer
 * are static, so every Manager shares them.
 */
package com.game.Engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Manager extends JCanvas implements SurfaceHolder.Callback {

	/**
	 * Codes passed to the instance's SysEvent: INIT after Init in Process, PAUSE from hideNotify,
	 * RESUME on the first running frame after showNotify, EXIT from Release.
	 */
	public static final int EVENT_INIT = 0x0;
	public static final int EVENT_PAUSE = 0x1;
	public static final int EVENT_RESUME = 0x2;
	public static final int EVENT_EXIT = 0x3;
	public static final int EVENT_BACKKEY = 0x4;
	// 引擎运行状态
	private static final int ST_INIT = 0x1;
	/**
	 * Transitions: start sets INIT; Process moves INIT to LOAD once the instance is initialised;
	 * LOAD becomes WAITTHREAD while the UI switch thread runs, then RUN; hideNotify sets PAUSE and
	 * resumeProcess returns to RUN.
	 */
	private static final int ST_LOAD = 0x2;
	private static final int ST_RUN = 0x3;
	private static final int ST_WAITTHREAD = 0x4;
	private static final int ST_PAUSE = 0x5;
	/**
	 * Closed and cleared in Release.
	 */
	private static FileOutputStream fp = null; // 日志
	private static DataOutputStream log_out = null; // 日志
	/**
	 * Set in the constructor; the static asset helpers go through it, so they fail before the
	 * first Manager exists.
	 */
	public static Manager manager;
	public static Midlet m_midp;// 入口程序
	public static int deffontw = 0;
	public static int deffonth = 0;
	/**
	 * Created in the constructor; an err call before that throws inside the try and the message is
	 * dropped.
	 */
	private static Vector msg_list;
	/**
	 * Offscreen canvas and bitmap. Before Honeycomb setSingleBufferOn creates and binds them once;
	 * from Honeycomb on _DrawView creates them lazily and binds the bitmap again every frame.
	 */
	private static Canvas m_SingCanvas = null;
	private static Bitmap m_SingBitmap = null;
	/**
	 * (w/SCREEN_WIDTH).(h/SCREEN_HEIGHT)来离屏缩放的比例
	 */
	private static float m_ScaleSizeW = 1.0f;
	/**
	 * Both stay 1.0 unless setScaleSize changes them; the pointer handlers divide by them to undo
	 * the scale.
	 */
	private static float m_ScaleSizeH = 1.0f;
	/**
	 * 手机物理分辨率宽
	 */
	private static int _PhysicalResolutionW = 0;
	/**
	 * 手机物理分辨率高
	 */
	private static int _PhysicalResolutionH = 0;
	/**
	 * Logical size read from screen.ini in the constructor, possibly swapped in InitEngine and
	 * replaced by setViewPortSize; the ORG pair is copied at the end of InitEngine and names the
	 * asset folder in getResourceAsStream.
	 */
	public static int SCREEN_WIDTH = 0;// 引擎内部屏幕宽度
	public static int SCREEN_HEIGHT = 0;// 引擎内部屏幕高度
	public static int SCREEN_ORGWIDTH = 0;// 初始化引擎时的屏幕宽度
	public static int SCREEN_ORGHEIGHT = 0;// 初始化引擎时的屏幕高度
	/**
	 * 缓存大小定义，0为不启用离屏使用离屏需要通过setSingleBufferOn()来开启<br>
	 * 注意开启离屏，可能性能会有所下降。<br>
	 * 具体是什么时候需要开启离屏 <br>
	 * 1.你需要渲染的东西很多，并且它们是全屏这就很耗性能。<br>
	 * 2.你需要渲染的东西很多，并且不是全屏的，这时物体之间有重叠。<br>
	 * 3.你的渲染的东西中有大量渐变色。<br>
	 * 设计是为了追求绘制效率
	 */
	private static int cacheWidth;
	private static int cacheHeight;

	/**
	 * Returns null when the asset cannot be opened, because the exception is swallowed.
	 */
	public static InputStream getAssets(String filename) {
		InputStream stream = null;
		try {
			stream = manager.getContext().getAssets().open(filename);
		} catch (Exception e) {
		}
		return stream;
	}

	// 返回得到资源
	public static InputStream getResourceAsStream(String filename) {
		// Looks first under a folder named by the original width and height written together, then
		// falls back to the name as given. For 480x800 and "/img/a.png" the first try is
		// "480800/img/a.png". The name must not be empty, since charAt(0) is read unguarded.
		int width = SCREEN_ORGWIDTH;
		int height = SCREEN_ORGHEIGHT;
		StringBuffer filename_buff = new StringBuffer();
		filename_buff.append(filename);
		if (filename_buff.charAt(0) == '/')
			filename_buff.delete(0, 1);
		filename_buff.insert(0, "/");
		filename_buff.insert(0, String.valueOf(height));
		filename_buff.insert(0, String.valueOf(width));
		InputStream stream = null;
		try {
			stream = manager.getContext().getAssets()
					.open(filename_buff.toString());
		} catch (Exception e) {
		}
		// The fallback opens the unmodified name, including any leading slash.
		if (stream == null)
			try {
				stream = manager.getContext().getAssets()
						.open(filename);
			} catch (Exception e) {
			}
		return stream;
	}

	public static Image createImage(String filename) {
		return Image.createImage(filename);
	}

	/**
	 * 日志调试输出，不会影响正常游戏进行，最多保留最近的消息
	 * 
	 * @param msg
	 */
	public static void err(String msg) {
		// Drops the oldest entry once more than 10 are held, so the list never exceeds 11: at size
		// 11 one is removed and one added, at size 10 one is added.
		try {
			if (msg_list.size() > 10)
				msg_list.remove(0);
			msg_list.add(msg);
		} catch (Exception e) {
		}
	}

	// 开关状态
	private Framework[] uiList = null;
	/**
	 * m_framework receives Process, paint and input; m_prevwork is the UI it replaced in the last
	 * switch.
	 */
	private Framework m_framework, m_prevwork;
	private boolean showLoading = false;
	private int m_status;
	/**
	 * Set by resetAll while it clears the UI list; Process and _DrawView do nothing while it is
	 * true.
	 */
	private boolean m_isLock = false;
	/**
	 * Shift set by translate_ui: paint translates by it before drawing the UI, and the pointer
	 * handlers subtract it after unscaling.
	 */
	private int m_UI_OffsetX = 0;
	private int m_UI_OffsetY = 0;
	// 帧率
	protected int ST_FPS = 20;
	/**
	 * Set by showNotify. In RUN it makes Process send the resume notifications for one frame; in
	 * PAUSE with the pause screen disabled it resumes at once.
	 */
	private boolean m_CallShowNotify = false;
	/** A key handed in while paused (an activity's result), passed to the game on its next running frame; -1 none. */
	volatile int m_keyOnRun = -1;
	boolean m_pauseRefresh = false;
	private boolean m_waiSurfaceChangeStat = false;
	public static Font def_font = new Font();
	/**
	 * UI requested by changeActiveUI; it is only switched in by the LOAD step of Process.
	 */
	private Framework m_tempui;
	EngineParams m_engineparams = null;
	/**
	 * Smoothing flag reapplied to the paint every frame and copied by CopyOptimizerSet.
	 */
	private boolean m_isOptimizerBitmap = false;
	/**
	 * 实例类
	 */
	private IInstance m_Instance = null;
	/**
	 * 2 GPU, 1 hardware, 0 normal, -1 unknown; InitEngine uses it as an index into its name table.
	 */
	private int m_render_type = 0;

	/**
	 * Tries the surface types from GPU down to normal and keeps the first one whose setType call
	 * does not throw.
	 */
	public Manager(Context context) {
		super(context);
		try {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
			m_render_type = 2;
		} catch (Exception e) {
			try {
				getHolder().setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
				m_render_type = 1;
			} catch (Exception e1) {
				try {
					getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
					m_render_type = 0;
				} catch (Exception e2) {
					try {
						m_render_type = -1;
					} catch (Exception e3) {
					}
				}
			}
		}
		// Any exception in this block is swallowed, so start still runs and the paint, graphics
		// and UI list are always created.
		try {
			getHolder().addCallback(this);
			// 表示还没有开启离屏
			cacheWidth = 0;
			cacheHeight = 0;

			m_Instance = null;
			String classname = null;
			if (m_Instance == null) {
				try {
					// The instance class is "<package>.Other.Instance"; if it cannot be loaded,
					// the string resource "_sms_init_class_" is cut at its last ".Other." and the
					// suffix added, so "a.b.Other.X" gives "a.b.Other.Instance". If both fail
					// m_Instance stays null, and Process then stays in INIT with the loading flag
					// on.
					String pkg_name = context.getPackageName();
					// 实例化指令
					classname = pkg_name + ".Other.Instance";

					m_Instance = (IInstance) Class.forName(classname)
							.newInstance();

					System.out.print(classname);
				} catch (Exception e) {
				}
			}
			// 兼容旧版
			if (m_Instance == null) {
				try {
					String sms_init_class = context
							.getString(getResources()
									.getIdentifier("_sms_init_class_", "string",
											context.getPackageName()));
					if (sms_init_class != null) {
						int temp_ = sms_init_class.lastIndexOf(".Other.");
						if (temp_ != -1) {
							classname = sms_init_class.substring(0, temp_);
							classname += ".Other.Instance";
						}
					}

					m_Instance = (IInstance) Class.forName(classname)
							.newInstance();
				} catch (Exception e) {
					System.out.print("Not Found Class=" + classname);
				}
			}

			// manager must be set before screen.ini is opened, because that read goes through
			// manager.getContext().
			m_midp = Midlet.instance;
			manager = this;
			setFPS(20);
			// start reads this size when it sets up the paint, so it is set first.
			default_font_size = 12;
			displaysMetrics = new DisplayMetrics();
			Midlet.instance.getWindowManager().getDefaultDisplay()
					.getMetrics(displaysMetrics);
			try {
				// 读取初始化宽高
				InputStream screeninfo = manager.getContext().getAssets()
						.open("screen.ini");
				if (screeninfo != null) {
					DataInputStream screeninfo_io = new DataInputStream(
							screeninfo);
					String screeninfo_data = "";
					for (int i = 0; i < 6; i++) {
						screeninfo_data += String.valueOf(screeninfo_io
								.readByte() - 48);
					}
					SCREEN_WIDTH = Integer.parseInt(screeninfo_data
							.substring(0, 3));
					SCREEN_HEIGHT = Integer.parseInt(screeninfo_data
							.substring(3, 6));
					screeninfo_io.close();
				}
			} catch (Exception ex) {
			}

			m_sound = new CSound();
			m_help = null;
			msg_list = new Vector();
		} catch (Exception ex) {
		}
		start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A slid-out hardware keyboard shows the virtual key and a hidden one hides it.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Debug.write_log(Debug._ENGINE_LEVEL_0, "实体键盘推出");
			if (manager != null && manager._vkey != null) {
				manager._vkey.setVisibleEvery(true);
			}
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Debug.write_log(Debug._ENGINE_LEVEL_0, "实体键盘收回");
			if (manager != null && manager._vkey != null) {
				manager._vkey.setVisibleEvery(false);
			}
		}
	}

	/*
	 * 拦截软键盘
	 */
	private BaseInputConnection mInputConnect = null;

	@Override
	public InputConnection onCreateInputConnection(EditorInfo intputEditor) {
		// Null until setInputConnection supplies one.
		return mInputConnect;
	}

	/**
	 * Gives another Paint the same smoothing flags and text size as the engine paint.
	 */
	public void CopyOptimizerSet(Paint paint) {
		if (paint != null) {
			paint.setDither(m_isOptimizerBitmap);
			paint.setAntiAlias(m_isOptimizerBitmap);
			paint.setFilterBitmap(m_isOptimizerBitmap);
			paint.setTextSize(default_font_size);
		}
	}

	/**
	 * 禁止暂停界面
	 */
	public void DisablePauseUI() {
		mIsShowPauseUI = false;
	}

	/**
	 * 启用暂停界面
	 */
	public void EnablePauseUI() {
		mIsShowPauseUI = true;
	}

	/**
	 * 初始化引擎<br>
	 * 默认MIDP入口程序
	 * 
	 * @param params
	 *            具体参见EngineParams类
	 */
	public void InitEngine(EngineParams params) {
		// Call after construction and before openVirtualKey, because it clears _vkey at its end. A
		// null entry class defaults to the Midlet's class for the shortcut.
		m_engineparams = params;
		if (m_engineparams.entry == null) {
			m_engineparams.entry = Midlet.instance.getClass();
		}
		if ((m_engineparams.property & EngineParams.EP_CREATE_SHORTCUTICON) != 0) {
			// 1 when the tip-hiding flag is set, otherwise 0.
			int hidetip = (m_engineparams.property & EngineParams.EP_HIDE_SHORTCUTICON_TIPS) != 0 ? 1 : 0;
			m_midp.CreateShortCut(hidetip, m_engineparams.appname_id,
					m_engineparams.appicon_id, m_engineparams.entry);
		}

		// 检测屏幕
		Display display = Midlet.instance.getWindowManager().getDefaultDisplay();
		_PhysicalResolutionW = display.getWidth();
		_PhysicalResolutionH = display.getHeight();
		Debug.write_log(Debug._ENGINE_LEVEL_0, "屏幕宽=" + _PhysicalResolutionW + "屏幕高="
				+ _PhysicalResolutionH);
		// 检测绘制方式
		String[] names = { "NORMAL", "HARDWARE", "GPU" };
		int type = this.getRenderType();
		if (type != -1) {
			Debug.write_log(Debug._ENGINE_LEVEL_0, "绘制方式=" + names[type]);
		} else {
			Debug.write_log(Debug._ENGINE_LEVEL_0, "绘制方式=未知。。。");
		}
		setViewPortSize(SCREEN_WIDTH, SCREEN_HEIGHT);

		// 设置锁定屏幕当前为向右横屏
		if ((m_engineparams.property & EngineParams.EP_ROTATECLOCKWISE) != 0) {
			Midlet.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (_PhysicalResolutionW < _PhysicalResolutionH) {
				int TEMP_ = _PhysicalResolutionW;
				_PhysicalResolutionW = _PhysicalResolutionH;
				_PhysicalResolutionH = TEMP_;
			}
			if (SCREEN_WIDTH < SCREEN_HEIGHT) {
				int TEMP_ = SCREEN_WIDTH;
				SCREEN_WIDTH = SCREEN_HEIGHT;
				SCREEN_HEIGHT = TEMP_;
			}
		} else {
			Midlet.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (_PhysicalResolutionW > _PhysicalResolutionH) {
				int TEMP_ = _PhysicalResolutionW;
				_PhysicalResolutionW = _PhysicalResolutionH;
				_PhysicalResolutionH = TEMP_;
			}
		}
		// Copied after the swap, so asset folders follow the oriented size, for example "800480".
		SCREEN_ORGWIDTH = SCREEN_WIDTH;
		SCREEN_ORGHEIGHT = SCREEN_HEIGHT;
		_vkey = null;
	}

	/*
	 * Bitmap优化，能使绘制效果更好，但速度会降低 ,续图速度相比较其它劣势明显
	 */
	public void OptimizerBitmap(boolean isOptimize) {
		// The flag is stored only once p exists, which start guarantees.
		if (p != null) {
			m_isOptimizerBitmap = isOptimize;
			p.setDither(m_isOptimizerBitmap);
			p.setAntiAlias(m_isOptimizerBitmap);
			p.setFilterBitmap(m_isOptimizerBitmap);
		}
	}

	private int m_draw_count_ = 0;
	private long autogc_stime = 0;
	private ActivityManager activityManager = null;
	private ActivityManager.MemoryInfo meminfo = null;

	/**
	 * The caller's MemoryInfo, when given, replaces the cached one and is filled in; otherwise one
	 * object is created once and reused.
	 */
	public boolean isLowMem(ActivityManager.MemoryInfo meminfo) {
		if (activityManager == null) {
			activityManager = (ActivityManager) Midlet.instance
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		if (meminfo != null) {
			this.meminfo = meminfo;
		}
		if (this.meminfo == null) {
			this.meminfo = new ActivityManager.MemoryInfo();
		}

		activityManager.getMemoryInfo(this.meminfo);
		return this.meminfo.lowMemory;
	}

	/**
	 * Each call does one step for the current state; ST_WAITTHREAD and unknown states do nothing
	 * until the switch thread changes the state.
	 */
	public void Process() { // 主流程，管理游戏显示，没有渲染（显示的时候只管显示,跟逻辑没关系）
		if (m_isLock) {
			return;
		}
		if (_thread == null)
			return;
		// Queried on every call, but acted on at most once per 5000 ms; autogc_stime starts at 0,
		// so the first call always reports.
		boolean lowmem = isLowMem(null);
		/*
		 * 每5秒检查一次内存状态
		 */
		if ((System.currentTimeMillis() - autogc_stime) >= 5000) {
			if (Debug.isDebug()) {
				Debug.printBriefMemory();
			}
			if (lowmem) {
				if (Debug.isDebug()) {
					Midlet.instance.showToastMsg("内存过低", Toast.LENGTH_SHORT);
				}
			}
			autogc_stime = System.currentTimeMillis();
		}
		switch (getStatus()) {
		case ST_RUN:
		{
			// The first running frame after showNotify only sends the resume notifications to
			// sensors, the UI and the instance; input and UI logic wait for the next frame.
			if (m_CallShowNotify) {
				m_CallShowNotify = false;
				SensorMsg.showNotify();
				if (m_framework != null)
					m_framework.showNotify();
				if (m_Instance != null) {
					m_Instance.SysEvent(EVENT_RESUME, 0);
				}
			} else {
				if (m_keyOnRun >= 0) {
					keyPressed(m_keyOnRun);
					m_keyOnRun = -1;
				}
				// A pending switch returns to LOAD; the next Process starts the loader thread.
				if (m_tempui != null) {
					setStatus(ST_LOAD);
				} else {
					// While a help UI exists the framework gets no Process; once the help UI
					// reports exit it is released and the framework runs again on the next frame.
					if (m_help != null) {
						if (m_help.m_Exit) {
							m_help.Release();
							m_help = null;
						}
					} else {
						m_framework.Process();
					}
				}
			}
			break;
		}
		case ST_INIT:
		{
			showLoading(true);
			// Without an instance nothing advances and the loading screen stays up.
			if (m_Instance != null) {
				m_Instance.Init(this);
				m_Instance.SysEvent(EVENT_INIT, 0);
				setStatus(ST_LOAD);
				showLoading(false);
			}
			break;
		}
		case ST_LOAD:
		{
			if (m_tempui != null) {
				// WAITTHREAD is set before the thread starts so the next Process does not start a
				// second loader. The pending UI must have been registered with addUI: if no slot
				// has its id, the loop ends without setting RUN and the engine stays in
				// WAITTHREAD.
				setStatus(ST_WAITTHREAD);
				// 在新线程中切换界面并加载资源
				new Thread() {
					public void run() {
						try {
							for (int i = 0; i < uiList.length; i++) {
								if (uiList[i] != null && m_tempui.m_id == uiList[i].m_id) {
									showLoading(true);
									// The old UI is deactivated and releases its resources before
									// the new one creates its own, so the two UIs never hold
									// resources at the same time.
									if (m_framework != null) {
										m_framework.onActive(false);
										// 释放上一个UI的资源
										m_framework.ReleaseResource();
									}
									m_prevwork = m_framework;
									m_framework = m_tempui;
									m_framework.CreateResource();
									m_framework.onActive(true);
									showLoading(false);
									m_tempui = null;
									setStatus(ST_RUN);
									break;
								}
							}
						} catch (Exception ex) {
							// On failure the engine returns to RUN with whatever m_framework holds
							// at that point.
							ex.printStackTrace();
							showLoading(false);
							m_tempui = null;
							setStatus(ST_RUN);
						}
					}// run()
				}.start();
			}
			break;
		}
		case ST_PAUSE:
		{
			// With the pause screen enabled, only a key or pointer release resumes; the resume
			// notifications then follow on the next RUN frame, because m_CallShowNotify is still
			// set.
			if (m_CallShowNotify) {
				if (!mIsShowPauseUI) {
					resumeProcess();
				}
			}
			break;
		}
		case ST_WAITTHREAD:
		default:
		{
		}
		}
	}

	void Release() {
		// Order: close the log, send EXIT and let the instance release, stop sound, release
		// sensors, then drop the wake lock.
		Debug.write_log(Debug._ENGINE_LEVEL_0, "Manager.Release()");
		if (fp != null) {
			try {
				fp.close();
			} catch (Exception e) {
			}
			fp = null;
		}
		if (m_Instance != null) {
			m_Instance.SysEvent(EVENT_EXIT, 0);
			m_Instance.Release(this);
		}
		if (m_sound != null)
			m_sound.stopSoundAndReset();
		m_sound = null;
		MultiSound.ReleaseAll();
		SensorMsg.Release();
		keepScreenOn(false);
		activityManager = null;
		meminfo = null;
	}

	public void RemoveUI(Framework w) {
		// An id that matches no slot runs the loop to the end, and the index past the array
		// throws; the catch swallows it, so nothing is removed.
		byte id = w.m_id;
		try {
			if (id <= uiList.length) {
				int i;
				for (i = 0; i < uiList.length; i++) {
					if (uiList[i] != null && uiList[i].m_id == id)
						break;
				}
				if (uiList[i] != null) {
					uiList[i].ReleaseResource();
					uiList[i].ReleaseData();
					uiList[i].onActive(false);
					uiList[i] = null;
					System.gc();
				}
			}
		} catch (Exception ex) {
		}
	}

	protected void _DrawView(Canvas canvas) { // 标准显示程序
		if (m_isLock || _thread == null || m_waiSurfaceChangeStat) {// 锁定或等待界面变化时不渲染
			return;
		}
		try {
			boolean rot = ((m_engineparams.property & EngineParams.EP_ROTATECLOCKWISE) != 0);
			canvas.save();
			// The paint is reset every frame and the font size and smoothing reapplied, so changes
			// made while drawing do not carry into the next frame.
			p.reset();
			setDefaultFontSize(default_font_size);
			OptimizerBitmap(m_isOptimizerBitmap);

			graphics.paint = null;
			graphics.paint = p;
			graphics.resetEffect();
			// Direct path: screen position = viewport + logical position × scale; with viewport x
			// 10 and scale 2, logical x 100 lands at 210. The pointer handlers apply the inverse.
			if (cacheWidth == 0 && cacheHeight == 0) {// 是否启用离屏如果没有启用那么直接绘制到界面上
				graphics.canvas = canvas;
				canvas.translate(viewport_x, viewport_y);
				canvas.scale(m_ScaleSizeW, m_ScaleSizeH);
				paint(graphics);
				canvas.translate(-viewport_x, -viewport_y);
			} else {// 启用离屏时先绘制到离屏位图，再绘制到界面上
				// From Honeycomb on, the buffer is RGB_565, sized by the current cache size when
				// first created, and rebound here because the finally block unbinds it each frame.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (m_SingBitmap == null) {
						m_SingBitmap = Bitmap.createBitmap(cacheWidth,
								cacheHeight, Bitmap.Config.RGB_565);
					}
					if (m_SingCanvas == null) {
						m_SingCanvas = new Canvas();
					}
					m_SingCanvas.setBitmap(m_SingBitmap);
				}
				// The scene is drawn at the buffer's origin; only the finished bitmap is offset
				// and scaled onto the surface.
				graphics.canvas = m_SingCanvas;
				paint(graphics);
				canvas.translate(viewport_x, viewport_y);
				canvas.scale(m_ScaleSizeW, m_ScaleSizeH);
				canvas.drawBitmap(m_SingBitmap, 0, 0, p);
				canvas.translate(-viewport_x, -viewport_y);
			}
			// 恢复画布状态
			canvas.restore();
			canvas.scale(1.0f, 1.0f);
			graphics.canvas = null;
			graphics.canvas = canvas;
			graphics.paint = null;
			graphics.paint = p;
			if (m_framework != null && (getStatus() == ST_RUN) && !showLoading) {
				m_framework.NormalPaint(graphics);
			}
		} catch (Exception e) {

		} finally {
			// The counter reaches 1 on every frame, so the offscreen canvas is unbound after each
			// draw.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				m_draw_count_++;
				if (m_draw_count_ >= 1) {
					try {
						// 每帧解除离屏Canvas与位图的绑定
						m_SingCanvas.setBitmap(null);
					} catch (Exception ex) {
					}
					m_draw_count_ = 0;
				}
			}
		}
	}

	private boolean mIsShowPauseUI = true;

	/**
	 * The id is the index of the first free slot of the 20. When all slots are taken the UI is not
	 * stored and its id is left unchanged.
	 */
	public void addUI(Framework w) {
		w.m_Manager = this;
		Framework.SCREEN_WIDTH = Manager.SCREEN_WIDTH;
		Framework.SCREEN_HEIGHT = Manager.SCREEN_HEIGHT;
		for (int i = 0; i < uiList.length; i++) {
			if (uiList[i] == null) {
				w.m_id = (byte) i;
				uiList[i] = w;
				return;
			}
		}
	}

	public void changeActiveHelpUI(boolean isTriggered) {
		m_help = new CHelpUI(this, isTriggered);
	}

	/**
	 * Only records the request; Process performs the switch on a background thread.
	 */
	public void changeActiveUI(Framework w) {
		m_tempui = w;
	}

	public Framework getCurrentUI() { // 获取当前显示类
		return m_framework;
	}

	public EngineParams getEngineParams() {
		return m_engineparams;
	}

	public int getFPS() {
		return ST_FPS;
	}

	public int getFPS(boolean isRealFPS) {
		// The thread's measured rate, or the requested rate when it is not asked for or no thread
		// exists.
		return ((isRealFPS) && _thread != null) ? _thread.getFPS() : ST_FPS;
	}

	public int getFontH() {
		return (int) p.getTextSize();
	}

	public int getFontW() {
		// Width of one wide character, used as the font's cell width.
		return stringWidth("啊");
	}

	/**
	 * Maps the keypad digits to D-pad codes for the help UI; '4' left, '6' right, '8' down, '2'
	 * up, '5' centre, others unchanged.
	 */
	public int getGameAction(int keyCode) { // 键码换算
		int gameAction = 0;
		switch (keyCode) {
		case Framework.KEY_NUM4:// '4'
			gameAction = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case Framework.KEY_NUM6:// '6'
			gameAction = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case Framework.KEY_NUM8:// '8'
			gameAction = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case Framework.KEY_NUM2:// '2'
			gameAction = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case Framework.KEY_NUM5:// '5'
			gameAction = KeyEvent.KEYCODE_DPAD_CENTER;
			break;
		default:
			gameAction = keyCode;
			break;
		}
		return gameAction;
	}

	public IInstance getInstance() {
		return m_Instance;
	}

	private JoystickInterface _vkey; // 虚拟按键

	public JoystickInterface getJoystickInterface() {
		return _vkey;
	}

	Paint getPaint() {
		return p;
	}

	/**
	 * 手机物理分辨率高，由于当前设备坐标系方向发生变化导致的转置都在此方法内
	 * 
	 * @return
	 */
	public int getPhysicalResolutionHeight() {
		// With forced rotation the height is the smaller physical side and the width the larger,
		// whatever order the surface reported; 480x800 gives width 800 and height 480.
		if (m_engineparams == null
				|| (m_engineparams.property & EngineParams.EP_ROTATECLOCKWISE) == 0) {// 非強制旋轉
			return _PhysicalResolutionH;
		} else {// 強制旋轉
			if (_PhysicalResolutionH > _PhysicalResolutionW) {
				return _PhysicalResolutionW;
			} else {
				return _PhysicalResolutionH;
			}
		}
	}

	/**
	 * 手机物理分辨率宽，由于当前设备坐标系方向发生变化导致的转置都在此方法内
	 * 
	 * @return
	 */
	public int getPhysicalResolutionWidth() {
		if (m_engineparams == null
				|| (m_engineparams.property & EngineParams.EP_ROTATECLOCKWISE) == 0) {// 非強制旋轉
			return _PhysicalResolutionW;
		} else {// 強制旋轉
			if (_PhysicalResolutionW > _PhysicalResolutionH)
				return _PhysicalResolutionW;
			else
				return _PhysicalResolutionH;
		}
	}

	public Framework getPrevUI() { // 获取前一个显示类
		return m_prevwork;
	}

	public int getRenderType() {
		/*
		 * 0 = normal 1 = hardware 2 = gpu -1 未知
		 */
		return m_render_type;
	}

	private int getStatus() {
		return m_status;
	}

	void hideNotify() {
		// The status changes first, so input handlers already see PAUSE while the loop, UI,
		// sensors and instance are being stopped.
		setStatus(ST_PAUSE);

		if (m_sound != null)
			m_sound.stopSound();
		if (_thread != null)
			_thread.setRunning(false); // 停止线程
		if (m_framework != null)
			m_framework.hideNotify();
		SensorMsg.hideNotify();

		if (m_Instance != null) {
			m_Instance.SysEvent(EVENT_PAUSE, 0);
		}
	}

	public void keepScreenOn(boolean state) {
		Context c = Midlet.instance;
		try {
			// Any held lock is released before a new one is acquired, so at most one is held.
			// Releasing with no lock throws and is swallowed.
			if (state) {
				if (wl != null)
					wl.release();
				wl = (((PowerManager) c.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
				"==KeepScreenOn=="));
				wl.acquire();

			} else {
				wl.release();
				wl = null;
			}

		} catch (Exception e) {
		}
	}

	private static PowerManager.WakeLock wl; // 电源锁

	/**
	 * Input is blocked unless a framework exists and the engine is running or paused.
	 */
	private boolean lockKey() {
		boolean state = true; // 全程锁
		if (m_framework != null) {
			if (getStatus() == ST_PAUSE) {
				state = false;
			} else if (getStatus() == ST_RUN) {
				state = false;
			}
		}

		return state;
	}

	// 引擎函数-------------------------------------------

	public void keyPressed(int keyCode) {
		if (lockKey()) {
			return;
		}
		if (m_status == ST_PAUSE)
			return;

		// s60 keycode
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyCode = (keyCode - KeyEvent.KEYCODE_0) + '0';
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			keyCode = '5';
		}
		if (m_help != null)
			m_help.keyPressed(getGameAction(keyCode));
		else {
			m_framework.keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (lockKey())
			return;
		// A release while paused only resumes and is not passed on.
		if (m_status == ST_PAUSE) {
			resumeProcess();
			return;
		}
		// s60 keycode
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyCode = (keyCode - KeyEvent.KEYCODE_0) + '0';
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			keyCode = '5';
		}
		if (m_help == null)
			m_framework.keyReleased(keyCode);
	}

	private Draw2DThread _thread;

	public void multiTouch(int action, int x, int y, int id) {
		// Dropped while paused, as in pointerPressed: the touch that resumes must not reach the game.
		if (lockKey() || m_status == ST_PAUSE)
			return;
		m_framework.multiTouch(action, x, y, id);
	}

	private Paint p;

	/**
	 * 渲染虚拟键盘，渲染图层信息。和状态提示，当前帧率信息
	 */
	private Graphics graphics;

	public void onDrawFrame(GL10 gl) {

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	public void openVirtualKey(JoystickInterface key) {
		// Works only during INIT, and after InitEngine, which clears the key. Null installs the
		// default VirtualKey.
		if (getStatus() == ST_INIT) {
			_vkey = null;
			if (key == null) {
				_vkey = new VirtualKey();
			} else {
				_vkey = key;
			}
		}
	}

	private boolean m_EmuMode = false;

	public void paint(Graphics g) {// 显示层分开渲染
		// 本UI渲染完成状态
		boolean lock = false;
		// 不管那里调用都能获取正确的裁剪区域
		int vh = m_UI_OffsetY;
		int m_EmuOffsetX = m_UI_OffsetX;
		// The clip covers at least the physical size, and the logical size when either side is
		// smaller. Physical 480x800 with logical 800x480 gives gw 480 < 800, so the clip becomes
		// 800x480.
		int gw = g.getWidth();
		int gh = g.getHeight();
		if (gw < _PhysicalResolutionW)
			gw = _PhysicalResolutionW;
		if (gh < _PhysicalResolutionH)
			gh = _PhysicalResolutionH;
		if (gw < SCREEN_WIDTH || gh < SCREEN_HEIGHT) {
			gw = SCREEN_WIDTH;
			gh = SCREEN_HEIGHT;
		}
		g.setClip(0, 0, gw, gh);
		int __offsetX = m_UI_OffsetX;
		// While loading, the framework may draw its own loading screen; a false return draws the
		// default text. lock is then set so the state switch below is skipped.
		if (showLoading || this.getStatus() == ST_WAITTHREAD
				|| getStatus() == ST_LOAD) {
			lock = false;
			if (m_framework != null) {
				g.translate_viewport(__offsetX, vh);
				lock = m_framework.loading(g);
				g.translate_viewport(-__offsetX, -vh);
			}
			if (!lock) {// 读取过程中显示加载提示
				g.setColor(0);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(255, 255, 255);
				g.drawString(
						"读取中",
						(SCREEN_WIDTH - stringWidth("读取中")) / 2,
						SCREEN_HEIGHT / 2);
			}
			lock = true;
		}
		if (!lock) {
			switch (getStatus()) {
			case ST_RUN: {
				try {
					g.translate_viewport(__offsetX, vh);
					if (m_help != null) {
						m_help.draw(g);
					} else {
						m_framework.paint(g);
					}
					g.translate_viewport(-__offsetX, -vh);
				} catch (Exception e) {
				}
				// Emulation mode blacks out the bars around the logical screen. Physical 800x480,
				// logical 480x320 and offset (160,80) fill x 0–160 and 640–800, and y 0–80 and
				// 400–480.
				if (m_EmuMode) {
					g.setColor(0);
					g.setClip(0, 0, gw, gh);
					g.fillRect(0, 0, m_EmuOffsetX, gh);
					g.fillRect(SCREEN_WIDTH + m_EmuOffsetX, 0, gw
							- m_EmuOffsetX - SCREEN_WIDTH, gh);
					g.fillRect(0, 0, gw, vh);
					g.fillRect(0, SCREEN_HEIGHT + vh, gw, gh - vh
							- SCREEN_HEIGHT);
				}
				break;
			}
			default: {
				g.setColor(0);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(255, 255, 255);
				g.drawString(
						"读取中",
						(SCREEN_WIDTH - stringWidth("读取中")) / 2,
						SCREEN_HEIGHT / 2);
				break;
			}
			case ST_INIT:
			case ST_LOAD:
			case ST_WAITTHREAD: {
				break;
			}
			case ST_PAUSE: {
				if (mIsShowPauseUI) {
					g.setColor(0);
					g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					g.setColor(255, 255, 255);
					g.drawString(
							"触摸屏幕继续",
							(SCREEN_WIDTH - stringWidth("触摸屏幕继续")) / 2,
							SCREEN_HEIGHT / 2);
				}
				break;
			}
			}
		}
		// The virtual key is drawn on top of every state except pause.
		if (_vkey != null && getStatus() != ST_PAUSE) {
			_vkey.OnPaint(g);
		}
		// Draws the measured frame rate in a red box at the top-left corner.
		if (Debug.m_isShowDebugInfo) {
			g.setClip(0, 0, gw, gh);
			g.setColor(255, 0, 0);
			g.drawRect(0, 0, stringWidth("" + _thread.getFPS()), getFontH());
			g.setColor(255, 255, 255);
			g.drawString("" + _thread.getFPS(), 0, 0);
			g.setColor(255, 0, 0);
		}
	}

	/**
	 * <h1>任意拖动</h1>
	 */
	public void pointerDragged(int x, int y, int multipleTouchIndex) {
		if (lockKey())
			return;
		// Screen to UI coordinates: subtract the viewport, divide by the scale, then subtract the
		// UI offset, which paint applies before scaling. With offset 40 and scale 2, a touch at
		// x=240 becomes 240/2-40 = 80.
		x -= viewport_x;
		y -= viewport_y;
		x = (int) (x / m_ScaleSizeW);
		y = (int) (y / m_ScaleSizeH);
		x -= m_UI_OffsetX;
		y -= m_UI_OffsetY;
		// The virtual key sees the event first (0 press, 1 release, 2 drag). A nonzero return is
		// the key it stands for: a press or drag gives keyPressed of it, a release keyReleased.
		// Only pointer 0 reaches the framework.
		int key = 0;
		// Dragging onto the virtual key repeats keyPressed with its key code.
		if (_vkey == null
				|| (key = _vkey.OnPointerEvent(x, y, JoystickInterface.POINTTYPE_MOVE, multipleTouchIndex)) == 0) {
			if (m_help != null) {
				m_help.pointerDragged(x, y);
			} else if (multipleTouchIndex == 0) {
				m_framework.pointerDragged(x, y);
			}
		} else {
			keyPressed(key);
		}
	}

	/**
	 * <h1>任意点击</h1>
	 */
	public void pointerPressed(int x, int y, int multipleTouchIndex) {
		// The press is ignored while paused, so the touch whose release resumes the game never
		// reaches it.
		if (lockKey() || m_status == ST_PAUSE)
			return;
		x -= viewport_x;
		y -= viewport_y;
		x = (int) (x / m_ScaleSizeW);
		y = (int) (y / m_ScaleSizeH);
		x -= m_UI_OffsetX;
		y -= m_UI_OffsetY;
		int key = 0;
		if (_vkey == null
				|| (key = _vkey.OnPointerEvent(x, y, JoystickInterface.POINTTYPE_PRESSED, multipleTouchIndex)) == 0) {
			if (m_help != null) {
				m_help.pointerPressed(x, y);
			} else if (multipleTouchIndex == 0) {
				m_framework.pointerPressed(x, y);
			}
		} else {
			keyPressed(key);
		}
	}

	/**
	 * <h1>任意松开</h1>
	 */
	public void pointerReleased(int x, int y, int multipleTouchIndex) {
		if (lockKey())
			return;
		// The release that resumes is consumed here and is not sent to the virtual key or the UI.
		if (m_status == ST_PAUSE) {
			resumeProcess();
			return;
		}
		x -= viewport_x;
		y -= viewport_y;
		x = (int) (x / m_ScaleSizeW);
		y = (int) (y / m_ScaleSizeH);
		x -= m_UI_OffsetX;
		y -= m_UI_OffsetY;
		int key = 0;
		if (_vkey == null
				|| (key = _vkey.OnPointerEvent(x, y, JoystickInterface.POINTTYPE_RELEASE, multipleTouchIndex)) == 0) {
			if (m_help == null) {
				if (multipleTouchIndex == 0)
					m_framework.pointerReleased(x, y);
			}
		} else {
			// A release on the virtual key becomes keyReleased of its key code.
			keyReleased(key);
		}
	}

	public void resetAll() {
		try {
			// The lock keeps Process and drawing out while the list is cleared. The engine ends in
			// LOAD with nothing pending, so it waits there until the next changeActiveUI.
			m_isLock = true;
			m_framework = null;
			m_prevwork = null;
			showLoading = true;
			m_tempui = null;
			for (int i = 0; i < uiList.length; i++) {
				uiList[i] = null;
			}
			setStatus(ST_LOAD);
			m_isLock = false;
			showLoading = false;
		} catch (Exception ex) {
		}
	}

	void resume() {

	}

	/**
	 * 恢复当前渲染<br>
	 * 与stopPaint()配合使用
	 */
	public void resumePaint() {
		m_pauseRefresh = false;
	}

	void resumeProcess() {
		// Resume notifications are sent by Process only if showNotify has set m_CallShowNotify.
		setStatus(ST_RUN);
	}

	public void setDefaultFontSize(int size) {
		deffonth = deffontw = size;
		default_font_size = size;
		p.setTextSize(size);
	}

	// 引擎函数-------------------------------------------
	public void setFPS(int fps) {// 设置显示帧率，默认20帧;根据机器指令速度可改变。
		// Zero and the current rate are ignored; otherwise a running loop is restarted through
		// startLoop.
		if ((fps == ST_FPS) || (fps == 0)) {
			return;
		}
		ST_FPS = fps;
		if (_thread != null && _thread.isRunning()) {
			startLoop();
		}
	}

	public void setInputConnection(BaseInputConnection inputConnection) {
		mInputConnect = inputConnection;
	}

	private DisplayMetrics displaysMetrics;
	private int default_font_size;

	/**
	 * 用来你设置离屏的单位比例，在离屏绘制的时候可能会出现一个像素的位置不能全都绘制，这和离屏在加速绘制中有一定关系<br>
	 * 这样你就可以等比缩放生成的离屏绘制的效果内容
	 */
	public void setScaleSize(float w, float h) {
		// Ignored until the constructor has created displaysMetrics.
		if (displaysMetrics != null) {
			m_ScaleSizeW = w;
			m_ScaleSizeH = h;
		}
	}

	/**
	 * 关闭离屏，这可能会提高绘制效率，下面需要讲解一下什么时候需要开启离屏。<br>
	 * 1.你需要渲染的东西很多，并且它们是全屏这就很耗性能。<br>
	 * 2.你需要渲染的东西很多，并且不是全屏的，这时物体之间有重叠。<br>
	 * 3.你的渲染的东西中有大量渐变色。<br>
	 */
	public void setSingleBufferOff() {
		cacheWidth = 0;
		cacheHeight = 0;
	}

	/**
	 * 开关离屏这可能会提高绘制效率，在前面点已经讲过。
	 */
	public void setSingleBufferOn() {
		// Uses the oriented physical size, so forced rotation gives a landscape buffer.
		setSingleBufferOn(getPhysicalResolutionWidth(),
				getPhysicalResolutionHeight());
	}

	/**
	 * 开关离屏这可能会提高绘制效率，在前面点已经讲过。
	 * 
	 * @param _cacheWidth
	 *            离屏绘制的宽度
	 * @param _cacheHeight
	 *            离屏绘制的高度
	 */
	public void setSingleBufferOn(int _cacheWidth, int _cacheHeight) {
		// Before Honeycomb the bitmap is made once with the first size given; later calls only
		// change cacheWidth and cacheHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (m_SingCanvas == null && m_SingBitmap == null) {
				m_SingBitmap = Bitmap.createBitmap(_cacheWidth, _cacheHeight,
						Bitmap.Config.ARGB_8888);
				m_SingCanvas = new Canvas();
				m_SingCanvas.setBitmap(m_SingBitmap);
			}
		}
		cacheWidth = _cacheWidth;
		cacheHeight = _cacheHeight;
	}

	/**
	 * 位移显示VIEWPORT
	 * 
	 * @param x
	 *            新坐标X
	 * @param y
	 *            新坐标Y
	 */
	public void setViewPortPos(int x, int y) {
		viewport_x = x;
		viewport_y = y;
	}
	private int viewport_x = 0;

	/**
	 * 设置VIEWPORT大小 默认居中
	 * 
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 */
	public void setViewPortSize(int w, int h) {
		setViewPortSize(w, h, true);
	}

	/**
	 * 设置VIEWPORT大小
	 * 
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 * @param left
	 *            是否以模拟模式居中显示
	 */
	public void setViewPortSize(int w, int h, boolean left) {
		// Acts only when the size changes. In emulation mode the UI is centred: physical width 800
		// and width 480 give an x offset of (800−480)/2 = 160.
		if (w != SCREEN_WIDTH || h != SCREEN_HEIGHT) {
			m_EmuMode = left;
			SCREEN_WIDTH = w;
			SCREEN_HEIGHT = h;
			Framework.SCREEN_WIDTH = SCREEN_WIDTH;
			Framework.SCREEN_HEIGHT = SCREEN_HEIGHT;
			if (m_EmuMode) {
				translate_ui(
						(getPhysicalResolutionWidth() - SCREEN_WIDTH) / 2,
						(getPhysicalResolutionHeight() - SCREEN_HEIGHT) / 2);
			}
		}
	}

	private int viewport_y = 0;

	public void setVirtualKeyShow(int status) {
		if (_vkey != null) {
			_vkey.setView(status);
		}
	}

	// 状态处理-----------------------------
	private void setStatus(int st) {
		m_status = st;
	}

	public void showLoading(boolean isShow) {
		showLoading = isShow;
	}

	void showNotify() {
		// Set even when not paused; the RUN branch of Process consumes it.
		m_CallShowNotify = true;
		if (getStatus() == ST_PAUSE) {
			// The thread stopped by hideNotify runs again. The framework and the instance are
			// notified later from Process.
			if (_thread != null) // 恢复线程
				_thread.setRunning(true);
		}
	}

	public void start() { // 初始化
		Debug.write_log(Debug._ENGINE_LEVEL_0, "start()");
		graphics = new Graphics(null);
		p = new Paint();
		/* 绘制文字处理 */
		p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p.setTextAlign(Paint.Align.LEFT);
		setDefaultFontSize(default_font_size);

		// Twenty UI slots; the index of a slot is the UI's id.
		uiList = new Framework[20];
		m_framework = null;
		setStatus(ST_INIT);
		showLoading(true);
	}

	public void startLoop() {
		Debug.write_log(Debug._ENGINE_LEVEL_0, "loop=" + _thread);
		if (_thread != null) {
			// Any previous thread is stopped before a new one is built on the same holder, so only
			// one loop thread runs.
			_thread.setRunning(false);
			_thread.stop();
		}
		_thread = null;
		_thread = new Draw2DThread(getHolder(), this);
		_thread.setRunning(true);
		_thread.start();
	}

	public void stopPaint() {
		/**
		 * 用于暂停渲染游戏，比如你在弹出窗口时（如原生for
		 * ANDROID程序），可以停止渲染，因为在那个窗口出现时你游戏画面不渲染能使程序顺畅。
		 */
		m_pauseRefresh = true;
	}

	public int stringWidth(char character) {
		char[] chars = new char[2];
		chars[0] = character;
		return ((int) p.measureText(chars, 0, 1));
	}

	public int stringWidth(String text) {
		return (int) p.measureText(text);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Configuration conf = this.getResources().getConfiguration();
		if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		}
		// The surface size overrides the physical size set by InitEngine; the keyboard state is
		// then reapplied to the virtual key.
		_PhysicalResolutionW = w;
		_PhysicalResolutionH = h;
		System.out.println("进入surfaceChanged");
		onConfigurationChanged(conf);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Debug.write_log(Debug._ENGINE_LEVEL_0, "进入surfaceCreated");
		// A new loop starts only when none exists or the existing one has stopped.
		if (this._thread == null || (!_thread.isRunning())) {
			Debug.write_log(Debug._ENGINE_LEVEL_0, "surfaceCreated");
			startLoop();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Debug.write_log(Debug._ENGINE_LEVEL_0, "surfaceDestroyed");
		boolean retry = true;

		// Retries stop until it returns without an exception.
		_thread.setRunning(false);
		while (retry) {
			try {
				_thread.stop();

				retry = false;
				Debug.write_log(Debug._ENGINE_LEVEL_0, "surfaceDestroyed Thread Stop");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 移动UI到另外一个固定点（只有锁定模拟模式的时候才会有用），在一些带触摸屏的平板上，很有用。
	 * 默认会居中，如果你需要改移动点，可以调用以下方法<br>
	 * 注意改变后以下由X:0,Y:0为起点。
	 * 
	 * @param x
	 *            绘制位移横坐标。
	 * @param y
	 *            绘制位移纵坐标。
	 */
	public void translate_ui(int x, int y) {
		// Read by paint and the pointer handlers on their next call; setViewPortSize overwrites it
		// when emulation mode is on.
		m_UI_OffsetX = x;
		m_UI_OffsetY = y;
	}
	public CSound m_sound; // 音效
	private CHelpUI m_help;

}
