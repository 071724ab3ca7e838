package com.dornefen.Other;

import static org.junit.Assert.assertEquals;

import com.dornefen.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's keys, by Android key code: the d-pad (19 up, 20 down, 22 right), OK (23 d-pad
 * centre, 12 the digit 5, 66 enter) and the soft keys (1 left, 2 right) that act as the
 * on-screen OK and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
  final TitleTest t = new TitleTest();

  @After
  public void close() {
    t.close();
  }

  @Test
  public void keysMoveTheCursorAndTheHeroAndConfirm() {
    t.host = Host.launchGame();
    t.await(() -> TitleTest.isGold(t.pixel(162, 247)));  // "点击屏幕继续"
    t.host.key(66);
    t.await(() -> t.menuSelection() == TitleTest.START);
    t.host.key(20);
    t.await(() -> t.menuSelection() == TitleTest.CONTINUE);
    t.host.shot("keys-cursor.png");
    t.host.key(23);
    t.await(() -> TitleTest.near(t.pixel(184, 23), TitleTest.LOAD_TITLE));
    t.host.key(1);                                       // the page's 确定, on an empty slot
    t.await(() -> !t.box().canControl());
    assertEquals(CTool.m_TextInfo[36], t.box().m_saying);
    t.await(() -> t.box().canControl());
    t.host.key(2);                                       // the page's 返回
    t.await(() -> t.menuSelection() == TitleTest.CONTINUE);
    t.host.key(19);
    t.await(() -> t.menuSelection() == TitleTest.START);
    t.host.key(12);
    t.await(() -> Instance.m_instance.m_GameApp.m_stage == 2 && !t.box().canControl());   // the welcome
    t.await(() -> {                                      // OK ends the typing, then closes it
      if (!t.box().canControl()) {
        t.host.key(23);
      }
      return t.box().canControl();
    });
    CMySprite hero = Instance.m_instance.m_Scene.m_Player;
    int x = hero.m_cx;
    t.host.keyDown(22);
    t.await(() -> hero.m_cx >= x + 32);
    t.host.keyUp(22);
    t.host.shot("keys-hero.png");
    t.host.key(66);                                      // enter lets go of OK as it is let go
    assertEquals(0, CInput.getKeyState());
  }
}
