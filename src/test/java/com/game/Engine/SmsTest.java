package com.game.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.dornefen.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** A game's text message through the engine's Connector and MessageConnection. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
  @Test
  public void sendSendsTheTextToTheNumber() throws Exception {
    Host host = Host.launchGame();
    try {
      MessageConnection conn = Connector.open("10086");
      TextMessage msg = conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText("你好");
      conn.send(msg);
      conn.close();
      ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
      assertEquals("10086", sent.getDestinationAddress());
      assertEquals("你好", sent.getText());
    } finally {
      host.close();
    }
  }

  @Test
  public void withoutAReadySimNothingIsSent() {
    Host host = Host.launchGame();
    try {
      shadowOf((TelephonyManager) Midlet.instance.getSystemService(Context.TELEPHONY_SERVICE))
          .setSimState(TelephonyManager.SIM_STATE_ABSENT);
      shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
      MessageConnection conn = Connector.open("10086");
      TextMessage msg = conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText("你好");
      try {
        conn.send(msg);
        fail("sent without a SIM");
      } catch (Exception e) {
      }
      assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    } finally {
      host.close();
    }
  }
}
