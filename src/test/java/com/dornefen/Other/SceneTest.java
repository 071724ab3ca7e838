package com.dornefen.Other;

import static com.dornefen.Other.TitleTest.near;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dornefen.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scene's jobs, each from a new game started on the title: walking on the virtual pad, talking
 * to an NPC, the NPC controls, regions and scene events, and the script commands the data uses.
 * Places are logical (480x320) and come from the data set (scene 1, map 1, animations 14 and 903).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
  static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;
  static final int[][] ARROW = {{54, 238}, {82, 266}, {54, 294}, {26, 266}};   // pad centre (54,266)
  static final int FLOOR = 0x9CCC65, WALL = 0x424242, STEP = 0x8D6E63, HERO = 0x1E88E5,
      HUD_ACTIVITY = 0x6A1B9A, PAD = 0x263238, BOX = 0x1E110D;

  Host host;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  void await(BooleanSupplier done) {
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      host.waitMs(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  int pixel(int x, int y) {
    Bitmap f = host.frame();
    return f == null ? 0 : f.getPixel(x * 5 / 3, y * 3 / 2) & 0xFFFFFF;
  }

  /** How many logical pixels of the rectangle pass the test. */
  int count(int x, int y, int w, int h, IntPredicate test) {
    int n = 0;
    for (int i = x; i < x + w; i++) {
      for (int j = y; j < y + h; j++) {
        n += test.test(pixel(i, j)) ? 1 : 0;
      }
    }
    return n;
  }

  CGameApp game() {
    return Instance.m_instance.m_GameApp;
  }

  CSceneManager scene() {
    return Instance.m_instance.m_Scene;
  }

  CMySprite hero() {
    return scene().m_Player;
  }

  CMySprite npc(int index) {
    return scene().ByIndexGetRole(index);
  }

  CText box() {
    return game().m_MsgBox;
  }

  /**
   * Title, 开始游戏: event 0 runs, the loading screen shows a tip and its progress bar, then scene 1
   * with the welcome message, which OK closes.
   */
  void newGame() {
    CTitle.m_choiceSound = true;
    host = Host.launchGame();
    await(() -> TitleTest.isGold(pixel(162, 247)));                  // 点击屏幕继续
    host.tap(400, 240);
    await(() -> {
      host.tap(400, 90);                                             // 开始游戏: select, then start
      return near(pixel(182, 206), 0x42A046) && count(40, 96, 400, 36, c -> near(c, 0xC0C0C0)) > 30;
    });
    await(() -> scene().m_ShowScene && !box().canControl() && box().m_saying.startsWith("欢迎"));
    ok();
    await(() -> near(pixel(246, 6), HUD_ACTIVITY));                  // the HUD is back once the box closes
  }

  /** OK on the message box until it shows another text or closes. */
  void ok() {
    String said = box().m_saying;
    await(() -> {
      if (!box().canControl() && said.equals(box().m_saying)) {
        host.tap(400, 400);
      }
      return box().canControl() || !said.equals(box().m_saying);
    });
  }

  /** A finger on the pad's centre drags onto an arrow and stays there until done. */
  void walk(int dir, BooleanSupplier done) {
    host.press(54 * 5 / 3, 266 * 3 / 2);
    host.move(ARROW[dir][0] * 5 / 3, ARROW[dir][1] * 3 / 2);
    await(done);
    host.release(ARROW[dir][0] * 5 / 3, ARROW[dir][1] * 3 / 2);
  }

  /** Walks toward dir until the hero stops moving. */
  void push(int dir) {
    int[] last = {-1};
    walk(dir, () -> {
      int now = hero().m_cx << 16 | hero().m_cy;
      boolean still = now == last[0];
      last[0] = now;
      host.hold();
      host.hold();
      return still;
    });
  }

  @Test
  public void padWalksTheHeroWallsAndStepsStopItTheCameraFollows() {
    newGame();
    host.shot("scene-start.png");
    assertTrue(near(pixel(14, 226), PAD) && near(pixel(129, 121), HERO) && near(pixel(100, 200), FLOOR)
        && near(pixel(198, 100), WALL));                             // pad, hero, map
    push(RIGHT);
    assertEquals(176, hero().m_cx);                                  // the wall column (block 255) at x 192
    walk(DOWN, () -> hero().m_cy >= 300);
    push(RIGHT);
    assertEquals(304, hero().m_cx);                                  // the platform (block 2) at x 320
    CMap map = scene().m_Map;
    await(() -> map.m_ViewProtX == 304 + 8 - 240 && map.m_ViewProtY == Math.min(hero().m_cy + 8 - 160, 160));
    assertTrue(near(pixel(330 - map.m_ViewProtX, 340 - map.m_ViewProtY), STEP)
        && near(pixel(305 - map.m_ViewProtX, hero().m_cy - 7 - map.m_ViewProtY), HERO));
    host.shot("scene-walk.png");
    await(() -> {                                                    // drawn in order of y, hero among NPCs
      for (int i = 1; i < scene().m_SpriteManager.size(); i++) {
        if (((CMySprite) scene().m_SpriteManager.get(i - 1)).m_cy > ((CMySprite) scene().m_SpriteManager.get(i)).m_cy) {
          return false;
        }
      }
      return scene().m_SpriteManager.indexOf(hero()) == 4;         // after y 64, 64, ~160, 288
    });
  }

  @Test
  public void standingAgainstAnNpcShowsItsMarkerAndOkRunsItsTalk() {
    newGame();
    walk(RIGHT, () -> hero().m_cx >= 148);
    walk(UP, () -> hero().m_oldNpcIdx == 1);                         // against 村长 (160,64)
    await(() -> TitleTest.isGold(pixel(162, 24)));                   // its marker: animation 6, action 1
    assertEquals(1, npc(1).m_face.m_CurrentAction);
    host.shot("scene-talk-marker.png");
    host.tap(390 * 5 / 3, 285 * 3 / 2);                              // the virtual OK
    await(() -> !box().canControl() && near(pixel(240, 290), BOX));
    assertEquals("村长：欢迎来到青云村。", box().m_saying);
    host.waitMs(1500);
    host.shot("scene-talk-dialog.png");
    assertFalse("the box waits for OK", box().canControl());
    ok();
    shows("村长：需要我帮忙吗？");
  }

  @Test
  public void stillAutoSerialAndChaseNpcsFollowTheirControls() {
    newGame();
    int[] auto = {0, 0};                                             // how far 村民 strayed, in tiles
    BooleanSupplier watch = () -> {
      auto[0] = Math.max(auto[0], Math.abs(npc(2).m_cx - 288) + Math.abs(npc(2).m_cy - 160));
      auto[1] = Math.max(auto[1], Math.max(Math.abs(npc(2).m_cx - 288), Math.abs(npc(2).m_cy - 160)) / 16);
      return true;
    };
    await(() -> watch.getAsBoolean() && npc(3).m_cx == 144 && npc(3).m_cy == 288);   // `51 48
    await(() -> watch.getAsBoolean() && npc(3).m_cx == 96);                          // `50 4;`51 -48
    assertTrue("村民 wanders", auto[0] > 0);
    assertTrue("within its range of 3", auto[1] <= 3);
    assertEquals(160, npc(1).m_cx);                                  // 村长 stays
    assertEquals(64, npc(1).m_cy);
    push(UP);
    walk(RIGHT, () -> hero().m_cx >= 464);
    walk(DOWN, () -> npc(4).m_chase);                                // within reach of 山妖 (480,352)
    int gap = Math.abs(npc(4).m_cx - hero().m_cx) + Math.abs(npc(4).m_cy - hero().m_cy);
    host.shot("scene-chase.png");
    await(() -> !npc(4).m_visible);                                  // it reaches the hero: `70 1 1000 1 3
    assertTrue(Math.abs(npc(4).m_cx - hero().m_cx) + Math.abs(npc(4).m_cy - hero().m_cy) < gap);
    await(() -> game().m_stage == 1);
    assertEquals(1000, Instance.m_instance.m_Fight.m_backIdx);
    assertTrue(Instance.m_instance.m_Fight.m_canKill);
  }

  @Test
  public void regionsRunOncePerEntryTheDoorLoadsScene2() {
    newGame();
    push(UP);
    push(RIGHT);
    walk(DOWN, () -> !game().m_effectVec.isEmpty());                 // the door (592,224): closing effect
    assertEquals(0, ((CEffect) game().m_effectVec.get(0)).m_type);
    await(() -> scene().m_SceneIndex == 2 && scene().m_ShowScene && game().m_effectVec.isEmpty());
    assertEquals(64, hero().m_cx);                                   // `6 2 64 96 2
    assertEquals(96, hero().m_cy);
    assertEquals(2, hero().m_turn);
    host.shot("scene-2.png");
    walk(DOWN, () -> hero().m_cy >= 160);
    int potions = CResource.getItem(10).m_Count;
    walk(RIGHT, () -> !box().canControl());                          // the tablet: `7 -1, scene event 1
    assertEquals("石碑上写着：仙途漫漫。", box().m_saying);
    host.shot("scene-region.png");
    await(() -> box().canControl());
    assertEquals(potions + 1, CResource.getItem(10).m_Count);
    walk(RIGHT, () -> hero().m_cx >= 304);                           // still inside: nothing more
    assertTrue(box().canControl());
    walk(RIGHT, () -> hero().m_cx >= 324);                           // out
    walk(LEFT, () -> !box().canControl());                           // in again
    await(() -> box().canControl());
    assertEquals(potions + 2, CResource.getItem(10).m_Count);
  }

  /** Waits until the message box shows text. */
  void shows(String text) {
    await(() -> !box().canControl() && text.equals(box().m_saying));
  }

  /** Taps a row of the open choice list until it is taken: a first tap selects, the next confirms. */
  void choose(int y) {
    await(() -> box().m_choiceList != null);
    await(() -> {
      if (box().m_choiceList != null) {
        host.tap(400, y * 3 / 2);
      }
      return box().m_choiceList == null;
    });
  }

  @Test
  public void theScriptDemoRunsTheCommandsTheDataUses() {
    newGame();
    host.tap(271 * 5 / 3, 19 * 3 / 2);                              // HUD 活动: event 2
    shows("想做些什么？");                                              // `91: the text, then the choice
    ok();
    choose(196);                                                     // 演示 (row 3): `49 `44, `19 3, `7 6
    shows("这是你第1次来看演示。");                                      // `1 `13[0]=`13[0]+1, %%0
    ok();
    shows("你的钱不多了，送你100金钱。");                                  // `47 `87<600 with 500
    ok();
    shows("今天天气晴朗。");                                              // `49 `13[0]%3, `19 1
    assertEquals(600, game().m_Money);                               // `1 `87=`87+100
    ok();
    shows("得到回春丹。");                                                // `29 10 1, `73 with ##10
    assertEquals(4, CResource.getItem(10).m_Count);
    shows("灵儿暂时离开了队伍。\\n天色暗了下来……");                           // `28, `104, `47 `28[3]=1, `76 with AA0 and |
    host.waitMs(1500);
    assertFalse("`76 waits for OK", box().canControl());
    ok();
    await(() -> game().m_delaycount > 0 && !near(pixel(100, 200), FLOOR));   // `18 48; `9 20 5 darkens
    assertEquals(1, game().m_playerarray.size());                    // `27 2
    assertEquals(-1, game().m_curMusicIdx);                          // `39 -1
    assertEquals(5, ((CEffect) game().m_effectVec.get(0)).m_type);
    host.shot("script-delay.png");
    shows("灵儿回到了队伍。");                                              // `9 20 -1, `39 2, `26 2
    assertEquals(2, game().m_playerarray.size());
    assertEquals(2, Instance.m_instance.m_manager.m_sound.getSoundId());
    assertTrue(game().m_effectVec.isEmpty());
    await(() -> near(pixel(100, 200), FLOOR));
    ok();
    shows("演示结束。");
    ok();
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      choose(170);                                                   // 回到标题 (row 1 of 2): `47 `44=1, `69
      await(() -> game().m_CurUI instanceof CTitle && near(pixel(5, 5), TitleTest.BACKGROUND));
    } finally {
      System.setErr(err);
    }
    assertFalse(printed.toString(), printed.toString().contains("Exception"));   // the replaced app stops
    host.shot("script-title.png");
  }

  void run(String script) {
    game().AddCommand(CTool.splitCommandString(script, ';', ' '), false);
    while (game().m_CommandQueue.size() > 0) {
      game().RunCommand();
    }
  }

  @Test
  public void switchesAndConditionsPickTheirCommands() {
    stoppedOnTitle();
    run("`1 `13[4];`1 `13[0]=6;`49 `13[0];`19 5;`1 `13[1]=5;`24;`22;`1 `13[1]=9;`24;`23;");
    assertEquals(9, game().m_Mem[1]);                                // no case matches: the default runs
    run("`1 `13[0]=5;`49 `13[0];`19 5;`1 `13[1]=1;`19 6;`1 `13[2]=2;`24;`22;`1 `13[3]=3;`24;`23;");
    assertArrayEquals(new int[] {5, 1, 2, 0}, game().m_Mem);        // without `24 a case runs on into the next
    run("`47 `13[0]=4;`1 `13[3]=7;`47 1;`1 `13[3]=8;`48;`48;`47 `13[1]B1;`1 `13[2]=`13[2]*3;`48;");
    assertArrayEquals(new int[] {5, 1, 6, 0}, game().m_Mem);        // a false `47 skips to its own `48
    assertEquals(0, game().m_switchLevel);
  }

  @Test
  public void expressionsMayHoldSpaces() {
    stoppedOnTitle();
    run("`1 `13[2];`1 \"`13[1]=2 * 3\";");
    assertEquals(6, game().m_Mem[1]);
    // a quote that opens the text, and an empty first field, split as anywhere else
    assertArrayEquals(new String[][] {{"a b", "c"}}, CTool.splitCommandString("\"a b\" c;", ';', ' '));
    assertArrayEquals(new String[][] {{"", "b"}}, CTool.splitCommandString(",b;", ';', ','));
  }

  /** The title, then the loop stops: scripts run here. */
  void stoppedOnTitle() {
    host = Host.launchGame();
    await(() -> game().m_CurUI instanceof CTitle);
    host.close();                                                    // the loop stops: scripts run here
    host.waitMs(100);
  }

  /** The title, then the loop stops and scene 1 is loaded by a script: scripts and sprites run here. */
  void stoppedInScene1() {
    stoppedOnTitle();
    run("`106 100 0;`6 1 128 128 2;");
  }

  /** Gives sprite s the serial "cmds`90,x,y,0/" (`62) and updates it until it stands at (x,y) and a while after. */
  void serialTo(CMySprite s, String cmds, int x, int y) {
    run("`62 " + s.m_index + " " + cmds + "`90," + x + "," + y + ",0/ 0;");
    for (int i = 0; i < 300 && !(s.m_cx == x && s.m_cy == y); i++) {
      s.update();
    }
    for (int i = 0; i < 20; i++) {
      s.update();                                                    // the serial repeats: a move to where it is
    }
    assertEquals(x + "," + y, s.m_cx + "," + s.m_cy);
  }

  @Test
  public void serialMovesReachTheirTargetsInEveryDirection() {
    stoppedInScene1();
    CMySprite s = npc(3);                                            // 巡逻兵, under serial control
    run("`83 3 160 160 2;");
    serialTo(s, "", 160, 224);                                       // straight down
    serialTo(s, "", 224, 224);                                       // straight right
    serialTo(s, "", 208, 288);                                       // left and down
    serialTo(s, "`12,0/", 176, 256);                                 // diagonal at speed 1
    serialTo(s, "", 240, 240);                                       // right and up
  }

  @Test
  public void taskCommandSetsTheStateOfTheNamedNpc() {
    stoppedInScene1();
    CTask task = CResource.getTask(1);
    task.m_NpcInfo = new short[][] {{2, 1, 0}};                      // 村民 (sprite 2) in scene 1
    run("`79 1 2 1 2;");                                             // task 1, NPC 2, scene 1, state 2
    assertEquals(2, task.m_NpcInfo[0][2]);
    assertEquals(2, npc(2).m_TaskState);
  }

  @Test
  public void shownImagesMoveAtTheirSpeedAndHoldNothingOnceStillOrRemoved() {
    stoppedInScene1();
    int wait = game().m_waitcount, stop = game().m_StopCount;
    run("`116 1 0 240 160 HCENTER|VCENTER 240 160 HCENTER|VCENTER 1;");   // a still image, open
    assertEquals(wait, game().m_waitcount);
    run("`116 2 0 0 0 LEFT|TOP 64 0 LEFT|TOP 0 3 16;");              // 16 px a move, one update in 4
    int updates = 0;
    for (; updates < 100 && game().m_StopCount > stop; updates++) {
      scene().Process();
    }
    assertEquals(16, updates);
    run("`116 3 0 0 0 LEFT|TOP 64 0 LEFT|TOP 0;");                   // moving, then all removed
    run("`116;");
    assertEquals(stop, game().m_StopCount);
  }

  @Test
  public void hideCommandHidesTheSceneAfterItsEffect() {
    newGame();
    game().AddCommand(new String[][] {{"`5", "0"}}, false);
    await(() -> !scene().m_ShowScene && game().m_effectVec.isEmpty() && pixel(100, 200) == 0);
    host.waitMs(200);
    assertFalse(near(pixel(246, 6), HUD_ACTIVITY));
    host.shot("scene-hidden.png");
    game().AddCommand(new String[][] {{"`5"}}, false);
    await(() -> scene().m_ShowScene && near(pixel(100, 200), FLOOR));
  }
}
