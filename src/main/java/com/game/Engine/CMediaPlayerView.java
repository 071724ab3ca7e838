package com.game.Engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileDescriptor;

/**
 * A SurfaceView that plays one video through a MediaPlayer.
 */
public class CMediaPlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener
{
	/**
	 * Called when the size of the video becomes known or changes.
	 */
	public interface MySizeChangeLinstener
	{
		void doMyThings();
	}

	private MediaPlayer m_player = new MediaPlayer();
	private MySizeChangeLinstener m_sizeListener = null;

	public CMediaPlayerView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		m_player.setOnVideoSizeChangedListener(this);
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l)
	{
		m_sizeListener = l;
	}

	/**
	 * Plays length bytes from offset of fd, e.g. an asset opened with openFd; prepares at once.
	 */
	public void setVideoFileDescriptor(FileDescriptor fd, int offset, int length)
	{
		try
		{
			m_player.reset();
			m_player.setDataSource(fd, offset, length);
			m_player.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void start()
	{
		m_player.start();
	}

	public void pause()
	{
		m_player.pause();
	}

	public void seekTo(int msec)
	{
		m_player.seekTo(msec);
	}

	public int getCurrentPosition()
	{
		return m_player.getCurrentPosition();
	}

	public int getVideoWidth()
	{
		return m_player.getVideoWidth();
	}

	public int getVideoHeight()
	{
		return m_player.getVideoHeight();
	}

	/**
	 * Resizes the view to width x height pixels.
	 */
	public void setVideoScale(int width, int height)
	{
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		if (m_sizeListener != null)
			m_sizeListener.doMyThings();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_player.setDisplay(null);
	}
}
