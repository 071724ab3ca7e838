package com.game.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dornefen.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Full-screen video: CMediaPlayer.play, the video screen, the tap that ends it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
  private Host host;
  private final List<Integer> keys = new CopyOnWriteArrayList<>();
  private final Framework screen = new Framework() {
    public void CreateResource() {}
    public void ReleaseResource() {}
    public void paint(Graphics g) {}
    public void keyPressed(int key) {
      keys.add(key);
    }
  };

  @Before
  public void setUp() throws Exception {
    // The decoder's part: the asset's data source, named by its place in the package, plays 60 s.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    AssetFileDescriptor afd =
        RuntimeEnvironment.getApplication().getAssets().openFd("480320/video.mp4");
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
        new ShadowMediaPlayer.MediaInfo(60000, 0));
    // The game's own screens need its data, which are not here yet: the game starts as usual,
    // then a screen that records its keys is made current, as a game does.
    RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      public void onActivityPostCreated(Activity a, Bundle b) {
        if (a instanceof Midlet) {
          IInstance game = ReflectionHelpers.getField(Midlet.m_Manager, "m_Instance");
          ReflectionHelpers.setField(Midlet.m_Manager, "m_Instance", new IInstance() {
            public void Init(Manager m) {
              try {
                game.Init(m);
              } catch (RuntimeException e) {
              }
              m.addUI(screen);
              m.changeActiveUI(screen);
            }
          });
        }
      }
      public void onActivityCreated(Activity a, Bundle b) {}
      public void onActivityStarted(Activity a) {}
      public void onActivityResumed(Activity a) {}
      public void onActivityPaused(Activity a) {}
      public void onActivityStopped(Activity a) {}
      public void onActivitySaveInstanceState(Activity a, Bundle b) {}
      public void onActivityDestroyed(Activity a) {}
    });
    host = Host.launchGame();
    for (int i = 0; i < 300 && Midlet.m_Manager.getCurrentUI() != screen; i++) {
      host.waitMs(10);
    }
  }

  @After
  public void tearDown() {
    host.close();
  }

  /** Plays video.mp4 as a game does, and returns the view that shows it. */
  private CMediaPlayerView play() {
    CMediaPlayer player = new CMediaPlayer();
    player.load("video.mp4");
    player.play(0);
    host.settle();
    assertTrue(host.top() instanceof CMediaPlayerActivity);
    return find(host.top().getWindow().getDecorView());
  }

  private static CMediaPlayerView find(View v) {
    if (v instanceof CMediaPlayerView) {
      return (CMediaPlayerView) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      CMediaPlayerView found = find(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void playOpensTheVideoScreenPlayingTheAsset() {
    CMediaPlayerView view = play();
    host.waitMs(300);
    assertTrue(view.isShown());
    assertTrue("position " + view.getCurrentPosition(), view.getCurrentPosition() >= 300);
  }

  @Test
  public void aTapEndsItAndTheGameGetsKey0() {
    play();
    host.tap(400, 240);
    assertTrue(host.top() instanceof Midlet);
    host.tap(400, 240); // the game's pause screen: "触摸屏幕继续"
    for (int i = 0; i < 300 && keys.isEmpty(); i++) {
      host.waitMs(10);
    }
    assertEquals(List.of(0), keys);
  }

  @Test
  public void leavingAndReturningResumesAtTheSamePosition() {
    CMediaPlayerView view = play();
    host.waitMs(500);
    host.leave();
    int left = view.getCurrentPosition();
    host.waitMs(500);
    host.comeBack();
    assertEquals(left, view.getCurrentPosition());
    host.waitMs(300);
    assertTrue(view.getCurrentPosition() >= left + 300);
  }
}
