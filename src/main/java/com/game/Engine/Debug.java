/*
 * Static logging and diagnostic switches for the engine. write_log sends text to the Android log
 * only while debugging is on, and the leveled form also requires the stored level to be at least
 * the message level. printBriefMemory prints free memory and the low-memory flag via Manager, and
 * generateHprof writes a heap dump into the app's data directory.
 */
package com.game.Engine;

import android.app.ActivityManager;
import android.util.Log;

import java.io.IOException;

public class Debug {
	private static boolean m_isDebug = false;
	private static int m_level = 0;
	/**
	 * These are compared against m_level: setDebug(true, 101) lets levels 100 and 101 through but
	 * not 102 or 103.
	 */
	public final static int _ENGINE_LEVEL_0 = 100;
	public final static int _ENGINE_LEVEL_1 = 101;
	public final static int _ENGINE_LEVEL_2 = 102;
	public final static int _ENGINE_LEVEL_3 = 103;
	public final static int _DEUBG = 1;
	
	static boolean m_isShowDebugInfo = false;
	
	/**
	 * Created on first use and refilled by isLowMem on each call.
	 */
	private static ActivityManager.MemoryInfo info = null;
	
    public static boolean isDebug() {
        return m_isDebug;
    }
	public static void setDebug(boolean isDebug) {
		m_isDebug = isDebug;
	}
	public static void setDebug(boolean isDebug, int level) {
		m_isDebug = isDebug;
		m_level = level;
	}
	public static void write_log(String text)
	{
		if (isDebug())
			Log.d("Debug",text);
	}
	public static void setShowFps(boolean isShow)
	{
		m_isShowDebugInfo = isShow;
	}

    private static boolean isDebug(int level) {
        return isDebug() && m_level >= level;
    }

    public static void printBriefMemory() {
	    if (isDebug()) {
            if (info == null) {
                info = new ActivityManager.MemoryInfo();
            }
            Midlet.m_Manager.isLowMem(info);
            // Shifting right by 10 turns bytes into kilobytes.
            Log.i("Debug ", "系统剩余内存:"+(info.availMem >> 10)+"k"+"   低内存运行：" + info.lowMemory);
        }
    }

	public static void write_log(int level, String text) {
		if (isDebug(level))
			Log.d("Debug " + level,text);
	}
	public static void generateHprof() {
        //当前程序的内部存储目录的hprof文件路径
        final String path = "/data/data/" + Midlet.instance.getApplicationInfo().packageName + "/input.hprof";
        try {
            android.os.Debug.dumpHprofData(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}
