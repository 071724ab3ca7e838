/*
 * Full-screen activity that plays a video from the app assets in a CMediaPlayerView. onCreate
 * builds the layout and sets the orientation from the engine's rotation flag. It then creates the
 * view, reads the LOAD and PLAY extras, and calls load and then play. load uses vv, so it must
 * follow view creation. onPause saves the position and onResume seeks back to it, and a touch
 * release finishes with RESULT_OK.
 */
package com.game.Engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class CMediaPlayerActivity extends Activity {
	public void load(String filename) {

		try {

			// The asset path is width, then height, then the name without its leading slash. For
			// example, "/intro.mp4" at an original size of 240x320 becomes "240320/intro.mp4". An
			// empty name throws on charAt and is caught below.
			int indexLen = filename.length();
			if (filename.charAt(0) == '/')
				filename = filename.substring(1, indexLen);

			StringBuffer fullName = new StringBuffer();
			fullName.append(filename);
			// Strips a second leading slash, so "//a" also ends up as "a".
			if (fullName.charAt(0) == '/') {
				fullName.delete(0, 1);
			}
			fullName.insert(0, "/");

			// Media files are kept in a directory named after the original screen size
			fullName.insert(0, "" + Manager.SCREEN_ORGHEIGHT);
			fullName.insert(0, "" + Manager.SCREEN_ORGWIDTH);
			Debug.write_log(Debug._ENGINE_LEVEL_0, "sound path=" + fullName.toString());
			m_videoFD = Manager.manager.getContext().getAssets()
					.openFd(fullName.toString());

			// Offset and length are narrowed to int before being passed to the view.
			vv.setVideoFileDescriptor(m_videoFD.getFileDescriptor(),
					(int) m_videoFD.getStartOffset(),
					(int) m_videoFD.getLength());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play(int time) { 
			vv.start();
	}

	private void setVideoScale(int flag) {

		vv.getLayoutParams();
		switch (flag) {
		case SCREEN_FULL:
			// 设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			vv.setVideoScale(Midlet.m_Manager.getPhysicalResolutionWidth(),
					Midlet.m_Manager.getPhysicalResolutionHeight());
			break;
		case SCREEN_DEFAULT:
			// Fit the video to the screen keeping its aspect ratio
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int windowWidth = Midlet.m_Manager.getPhysicalResolutionWidth();
			int windowHeight = Midlet.m_Manager.getPhysicalResolutionHeight();

			if (videoWidth > 0 && videoHeight > 0) {
				// A wider video keeps the window width and shrinks the height; a taller one does
				// the reverse. For example, a 640x360 video in a 480x800 window gives 512000 >
				// 172800, so the height becomes 480*360/640 = 270, giving 480x270 with integer
				// division.
				if (videoWidth * windowHeight > videoHeight * windowWidth) {
					windowHeight = windowWidth * videoHeight / videoWidth;
				} else if (videoWidth * windowHeight < videoHeight
						* windowWidth) {
					windowWidth = windowHeight * videoWidth / videoHeight;
				}
			}
			vv.setVideoScale(windowWidth, windowHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {

		try {
			m_videoFD.close();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saved so that onResume can seek back to the same point.
		playedTime = vv.getCurrentPosition();
		vv.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (vv != null) {
			// playedTime starts at 0, so the first resume after onCreate seeks to the start.
			vv.seekTo(playedTime);
			vv.start();
			vv.getVideoHeight();
			super.onResume();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean returnflag = false;
		if (!returnflag) {
			// Any tap ends playback
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The result goes back to the starting activity with request code 0, as used by
				// CMediaPlayer.play.
				setResult(RESULT_OK);
				finish();
			}
			returnflag = super.onTouchEvent(event);
		}
		return returnflag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		setContentView(relativeLayout);

		// Landscape when the engine rotates the screen, otherwise portrait
		if ((Midlet.m_Manager.getEngineParams().property & EngineParams.EP_ROTATECLOCKWISE) != 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				return false;
			}
		});
		vv = new CMediaPlayerView(this);
		relativeLayout.addView(vv);

		// The callback scales the video to the full physical resolution.
		vv.setMySizeChangeLinstener(new CMediaPlayerView.MySizeChangeLinstener() {

			@Override
			public void doMyThings() {
				setVideoScale(SCREEN_FULL);
			}
		});

		Intent intent = getIntent();
		String filename = intent.getStringExtra("LOAD");
		load(filename);

		String time = intent.getStringExtra("PLAY");
		// Integer.parseInt throws NumberFormatException if PLAY is missing or not a number.
		play(Integer.parseInt(time));

	}

	/**
	 * Set by load and closed in onDestroy; if load fails it stays null and the close error is
	 * swallowed.
	 */
	private AssetFileDescriptor m_videoFD;
	private CMediaPlayerView vv = null;
	private int playedTime;
}
