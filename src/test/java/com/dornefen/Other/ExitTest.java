/*
 * Drives leaving the game through a shared TitleTest helper whose host is closed after each test.
 * The tests cover the back-key exit dialog during play, the title's quit item, and a leave and
 * return of the app. They check dialog state, the host's exited flag, sound playback and the
 * "smsones" log tag.
 */
package com.dornefen.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dornefen.ShadowBitmapSurfaceView.BitmapHolder;
import com.game.Engine.CSound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Exit by the back key and from the title, and leaving the app and coming back. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
  final TitleTest t = new TitleTest();

  @After
  public void close() {
    t.close();
  }

  @Test
  public void backDuringPlayAsksToExitAndCancelGoesOn() {
    t.toMenu();
    t.chooseItem(TitleTest.START);
    // Stage 2 with a box that takes no control is the welcome message still showing.
    t.await(() -> Instance.m_instance.m_GameApp.m_stage == 2 && !t.box().canControl());   // the welcome
    t.host.key(KeyEvent.KEYCODE_BACK);
    t.await(() -> t.host.dialog() != null);
    t.host.shot("exit-dialog.png");
    // The shown-dialog count is recorded so the test can prove that the back key only closed the
    // dialog and showed no new one.
    int shown = ShadowDialog.getShownDialogs().size();
    t.host.key(KeyEvent.KEYCODE_BACK);                   // the dialog has the focus: back closes it
    assertNull(t.host.dialog());
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
    // A second back press opens the exit dialog again, so that 取消 can be tested.
    t.host.key(KeyEvent.KEYCODE_BACK);
    t.await(() -> t.host.dialog() != null);
    t.host.button("取消");
    assertNull(t.host.dialog());
    t.await(() -> {                                      // play goes on: taps close the welcome
      t.host.tap(400, 400);
      return t.box().canControl();
    });
    assertFalse(t.host.exited);
  }

  @Test
  public void quitFromTheTitleEndsTheApp() {
    t.toMenu();
    t.chooseItem(TitleTest.QUIT);
    t.await(() -> t.host.dialog() != null);
    // 退出 sets the host's exited flag.
    t.host.button("退出");
    assertTrue(t.host.exited);
  }

  @Test
  public void leavingPausesAndATapResumesWithoutReachingTheGame() {
    t.toMenu();
    CSound sound = Instance.m_instance.m_manager.m_sound;
    BitmapHolder surface = (BitmapHolder) Instance.m_instance.m_manager.getHolder();
    // The lit menu item is saved so the test can prove that the resuming tap leaves it unchanged.
    int sel = t.menuSelection();
    ShadowLog.clear();
    t.host.leave();
    t.await(() -> {                                      // the loop stops once a frame under way ends
      int frames = surface.posted;
      // If the posted-frame count stays the same over 300 ms, the loop has stopped drawing.
      t.host.waitMs(300);
      return frames == surface.posted;
    });
    assertFalse(sound.isPlay());
    assertTrue(ShadowLog.getLogsForTag("smsones").stream().anyMatch(l -> l.msg.equals("Pause")));
    t.host.comeBack();
    t.await(() -> t.pixel(5, 5) == 0);                   // "触摸屏幕继续" on black
    t.host.shot("exit-pause.png");
    assertFalse(sound.isPlay());
    // This tap only dismisses the pause screen. The selection checked below must still equal sel.
    t.tapItem(TitleTest.ABOUT);
    t.await(() -> sound.isPlay() && t.menuSelection() >= 0);
    assertEquals(sel, t.menuSelection());
    // The Resume log is awaited on its own because it may come after the sound restarts.
    t.await(() -> ShadowLog.getLogsForTag("smsones").stream().anyMatch(l -> l.msg.equals("Resume")));
  }
}
