/*
 * Launches the game, waits until the title screen is the current UI, then stops the game loop and
 * calls the game's loaders and resource lookups directly from the test thread. It checks the
 * tables read from cfg.par, the events, items, properties and task table, the help files, two
 * scenes with their maps and collision lists, animations with their expected frame counts, images,
 * music assets and the charge data. The loop must be stopped first, because the loaders share
 * CTool's reader with it.
 */
package com.dornefen.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornefen.Host;
import com.game.Engine.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's own loaders read every file of the data set without error. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
  @Test
  public void loadersReadEveryFile() throws Exception {
    Host host = Host.launchGame();
    try {
      // Polls every 10 ms for at most 500 tries, about five seconds. If the title never appears
      // the loop just ends and the assertions below fail instead.
      for (int i = 0; i < 500 && !(Instance.m_instance.m_GameApp.m_CurUI instanceof CTitle); i++) {
        host.waitMs(10);
      }
      host.waitMs(500);
      host.close();      // the loop stops: the loaders below share CTool's reader with it
      // The loop is stopped before this pause, so these 100 ms pass before the test thread starts
      // using CTool's static reader.
      host.waitMs(100);
      // cfg.par, read at start
      assertTrue(CTool.m_TextInfo.length >= 48 && CTool.m_TipString.length >= 1 && CTool.m_MAXEQUIP == 5);
      for (String t : CTool.m_TextInfo) {
        assertNotNull(t);
      }
      // event.bin: every id the data or cfg.par names
      for (int id : new int[] {0, 1, 2, 3, 4, 5, 6, 9, 10, 14, CTool.m_fight_lose_idx, CTool.m_fight_kill_idx, CTool.m_money_msg_idx}) {
        // Each id must resolve to an event with a trigger. The last three ids are fields filled
        // from cfg.par, so this also checks that those indexes point into event.bin.
        assertNotNull("event " + id, CResource.getEvent(id).TriggerEvent());
      }
      for (int id : new int[] {10, 20, 21, 30, 40, 41, 42, 43, 44}) {
        assertNotNull("item " + id, CResource.getItem(id).m_Apply);
      }
      for (int id = 1; id <= 4; id++) {
        assertTrue(CResource.getProperty(id).m_Plist.length >= 20 && CResource.getProperty(id).m_Elist.length >= 2);
      }
      assertEquals(2, CResource.m_TaskTable.length);
      assertTrue(CResource.m_TaskTable[0].m_IsMaster && !CResource.m_TaskTable[1].m_IsMaster);
      for (String help : new String[] {"/bin/help.bin", "/bin/help-cucc.bin"}) {
        // Encryption is switched off before each open because setEncrypt is static state in CTool.
        // Each help file must start with two non-empty UTF strings.
        CTool.setEncrypt(false);
        CTool.OpenFile(help);
        assertTrue(CTool.readUTF().length() > 0 && CTool.readUTF().length() > 0);
        CTool.CloseFile();
      }
      // scenes, maps and tilesets
      CSceneManager scene = new CSceneManager();
      // The player is created before loadScene, so the sprite count below includes the hero.
      scene.createPlayer("100", 0);
      scene.loadScene(1, 128, 128, 2);
      assertEquals(640, scene.m_Map.m_Width);
      assertEquals(1 + 4, scene.m_SpriteManager.size());           // hero and NPCs
      assertEquals(1, scene.m_CollideVec.size());
      assertNotNull(scene.getEvent(1));
      // The same manager loads scene 2, so the width and collision count now belong to the second
      // map, not the first.
      scene.loadScene(2, 64, 96, 2);
      assertEquals(576, scene.m_Map.m_Width);
      assertEquals(2, scene.m_CollideVec.size());
      // every animation the code and the data name, with its atlas
      int[][] anims = {{902, 19}, {903, 57}, {905, 1}, {901, 9}, {14, 11}, {1, 6}, {2, 2}, {3, 3}, {5, 2},
          {6, 2}, {10, 1}, {11, 1}, {12, 1}, {15, 3}, {16, 1}, {17, 3}, {100, 1}, {101, 1}, {102, 1},
          {103, 1}, {104, 1}, {105, 1}, {106, 1}, {200, 2}, {201, 2}, {202, 2}, {203, 2}, {300, 2}, {301, 2}};
      // Each pair is an animation id and its expected frame count. A fresh CAnimation is used for
      // every id so no state carries over.
      for (int[] a : anims) {
        CAnimation anim = new CAnimation();
        anim.CreateAnime(Integer.toString(a[0]));
        assertEquals("frames of " + a[0], a[1], anim.getFrameCount());
        assertTrue(anim.m_Action.length > 0 && anim.m_Image[0] != null);
      }
      for (String img : new String[] {"0", "50", "51", "52", "mappic/1", "mappic/1000", "mappic/1001"}) {
        assertNotNull(img, CResource.appendImage(img));
      }
      for (int i = 0; i <= 25; i++) {
        // Images system/0 to system/25 must load, except index 2, which the condition skips.
        assertTrue("system/" + i, i == 2 || CResource.appendImage("system/" + i) != null);
      }
      for (int n = 0; n <= 2; n++) {
        assertNotNull(Manager.manager.getContext().getAssets().openFd("480320/music/" + n + ".mid"));
      }
      // asjad: points 1 and 3 can be charged, point 5 has no billing entry, none is free
      Charge20 charge = Charge20.getInitstance();
      // Point 5 has a tip text but no charge info, while points 1 and 3 have both.
      assertTrue(charge.getMsgTip(3).length() > 0 && charge.getMsgTip(5).length() > 0);
      assertNotNull(charge.loadChargeInfo(1));
      assertNotNull(charge.loadChargeInfo(3));
      assertNull(charge.loadChargeInfo(5));
      for (int p : new int[] {1, 3, 5}) {
        assertFalse(charge.isFreeCharge(p));
      }
    } finally {
      // This runs even if a step before the first close throws, so the host is always ended. On
      // success, close runs twice.
      host.close();
    }
  }
}
