package com.dornefen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app on the Robolectric host and plays a session of steps.
 * mvn -q test -Dtest=Play -Dplay.steps="wait 3000; tap 400 240; shot title.png"
 * -Dplay.app=demo starts the billing demo from its own launcher entry instead of the game.
 * Screenshots go to target/play/. Not a test: its name is outside Surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
  @Test
  public void play() {
    boolean demo = "demo".equals(System.getProperty("play.app"));
    Host host = demo ? Host.launch("Demo") : Host.launchGame();
    try {
      host.run(System.getProperty("play.steps", "wait 3000; shot start.png"));
    } finally {
      host.close();
    }
  }
}
