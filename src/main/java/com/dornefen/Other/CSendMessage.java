package com.dornefen.Other;

import android.view.KeyEvent;

import com.game.Engine.Graphics;
import com.game.Engine.RecordStore;

/**
 * The purchase screen. SendMessage offers a charge point with confirm and back; confirm charges it
 * through Charge20 and polls until the charge ends. The result goes to the script in
 * CGameApp.m_Result (1 bought, 0 not). Bought points are bits of m_MessageBoolean (MSB first, as
 * CTool.ByPosGetBit reads them), kept in a record store of their own.
 * Process and Render own the frame while an offer or a charge is under way; input arrives on the
 * UI thread and is handed to Process through m_answer.
 */
public class CSendMessage {
	private static final String STORE_NAME = "rpg_v1_sms";
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_ASK = 1;
	private static final byte STATE_WAIT = 2;
	private static CSendMessage m_instance = null;

	public Charge20 mCharge;
	public byte[] m_MessageBoolean = new byte[32];
	public volatile boolean m_waitPayresult = false;
	private volatile byte m_state = STATE_IDLE;
	/** The player's answer to the offer: 1 confirm, -1 back, 0 none yet. */
	private volatile int m_answer = 0;
	private int m_idx;
	private boolean m_check;
	private String m_msg;

	private CSendMessage() {
		mCharge = Charge20.getInitstance();
		try {
			RecordStore r = RecordStore.openRecordStore(STORE_NAME, false);
			byte data[] = r.getRecord(1);
			r.closeRecordStore();
			System.arraycopy(data, 0, m_MessageBoolean, 0, data.length);
		} catch (Exception e) {
			// no store yet: nothing bought
		}
	}

	public static CSendMessage getInstance() {
		if (m_instance == null)
			m_instance = new CSendMessage();
		return m_instance;
	}

	public boolean GetMessageBoolean(int idx) {
		return CTool.ByPosGetBit(m_MessageBoolean, idx);
	}

	/**
	 * Offers point idx; check marks a one-time purchase. The script waits until the offer ends.
	 */
	public void SendMessage(int idx, boolean check) {
		m_idx = idx;
		m_check = check;
		m_answer = 0;
		Instance.m_instance.m_GameApp.m_Result = 0;
		m_msg = mCharge.getMsgTip(idx);
		if (m_msg.length() == 0)
			m_msg = "是否购买？";
		m_state = STATE_ASK;
	}

	public boolean Process() {
		switch (m_state) {
		case STATE_ASK:
			if (m_answer == 1) {
				mCharge.doCharge(m_idx, m_check);
				m_waitPayresult = true;
				m_state = STATE_WAIT;
			} else if (m_answer == -1) {
				finish(false);
			}
			return true;
		case STATE_WAIT:
			int r = mCharge.update2();
			if (r != Charge20.SMS_SEND_WAIT)
				finish(r == Charge20.SMS_SEND_OK);
			return true;
		}
		return false;
	}

	private void finish(boolean bought) {
		if (bought) {
			CTool.ByPosSetBit(m_MessageBoolean, m_idx, 1);
			release();
		}
		Instance.m_instance.m_GameApp.m_Result = bought ? 1 : 0;
		m_waitPayresult = false;
		m_state = STATE_IDLE;
	}

	public boolean Render(Graphics g) {
		if (m_state == STATE_IDLE)
			return false;
		g.setClip(0, 0, 480, 320);
		g.setColor(0);
		g.fillRect(0, 0, 480, 320);
		CTool.FillRect(g, 1, 40, 40, 400, 200);
		if (m_state == STATE_ASK) {
			CTool.drawString(g, m_msg, 60, 60, 360, 160, null);
			CTool.FillRect(g, 3, 0, 290, 240, 30);
			CTool.FillRect(g, 2, 240, 290, 240, 30);
			CTool.drawString(g, "确定", 100, 295);
			CTool.drawString(g, "返回", 340, 295);
		} else {
			CTool.drawString(g, "请稍候…", 60, 60, 360, 160, null);
		}
		return true;
	}

	/**
	 * OK (d-pad centre, 5, enter) confirms and BACK declines an offer; every key is taken while
	 * the screen is up.
	 */
	public boolean keyPressed(int key) {
		if (m_state == STATE_IDLE)
			return false;
		if (m_state == STATE_ASK) {
			if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == '5')
				m_answer = 1;
			else if (key == KeyEvent.KEYCODE_BACK)
				m_answer = -1;
		}
		return true;
	}

	/**
	 * In the bottom strip the left half confirms and the right half declines; every touch is taken
	 * while the screen is up.
	 */
	public boolean pointerPressed(int x, int y) {
		if (m_state == STATE_IDLE)
			return false;
		if (m_state == STATE_ASK && y >= 290)
			m_answer = x < 240 ? 1 : -1;
		return true;
	}

	/**
	 * Stores the bought flags; the object stays usable.
	 */
	public boolean release() {
		try {
			RecordStore r = RecordStore.openRecordStore(STORE_NAME, true);
			if (r.getNumRecords() == 0)
				r.addRecord(m_MessageBoolean, 0, m_MessageBoolean.length);
			else
				r.setRecord(1, m_MessageBoolean, 0, m_MessageBoolean.length);
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
