/*
 * Runs the engine's Midlet activity under Robolectric with a small Program put in place of the
 * game. The tests then use each engine service the way a game would: sensors, the on-screen
 * joystick, the help page, sounds, phone and network queries, debug output, touch mapping, the
 * draw loop, the loading screen, drawing, images, text boxes and string splitting. start swaps the
 * manager's m_Instance by reflection, then drives surfaceCreated and an 800x480 surface change by
 * hand, so the loop starts and paints the Program's navy screen. stop destroys the surface and
 * releases the manager. Input reaches Screen, which records keys and touches as strings. Frames
 * are read from the test surface holder.
 */
package com.game.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dornefen.ShadowBitmapSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The engine's device and screen services, used by a small program of its own as a game would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
  /**
   * These hold full alpha and are compared with raw getPixel values, so a frame pixel must match
   * exactly.
   */
  static final int NAVY = 0xFF000080, WHITE = 0xFFFFFFFF, RED = 0xFFFF0000;

  /** The program: opens the on-screen joystick in Init and shows one screen that records its keys. */
  static class Program extends IInstance {
    final Screen screen = new Screen();

    @Override
    public void Init(Manager m) {
      EngineParams ep = new EngineParams();
      // The shortcut flag is what produces the launcher broadcast and toast that phoneAndAppFacts
      // checks.
      ep.property = EngineParams.EP_ROTATECLOCKWISE | EngineParams.EP_CREATE_SHORTCUTICON;
      m.InitEngine(ep);
      // With a 1:1 scale, touch and pixel coordinates in these tests are plain surface pixels.
      m.setScaleSize(1, 1);
      m.setDefaultFontSize(20);
      m.openVirtualKey(null);
      // Centres the pad at (100, 380) with radius 50. The joystick tests press and drag from that
      // centre, and 40 px away lies on the ring.
      m.getJoystickInterface().setPos(100, 380, 50);
      m.setVirtualKeyShow(JoystickInterface.SHOW_KEY_DIR | JoystickInterface.SHOW_KEY_OK | JoystickInterface.SHOW_KEY_CANCEL);
      m.addUI(screen);
      m.changeActiveUI(screen);
    }
  }

  static class Screen extends Framework {
    /**
     * Filled by engine callbacks and read by the test. CopyOnWriteArrayList lets the test read
     * while another thread appends.
     */
    final List<String> keys = new CopyOnWriteArrayList<>();
    final List<String> touches = new CopyOnWriteArrayList<>();
    /**
     * Set by paint on the loop thread and polled by the test thread, hence volatile.
     */
    volatile boolean shown;

    @Override public void CreateResource() {}
    @Override public void ReleaseResource() {}
    /**
     * A press is stored as "+k" and a release as "-k". For example, 23
     * (KeyEvent.KEYCODE_DPAD_CENTER) gives "+23" then "-23".
     */
    @Override public void keyPressed(int k) { keys.add("+" + k); }
    @Override public void keyReleased(int k) { keys.add("-" + k); }
    @Override public void pointerPressed(int x, int y) { touches.add(x + "," + y); }

    @Override
    public void paint(Graphics g) {
      g.setColor(NAVY);
      // The whole screen turns navy, so navy at any pixel means this screen, not the help page or
      // the loading screen, is showing.
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      shown = true;
    }
  }

  private final Program program = new Program();
  private Midlet midlet;

  /** Starts the engine activity with the program in place of the game's Instance, and its loop. */
  @Before
  public void start() throws Exception {
    // setup runs the activity through create, start and resume, which sets Midlet.m_Manager.
    midlet = Robolectric.buildActivity(Midlet.class).setup().get();
    // m_Instance is private to Manager, so reflection is the only way to put the Program in place
    // of the game's Instance before the surface starts.
    java.lang.reflect.Field f = Manager.class.getDeclaredField("m_Instance");
    f.setAccessible(true);
    f.set(Midlet.m_Manager, program);
    SurfaceHolder h = Midlet.m_Manager.getHolder();
    // Nothing attaches a real surface, so the callbacks are driven here. The 800x480 size change
    // sets the width and height that the holder's lockCanvas uses for its bitmap.
    Midlet.m_Manager.surfaceCreated(h);
    ((ShadowBitmapSurfaceView.BitmapHolder) h).emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
    // Waits until the Program has painted and a frame has been posted.
    waitFor(() -> program.screen.shown && frame() != null);
  }

  /** Stops the loop and releases what the program used (sounds, sensors), as onDestroy does. */
  @After
  public void stop() {
    Midlet.m_Manager.surfaceDestroyed(Midlet.m_Manager.getHolder());
    Midlet.m_Manager.Release();
  }

  @Test
  public void sensorsReportTheAccelerometerAndShakes() throws Exception {
    SensorManager sm = (SensorManager) midlet.getSystemService(Context.SENSOR_SERVICE);
    Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sm).addSensor(acc);
    // Runs once with the default SensorMsg and once with TYPE_AXIS. Release comes first, so each
    // getInstance builds a new one that registers with the accelerometer.
    for (boolean axis : new boolean[] {false, true}) {
      SensorMsg.Release();
      SensorMsg s = axis ? SensorMsg.getInstance(SensorMsg.TYPE_AXIS) : SensorMsg.getInstance();
      assertTrue(shadowOf(sm).hasListener(s, acc));
      shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {1.5f, 2, 9.8f}).build());
      // A sample of (1.5, 2, 9.8) reads back as (1, 2, 9): the fractions are dropped.
      assertArrayEquals(new float[] {1, 2, 9}, s.getPointXYZ(), 0);
      // One sample alone does not count as a shake.
      assertEquals(0, s.getShakeTime());
      Thread.sleep(150); // samples less than 100 ms apart are ignored
      // A jump to 40 on every axis, over 100 ms after the last sample, sets the shake time to
      // about now.
      shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {40, 40, 40}).build());
      assertTrue(System.currentTimeMillis() - s.getShakeTime() < 1000);
    }
    SensorMsg.Release();
    // Release must unregister every sensor listener.
    assertTrue(shadowOf(sm).getListeners().isEmpty());
  }

  @Test
  public void joystickGivesTheGameItsKeys() {
    Bitmap f = frame();
    // (140, 380) is 40 px right of the pad's centre, on its ring.
    assertEquals(0xFFFFFF, f.getPixel(140, 380) & 0xFFFFFF); // the pad's ring, white
    for (int[] p : new int[][] {{100, 380}, {740, 280}, {740, 380}}) { // its knob, fire, cancel: red
      assertTrue(Color.red(f.getPixel(p[0], p[1])) == 255 && Color.green(f.getPixel(p[0], p[1])) < 128);
    }
    // Fire gives 23 (KEYCODE_DPAD_CENTER) and cancel gives -7. A drag 40 px right gives 22
    // (DPAD_RIGHT), a drag 40 px down gives 20 (DPAD_DOWN), and lifting the finger releases 20.
    tap(740, 280);
    tap(740, 380);
    touch(MotionEvent.ACTION_DOWN, 100, 380);
    touch(MotionEvent.ACTION_MOVE, 140, 380);
    touch(MotionEvent.ACTION_MOVE, 100, 420);
    touch(MotionEvent.ACTION_UP, 100, 420);
    assertEquals(Arrays.asList("+23", "-23", "+-7", "--7", "+22", "+20", "-20"), program.screen.keys);
  }

  @Test
  public void helpPageShowsScrollsAndClosesBackToTheGame() throws Exception {
    // true opens the help page. Its frame makes (240, 0) white instead of navy.
    Midlet.m_Manager.changeActiveHelpUI(true);
    waitFor(() -> frame().getPixel(240, 0) == WHITE); // the page's frame
    // Text area before scrolling, kept for comparison.
    Bitmap help = text();
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    waitFor(() -> !text().sameAs(help));
    // The back button at (460, 310) closes the page, and navy at (240, 0) shows the Program again.
    tap(460, 310); // its back button
    waitFor(() -> frame().getPixel(240, 0) == NAVY);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Only the centre key pressed after closing reaches the Program; the down key went to the help
    // page alone.
    assertEquals(Arrays.asList("+23", "-23"), program.screen.keys);
    // Reopening with false must show the text still scrolled, unlike the first snapshot.
    Midlet.m_Manager.changeActiveHelpUI(false);
    waitFor(() -> frame().getPixel(240, 0) == WHITE);
    assertFalse(text().sameAs(help));
  }

  @Test
  public void soundsPlayPauseResumeMuteAndKeepSeveralById() {
    List<MediaPlayer> players = new ArrayList<>();
    // Every MediaPlayer reports a 60 s track. The create listener collects players in creation
    // order, so players.get(1) is the second one made.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    CSound s = Midlet.m_Manager.m_sound;
    // A count of -1 loops.
    s.play(0, -1); // music/0.mid
    assertTrue(s.isPlay());
    assertTrue(players.get(0).isLooping());
    s.SetVolume(0.5f);
    // The volume set on CSound reaches the player's left channel.
    assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);
    s.stopSound();
    assertFalse(s.isPlay());
    // rePlay resumes after stopSound.
    s.rePlay();
    assertTrue(s.isPlay());
    // Muting stops playback, and a play call while muted stays silent.
    s.setMute(true);
    assertFalse(s.isPlay());
    s.play(0, -1);
    assertFalse(s.isPlay());
    s.setMute(false);
    // A count of 1 does not loop.
    s.play("music/0.mid", 1);
    assertTrue(s.isPlay());
    assertFalse(players.get(1).isLooping());
    // Exactly two players exist, so rePlay and the muted play call created none.
    assertEquals(2, players.size());

    // MultiSound keeps one player per id, so ids 1 and 2 play and stop apart.
    MultiSound ms = MultiSound.getInstance();
    ms.load(1, "music/0.mid");
    ms.load(2, "music/0.mid");
    ms.play(1, -1);
    assertTrue(ms.isPlaying(1) && !ms.isPlaying(2));
    ms.play(2, 1);
    ms.stop(1);
    assertTrue(!ms.isPlaying(1) && ms.isPlaying(2));
    ms.play(1, -1);
    assertTrue(ms.isPlaying(1));
    // ReleaseAt drops only id 2, and ReleaseAll then drops id 1 as well.
    ms.ReleaseAt(2);
    assertTrue(ms.checkId(1) && !ms.checkId(2));
    MultiSound.ReleaseAll();
    assertFalse(ms.checkId(1));
  }

  @Test
  public void phoneAndAppFacts() throws Exception {
    // The toast is requested from a background thread. Idling the main looper runs the posted work
    // so the toast shows.
    Thread t = new Thread(() -> midlet.showToastMsg("存档成功", Toast.LENGTH_SHORT));
    t.start();
    t.join();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("存档成功", ShadowToast.getTextOfLatestToast());

    Midlet.Vibrator(300);
    Vibrator v = (Vibrator) midlet.getSystemService(Context.VIBRATOR_SERVICE);
    assertEquals(300, shadowOf(v).getMilliseconds());
    // A duration of 0 cancels the vibration.
    Midlet.Vibrator(0);
    assertTrue(shadowOf(v).isCancelled());

    ConnectivityManager cm = (ConnectivityManager) midlet.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // Wifi is the active network and mobile is absent, so only the wifi checks are true.
    shadowOf(cm).setActiveNetworkInfo(wifi);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    assertEquals(ConnectivityManager.TYPE_WIFI, Midlet.getConnectedType());
    assertTrue(Midlet.isNetworkConnected() && Midlet.isWifiConnected() && !Midlet.isMobileConnected());
    shadowOf(cm).setActiveNetworkInfo(null);
    // With no active network the type is -1 and nothing counts as connected.
    assertEquals(-1, Midlet.getConnectedType());
    assertFalse(Midlet.isNetworkConnected());

    TelephonyManager tm = (TelephonyManager) midlet.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    shadowOf(tm).setSubscriberId("460011234567890");
    assertEquals(Midlet.SIM_STATE_READY, Midlet.getSimState());
    assertEquals(Midlet.Telephony_CUCC, Midlet.getPhoneNumberType(midlet));

    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    mi.lowMemory = true;
    shadowOf((ActivityManager) midlet.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    // isLowMem follows MemoryInfo.lowMemory from ActivityManager.
    assertTrue(Midlet.isLowMem());

    KeyguardManager km = (KeyguardManager) midlet.getSystemService(Context.KEYGUARD_SERVICE);
    assertFalse(Midlet.isScreenLocked());
    // Restricted input mode on the keyguard counts as a locked screen.
    shadowOf(km).setinRestrictedInputMode(true);
    assertTrue(Midlet.isScreenLocked());

    // keepScreenOn(true) acquires a wake lock, and false releases the same lock.
    Midlet.m_Manager.keepScreenOn(true);
    PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wl.isHeld());
    Midlet.m_Manager.keepScreenOn(false);
    assertFalse(wl.isHeld());

    Midlet.platformRequest("http://example.com/game");
    // platformRequest starts an ACTION_VIEW activity whose data is the exact string passed.
    Intent view = shadowOf(midlet).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://example.com/game", view.getDataString());

    // InitEngine made the shortcut the program asked for
    Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    // The first broadcast comes from Init during start, before any step of this test, and it
    // carries the launcher's install-shortcut action.
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
    assertEquals("仙途RPG", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertTrue(ShadowToast.showedToast("桌面快捷已创建"));

    // An unknown property key gives null.
    assertNull(Midlet.getAppProperty("no-such-key"));
  }

  @Test
  public void debugFrameRateBoxLogLevelsAndMemoryReport() throws Exception {
    // With the frame-rate box on, (0, 15) turns red; turning it off gives navy back.
    Debug.setShowFps(true);
    waitFor(() -> frame().getPixel(0, 15) == RED);
    Debug.setShowFps(false);
    waitFor(() -> frame().getPixel(0, 15) == NAVY);

    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    // availMem of 2048 bytes shows as 2k in the memory line checked below.
    mi.availMem = 2048;
    shadowOf((ActivityManager) midlet.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    // Only level 1 is enabled. Its message is logged under the tag "Debug 101", while the level 2
    // message is dropped.
    Debug.setDebug(true, Debug._ENGINE_LEVEL_1);
    Debug.write_log(Debug._ENGINE_LEVEL_1, "level 101");
    Debug.write_log(Debug._ENGINE_LEVEL_2, "level 102");
    Debug.printBriefMemory();
    Debug.setDebug(false, 0);
    // Once debug is off, even a message with no level is not logged.
    Debug.write_log("off");
    assertTrue(logged("Debug 101", "level 101"));
    assertFalse(logged("Debug 102", "level 102"));
    assertTrue(logged("Debug ", "系统剩余内存:2k   低内存运行：false"));
    assertFalse(logged("Debug", "off"));
  }

  @Test
  public void aDragInTheBandJustOutsideThePadsRingKeepsItsKey() {
    touch(MotionEvent.ACTION_DOWN, 100, 380);
    touch(MotionEvent.ACTION_MOVE, 170, 380); // 70 px from the centre: past the ring (50), within ring and knob (50 + 30)
    touch(MotionEvent.ACTION_UP, 170, 380);
    // The drag stays in the band beyond the ring, so 22 is pressed and released with nothing else
    // in between.
    assertEquals(Arrays.asList("+22", "-22"), program.screen.keys);
  }

  @Test
  public void touchesMapThroughTheScaleAndTheUiOffsetAsDrawn() {
    // With scale 2 and UI offset (40, 20), screen (240, 200) maps to 240 / 2 - 40 = 80 and 200 / 2
    // - 20 = 80.
    Midlet.m_Manager.setScaleSize(2, 2);
    Midlet.m_Manager.translate_ui(40, 20);
    touch(MotionEvent.ACTION_DOWN, 240, 200); // drawn at 2 * (40 + 80), 2 * (20 + 80)
    assertEquals(Arrays.asList("80,80"), program.screen.touches);
  }

  @Test
  public void sixFingersGoDownOneAfterAnother() {
    // Six pointers at x 450, 470 … 550 and y 50. Each event adds one finger: the first with
    // ACTION_DOWN, the others with ACTION_POINTER_DOWN and their index shifted into the action.
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[6];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[6];
    for (int i = 0; i < 6; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = 450 + 20 * i;
      coords[i].y = 50;
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
      MotionEvent ev = MotionEvent.obtain(0, 0, action, i + 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
      midlet.dispatchTouchEvent(ev);
      ev.recycle();
    }
    assertEquals(Arrays.asList("450,50"), program.screen.touches); // only the first finger reaches the screen
  }

  @Test
  public void theLoopRunsAgainWhenStartedAfterAStop() throws Exception {
    // The loop is reached through the manager's private field _thread.
    Draw2DThread loop = org.robolectric.util.ReflectionHelpers.getField(Midlet.m_Manager, "_thread");
    loop.stop();
    loop.start();
    ShadowBitmapSurfaceView.BitmapHolder h = (ShadowBitmapSurfaceView.BitmapHolder) Midlet.m_Manager.getHolder();
    // More than two new frames after the count was taken show that the restarted loop draws again.
    int posted = h.posted;
    waitFor(() -> h.posted > posted + 2);
  }

  @Test
  public void resetAllShowsTheLoadingScreenUntilTheNextScreen() throws Exception {
    // resetAll shows the loading screen. The wait returns only when the new screen, added after
    // it, has painted.
    Midlet.m_Manager.resetAll();
    waitFor(() -> frame().getPixel(10, 10) == 0xFF000000); // "读取中" on black
    Screen next = new Screen();
    Midlet.m_Manager.addUI(next);
    Midlet.m_Manager.changeActiveUI(next);
    waitFor(() -> next.shown);
  }

  @Test
  public void aScreenWhoseResourcesFailStillEndsTheLoadingScreen() throws Exception {
    // CreateResource throws, yet paint must still run, so the loading screen ends despite the
    // failure.
    Screen broken = new Screen() {
      @Override public void CreateResource() { throw new IllegalStateException("no such picture"); }
    };
    Midlet.m_Manager.addUI(broken);
    Midlet.m_Manager.changeActiveUI(broken);
    waitFor(() -> broken.shown);
  }

  @Test
  public void drawingUndoesImageScalesRotatesAllColourAxesAndTranslatesFromTheViewport() {
    Graphics g = new Graphics(null); // as the screen's: the loop hands it a canvas and paint each frame
    g.canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
    g.paint = new Paint();
    Image small = Image.createImage(2, 2);
    // The image is drawn twice with setRsize(2, 2). The canvas matrix is identity afterwards, so
    // each draw restores whatever scale it applied.
    small.setRsize(2, 2);
    g.drawImage(small, 0, 0);
    g.drawImage(small, 1, 1);
    assertTrue(g.getCanvas().getMatrix().isIdentity());

    // The expected matrix is a 30-degree rotation about colour axes 0, 1 and 2, concatenated in
    // that order. setColorChange(-1, 30) must build the same matrix.
    ColorMatrix all = new ColorMatrix();
    for (int axis = 0; axis < 3; axis++) {
      ColorMatrix r = new ColorMatrix();
      r.setRotate(axis, 30);
      all.postConcat(r);
    }
    g.setColorChange(-1, 30);
    assertArrayEquals(all.getArray(), g.m_ColorMatrix.getArray(), 1e-5f);

    // a frame as the game draws it: viewport, a shake, its undo, then back out of the viewport
    Matrix m = new Matrix();
    // The viewport (10, 5) plus translates of (3, 4) and (2, 1) put the canvas at (15, 10).
    // getTranslateX and getTranslateY report only the 5, 5 added after the viewport.
    g.translate_viewport(10, 5);
    g.translate(3, 4);
    g.translate(2, 1);
    m.setTranslate(15, 10);
    assertEquals(m, g.getCanvas().getMatrix());
    assertEquals(5, g.getTranslateX());
    assertEquals(5, g.getTranslateY());
    // Undoing the reported translate leaves only the viewport's (10, 5) on the canvas.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    m.setTranslate(10, 5);
    assertEquals(m, g.getCanvas().getMatrix());
    g.translate_viewport(-10, -5);
    assertTrue(g.getCanvas().getMatrix().isIdentity());
  }

  @Test
  public void imagesCloseTheirAssetRefuseUndecodableDataAndKeepAlpha() {
    // Counts open native assets, so the size after loading shows whether the image's asset was
    // closed.
    Map<?, ?> openAssets = ReflectionHelpers.getField(Registries.NATIVE_ASSET_REGISTRY, "nativeObjToIdMap");
    int before = openAssets.size();
    assertNotNull(Image.createImage("/0.png"));
    assertTrue("the asset is left open", openAssets.size() <= before);
    // Bytes that cannot be decoded give null rather than an image.
    assertNull(Image.createImage(new byte[] {1, 2, 3}, 0, 3));
    // With the alpha flag true, the fully transparent first pixel keeps alpha 0.
    Image rgb = Image.createRGBImage(new int[] {0x00000000, RED}, 2, 1, true);
    assertEquals(0, Color.alpha(rgb.getBitmap().getPixel(0, 0)));
  }

  @Test
  public void textBoxesWrapAtTheLastFittingCharacterAndTheirSliderScrollsLowOnScreen() {
    CStaticText box = new CStaticText();
    int cw = Framework.charWidth('一');
    // Lines are stored as start/end index pairs. At 2 characters wide, five characters give (0,2),
    // (2,4) and (4,5).
    box.setScrollableText1("一二三四五", 0, 0, 2 * cw, 200, 0, WHITE, 0);
    assertArrayEquals(new int[] {0, 2, 2, 4, 4, 5}, (int[]) ReflectionHelpers.getField(box, "scrollableTextLines"));
    // At 1.5 characters wide only one character fits, so each of the five gets its own line.
    box.setScrollableText1("一二三四五", 0, 0, cw * 3 / 2, 200, 0, WHITE, 0);
    assertArrayEquals(new int[] {0, 1, 1, 2, 2, 3, 3, 4, 4, 5}, (int[]) ReflectionHelpers.getField(box, "scrollableTextLines"));

    // a box lower on the screen than its bar is tall: dragging the slider down scrolls the text
    box.setScrollableText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12", 0, 200, 200, 100, 0, WHITE, 0, true);
    box.draw(Image.createImage(480, 320).getGraphics());
    box.pointerPressed(197, box.getSliderTop() + 1);
    box.pointerDragged(197, 295);
    // Dragging the slider down to y 295 must move the first shown line past 0.
    assertTrue((int) ReflectionHelpers.getField(box, "scrollableTextFirstLine") > 0);
  }

  @Test
  public void splitStringTakesAQuoteAtTheStartAndAnEmptyFirstField() {
    // The first separator splits rows and the second splits fields. A quoted field at the start
    // stays whole as "a b", and the trailing separators add no empty row.
    assertArrayEquals(new String[][] {{"a b"}, {"c"}}, _SplitString.getStringArray("\"a b\" c ", ' ', ','));
    // A leading comma gives an empty first field before "b".
    assertArrayEquals(new String[][] {{"", "b"}}, _SplitString.getStringArray(",b;", ';', ','));
  }

  private static boolean logged(String tag, String msg) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
  }

  private static Bitmap frame() {
    return ((ShadowBitmapSurfaceView.BitmapHolder) Midlet.m_Manager.getHolder()).frame();
  }

  /** The text area of the help page. */
  private static Bitmap text() {
    // Copies the 470x280 block at (2, 2) of the current frame, so later comparisons are unaffected
    // by new frames.
    return Bitmap.createBitmap(frame(), 2, 2, 470, 280);
  }

  /**
   * Up to 500 polls, idling the main looper each time so work posted to it runs, with a 10 ms
   * sleep between polls.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  private void touch(int action, int x, int y) {
    // A single-pointer event at time 0, recycled after dispatch because obtain takes it from a
    // shared pool.
    MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
    midlet.dispatchTouchEvent(ev);
    ev.recycle();
  }

  private void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  private void key(int code) {
    // Sends a press and then a release, so a key shows as "+k" then "-k" at the screen.
    midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }
}
