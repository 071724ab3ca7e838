package com.dornefen.Other;

import static com.dornefen.Other.TitleTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dornefen.Host;
import com.game.Engine.CSound;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-game menu and the shop, played by taps from a new game. Positions are logical (480x320)
 * and come from animation 903 of the data set; the HUD buttons 活动 菜单 系统 run `91 then `46,
 * `107 1 and `107 0. Tabs 属性 物品 法术 伙伴 任务 sit at x 46+72i, y 22; the pages' OK/cancel at
 * (397,22)/(447,22).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
  static final int MENU = 330, SYSTEM = 389, CLOSED = 36;

  Host host;
  CGameApp game;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  /** From a fresh start through the title's 开始游戏 into the first scene, the welcome read. */
  void newGame() {
    CTitle.m_choiceSound = true;
    host = Host.launchGame();
    await(() -> Instance.m_instance.m_GameApp != null && Instance.m_instance.m_GameApp.m_CurUI instanceof CTitle
        && pixel(162, 247) > 0x960000);                  // the glow under "点击屏幕继续"
    host.tap(400, 240);
    game = Instance.m_instance.m_GameApp;
    await(() -> {
      if (game.m_stage != 2) {
        tap(240, 60);                                    // 开始游戏
      }
      return game.m_stage == 2 && !game.m_MsgBox.canControl();
    });
    await(() -> {
      if (!game.m_MsgBox.canControl()) {
        host.tap(400, 400);
      }
      return game.m_MsgBox.canControl() && game.m_waitcount == 0;
    });
  }

  void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
      host.waitMs(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  void tap(int x, int y) {
    host.tap(x * 5 / 3, y * 3 / 2);
  }

  int pixel(int x, int y) {
    Bitmap f = host.frame();
    return f == null ? 0 : f.getPixel(x * 5 / 3, y * 3 / 2) & 0xFFFFFF;
  }

  /** The menu's page: a frame of animation 903, CLOSED while the menu is shut. */
  int page() {
    return (Byte) ReflectionHelpers.getField(game.m_UI, "m_curFrame");
  }

  boolean idle() {
    return game.m_MsgBox.canControl() && game.m_waitcount == 1;
  }

  /** Taps (x,y) until the menu shows page f: a first tap on an item only selects it. */
  void open(int x, int y, int f) {
    await(() -> {
      if (page() != f && idle()) {
        tap(x, y);
      }
      return page() == f;
    });
  }

  /** Opens a HUD button's `91 list and taps row 0 until the menu opens on page f. */
  void choose(int x, int f) {
    tap(x, 19);
    await(() -> {
      if (game.m_MsgBox.m_choiceList == null && !game.m_MsgBox.canControl()) {
        host.tap(400, 400);                              // OK on the question
      } else if (game.m_MsgBox.m_choiceList != null) {
        tap(240, 124);                                   // row 0 of four
      }
      return page() == f;
    });
  }

  /** Sets the count of the sell or buy page with its 加 (305,180) and 减 (305,150). */
  void count(int n) {
    await(() -> {
      int c = (Short) ReflectionHelpers.getField(game.m_UI, "m_businessNum");
      if (idle() && c != n) {
        tap(305, c < n ? 180 : 150);
      }
      return c == n;
    });
  }

  Character hero(int i) {
    return (Character) game.m_playerarray.elementAt(i);
  }

  int goods(int id) {
    return CResource.getItem(id).m_Count;
  }

  void awaitSaying(String text) {
    await(() -> text.equals(game.m_MsgBox.m_saying) && !game.m_MsgBox.canControl());
  }

  @Test
  public void systemMenuHandsTheChosenItemToTheScript() {
    newGame();
    tap(SYSTEM, 19);
    await(() -> page() == 35);
    host.shot("menu-system.png");
    open(240, 167, 43);                                  // item 3 帮助: the script opens help
    assertEquals(3, game.m_Result);
    tap(447, 22);
    await(() -> page() == CLOSED && game.m_waitcount == 0);
    tap(SYSTEM, 19);
    await(() -> page() == 35);
    tap(300, 275);                                       // 取消
    await(() -> page() == CLOSED && game.m_waitcount == 0);
    assertEquals(-1, game.m_Result);
    assertTrue(game.m_UI.canControl());
  }

  @Test
  public void statusPageEquipsAndRemoves() {
    newGame();
    tap(MENU, 19);
    await(() -> page() == 3);
    open(46, 22, 4);
    host.shot("menu-status.png");
    assertEquals(20, hero(0).get(7));
    open(30, 91, 6);                                     // the empty weapon slot: 装备
    open(125, 164, 5);                                   // the picker
    open(195, 97, 9);                                    // 铁剑: the preview
    assertEquals(5, ((int[]) ReflectionHelpers.getField(game.m_UI, "m_UpgradeInfo"))[2]);
    assertEquals(20, hero(0).get(7));
    host.shot("menu-status-preview.png");
    open(180, 253, 4);                                   // 确定
    assertEquals(20, hero(0).m_equip[0]);
    assertEquals(25, hero(0).get(7));
    host.shot("menu-status-equipped.png");
    open(30, 91, 7);                                     // the filled slot: 更换 | 卸下
    open(125, 164, 5);                                   // 更换 opens the picker
    tap(447, 22);
    await(() -> page() == 4);
    open(30, 91, 7);
    open(125, 198, 8);
    open(125, 198, 4);                                   // 卸下
    assertEquals(-1, hero(0).m_equip[0]);
    assertEquals(20, hero(0).get(7));
  }

  @Test
  public void bagUsesEquipsSellsAndRunsTheSpecialItem() {
    newGame();
    tap(MENU, 19);
    await(() -> page() == 3);
    open(118, 22, 10);
    open(118, 22, 11);
    tap(137, 54);                                        // the 道具 tab
    open(137, 54, 15);
    open(34, 91, 19);                                    // 回春丹: 使用 | 出售
    open(385, 94, 22);                                   // 使用: choose the hero
    assertEquals(50, hero(1).get(1));
    await(() -> {
      if (!hero(1).m_ssign) {
        tap(240, 144);                                   // 灵儿's panel
      }
      return hero(1).m_ssign;
    });
    host.shot("menu-bag-choose.png");
    tap(180, 255);
    await(() -> hero(1).get(1) == 80);
    host.shot("menu-bag-potion.png");
    assertEquals(2, goods(10));
    await(() -> page() == 15);
    open(34, 91, 19);
    open(385, 128, 20);
    open(385, 128, 21);                                  // 出售: the count
    count(2);
    host.shot("menu-bag-sell.png");
    tap(180, 217);
    await(() -> game.m_Money == 508);                    // 2 x 20 / 5
    assertEquals(0, goods(10));
    await(this::idle);
    tap(447, 22);
    await(() -> page() == 12);
    tap(57, 54);                                         // the 装备 tab
    open(57, 54, 14);
    open(34, 91, 17);                                    // 铁剑: 装备 | 出售
    open(385, 94, 9);
    open(180, 253, 14);
    assertEquals(20, hero(0).m_equip[0]);
    assertEquals(25, hero(0).get(7));
    await(this::idle);
    tap(447, 22);
    await(() -> page() == 11);
    tap(217, 54);                                        // the 特殊 tab
    open(217, 54, 16);
    open(34, 91, 19);
    tap(385, 94);                                        // 使用 传送符: its event 10
    awaitSaying("符纸发出微光，队伍的体力全部恢复。");
    host.shot("menu-bag-special.png");
    await(this::idle);
    open(34, 91, 19);
    open(385, 128, 20);
    tap(385, 128);                                       // 出售: it cannot be sold
    awaitSaying(CTool.m_TextInfo[21]);
    assertEquals(1, goods(30));
  }

  @Test
  public void magicUpgradesForFetchOrRunsTheShortEvent() {
    newGame();
    tap(MENU, 19);
    await(() -> page() == 3);
    open(190, 22, 24);
    open(190, 22, 25);
    open(150, 55, 26);                                   // 剑气: upgrade to 剑气·二 for 50
    host.shot("menu-magic-upgrade.png");
    open(180, 225, 25);
    assertEquals(50, game.m_fetch);
    assertEquals(41, hero(0).m_skill.at(0));
    await(this::idle);
    open(150, 55, 26);                                   // 剑气·二 → 剑气·三 costs 200
    tap(180, 225);
    awaitSaying("灵气不足，战斗可以获得灵气。");
    host.shot("menu-magic-short.png");
    assertEquals(50, game.m_fetch);
    assertEquals(41, hero(0).m_skill.at(0));
    assertEquals(1, hero(0).m_skill.size());
  }

  @Test
  public void companionPageShowsStatsAndSkills() {
    newGame();
    tap(MENU, 19);
    await(() -> page() == 3);
    open(262, 22, 27);
    open(262, 22, 28);
    await(() -> near(pixel(92, 46), 0x43A047) && near(pixel(303, 123), 0xFDD835));   // 灵儿, 治疗术
    host.shot("menu-companion.png");
    tap(312, 131);                                       // the selected skill: no upgrade
    awaitSaying(CTool.m_TextInfo[13]);
    await(this::idle);
    tap(50, 152);                                        // the second, empty, companion slot
    await(() -> near(pixel(200, 100), 0x263238));          // 没有伙伴
  }

  @Test
  public void taskPageOpensMainAndSideTasks() {
    newGame();
    tap(MENU, 19);
    await(() -> page() == 3);
    open(334, 22, 31);
    open(334, 22, 32);
    host.shot("menu-tasks.png");
    open(150, 84, 34);
    assertEquals("去和村长谈一谈，他住在村子北边。", openTask().m_Depic);
    host.shot("menu-task-main.png");
    tap(447, 22);
    await(() -> page() == 32);
    tap(161, 54);                                        // 支线
    open(150, 84, 34);
    assertEquals("回春丹3个", openTask().m_Award);
  }

  CTask openTask() {
    int side = (Byte) ReflectionHelpers.getField(game.m_UI, "m_taskSel");
    CList list = (CList) ReflectionHelpers.getField(game.m_UI, side == 0 ? "m_TaskListMain" : "m_TaskListLateral");
    return CResource.m_TaskTable[((CItem) list.m_object).m_Index];
  }

  @Test
  public void soundChoiceMutesAndPlaysAndHelpScrolls() {
    newGame();
    CSound sound = Instance.m_instance.m_manager.m_sound;
    for (int row = 1; row >= 0; row--) {                 // 关闭, then 开启
      tap(SYSTEM, 19);
      await(() -> page() == 35);
      open(240, 133, 42);                                // 声音
      final int r = row;
      await(() -> {
        if (game.m_MsgBox.m_choiceList == null && !game.m_MsgBox.canControl()) {
          host.tap(400, 400);                            // OK on the question
        } else if (game.m_MsgBox.m_choiceList != null) {
          tap(240, 146 + 24 * r);
        }
        return page() == CLOSED && game.m_waitcount == 0;
      });
      assertEquals(row == 1, sound.getMute());
      assertEquals(row == 0, sound.isPlay());
    }
    tap(SYSTEM, 19);
    await(() -> page() == 35);
    open(240, 167, 43);
    host.shot("menu-help.png");
    int[] before = textArea();
    tap(432, 215);                                       // the scroll bar's down arrow
    await(() -> !Arrays.equals(before, textArea()));
    tap(447, 22);                                        // 返回
    await(() -> page() == CLOSED);
  }

  int[] textArea() {
    int[] px = new int[600 * 260];
    host.frame().getPixels(px, 0, 600, 60, 70, 600, 260);
    return px;
  }

  @Test
  public void shopSellsForMoneyOrRunsTheShortEvent() {
    newGame();
    choose(271, 37);                                     // 活动 → 商店
    host.shot("menu-shop.png");
    open(61, 58, 38);                                    // 铁剑, 100 each
    count(2);
    host.shot("menu-shop-buy.png");
    tap(180, 217);
    await(() -> game.m_Money == 300);
    assertEquals(3, goods(20));
    await(this::idle);
    open(61, 58, 38);
    count(4);
    tap(180, 217);
    awaitSaying("金钱不足。");
    host.shot("menu-shop-short.png");
    assertEquals(300, game.m_Money);
    assertEquals(3, goods(20));
    assertEquals(38, page());
  }
}
