package com.dornefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dornefen.Other.CInput;
import com.dornefen.Other.CSendMessage;
import com.dornefen.Other.Charge20;
import com.dornefen.Other.CMySprite;
import com.dornefen.Other.CResource;
import com.dornefen.Other.Instance;
import com.game.Engine.Midlet;
import com.velrizo.smsones.smsones;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part, on Robolectric: starts an app from its launcher entry, starts the activities
 * it asks for, fires the surface callbacks a window fires, and hands in taps, drags and keys as
 * the phone does. The game loop runs in real time; waiting runs the main thread's work.
 * Screens are 800x480, landscape, or 480x800 for an activity whose manifest entry asks for portrait.
 */
public class Host {
  public static final int W = 800;
  public static final int H = 480;

  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private final List<Integer> requestCodes = new ArrayList<>();
  private final List<Dialog> dialogsSeen = new ArrayList<>();
  private int toastsSeen = 0;
  /** True once the game activity has finished: its onDestroy would end the process. */
  public boolean exited = false;
  public File dir = new File("target/play");

  /** Starts the launcher entry whose class name ends with name, e.g. "EntryActivity" or "Demo". */
  public static Host launch(String name) {
    // the phone's decoder: every media file plays, for an hour
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    Context app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    Host host = new Host();
    for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0)) {
      if (ri.activityInfo.name.endsWith(name)) {
        host.start(new Intent(main).setClassName(app.getPackageName(), ri.activityInfo.name), -1);
        return host;
      }
    }
    throw new IllegalArgumentException("no launcher entry " + name);
  }

  /**
   * Starts the game as the phone's launcher does, in a new process: the game's tables, its
   * Instance and the payment singletons start anew, files stay. Waits until its loop has drawn a frame.
   */
  public static Host launchGame() {
    for (String f : new String[] {"m_ImageTable", "m_AnimationTable", "m_ItemTable", "m_PropertyTable",
        "m_goodstable", "controltable"}) {
      ReflectionHelpers.setStaticField(CResource.class, f, new Hashtable<>());
    }
    for (String f : new String[] {"m_EventTable", "m_TaskTable", "m_ImageIndex", "m_OffsetLen", "m_PathName"}) {
      ReflectionHelpers.setStaticField(CResource.class, f, null);
    }
    Instance.m_instance = null;
    CMySprite.m_cancontrol = true;
    CInput.presskey = 0;
    ReflectionHelpers.setStaticField(CSendMessage.class, "m_instance", null);
    ReflectionHelpers.setStaticField(Charge20.class, "ch", null);
    ReflectionHelpers.setStaticField(smsones.class, "sInstance", null);
    Host host = launch("EntryActivity");
    for (int i = 0; i < 500 && host.frame() == null; i++) {
      host.waitMs(10);
    }
    return host;
  }

  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  public Midlet midlet() {
    for (ActivityController<? extends Activity> c : stack) {
      if (c.get() instanceof Midlet) {
        return (Midlet) c.get();
      }
    }
    return null;
  }

  private void start(Intent intent, int requestCode) {
    try {
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      if (!stack.isEmpty()) {
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.pause();
        surfaces(below.get(), false);
        below.stop();
      }
      orient(intent.getComponent());
      ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
      stack.add(c);
      requestCodes.add(requestCode);
      c.setup();
      surfaces(c.get(), true);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Turns the screen as the activity's manifest entry asks, before it comes up, as a phone does. */
  private static void orient(ComponentName name) {
    try {
      int o = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).screenOrientation;
      if (o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        RuntimeEnvironment.setQualifiers(o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "+port" : "+land");
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Fires surfaceCreated and surfaceChanged, or surfaceDestroyed, for each SurfaceView. */
  private void surfaces(Activity a, boolean up) {
    List<SurfaceView> views = new ArrayList<>();
    findSurfaces(a.getWindow().getDecorView(), views);
    for (SurfaceView v : views) {
      ShadowBitmapSurfaceView.BitmapHolder holder = (ShadowBitmapSurfaceView.BitmapHolder) v.getHolder();
      for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
        if (up) {
          cb.surfaceCreated(holder);
        } else {
          cb.surfaceDestroyed(holder);
        }
      }
      if (up) {
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, W, H);
      }
    }
  }

  private static void findSurfaces(View v, List<SurfaceView> out) {
    if (v instanceof SurfaceView) {
      out.add((SurfaceView) v);
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        findSurfaces(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  /** Runs the main thread's due work and follows the activities started or finished by it. */
  public void settle() {
    shadowOf(Looper.getMainLooper()).idle();
    boolean changed = true;
    while (changed && !exited) {
      changed = false;
      for (int i = stack.size() - 1; i >= 0; i--) {
        ShadowActivity sa = shadowOf(stack.get(i).get());
        ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() == null) {
          System.out.println("[host] another app of the phone opens " + next.intent);
          changed = true;
          break;
        } else if (next != null) {
          start(next.intent, next.requestCode);
          changed = true;
          break;
        }
      }
      for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
        if (stack.get(i).get().isFinishing()) {
          finish(i);
          changed = true;
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    report();
  }

  private void finish(int i) {
    ActivityController<? extends Activity> c = stack.get(i);
    Activity a = c.get();
    if (a instanceof Midlet) {
      exited = true;
      surfaces(a, false);
      System.out.println("[host] the game activity finished: the app has exited");
      return;
    }
    boolean wasTop = i == stack.size() - 1;
    stack.remove(i);
    int requestCode = requestCodes.remove(i);
    if (wasTop) {
      c.pause();
      surfaces(a, false);
      c.stop();
    }
    c.destroy();
    if (wasTop && !stack.isEmpty()) {
      ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
      orient(below.get().getComponentName());
      if (requestCode >= 0) {
        ShadowActivity sa = shadowOf(a);
        shadowOf(below.get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
      }
      below.restart().start().resume();
      surfaces(below.get(), true);
    }
  }

  /** Waits ms of real time while the main thread runs what becomes due. */
  public void waitMs(long ms) {
    long end = System.currentTimeMillis() + ms;
    long last = System.currentTimeMillis();
    while (!exited) {
      long now = System.currentTimeMillis();
      ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
      last = now;
      settle();
      if (now >= end) {
        break;
      }
      try {
        Thread.sleep(Math.min(10, end - now));
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** The dialog on top, or null. */
  public Dialog dialog() {
    Dialog top = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing()) {
        top = d;
      }
    }
    return top;
  }

  /** The window a gesture went down on gets the rest of it, as on a phone. */
  private Object touchTarget;

  private void touch(int action, int x, int y, long down) {
    MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    if (action == MotionEvent.ACTION_DOWN || touchTarget == null) {
      touchTarget = dialog() != null ? dialog() : top();
      if (touchTarget instanceof Dialog) {
        System.out.println("[host] a dialog is up: the touch goes to it");
      }
    }
    if (touchTarget instanceof Dialog) {
      ((Dialog) touchTarget).dispatchTouchEvent(ev);
    } else {
      ((Activity) touchTarget).dispatchTouchEvent(ev);
    }
    ev.recycle();
    settle();
  }

  public void press(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y, SystemClock.uptimeMillis());
  }

  public void release(int x, int y) {
    touch(MotionEvent.ACTION_UP, x, y, SystemClock.uptimeMillis());
  }

  /** A tap: down, a frame's time, up. */
  public void tap(int x, int y) {
    press(x, y);
    hold();
    release(x, y);
    hold();
  }

  /**
   * A finger's or key's hold: while the game shows, until it has drawn three frames (a busy
   * machine slows the loop, a phone's touch lasts about that long); else 100 ms.
   */
  public void hold() {
    Bitmap f = top() instanceof Midlet ? frame() : null;
    if (f == null) {
      waitMs(100);
      return;
    }
    ShadowBitmapSurfaceView.BitmapHolder holder =
        (ShadowBitmapSurfaceView.BitmapHolder) Midlet.m_Manager.getHolder();
    int start = holder.posted;
    for (int i = 0; i < 300 && holder.posted < start + 3 && !exited; i++) {
      waitMs(10);
    }
  }

  /** The finger that is down moves to (x,y). */
  public void move(int x, int y) {
    touch(MotionEvent.ACTION_MOVE, x, y, SystemClock.uptimeMillis());
  }

  /** Presses at (x1,y1), moves to (x2,y2) over ms, holds there a moment and lets go. */
  public void drag(int x1, int y1, int x2, int y2, int ms) {
    long down = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, x1, y1, down);
    int steps = Math.max(1, ms / 40);
    for (int i = 1; i <= steps; i++) {
      waitMs(ms / steps);
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, down);
    }
    touch(MotionEvent.ACTION_UP, x2, y2, down);
    hold();
  }

  public void keyDown(int code) {
    key(KeyEvent.ACTION_DOWN, code);
  }

  public void keyUp(int code) {
    key(KeyEvent.ACTION_UP, code);
  }

  private void key(int action, int code) {
    KeyEvent ev = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
    if (dialog() != null) {
      dialog().dispatchKeyEvent(ev);
    } else {
      top().dispatchKeyEvent(ev);
    }
    settle();
  }

  /** A key press: down, a frame's time, up. */
  public void key(int code) {
    keyDown(code);
    hold();
    keyUp(code);
    hold();
  }

  /** The user leaves the app (home key): the top activity pauses, loses its surface, stops. */
  public void leave() {
    ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
    c.pause();
    surfaces(c.get(), false);
    c.stop();
    settle();
  }

  /** The user comes back to the app. */
  public void comeBack() {
    ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
    c.restart().start().resume();
    surfaces(c.get(), true);
    settle();
  }

  /**
   * The system ends the app's process and the user starts it again from the launcher: files (the
   * record stores) stay, the rest starts anew as in a new process.
   */
  public void restart() {
    close();
    Host h = launchGame();
    stack.clear();
    stack.addAll(h.stack);
    requestCodes.clear();
    requestCodes.addAll(h.requestCodes);
    exited = false;
  }

  /** Clicks the button of the top dialog whose text is label. */
  public void button(String label) {
    Dialog d = dialog();
    if (d instanceof AlertDialog) {
      for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
          AlertDialog.BUTTON_NEGATIVE}) {
        android.widget.Button b = ((AlertDialog) d).getButton(which);
        if (b != null && b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
          b.performClick();
          settle();
          return;
        }
      }
    }
    throw new IllegalStateException("no dialog button " + label);
  }

  /** The last frame the game drew on its surface, or null. */
  public Bitmap frame() {
    Midlet m = midlet();
    if (m == null || Midlet.m_Manager == null) {
      return null;
    }
    return ((ShadowBitmapSurfaceView.BitmapHolder) Midlet.m_Manager.getHolder()).frame();
  }

  /** What the screen shows: the top activity (the game's surface) and any dialog over it. */
  public Bitmap screen() {
    boolean port = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT;
    Bitmap shot = Bitmap.createBitmap(port ? H : W, port ? W : H, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(shot);
    Activity a = top();
    if (a instanceof Midlet) {
      Bitmap f = frame();
      if (f != null) {
        c.drawBitmap(f, 0, 0, null);
      }
    } else if (a != null) {
      draw(c, a.getWindow().getDecorView(), shot.getWidth(), shot.getHeight());
    }
    Dialog d = dialog();
    if (d != null) {
      draw(c, d.getWindow().getDecorView(), shot.getWidth() * 2 / 3, 0);
    }
    return shot;
  }

  /** Lays v out w wide (and h high, or as high as it wants when h is 0), centred, and draws it. */
  private static void draw(Canvas c, View v, int w, int h) {
    v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
            : View.MeasureSpec.makeMeasureSpec(c.getHeight(), View.MeasureSpec.AT_MOST));
    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    c.save();
    c.translate((c.getWidth() - v.getMeasuredWidth()) / 2f, (c.getHeight() - v.getMeasuredHeight()) / 2f);
    v.draw(c);
    c.restore();
  }

  /** Writes the screen to dir/name as PNG. */
  public File shot(String name) {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      screen().compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    System.out.println("[host] screenshot " + f);
    return f;
  }

  /** Prints the texts of toasts and dialogs shown since the last report. */
  private void report() {
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; toastsSeen < toasts.size(); toastsSeen++) {
      System.out.println("[toast] " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
    }
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && !dialogsSeen.contains(d)) {
        dialogsSeen.add(d);
        StringBuilder sb = new StringBuilder("[dialog] ").append(shadowOf(d).getTitle());
        if (d instanceof AlertDialog) {
          sb.append(": ").append(shadowOf((AlertDialog) d).getMessage());
          for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
              AlertDialog.BUTTON_NEGATIVE}) {
            android.widget.Button b = ((AlertDialog) d).getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE) {
              sb.append(" [").append(b.getText()).append("]");
            }
          }
        }
        System.out.println(sb);
      }
    }
  }

  /** Stops the game loop, so that it does not run on into the next test. */
  public void close() {
    if (!exited && !stack.isEmpty()) {
      surfaces(top(), false);
    }
  }

  /**
   * Runs a session of steps separated by ';': wait ms, tap x y, press x y, move x y, release x y,
   * drag x1 y1 x2 y2 ms, key code, keydown code, keyup code, back, leave, return, restart,
   * button label, shot name.png.
   */
  public void run(String steps) {
    for (String step : steps.split(";")) {
      String[] a = step.trim().split("\\s+");
      if (a[0].isEmpty()) {
        continue;
      }
      if (exited) {
        System.out.println("[host] the app has exited: " + step.trim() + " is skipped");
        continue;
      }
      System.out.println("[step] " + step.trim());
      switch (a[0]) {
        case "wait": waitMs(Integer.parseInt(a[1])); break;
        case "tap": tap(i(a[1]), i(a[2])); break;
        case "press": press(i(a[1]), i(a[2])); break;
        case "release": release(i(a[1]), i(a[2])); break;
        case "move": move(i(a[1]), i(a[2])); break;
        case "drag": drag(i(a[1]), i(a[2]), i(a[3]), i(a[4]), i(a[5])); break;
        case "key": key(i(a[1])); break;
        case "keydown": keyDown(i(a[1])); break;
        case "keyup": keyUp(i(a[1])); break;
        case "back": key(KeyEvent.KEYCODE_BACK); break;
        case "leave": leave(); break;
        case "return": comeBack(); break;
        case "restart": restart(); break;
        case "button": button(a[1]); break;
        case "shot": shot(a[1]); break;
        default: throw new IllegalArgumentException("unknown step " + step);
      }
    }
  }

  private static int i(String s) {
    return Integer.parseInt(s);
  }
}
