package com.game.Engine;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Frames are driven by a java.util.Timer instead of a dedicated thread; each timer tick runs
 * loop() once.
 */
class Draw2DThread {

	/** Handle to the surface manager object we interact with */
	private SurfaceHolder _surfaceHolder;
	private boolean _run = false;
	private Manager _panel;
	private long startTime = 0;
	private long m_nMemory = 0;
	private long m_nFPS = 0;
	private long m_nFrames = 0;
	private long m_nFPSTime = 0;
	private Timer m_Timer;

	public Draw2DThread(SurfaceHolder surfaceHolder, Manager panel) {
		_surfaceHolder = surfaceHolder;
		_panel = panel;
		_run = false;
	}
	
	public int getFPS(){
		return (int)this.m_nFPS;
	}

	public boolean isRunning() {
		Debug.write_log(Debug._ENGINE_LEVEL_0,"isRunning="+(m_Timer!=null) + "_run=" + _run);
		// Reports running only while a timer exists, so setRunning(true) alone does not make this
		// true after stop().
		return m_Timer != null ? _run : false;
	}

	Canvas canvas = null;
	/**
	 * Runs one frame: processes the panel, draws it and updates the FPS counter.
	 */
	void loop() {
		try {
			canvas = null;
			if (_run && _surfaceHolder != null) {
				startTime = System.currentTimeMillis();
				synchronized (_surfaceHolder) {
					_panel.Process();
					// try locking the canvas for exclusive pixel editing on the
					// surface
					if (!_panel.m_pauseRefresh
							&& (canvas = _surfaceHolder.lockCanvas()) == null)
						return;
						if (!_panel.m_pauseRefresh)
							_panel._DrawView(canvas);
						this.m_nFrames++;
						// FPS is the number of frames counted in a window longer than 1000 ms,
						// e.g. about 25 when ST_FPS is 25.
						if (startTime - m_nFPSTime > 1000) {
							m_nFPS = m_nFrames;
							m_nFrames = 0;
							m_nFPSTime = startTime;
						}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			// Canvas is null when refresh is paused or the lock failed; otherwise it must be
			// posted even if drawing threw.
			if (canvas != null)
				try {
					_surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception ex) {
				}
		}
	}

	public void setRunning(boolean run) {
		Debug.write_log(Debug._ENGINE_LEVEL_0,"setRunning="+run);
		_run = run;
	}

	public void start() {
		if (!_run || m_Timer == null) {
			stop();
			m_Timer = new Timer();
			// A TimerTask runs on one timer only, so each start schedules a new one.
			m_TimeTask = new TimerTask() {
				@Override
				public void run() {
					loop();
				}
			};
			// The period is 1000 / ST_FPS ms, e.g. 40 ms for 25; ST_FPS must be between 1 and
			// 1000.
			m_Timer.schedule(m_TimeTask, 1, 1000 / _panel.ST_FPS);
			_run = true;
		}
	}

	public void stop() {
		if( m_Timer != null )
			m_Timer.cancel();
		m_Timer = null;
		_run = false;
	}
	
	TimerTask m_TimeTask;
}
