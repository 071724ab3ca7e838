/*
 * Checks the engine's CFile on a launched game. One test writes typed values into a folder under
 * CFile.getPath, checks the raw bytes, reads them back and deletes both file and folder. Another
 * opens a name that has no file, so the read comes from an asset. A third checks that single-byte
 * reads are unsigned and end with -1. The last checks that a write open whose parent path is a
 * plain file fails. Each test closes the host in finally, so a failed assertion still stops the
 * game.
 */
package com.game.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornefen.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A game's own files through the engine's CFile. */
@RunWith(RobolectricTestRunner.class)
public class CFileTest {
  @Test
  public void writesAFileInTheFilesFolderAndReadsItBack() throws Exception {
    Host host = Host.launchGame();
    try {
      File dir = new File(CFile.getPath() + "/saves");
      CFile.createDir(dir.getPath());
      assertTrue(dir.isDirectory());
      CFile f = new CFile("saves/a.dat", CFile.CREATEANDWRITE);
      // The length argument limits the write to the first 2 of the 3 bytes, as the raw check below
      // shows.
      f.write(new byte[] {1, 2, 3}, 2);
      f.writeByte((byte) -5);
      f.writeShort((short) 0x1234);
      f.writeInt(0x12345678);
      f.writeFloat(1.5f);
      f.writeDouble(-2.25);
      f.writeUTF("存档");
      f.close();
      byte[] raw = Files.readAllBytes(new File(dir, "a.dat").toPath());
      // The first nine bytes are 1, 2, then -5, then 0x1234 as 34 12 and 0x12345678 as 78 56 34
      // 12. Multi-byte values are therefore stored low byte first.
      assertArrayEquals(new byte[] {1, 2, -5, 0x34, 0x12, 0x78, 0x56, 0x34, 0x12},
          Arrays.copyOf(raw, 9));

      f = new CFile("saves/a.dat", CFile.READ);
      byte[] two = new byte[2];
      // read returns how many bytes it filled.
      assertEquals(2, f.read(two, 2));
      assertArrayEquals(new byte[] {1, 2}, two);
      assertEquals(-5, f.readByte());
      assertEquals(0x1234, f.readShort());
      assertEquals(0x12345678, f.readInt());
      assertEquals(1.5f, f.readFloat(0), 0);
      assertEquals(-2.25, f.readDouble(0), 0);
      assertEquals("存档", f.readUTF());
      f.close();

      // The file goes first, because the folder must be empty before CFile.Delete can remove it
      // and dir.exists turns false.
      CFile.Delete(dir + "/a.dat");
      CFile.Delete(dir.getPath());
      assertFalse(dir.exists());
    } finally {
      host.close();
    }
  }

  @Test
  public void aReadWithNoFileReadsTheAssetOfThatName() {
    Host host = Host.launchGame();
    try {
      CFile f = new CFile("cfile.bin", CFile.READ); // asset 480320/cfile.bin
      byte[] two = new byte[2];
      assertEquals(2, f.read(two, 2));
      // The asset's first two bytes are the ASCII letters AB. The float, double and string that
      // follow match the values the write test uses.
      assertEquals("AB", new String(two));
      assertEquals(1.5f, f.readFloat(0), 0);
      assertEquals(-2.25, f.readDouble(0), 0);
      assertEquals("存档", f.readUTF());
      f.close();
    } finally {
      host.close();
    }
  }

  @Test
  public void readGivesBytesFrom0To255AndMinus1AtTheEnd() throws Exception {
    Host host = Host.launchGame();
    try {
      CFile f = new CFile("high.dat", CFile.CREATEANDWRITE);
      f.write(new byte[] {(byte) 0xFF, (byte) 0x80}, 2);
      f.close();
      f = new CFile("high.dat", CFile.READ);
      // Bytes come back unsigned, so 0xFF reads as 255, not -1. That leaves -1 free to mean end of
      // file, as the third read shows.
      assertEquals(0xFF, f.read());
      assertEquals(0x80, f.read());
      assertEquals(-1, f.read());
      f.close();
      CFile.Delete(CFile.getPath() + "/high.dat");
    } finally {
      host.close();
    }
  }

  @Test
  public void aWriteOpenThatCannotMakeTheFileFails() throws Exception {
    Host host = Host.launchGame();
    try {
      File notADir = new File(CFile.getPath(), "plain.dat");
      // A plain file takes the name that the open below needs as a folder.
      assertTrue(notADir.createNewFile());
      // open returns 0 when it cannot create the file.
      assertEquals(0, new CFile().open("plain.dat/a.dat", CFile.WRITE));
      notADir.delete();
    } finally {
      host.close();
    }
  }
}
