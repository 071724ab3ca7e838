package com.dornefen.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Buying from the shop button's script (event 5): rows 0 灵石礼包 (point 3), 1 新手礼包 (point 5,
 * no billing entry), 2 激活游戏 (point 1). The offer screen's 确定 is at the bottom left, 返回 at the
 * bottom right.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
  static final int GOLD = 0, NEWBIE = 1, ACTIVATE = 2;
  final TitleTest t = new TitleTest();

  @After
  public void close() {
    t.close();
  }

  /** From a fresh start into a new game, past the welcome message. */
  void newGame() {
    t.toMenu();
    t.chooseItem(TitleTest.START);
    t.await(() -> !t.box().canControl() && TitleTest.near(t.pixel(240, 290), 0x1E110D));
    t.await(() -> {
      t.host.tap(400, 400);
      return t.box().canControl();
    });
  }

  /** 商城, OK on its question, then the row chosen (a first tap on another row than the lit one selects it). */
  void shop(int row) {
    t.host.tap(746, 28);
    t.await(() -> {
      if (t.box().m_choiceList == null && !t.box().canControl()) {
        t.host.tap(400, 400);
      }
      return t.box().m_choiceList != null && t.rowLit(124);
    });
    int y = 124 + 24 * row;
    if (row != 0) {
      t.host.tap(400, y * 3 / 2);
      t.await(() -> t.rowLit(y));
    }
    t.host.tap(400, y * 3 / 2);
  }

  boolean offerShown() {
    return t.pixel(5, 150) == 0 && t.pixel(120, 305) != 0 && t.pixel(360, 305) != 0;
  }

  /** 确定 on the offer screen. */
  void confirm() {
    t.await(this::offerShown);
    t.host.tap(200, 457);
  }

  /** Waits for a dialog of Charge20 and gives its text. */
  String dialogText() {
    t.await(() -> t.host.dialog() != null);
    return shadowOf((AlertDialog) t.host.dialog()).getMessage().toString();
  }

  /** Waits for the script's message after the purchase (shot when a name is given), and for it to close. */
  void says(String text, String shot) {
    t.await(() -> text.equals(t.box().m_saying));
    if (shot != null) {
      t.await(() -> (int) ReflectionHelpers.getField(t.box(), "m_delay") > 0 || t.box().canControl());   // typed
      t.host.shot(shot);
    }
    t.await(() -> t.box().canControl());
  }

  CGameApp game() {
    return Instance.m_instance.m_GameApp;
  }

  /** What `67[idx] reads. */
  boolean bought(int idx) {
    return CTool.ByPosGetBit(game().m_sendMsg.m_MessageBoolean, idx);
  }

  boolean billed() {
    return ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(l -> l.msg.startsWith("doBilling"));
  }

  @Test
  public void offerShowsItsTextAndBackDeclines() {
    newGame();
    shop(GOLD);
    t.await(this::offerShown);
    t.host.shot("buy-offer.png");
    assertEquals("购买灵石礼包，获得1000金钱。需支付2元。", ReflectionHelpers.getField(game().m_sendMsg, "m_msg"));
    t.host.tap(600, 457);                                // 返回
    says("没有购买。", "buy-declined.png");
    assertEquals(0, game().m_Result);
    assertFalse(bought(3) || billed());
  }

  @Test
  public void confirmChargesTheStandInWhichAnswersUnpaid() {
    newGame();
    ShadowLog.clear();
    shop(GOLD);
    confirm();
    says("没有购买。", null);
    assertTrue(ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(l -> l.msg.equals("doBilling 003")));
    assertEquals(0, game().m_Result);
    assertFalse(bought(3));
    shop(ACTIVATE);                                      // the game goes on
    t.await(this::offerShown);
  }

  @Test
  public void paidPurchasesAreKeptAndNotOfferedAgain() {
    newGame();
    int money = game().m_Money;
    for (int row : new int[] {GOLD, ACTIVATE}) {
      shop(row);
      GameInterface.answerNextPaid();
      confirm();
      says(row == GOLD ? "购买成功，获得1000金钱。" : "游戏已激活。", row == GOLD ? "buy-paid.png" : null);
      assertEquals(1, game().m_Result);
    }
    assertEquals(money + 1000, game().m_Money);
    assertTrue(bought(3) && bought(1));
    t.close();
    newGame();                                           // a new process: the stores on disk stay
    assertTrue(bought(3));
    ShadowLog.clear();
    shop(GOLD);                                          // no offer: the script goes on at once
    says("已经拥有灵石礼包。", "buy-owned.png");
    shop(ACTIVATE);
    says("游戏已激活。", null);
    assertFalse(billed());
    assertEquals(money, game().m_Money);
  }

  @Test
  public void aPointWithoutBillingIsAnUnsupportedChannel() {
    newGame();
    shop(NEWBIE);
    confirm();
    assertEquals("暂时还未支持的付费渠道", dialogText());
    t.host.shot("buy-unsupported.png");
    t.host.button("确定");
    says("没有购买。", null);
    assertFalse(bought(5));
  }

  /** Also after the unsupported channel's dialog, which has 确定 alone, the tip has 取消. */
  @Test
  public void withPopPointTextWindowTheTipAsksFirst() {
    newGame();
    ReflectionHelpers.setField(Charge20.getInitstance(), "PopPointTextWindowFlag", 1);
    shop(NEWBIE);
    confirm();
    assertEquals("暂时还未支持的付费渠道", dialogText());
    t.host.button("确定");
    says("没有购买。", null);
    ShadowLog.clear();
    shop(GOLD);
    confirm();
    assertEquals("购买灵石礼包，获得1000金钱。需支付2元。", dialogText());
    t.host.shot("buy-tip.png");
    t.host.button("取消");
    says("没有购买。", null);
    assertFalse(bought(3) || billed());
  }
}
