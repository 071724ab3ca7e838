package com.dornefen.Other;

import static com.dornefen.Other.TitleTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dornefen.Host;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fights, played by taps from a new game. The hub (HUD button 活动) offers 战斗 (山妖, kill allowed,
 * `108 9) and 试炼 (妖王, with or without kill). Positions are logical (480x320) and come from
 * animations 1, 901, 14 and 903 of the data set; the screen shows them 5/3 x 1.5 larger.
 */
@RunWith(RobolectricTestRunner.class)
public class FightTest {
  static final int FIGHT = 1, TRIAL = 4, HERO = 1, COMPANION = 2, MONSTER = 3, KING = 4, POTION = 10;
  static final int ATTACK = 55, SHOP = 147, BAG = 239, SKILL = 331, KILL = 425;   // action menu x, y 265
  static final int C_OK = 0x2E7D32;

  final TitleTest t = new TitleTest();
  Host host;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  void await(BooleanSupplier done) {
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      host.waitMs(10);
    }
    if (!done.getAsBoolean()) {
      host.shot("fight-timeout.png");
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /** A screenshot once the frames have caught up with the state (a message: has typed out). */
  void shot(String name) {
    for (int i = box().canControl() ? 3 : 0; i < 4; i++) {
      host.hold();
    }
    host.shot(name);
  }

  void tap(int x, int y) {
    host.tap(x * 5 / 3, y * 3 / 2);
  }

  int pixel(int x, int y) {
    Bitmap f = host.frame();
    return f == null ? 0 : f.getPixel(x * 5 / 3, y * 3 / 2) & 0xFFFFFF;
  }

  CGameApp game() {
    return Instance.m_instance.m_GameApp;
  }

  S_Fight fight() {
    return Instance.m_instance.m_Fight;
  }

  CText box() {
    return game().m_MsgBox;
  }

  /** The fighter of the running fight, or the party member, with this property row. */
  Character who(int pIndex) {
    java.util.List<Object> all = new java.util.ArrayList<>(fight().m_fighterQueue);
    all.addAll(game().m_playerarray);
    for (Object o : all) {
      if (((Character) o).m_pIndex == pIndex) {
        return (Character) o;
      }
    }
    return null;
  }

  static boolean knows(Character c, int skill) {
    for (int i = 0; i < c.m_skill.size(); i++) {
      if (c.m_skill.at(i) == skill) {
        return true;
      }
    }
    return false;
  }

  String tip() {
    return String.valueOf(fight().m_TipText);
  }

  /** From the title to the first scene, the welcome closed. */
  void newGame() throws Exception {
    CTitle.m_choiceSound = true;
    host = t.host = Host.launchGame();
    await(() -> near(pixel(162, 247), 0xE0A800));          // "点击屏幕继续"
    host.tap(400, 240);
    await(() -> near(pixel(162, 47), 0xE0A800));           // the menu, 开始游戏 lit
    tap(240, 60);
    await(() -> game().m_stage == 2 && !box().canControl());
    await(() -> {
      if (!box().canControl()) {
        tap(240, 266);
      }
      return box().canControl() && game().m_waitcount == 0;
    });
  }

  /** Answers the open question's choice list of n rows with row (taps; the down arrow scrolls). */
  void choose(int n, int row) {
    int v = Math.min(n, 4), top = (320 - 22 * v - 26) / 2 + 10;
    await(() -> {
      if (box().m_choiceList == null) {
        tap(240, 266);                                       // OK on the question
      }
      return box().m_choiceList != null;
    });
    await(() -> t.rowLit(top + 11));                         // opened: row 0 lit
    while (box().m_choiceList.m_select < row) {
      int sel = box().m_choiceList.m_select;
      tap(row < v ? 240 : 276, row < v ? top + 11 + 24 * row : top + 22 * v - 1);
      await(() -> box().m_choiceList.m_select != sel);
    }
    tap(240, top + 11 + 24 * Math.min(row, v - 1));         // the lit row again: confirm
  }

  /** The hub's 战斗 (山妖) or, by 试炼, 妖王 with (trial 0) or without (1) kill. */
  void startFight(int hubRow, int trial) {
    await(() -> {
      if (box().canControl() && game().m_CommandQueue.size() == 0) {
        tap(271, 19);                                        // HUD 活动
      }
      return !box().canControl();
    });
    choose(5, hubRow);
    if (hubRow == TRIAL) {
      choose(2, trial);
    }
    await(() -> game().m_stage == 1);
  }

  /** Waits for the action menu of the hero called name. */
  void menuOf(String name) {
    await(() -> near(pixel(13, 289), C_OK) && tip().contains(name));
  }

  /** 攻击 on the action menu, then the pad's 确定 on the first target. */
  void attack(String target) {
    tap(ATTACK, 265);
    await(() -> tip().contains(target));
    tap(390, 285);
  }

  /** True while a message box crosses the screen's middle line. */
  boolean boxShown() {
    for (int x = 150; x < 330; x += 4) {
      if (near(pixel(x, 160), 0x1E110D)) {
        return true;
      }
    }
    return false;
  }

  boolean floating(int value) {
    Object[] shown = fight().m_ShowText == null ? new Object[0] : fight().m_ShowText.toArray();
    for (Object o : shown) {
      if (((int[]) o)[0] == value) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void turnsFollowSpeedAndTheEnemyRotatesItsSkills() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    menuOf("云飞");
    shot("fight-menu.png");
    Character[] order = fight().m_curSpeedList;
    assertEquals(3, order.length);
    assertTrue(order[0].get(9) > order[1].get(9) && order[1].get(9) > order[2].get(9));
    assertEquals(HERO, order[0].m_pIndex);
    assertEquals(MONSTER, order[2].m_pIndex);
    for (String skill : new String[] {"山妖\\g的回合", "施展妖风"}) {   // 山妖's list: 0 (attack), 43
      attack("山妖");
      menuOf("灵儿");
      attack("山妖");
      await(() -> tip().contains(skill));
      if (skill.startsWith("施展")) {
        await(() -> fight().m_skillAnime != null);
        shot("fight-enemy-skill.png");
      }
      menuOf("云飞");
    }
  }

  @Test
  public void attackMovesStrikesReturnsAndKills() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    menuOf("云飞");
    Character hero = who(HERO), monster = who(MONSTER);
    int home = hero.m_x, hp = monster.get(1);
    tap(ATTACK, 265);
    await(() -> tip().contains("山妖") && monster.m_ssign);   // the target's mark and name
    shot("fight-target.png");
    int[] far = {home};                                      // the move's halfway step lasts a frame
    Thread watch = new Thread(() -> {
      while (hero.m_x != monster.m_x + 30) {
        far[0] = Math.max(far[0], hero.m_x);
        java.util.concurrent.locks.LockSupport.parkNanos(500_000);
      }
    });
    watch.setDaemon(true);
    watch.start();
    tap(390, 285);                                           // the pad's 确定
    await(() -> hero.m_x == monster.m_x + 30);              // beside the target
    watch.join(1000);
    assertEquals("the halfway step goes toward the target", home, far[0]);
    await(() -> floating(-17));                              // attack 20 - defence 3 (\10-\1)
    shot("fight-attack.png");
    await(() -> hero.m_x == home);
    assertEquals(hp - 17, monster.get(1));
    while (!monster.m_dead) {
      await(() -> monster.m_dead || near(pixel(13, 289), C_OK));
      if (!monster.m_dead) {
        attack("山妖");
        await(() -> monster.m_dead || !near(pixel(13, 289), C_OK));
      }
    }
    assertEquals(0, monster.get(1));
    await(() -> !fight().m_fighterQueue.contains(monster));
  }

  @Test
  public void skillsShowCostsRefuseWithoutAngerAndCast() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    Character hero = who(HERO), monster = who(MONSTER);
    menuOf("云飞");
    tap(SKILL, 265);
    await(() -> tip().equals(CTool.m_TextInfo[41]));
    assertEquals(40, ((CItem) fight().m_skillList.m_object).m_Index);
    assertTrue(near(pixel(360, 97), 0x448AFF));             // the MP cost icon; "5/30" beside it
    shot("fight-skills.png");
    tap(385, 174);
    await(() -> tip().contains("山妖"));
    tap(390, 285);
    await(() -> fight().m_skillAnime != null);               // the skill's effect plays
    shot("fight-cast.png");
    await(() -> hero.get(3) == 25);                          // 30 MP - 5
    assertEquals(60 - 20, monster.get(1));                   // 剑气's fixed power
    menuOf("灵儿");
    tap(SKILL, 265);
    await(() -> tip().equals(CTool.m_TextInfo[41]));
    assertEquals(42, ((CItem) fight().m_skillList.m_object).m_Index);
    assertTrue(near(pixel(360, 97), 0xFF9100));             // the anger cost icon
    tap(385, 174);
    await(() -> CTool.m_TextInfo[24].equals(box().m_saying) && !box().canControl());
    shot("fight-skill-refused.png");
    assertEquals(0, who(COMPANION).get(5));
    assertEquals(CTool.m_TextInfo[41], tip());               // still choosing a skill
  }

  @Test
  public void anEnemyHealsItsOwnSideWhileTheHeroesOutnumberIt() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    Character monster = who(MONSTER);
    monster.m_skill.set(0, 42);                              // 山妖 casts only 治疗术 (own side, one)
    monster.m_skill.set(1, 42);
    menuOf("云飞");
    attack("山妖");
    menuOf("灵儿");
    java.util.Random random = CTool.m_Random;
    CTool.m_Random = new java.util.Random() {                // every roll takes the second choice
      @Override
      public int nextInt() {
        return 1;
      }
    };
    attack("山妖");
    await(() -> tip().contains("治疗术") && floating(30));
    CTool.m_Random = random;
    menuOf("云飞");
  }

  /** The data set loaded and the loop stopped, for pieces called directly. */
  void loaded() {
    host = t.host = Host.launchGame();
    await(() -> near(pixel(162, 247), 0xE0A800));          // the title is up
    host.close();
  }

  @Test
  public void animationsListsAndSpritesTakeTheirEdgeInputs() {
    loaded();
    CAnimation hit = new CAnimation();                       // animation 10: four frames
    hit.CreateAnime("10");
    hit.SetAnimation(0);
    hit.setLoop(2);
    for (int i = 0; i < 4; i++) {
      hit.Update(false);
    }
    assertEquals("the second pass starts over", 0, hit.m_CurrentFrame);
    CList list = new CList(new short[] {0, 0, 200, 100}, new short[] {200, 0, 15, 100}, null, false);
    java.util.Vector<CItem> items = new java.util.Vector<>(java.util.Arrays.asList(
        CResource.getItem(10), CResource.getItem(20), CResource.getItem(21)));
    list.setObject(items);
    list.setsel(2);
    list.setObject(new java.util.Vector<>(items.subList(0, 1)));   // the selection's item is gone
    assertEquals(items.get(0), list.m_object);
    list.setObject(new java.util.Vector<>());                // an empty list
    assertNull(list.m_object);
    CMySprite npc = new CMySprite(1, CMySprite.NPC, "", (byte) 1, (byte) 0, "100", null, null, (byte) 0, null, 1);
    assertEquals(4, npc.m_animation.m_CurrentAction);        // state 1 x 4 + turn 0
  }

  @Test
  public void aPotionFromTheBagHealsTheChosenHero() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    menuOf("云飞");
    attack("山妖");
    menuOf("灵儿");
    attack("山妖");
    menuOf("云飞");
    Character hurt = who(HERO).get(1) < who(HERO).get(2) ? who(HERO) : who(COMPANION);
    int hp = hurt.get(1), potions = CResource.getItem(POTION).m_Count;
    assertTrue(hp < hurt.get(2));
    tap(BAG, 265);
    await(() -> tip().equals(CTool.m_TextInfo[39]));
    shot("fight-bag.png");
    tap(385, 174);                                           // 使用 on the potion
    await(() -> tip().contains("云飞") || tip().contains("灵儿"));
    if (!tip().contains(hurt.m_name.substring(2, 4))) {
      host.drag(90, 399, 90, 441, 200);                      // the pad's 下: the next hero
      await(() -> tip().contains(hurt.m_name.substring(2, 4)));
    }
    tap(390, 285);
    await(() -> floating(50));
    shot("fight-potion.png");
    assertEquals(hurt.get(2), hurt.get(1));
    await(() -> CResource.getItem(POTION).m_Count == potions - 1);
  }

  @Test
  public void theFightShopSellsForMoneyAndRunsTheMoneyShortEvent() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    menuOf("云飞");
    int potions = CResource.getItem(POTION).m_Count;
    tap(SHOP, 265);
    await(() -> tip().equals(CTool.m_TextInfo[40]));
    shot("fight-shop.png");
    tap(385, 174);                                           // 购买 the potion
    await(() -> fight().m_buyItem != null && fight().m_buyNum == 1);
    shot("fight-shop-count.png");
    tap(180, 217);
    await(() -> game().m_Money == 500 - 20 && CResource.getItem(POTION).m_Count == potions + 1);
    await(() -> box().canControl());
    tap(122, 112);                                           // the sword (100)
    tap(385, 174);
    await(() -> fight().m_buyItem.m_Index == 20);
    while (fight().m_buyNum < 5) {                            // 5 x 100 > 480
      int n = fight().m_buyNum;
      tap(305, 180);                                         // 加
      await(() -> fight().m_buyNum != n);
    }
    tap(180, 217);
    await(() -> "金钱不足。".equals(box().m_saying) && !box().canControl());   // money-short event
    shot("fight-money-short.png");
    assertEquals(480, game().m_Money);
    assertEquals(1, CResource.getItem(20).m_Count);          // the new game's sword
  }

  @Test
  public void killRunsTheKillEventOnlyWhenTheFightAllowsIt() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    menuOf("云飞");
    tap(KILL, 265);
    await(() -> who(MONSTER) == null || who(MONSTER).m_dead);   // kill event 8: `102
    shot("fight-kill.png");
    await(() -> fight().m_over && box().canControl() && game().m_waitcount == 1);
    tap(240, 62);
    await(() -> game().m_stage == 2 && box().canControl() && game().m_waitcount == 0);
    startFight(TRIAL, 1);
    menuOf("云飞");
    tap(KILL, 265);
    await(() -> "无法召唤死神".equals(box().m_saying) && boxShown());
    shot("fight-no-kill.png");
    assertFalse(who(KING).m_dead);
    await(() -> box().canControl());
    menuOf("云飞");                                          // the hero still has the turn
  }

  @Test
  public void aWinGivesRewardsLevelsUpAndReturnsToTheScene() throws Exception {
    newGame();
    startFight(FIGHT, 0);
    Character hero = who(HERO), companion = who(COMPANION);
    int potions = CResource.getItem(POTION).m_Count;
    menuOf("云飞");
    tap(KILL, 265);
    await(() -> fight().m_over && box().canControl() && game().m_waitcount == 1
        && near(pixel(390, 255), 0x1E110D));                 // the result panel
    shot("fight-result.png");
    assertEquals(500 + 50, game().m_Money);
    assertEquals(100 + 5, game().m_fetch);
    assertEquals(potions + 1 + 1, CResource.getItem(POTION).m_Count);   // the drop, 云飞's level-2 gift
    assertEquals(2, hero.get(0));                            // 10 exp > 5: level 2, job 1's row
    assertEquals(100 + 10, hero.get(2));
    assertEquals(20 + 2, hero.get(7));
    assertEquals(2, companion.get(0));                       // job 22's row
    assertEquals(80 + 8, companion.get(2));
    assertEquals(15 + 1, companion.get(7));
    tap(240, 62);
    await(() -> game().m_stage == 2 && "你战胜了山妖！".equals(box().m_saying));   // `108 9
    shot("fight-won.png");
    await(() -> box().canControl() && game().m_waitcount == 0);
    startFight(TRIAL, 0);
    assertEquals("试炼 has no win event", 0, fight().m_FightLastID);   // `108 0
  }

  @Test
  public void levelUpRowsGiveTheirHeroTheItemOrSkill() throws Exception {
    newGame();
    assertFalse(knows(who(COMPANION), 40));
    int potions = CResource.getItem(POTION).m_Count;
    for (int win = 1; win <= 2; win++) {
      startFight(FIGHT, 0);
      menuOf("云飞");
      tap(KILL, 265);
      String gift = win == 1 ? CTool.m_TextInfo[2] + "回春丹" : CTool.m_TextInfo[4] + "剑气";
      await(() -> gift.equals(box().m_saying) && boxShown());
      shot("fight-gift" + win + ".png");
      await(() -> fight().m_over && box().canControl() && game().m_waitcount == 1);
      tap(240, 62);
      await(() -> game().m_stage == 2 && box().canControl() && game().m_waitcount == 0);
      assertEquals(win + 1, who(HERO).get(0));
      assertEquals(win + 1, who(COMPANION).get(0));
    }
    assertEquals(potions + 2 + 1, CResource.getItem(POTION).m_Count);   // two drops, one gift
    assertTrue(knows(who(COMPANION), 40));                   // {40,3,2}
  }

  @Test
  public void losingRunsTheLoseEventOrReturnsToTheScene() throws Exception {
    newGame();
    for (int t = 0; t < 2; t++) {
      int trial = t;
      startFight(TRIAL, trial);
      menuOf("云飞");
      attack("妖王");
      menuOf("灵儿");
      attack("妖王");
      await(() -> tip().contains("妖火"));
      await(() -> who(HERO).m_dead && who(COMPANION).m_dead);
      await(() -> CTool.m_TextInfo[8].equals(box().m_saying) && !box().canControl());
      shot("fight-lost" + trial + ".png");
      // kill allowed: lose event 7 heals (`63) and drops the rest of the script (`4); else the
      // fight's script goes on after the fight
      String last = trial == 0 ? CTool.m_TextInfo[8] : "妖王走了，队伍慢慢恢复了体力。";
      await(() -> game().m_stage == 2 && last.equals(box().m_saying) && (trial == 0 || !box().canControl()));
      shot("fight-lost" + trial + "-scene.png");
      await(() -> box().canControl() && game().m_waitcount == 0 && game().m_CommandQueue.size() == 0);
      assertEquals(last, box().m_saying);
      assertEquals(who(HERO).get(2), who(HERO).get(1));
      assertFalse(who(COMPANION).m_dead);
    }
  }
}
