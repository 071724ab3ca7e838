package com.dornefen.Other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornefen.Host;
import com.game.Engine.RecordStore;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Saving and loading, played through taps (positions from gen.py's map, logical 480x320):
 * HUD 活动 -> 存档 (`74 0), HUD 系统 -> 存档 / 读档 / 标题, the title's 继续游戏.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
  static final int SAVE = 0, LOAD = 1, TITLE = 4;      // system menu items
  final TitleTest t = new TitleTest();
  Host host;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  CGameApp game() {
    return Instance.m_instance.m_GameApp;
  }

  CSceneManager scene() {
    return Instance.m_instance.m_Scene;
  }

  void tapAt(int x, int y) {
    host.tap(x * 5 / 3, y * 3 / 2);
  }

  /** Starts the app and goes on to the title menu (with no music: Robolectric's looping player doubles its events on each loop). */
  void launch() {
    CTitle.m_choiceSound = true;
    host = t.host = Host.launchGame();
    toTitleMenu();
  }

  /** From the press-to-continue screen (a tap while loading finds no stage) to the title menu. */
  void toTitleMenu() {
    t.await(() -> t.menuSelection() >= 0 || TitleTest.isGold(t.pixel(162, 247)));
    until(() -> t.menuSelection() >= 0, () -> host.tap(400, 240));
  }

  /** A new game, past its welcome message. */
  void newGame() {
    launch();
    t.chooseItem(TitleTest.START);
    t.await(() -> !t.box().canControl() && t.box().m_saying != null);
    until(() -> t.box().canControl() && game().m_waitcount == 0, () -> tapAt(240, 266));
  }

  /** Waits for the centred message text, which closes by itself. */
  void says(int text) {
    t.await(() -> !t.box().canControl() && CTool.m_TextInfo[text].equals(t.box().m_saying));
    t.await(() -> t.box().canControl());
  }

  /** Taps (act) until done, for up to a minute. */
  void until(BooleanSupplier done, Runnable act) {
    long end = System.currentTimeMillis() + 60000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out " + debug(), System.currentTimeMillis() < end);
      act.run();
      host.waitMs(50);
    }
  }

  /** Answers a question with a list of n rows: opens the list, taps row r until it is chosen. */
  void choose(int n, int r, String shot) {
    until(() -> t.box().m_choiceList != null, () -> tapAt(240, 266));
    int y = (320 - (22 * n + 26)) / 2 + 21 + 24 * r;
    t.await(() -> t.rowLit(y - 24 * r));                // the list has opened
    if (shot != null) {
      host.shot(shot);
    }
    until(() -> t.box().m_choiceList == null, () -> tapAt(240, y + 1));   // the first tap selects
  }

  int frame() {
    return ((Number) ReflectionHelpers.getField(game().m_UI, "m_curFrame")).intValue();
  }

  /** HUD 系统, then a system menu item (the first tap selects it). */
  void system(int item) {
    until(() -> frame() == 35, () -> tapAt(389, 19));
    until(() -> frame() != 35, () -> tapAt(240, 65 + 34 * item));
  }

  /** HUD 活动 -> 存档: `74 0. */
  void scriptSave() {
    until(() -> !t.box().canControl(), () -> tapAt(271, 19));
    choose(4, 2, null);
  }

  /** Taps a slot of the save or load page until it asks or answers. */
  void slot(int i) {
    until(() -> !t.box().canControl(), () -> tapAt(240, 83 + 42 * i));
  }

  /** The title's 继续游戏 (after its press-to-continue screen): the slot list. */
  void toContinue() {
    toTitleMenu();
    t.chooseItem(TitleTest.CONTINUE);
    t.await(() -> t.near(t.pixel(184, 23), TitleTest.LOAD_TITLE));
  }

  /** Taps a slot of the title's list until the confirmation shows, then its OK. */
  void titleLoad(int i) {
    until(this::confirming, () -> tapAt(240, 83 + 42 * i));
    host.shot("title-confirm.png");
    tapAt(165, 188);
  }

  boolean confirming() {
    return ReflectionHelpers.getField(Instance.m_instance.m_Title, "m_confirm_load");
  }

  /** Waits until the loaded scene shows and the game waits for nothing. */
  void loaded() {
    t.await(() -> game().m_stage == 2 && scene().m_ShowScene && game().m_waitcount == 0
        && game().m_effectVec.isEmpty() && game().m_UI.canControl());
  }

  byte[] record(int slot) throws Exception {
    RecordStore r = RecordStore.openRecordStore("rpg_v1_record", false);
    byte[] b = r.getRecord(slot + 1);
    r.closeRecordStore();
    return b;
  }

  /** Everything a save keeps, but the flag of event 1, which runs after each load. */
  String state() {
    CGameApp g = game();
    CMySprite p = scene().m_Player;
    StringBuilder s = new StringBuilder().append(scene().m_SceneIndex).append(' ').append(p.m_cx).append(',')
        .append(p.m_cy).append(',').append(p.m_turn).append(" money ").append(g.m_Money).append(" fetch ")
        .append(g.m_fetch).append(Arrays.toString(g.m_Mem)).append(Arrays.toString(g.m_Tag))
        .append(Arrays.toString(g.m_String)).append(" goods");
    TreeMap<Integer, String> goods = new TreeMap<>();
    for (Object o : CResource.m_goodstable.values()) {
      CItem i = (CItem) o;
      goods.put((int) i.m_Index, i.m_Count + "/" + i.m_Equip + "/" + g.getExpressValue("`29[" + i.m_Index + "]"));
    }
    s.append(goods).append(" book ").append(g.getExpressValue("`29[41]")).append(" tasks");
    for (CTask k : CResource.m_TaskTable) {
      s.append(' ').append(k.m_ID).append(':').append(k.m_state);
    }
    s.append(" events");
    for (int e = 0; e <= 11; e++) {
      s.append(e == 1 ? "" : " " + g.getExpressValue("`14[" + e + "]"));
    }
    for (Object o : g.m_playerarray) {
      Character c = (Character) o;
      s.append(" hero ").append(c.m_pIndex).append(Arrays.toString(c.m_property)).append(" skills");
      for (int i = 0; i < c.m_skill.size(); i++) {
        s.append(' ').append(c.m_skill.at(i));
      }
      s.append(Arrays.toString(c.m_equip));
    }
    return s.toString();
  }

  /** Changes what a save keeps, differently for each k. */
  void change(int k) {
    CGameApp g = game();
    scene().m_Player.setPos(96 + 16 * k, 160, (byte) k);
    g.m_Money = 100 + k;
    g.m_fetch = 10 + k;
    g.m_Mem[1] = k;
    g.m_Tag[0] = (byte) k;
    g.m_String[2] = "字" + k;
    CResource.setGoods(10, k);
    CResource.setGoods(41, k == 2 ? 1 : -99);
    CResource.m_TaskTable[1].m_state = (byte) k;
    CEvent e = CResource.getEvent(6);
    e.m_State = (byte) (k == 2 ? e.m_State | CEvent.ISTRIGGER : e.m_State & ~CEvent.ISTRIGGER);
    Character hero = (Character) g.m_playerarray.elementAt(0);
    hero.m_property[0] = 1 + k;                          // level
    hero.m_property[1] = 50 + k;                         // HP
    hero.m_equip[0] = (short) (k == 1 ? 20 : -1);
    hero.m_skill.push(41 + k);
  }

  /** A new game, changed and saved to slot 0 by the script, then changed again: returns what the save holds. */
  String saveThenChange() {
    newGame();
    change(1);
    scriptSave();
    says(26);
    String saved = state();
    change(2);
    return saved;
  }

  @Test
  public void saveFromAScriptAndFromTheSavePageWhereTheSceneAllows() throws Exception {
    newGame();
    scriptSave();
    says(26);                                            // 保存成功
    byte[] first = record(0);
    change(1);
    system(SAVE);
    t.await(() -> frame() == 39);
    slot(0);
    choose(2, 0, null);                                        // 是否保存进度？ 是
    t.await(() -> CTool.m_TextInfo[37].equals(t.box().m_saying) && t.box().m_choiceList == null);
    choose(2, 0, "save-overwrite.png");                                        // 是否覆盖这个进度？ 覆盖
    says(26);
    assertFalse(Arrays.equals(first, record(0)));
    scene().m_Player.setPos(568, 232, (byte) 3);         // next to the door to scene 2
    host.keyDown(22);
    t.await(() -> scene().m_SceneIndex == 2);
    host.keyUp(22);
    loaded();
    byte[] second = record(0);
    scriptSave();
    says(27);                                            // 此处不能存档
    assertArrayEquals(second, record(0));
  }

  @Test
  public void slotListsShowTheSaveTimeAndEmptySlotsCannotBeLoaded() throws Exception {
    newGame();
    scriptSave();
    says(26);
    String time = "\\f" + CTool.getDateString(new java.io.DataInputStream(
        new java.io.ByteArrayInputStream(record(0), 1, 8)).readLong()) + "\\g";
    system(LOAD);
    t.await(() -> frame() == 40);
    host.shot("load-page.png");
    String[] empty = {time, CTool.m_TextInfo[29], CTool.m_TextInfo[29]};
    assertArrayEquals(empty, Arrays.copyOf((String[]) ReflectionHelpers.getField(game().m_UI, "m_recordInfo"), 3));
    slot(1);
    choose(2, 0, null);                                        // 是否读取这个进度？ 是
    says(36);                                            // 这是空存档，无法读取
    assertEquals(40, frame());
    tapAt(320, 218);                                     // 取消
    t.await(() -> game().m_UI.canControl());
    system(TITLE);
    toContinue();
    host.shot("title-slots.png");
    assertArrayEquals(empty, Arrays.copyOf((String[]) ReflectionHelpers.getField(Instance.m_instance.m_Title, "m_RecordInfo"), 3));
  }

  @Test
  public void loadFromTheTitleGoesOnWhereTheSaveWas() {
    String saved = saveThenChange();
    system(TITLE);                                       // `69: a new game app, no key bound

    toContinue();
    titleLoad(0);
    loaded();
    host.waitMs(1500);
    host.shot("title-loaded.png");
    assertEquals(saved, state());
    assertArrayEquals("event 1 has run", new byte[] {4, -1, -1, 5, 2, 3}, game().m_KeyEventID);
  }

  @Test
  public void loadDuringPlayFromTheLoadPageLeavesOneHero() {
    String saved = saveThenChange();
    system(LOAD);
    t.await(() -> frame() == 40);
    slot(0);
    choose(2, 0, null);                                        // 是否读取这个进度？ 是
    loaded();
    host.shot("play-loaded.png");
    assertEquals(saved, state());
    assertEquals(1, heroes());
  }

  @Test
  public void savesSurviveARestart() {
    String saved = saveThenChange();
    host.restart();
    toContinue();
    titleLoad(0);
    loaded();
    host.shot("restart-loaded.png");
    assertEquals(saved, state());
  }

  @Test
  public void aSaveThatCannotBeWrittenIsNotShownAsSaved() {
    newGame();
    java.io.File db = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "rms.db");
    db.delete();
    assertTrue(db.mkdir());                              // a folder where the record stores' file goes
    scriptSave();
    says(27);                                            // 此处不能存档, not 保存成功
  }

  String debug() {
    if (Instance.m_instance == null || game().m_MsgBox == null || scene() == null) {
      return "starting";
    }
    CGameApp g = game();
    return "stage=" + g.m_stage + " wait=" + g.m_waitcount + " box=" + t.box().canControl() + " saying=" + t.box().m_saying
        + " list=" + t.box().m_choiceList + " frame=" + frame() + " scene=" + scene().m_SceneIndex;
  }

  int heroes() {
    int n = 0;
    for (Object o : scene().m_SpriteManager) {
      n += ((CMySprite) o).m_index == 0 ? 1 : 0;
    }
    return n;
  }
}
