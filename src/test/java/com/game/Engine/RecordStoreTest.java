package com.game.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornefen.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A game's saves through the engine's RecordStore, across a restart. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
  @Test
  public void recordsOfAStoreSurviveARestartUntilTheStoreIsDeleted() throws Exception {
    Host host = Host.launchGame();
    try {
      assertMissing("save");
      RecordStore rs = RecordStore.openRecordStore("save", true);
      assertEquals(1, rs.addRecord(new byte[] {1, 2, 3}, 0, 3));
      assertEquals(2, rs.addRecord(new byte[] {9, 4, 5, 9}, 1, 2));
      assertEquals(3, rs.addRecord(new byte[] {6}, 0, 1));
      rs.setRecord(1, new byte[] {7, 7}, 0, 2);
      rs.deleteRecord(3);
      rs.closeRecordStore();
      try {
        rs.getNumRecords();
        fail("a closed store answers");
      } catch (RecordStoreNotOpenException e) {
      }

      // restart: the static state is gone, the store is opened again from its file
      ReflectionHelpers.setStaticField(RecordStore.class, "s_sDataPath", null);
      rs = RecordStore.openRecordStore("save", false);
      assertEquals(2, rs.getNumRecords());
      byte[][] records = new byte[rs.getNextRecordID()][];
      for (int id = 1; id < records.length; id++) {
        records[id] = rs.getRecord(id);
      }
      assertArrayEquals(new byte[][] {null, {7, 7}, {4, 5}}, records);
      assertNull(rs.getRecord(3));
      rs.closeRecordStore();

      assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("save"));
      RecordStore.deleteRecordStore("save");
      assertMissing("save");
      String[] left = RecordStore.listRecordStores(); // null when no store is left
      assertTrue(left == null || !Arrays.asList(left).contains("save"));
    } finally {
      host.close();
    }
  }

  @Test
  public void setRecordKeepsTheSliceAndABufferReadOfAMissingIdIsAnInvalidId() throws Exception {
    Robolectric.buildActivity(Midlet.class).setup(); // the engine activity, no loop
    RecordStore rs = RecordStore.openRecordStore("slice", true);
    int id = rs.addRecord(new byte[] {1}, 0, 1);
    rs.setRecord(id, new byte[] {9, 7, 8, 9}, 1, 2);
    assertArrayEquals(new byte[] {7, 8}, rs.getRecord(id));
    try {
      rs.getRecord(id + 1, new byte[4], 0);
      fail("a missing record is read");
    } catch (InvalidRecordIDException e) {
    }
    rs.closeRecordStore();
  }

  @Test
  public void listAndDeleteWorkBeforeAnyStoreIsOpened() throws Exception {
    Robolectric.buildActivity(Midlet.class).setup();
    RecordStore.openRecordStore("early", true).closeRecordStore();
    ReflectionHelpers.setStaticField(RecordStore.class, "s_sDataPath", null); // a fresh start
    assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("early"));
    ReflectionHelpers.setStaticField(RecordStore.class, "s_sDataPath", null);
    RecordStore.deleteRecordStore("early");
    assertMissing("early");
  }

  private static void assertMissing(String name) throws Exception {
    try {
      RecordStore.openRecordStore(name, false);
      fail("a missing store opens");
    } catch (RecordStoreNotFoundException e) {
    }
  }
}
