/*
 * Drives the game's title screen on the Robolectric host by tapping screen points and reading
 * pixels of the last posted frame. Engine singletons are read to confirm what the pixels suggest.
 * Positions are written in logical units and scaled on the way out: x times 5/3 and y times 3/2,
 * for both reads and taps. Most tests start through toMenu, which waits for the press-to-continue
 * glow, taps, and waits until a menu bar is lit. Every wait goes through await, which polls the
 * game's own frame loop instead of sleeping a fixed time, and close shuts the host after each
 * test.
 */
package com.dornefen.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.dornefen.Host;
import com.dornefen.ShadowBitmapSurfaceView;
import com.game.Engine.Midlet;
import com.game.Engine.CSound;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The title screen's jobs, played through taps from a fresh start. Positions are logical
 * (480x320) and come from animation 902 of the data set; the screen shows them 5/3 x 1.5 larger.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
  /**
   * Each colour is matched with near, so it stands for a band of ±24 per channel rather than one
   * exact value. The three title colours tell which page is up by one pixel in its header.
   */
  static final int BACKGROUND = 0x0D1B3E, HELP_TITLE = 0x00695C, ABOUT_TITLE = 0x6A1B9A,
      LOAD_TITLE = 0x1565C0, SLOT_CURSOR = 0xB45F06, FLOOR = 0x9CCC65;
  /**
   * Item indices from top to bottom. Item i's glow bar is read at logical y 47 + 32i and tapped at
   * y 60 + 32i.
   */
  static final int START = 0, CONTINUE = 1, SETTINGS = 2, HELP = 3, ABOUT = 4, QUIT = 5, MORE = 6;

  /**
   * Null when a test fails before launching, which is why close checks it.
   */
  Host host;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  /** From a fresh start to the main menu: loading, press to continue, a tap. */
  Host toMenu() {
    CTitle.m_choiceSound = true;
    host = Host.launchGame();
    await(() -> isGold(pixel(162, 247)));           // the glow under "点击屏幕继续"
    // Screen (400, 240) is logical (240, 160), the middle of the 480x320 screen, so the tap is not
    // aimed at any one control.
    host.tap(400, 240);
    await(() -> menuSelection() >= 0);
    return host;
  }

  /**
   * Polls up to 1000 times with 10 ms host waits, about ten seconds, and stops as soon as done
   * holds. The final assert evaluates done again, so a condition that turns true during the last
   * wait still passes.
   */
  void await(BooleanSupplier done) {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      host.waitMs(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /**
   * Logical (162, 247) reads screen pixel (270, 370), because 247 * 3 / 2 truncates 370.5. Before
   * any frame it returns 0, which reads as black. Alpha is masked off so callers compare plain
   * RGB.
   */
  int pixel(int x, int y) {
    Bitmap f = host.frame();
    return f == null ? 0 : f.getPixel(x * 5 / 3, y * 3 / 2) & 0xFFFFFF;
  }

  /**
   * Compares the blue, green and red bytes in turn and fails on the first one more than 24 apart.
   * For example, 0x0D1B3E against 0x0A1030 differs by 14, 11 and 3, so the two match.
   */
  static boolean near(int c, int rgb) {
    for (int s = 0; s < 24; s += 8) {
      if (Math.abs(((c >> s) & 255) - ((rgb >> s) & 255)) > 24) {
        return false;
      }
    }
    return true;
  }

  static boolean isGold(int c) {
    // The input already has its alpha removed, so c >> 16 is the red byte alone. The test asks for
    // strong red, fair green and little blue.
    return (c >> 16) > 150 && ((c >> 8) & 255) > 100 && (c & 255) < 80;
  }

  /** The menu item whose glow bar is lit, or -1 when the menu is not on the screen. */
  int menuSelection() {
    // Every bar must be either gold or the unlit grey 0x37474F. Any other colour at one of the
    // seven spots means the menu is not what is drawn there, so the result is -1. If several bars
    // are gold, the lowest one wins.
    int lit = -1;
    for (int i = 0; i < 7; i++) {
      int c = pixel(162, 47 + 32 * i);
      if (isGold(c)) {
        lit = i;
      } else if (!near(c, 0x37474F)) {
        return -1;
      }
    }
    return lit;
  }

  /** True when the choice list's lit row (colour 0x673A1E) crosses logical line y. */
  boolean rowLit(int y) {
    // Samples 45 points, every 4 logical px from x 150 to 326, because the highlight need not
    // start at a fixed x.
    for (int x = 150; x < 330; x += 4) {
      if (near(pixel(x, y), 0x673A1E)) {
        return true;
      }
    }
    return false;
  }

  void tapItem(int item) {
    // Converts the row centre to screen y: ABOUT (4) gives logical 188, which is screen 282.
    // Screen x 400 is logical 240.
    host.tap(400, (60 + 32 * item) * 3 / 2);
  }

  /** Taps an item until it acts: a tap on another item's row only selects it. */
  void chooseItem(int item) {
    if (menuSelection() != item) {
      tapItem(item);
      await(() -> menuSelection() == item);              // the first tap only selects
    }
    // The item is now selected, so this tap acts on it.
    tapItem(item);
  }

  CText box() {
    return Instance.m_instance.m_GameApp.m_MsgBox;
  }

  @Test
  public void loadingScreenThenPressToContinueThenMenu() {
    // Launched directly rather than through toMenu, so the first frame still holds the loading
    // screen.
    host = Host.launchGame();
    // Reads the first frame the surface ever posted, not the current one, because the title has
    // replaced the loading screen by now.
    int[] px = new int[Host.W * Host.H];
    ((ShadowBitmapSurfaceView.BitmapHolder) Midlet.m_Manager.getHolder()).firstFrame()
        .getPixels(px, 0, Host.W, 0, 0, Host.W, Host.H);
    int black = 0, white = 0;
    for (int c : px) {
      black += (c & 0xFFFFFF) == 0 ? 1 : 0;
      // Counts a pixel as bright when all three channels have both top bits set, that is, each is
      // at least 192.
      white += (c & 0xC0C0C0) == 0xC0C0C0 ? 1 : 0;
    }
    assertTrue("the loading screen: white text on black", black > px.length * 95 / 100 && white > 50);
    await(() -> isGold(pixel(162, 247)));
    await(() -> near(pixel(5, 5), 0));                  // the title's opening effect (7): black bars
    await(() -> near(pixel(5, 5), BACKGROUND));         // that close
    // The prompt is up but the menu is not yet, so menuSelection must still report -1.
    assertEquals(-1, menuSelection());
    host.tap(400, 240);
    await(() -> menuSelection() == START);
    host.shot("title-menu.png");
    // Tapping a row other than the selected one only moves the highlight. The menu stays and the
    // selection follows the tap.
    tapItem(ABOUT);
    await(() -> menuSelection() == ABOUT);
    tapItem(CONTINUE);
    await(() -> menuSelection() == CONTINUE);
  }

  @Test
  public void settingsMutesAndPlaysTheTitleMusic() {
    toMenu();
    CSound sound = Instance.m_instance.m_manager.m_sound;
    // Music must already be playing, and not muted, at the menu.
    assertTrue("music follows GameInterface.isMusicEnabled()", sound.isPlay() && !sound.getMute());
    // Answer 1 mutes on the first pass and answer 0 unmutes on the second, so the second pass also
    // checks that playback comes back.
    for (int answer = 1; answer >= 0; answer--) {
      chooseItem(SETTINGS);
      // The question box is up when it takes no control and has no choice list yet. Its text must
      // be entry 33 of CTool.m_TextInfo.
      await(() -> !box().canControl() && box().m_choiceList == null);
      assertEquals(CTool.m_TextInfo[33], box().m_saying);
      // The tap sits inside the poll and repeats until the list exists, so a tap that lands before
      // the box accepts it does no harm.
      await(() -> {
        if (box().m_choiceList == null) {
          host.tap(400, 400);                            // OK on the question
        }
        return box().m_choiceList != null;
      });
      int row = answer;                                  // 0 开启, 1 关闭
      await(() -> rowLit(146));                          // the list has opened: row 0 is lit
      // Row 0 is tapped at logical 147 (screen 220) and row 1 at 171 (screen 256). Row 0 is
      // already lit, so one tap chooses it. Row 1 needs a first tap to light it and a second tap
      // to choose it.
      host.tap(400, (147 + 24 * row) * 3 / 2);
      if (row != 0) {
        await(() -> rowLit(146 + 24 * row));
        host.tap(400, (147 + 24 * row) * 3 / 2);
      }
      await(() -> menuSelection() == SETTINGS);
      // After answer 1 the sound is muted and stopped; after answer 0 it is unmuted and playing.
      assertEquals(answer == 1, sound.getMute());
      assertEquals(answer == 0, sound.isPlay());
    }
  }

  @Test
  public void helpAndAboutScrollAndReturn() {
    toMenu();
    chooseItem(HELP);
    await(() -> near(pixel(184, 8), HELP_TITLE));
    host.shot("title-help.png");
    // Snapshot of the text block before scrolling. Any later difference in it counts as a scroll.
    int[] before = textArea();
    // Screen (720, 319) is logical (432, 213): 432 * 5 / 3 = 720 and 213 * 3 / 2 truncates to 319.
    host.tap(432 * 5 / 3, 213 * 3 / 2);                 // the scroll bar's down arrow
    await(() -> !java.util.Arrays.equals(before, textArea()));
    host.tap(400, 293 * 3 / 2);                          // 返回
    await(() -> menuSelection() == HELP);
    chooseItem(ABOUT);
    await(() -> near(pixel(184, 8), ABOUT_TITLE));
    host.shot("title-about.png");
    host.tap(400, 293 * 3 / 2);
    await(() -> menuSelection() == ABOUT);
  }

  @Test
  public void aTextBoxScrollsBeforeItsTextAndItsBarKeepsTheClip() {
    host = Host.launchGame();
    await(() -> isGold(pixel(162, 247)));                // the title is up
    host.close();                                        // the loop stops: the pieces are called here
    CStaticText text = new CStaticText(new short[] {0, 0, 200, 100}, new short[] {200, 0, 15, 100});
    CInput.SetKey(2);                                    // down, before any text is set
    // A pending down key with no text set yet must not throw.
    text.update();
    com.game.Engine.Graphics g = com.game.Engine.Image.createImage(480, 320).getGraphics();
    // The clip is set before the tiled draw, so the two asserts show that the draw leaves the
    // 300x200 clip unchanged.
    g.setClip(0, 0, 300, 200);
    new CBaseImage("system/13", -4, -1).DrawTiled(g, 200, 14, 15, 72, 0);   // a scroll bar's track
    assertEquals(300, g.getClipWidth());
    assertEquals(200, g.getClipHeight());
  }

  int[] textArea() {
    // The block is 380x180 screen pixels, starting at logical (40, 40), which is screen (66, 60).
    int[] px = new int[380 * 180];
    Bitmap f = host.frame();
    f.getPixels(px, 0, 380, 40 * 5 / 3, 40 * 3 / 2, 380, 180);
    return px;
  }

  @Test
  public void continueListsThreeEmptySlotsAndReturns() {
    toMenu();
    chooseItem(CONTINUE);
    await(() -> near(pixel(184, 23), LOAD_TITLE));
    host.shot("title-continue.png");
    // The third save slot's info string must equal entry 29 of the text table.
    assertEquals(CTool.m_TextInfo[29], CGameApp.getRecoidInfo()[2]);
    // Taps slots from the bottom up, at logical y 83 + 42*slot. Each tap must move the cursor
    // colour to y 70 + 42*slot. The loop ends with slot 0 selected.
    for (int slot = 2; slot >= 0; slot--) {
      host.tap(400, (83 + 42 * slot) * 3 / 2);
      final int s = slot;
      await(() -> near(pixel(95, 70 + 42 * s), SLOT_CURSOR));
    }
    // Slot 0 is already selected, so this tap acts on it: a message with text entry 36 opens and
    // blocks control until it closes.
    host.tap(400, 83 * 3 / 2);                           // a second tap on the empty slot
    await(() -> !box().canControl());
    assertEquals(CTool.m_TextInfo[36], box().m_saying);
    await(() -> box().canControl());                     // the message closes by itself
    // Screen (533, 327) is logical (320, 218), since 320 * 5 / 3 truncates to 533.
    host.tap(320 * 5 / 3, 218 * 3 / 2);                  // 返回
    await(() -> menuSelection() == CONTINUE);
  }

  @Test
  public void moreGamesCallsTheStandIn() {
    toMenu();
    // Cleared so that only log lines from this choice can satisfy the wait.
    ShadowLog.clear();
    chooseItem(MORE);
    await(() -> ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(l -> l.msg.equals("viewMoreGames")));
    // After the call, the menu stays up with MORE still selected.
    assertEquals(MORE, menuSelection());
  }

  @Test
  public void quitAsksToExit() {
    toMenu();
    chooseItem(QUIT);
    await(() -> host.dialog() != null);
    assertEquals("是否退出游戏？", org.robolectric.Shadows.shadowOf((AlertDialog) host.dialog()).getMessage().toString());
    // Cancel must close the dialog without exiting, and leave the menu on QUIT.
    host.button("取消");
    assertNull(host.dialog());
    assertFalse(host.exited);
    assertEquals(QUIT, menuSelection());
  }

  @Test
  public void startBeginsANewGame() {
    toMenu();
    chooseItem(START);
    CGameApp game = Instance.m_instance.m_GameApp;
    // The new game is up when the stage is 2, the scene is shown, and the floor colour sits at
    // logical (100, 200).
    await(() -> game.m_stage == 2 && Instance.m_instance.m_Scene.m_ShowScene && near(pixel(100, 200), FLOOR));
    await(() -> !box().canControl() && near(pixel(240, 290), 0x1E110D));   // event 0's welcome
    host.shot("title-start.png");
    // A new game opens on scene 1 with a player already created.
    assertEquals(1, Instance.m_instance.m_Scene.m_SceneIndex);
    assertNotNull(Instance.m_instance.m_Scene.m_Player);
  }
}
