/*
 * Robolectric tests that start the billing demo through Host and check what it shows. Each of the
 * five buttons ends in a toast, unpaid unless GameInterface is told to answer paid. The back key
 * keeps the activity and calls initializeApp again, counted from logs tagged "GameInterface".
 * Portrait is set again after leaving and coming back.
 */
package cn.sellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.dornefen.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The billing demo, started from its own launcher entry: a portrait screen of five buttons. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
  /** Taps the centre of button i (0..4): each is a fifth of the 800-pixel-high portrait screen. */
  private static String tapButton(Host host, int i) {
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    int before = toasts.size();
    // x 240 is the middle of the 480-wide portrait screen; button 2, for example, is tapped at y =
    // 2*160+80 = 400.
    host.tap(240, i * 160 + 80);
    // Polls up to 100 times, 10 ms apart, for a new toast; if none comes, the text of an older
    // latest toast (or null) is returned.
    for (int n = 0; n < 100 && toasts.size() == before; n++) {
      host.waitMs(10);
    }
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void eachButtonBillsItsIndexAndShowsTheUnpaidAnswer() {
    Host host = Host.launch("Demo");
    for (int i = 0; i < 5; i++) {
      // Index i appears as the code "00i", so the buttons give 000 to 004.
      assertEquals("购买道具：[00" + i + "] 失败！", tapButton(host, i));
    }
    host.close();
  }

  @Test
  public void aPaidAnswerShowsSuccess() {
    Host host = Host.launch("Demo");
    // Makes the next billing answer paid; without it the answer is failure, as the first test
    // expects.
    GameInterface.answerNextPaid();
    assertEquals("购买道具：[000] 成功！", tapButton(host, 0));
    host.close();
  }

  @Test
  public void backKeepsTheScreenAndInitialisesTheSdkAgain() {
    Host host = Host.launch("Demo");
    Activity demo = host.top();
    assertEquals(1, initializeCalls());
    host.key(KeyEvent.KEYCODE_BACK);
    assertSame(demo, host.top());
    assertFalse(demo.isFinishing());
    assertEquals(2, initializeCalls());
    host.close();
  }

  @Test
  public void theScreenIsPortraitOnEveryResume() {
    Host host = Host.launch("Demo");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
    // Turning the screen landscape here first shows that resuming sets portrait again.
    host.top().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    host.leave();
    host.comeBack();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
    host.close();
  }

  private static long initializeCalls() {
    return ShadowLog.getLogsForTag("GameInterface").stream().filter(l -> l.msg.equals("initializeApp")).count();
  }
}
