package com.dornefen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: Robolectric's holder hands out no canvas, this one hands out a canvas over a
 * bitmap of the surface's size, and keeps the last posted frame for screenshots.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
  private final BitmapHolder holder = new BitmapHolder();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  @Override
  public FakeSurfaceHolder getFakeSurfaceHolder() {
    return holder;
  }

  public static class BitmapHolder extends FakeSurfaceHolder {
    private Bitmap back;
    private Bitmap front;
    private Bitmap first;
    private int width = Host.W;
    private int height = Host.H;
    /** Frames posted so far. */
    public volatile int posted = 0;

    @Override
    public void emitSurfaceChanged(int format, int w, int h) {
      width = w;
      height = h;
      super.emitSurfaceChanged(format, w, h);
    }

    @Override
    public synchronized Canvas lockCanvas() {
      if (back == null || back.getWidth() != width || back.getHeight() != height) {
        back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      return new Canvas(back);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
      return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
      front = back.copy(Bitmap.Config.ARGB_8888, false);
      posted++;
      if (first == null) {
        first = front;
      }
    }

    @Override
    public Rect getSurfaceFrame() {
      return new Rect(0, 0, width, height);
    }

    /** The first frame the surface showed, or null before it. */
    public synchronized Bitmap firstFrame() {
      return first;
    }

    /** The last frame the game posted, or null before the first one. */
    public synchronized Bitmap frame() {
      return front;
    }
  }
}
