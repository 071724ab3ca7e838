package com.dornefen;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher entry as a phone starts it, and its loop draws the game. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void launchDrawsAFrame() {
    Host host = Host.launchGame();
    try {
      Bitmap frame = host.frame();
      assertTrue("a frame is drawn", frame != null);
      int[] px = new int[Host.W * Host.H];
      frame.getPixels(px, 0, Host.W, 0, 0, Host.W, Host.H);
      boolean mixed = false;
      for (int c : px) {
        mixed |= c != px[0];
      }
      assertTrue("the frame is not all one colour", mixed);
    } finally {
      host.close();
    }
  }
}
