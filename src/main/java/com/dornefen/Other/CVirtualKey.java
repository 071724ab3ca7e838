/*
 * Draws the on-screen touch controls and turns touches on them into key codes for CInput. The
 * controls are a direction pad, an OK button and a cancel button, all taken from one animation,
 * and each is shown only when its bit is set in the show state. paint places each control at a
 * reference point on the position-info frame, and the pointer handlers test touches against
 * collision boxes moved to those same points, so the drawn keys and the touch areas line up.
 * m_keyVal holds the last key sent, which selects the highlighted frame and stops the same key
 * being sent twice, until pointerReleased clears it.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;

public class CVirtualKey
{
	final static byte FRAME_KEY_POS_INFO = 0;
	final static byte FRAME_KEY_BACK = 1;
	final static byte FRAME_KEY_DIR = 2;
	final static byte FRAME_KEY_DIR_UP = 3;
	final static byte FRAME_KEY_DIR_RIGHT = 4;
	final static byte FRAME_KEY_DIR_DOWN = 5;
	final static byte FRAME_KEY_DIR_LEFT = 6;
	final static byte FRAME_KEY_OK = 7;
	final static byte FRAME_KEY_OK_DOWN = 8;
	final static byte FRAME_KEY_CANCEL = 9;
	final static byte FRAME_KEY_CANCEL_DOWN = 10;
	final static byte POINT_DIR_POS = 0;
	final static byte POINT_OK_POS = 1;
	final static byte POINT_CANCEL_POS = 2;
	final static byte COLLIDE_DIR_UP = 0;
	final static byte COLLIDE_DIR_RIGHT = 1;
	final static byte COLLIDE_DIR_DOWN = 2;
	final static byte COLLIDE_DIR_LEFT = 3;
	final static byte COLLIDE_DIR_NUM = 4;
	final static byte COLLIDE_OK = 0;
	final static byte COLLIDE_CANCEL = 0;

	final static byte SHOW_KEY_DIR = 1;
	final static byte SHOW_KEY_OK = 2;
	final static byte SHOW_KEY_CANCEL = 4;

	private CAnimation m_VirtualKey;
	/**
	 * Bit mask of SHOW_KEY_* flags; for example 3 shows the direction pad and OK but not cancel.
	 */
	private byte m_ShowfState;
	/**
	 * Last key code passed to CInput.SetKey, or 0 after a release; paint uses it to pick the
	 * pressed frames.
	 */
	private int m_keyVal;
	/**
	 * Set when a button press is accepted and cleared only by pointerReleased, so one touch sends
	 * at most one OK or cancel key.
	 */
	private boolean m_isPress;
	private boolean m_isVisible = true;

	public CVirtualKey()
	{
		m_VirtualKey = new CAnimation();
		// One animation supplies the key images, the reference points on FRAME_KEY_POS_INFO and
		// the collision boxes used for hit testing.
		m_VirtualKey.CreateAnime("14");
	}

	public byte getShowState()
	{
		return this.m_ShowfState;
	}

	public boolean getVisible()
	{
		return this.m_isVisible;
	}

	public boolean isVisible()
	{
		return m_isVisible;
	}

	public void paint(Graphics g)
	{
		// Nothing is drawn when no key bits are set or the keys are hidden.
		if (this.m_ShowfState == 0 || !this.m_isVisible)
			return;
		if ((this.m_ShowfState & SHOW_KEY_DIR) != 0)
		{
			short ps[] = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_DIR_POS);
			m_VirtualKey.drawFrame(g, FRAME_KEY_BACK, ps[0], ps[1]);
			// The neutral pad frame is used unless a direction is held; for example m_keyVal K_UP
			// draws FRAME_KEY_DIR_UP over the background frame.
			int show = FRAME_KEY_DIR;
			switch (m_keyVal)
			{
			case CInput.K_UP:
				show = FRAME_KEY_DIR_UP;
				break;
			case CInput.K_LEFT:
				show = FRAME_KEY_DIR_LEFT;
				break;
			case CInput.K_RIGHT:
				show = FRAME_KEY_DIR_RIGHT;
				break;
			case CInput.K_DOWN:
				show = FRAME_KEY_DIR_DOWN;
				break;
			default:
				break;
			}
			m_VirtualKey.drawFrame(g, show, ps[0], ps[1]);
		}
		if ((this.m_ShowfState & SHOW_KEY_OK) != 0)
		{
			short ps[] = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_OK_POS);
			m_VirtualKey.drawFrame(g, m_keyVal == CInput.K_FIRE ? FRAME_KEY_OK_DOWN : FRAME_KEY_OK, ps[0], ps[1]);
		}
		if ((this.m_ShowfState & SHOW_KEY_CANCEL) != 0)
		{
			short ps[] = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_CANCEL_POS);
			m_VirtualKey.drawFrame(g, m_keyVal == CInput.K_SOFT_RIGHT ? FRAME_KEY_CANCEL_DOWN : FRAME_KEY_CANCEL, ps[0], ps[1]);
		}
	}

	public void pointerDragged(int x, int y)
	{
		if ((this.m_ShowfState & SHOW_KEY_DIR) == 0)
			return;

		short keyPs[] = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_DIR_POS);
		// Entries sit in the same order as the COLLIDE_DIR constants, so the loop index i equals
		// the collision box id that the switch tests.
		byte dirKey[] = { COLLIDE_DIR_UP, COLLIDE_DIR_RIGHT, COLLIDE_DIR_DOWN, COLLIDE_DIR_LEFT };
		int press = -1;
		for (int i = 0; i < COLLIDE_DIR_NUM; i++)
		{
			// Collision boxes are relative to the pad, so the reference point is added to move
			// them into screen coordinates before isInRect.
			short[] collid = CTool.getCollideInfo(m_VirtualKey, FRAME_KEY_DIR, dirKey[i], false);
			collid[0] += keyPs[0];
			collid[1] += keyPs[1];
			// The loop does not stop on a hit, so if boxes overlap the last matching direction
			// wins.
			if (CTool.isInRect(x, y, collid))
			{
				switch (i)
				{
				case COLLIDE_DIR_DOWN:
					press = CInput.K_DOWN;
					break;
				case COLLIDE_DIR_UP:
					press = CInput.K_UP;
					break;
				case COLLIDE_DIR_LEFT:
					press = CInput.K_LEFT;
					break;
				case COLLIDE_DIR_RIGHT:
					press = CInput.K_RIGHT;
					break;
				}
			}
		}

		// A drag outside every box leaves the key as it was, and dragging inside the box already
		// held sends nothing again; only a move into a new direction calls SetKey.
		if (press != -1)
		{
			if (m_keyVal == press)
				return;
			CInput.SetKey(press);
			m_keyVal = press;
		}
	}

	public boolean pointerPressed(int x, int y)
	{
		if (this.m_ShowfState == 0 || !this.m_isVisible)
			return false;
		if (m_isPress)
			return false;
		m_isPress = false;
		short[] collid;
		short[] keyPs;
		int press = -1;
		// OK is tested first, and cancel only when OK was missed, so OK wins where the two areas
		// overlap.
		if ((this.m_ShowfState & SHOW_KEY_OK) != 0)
		{
			keyPs = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_OK_POS);
			collid = CTool.getCollideInfo(m_VirtualKey, FRAME_KEY_OK, COLLIDE_OK, false);
			collid[0] += keyPs[0];
			collid[1] += keyPs[1];
			if (CTool.isInRect(x, y, collid))
			{
				press = CInput.K_FIRE;
			}
		}
		if (press == -1)
		{
			if ((this.m_ShowfState & SHOW_KEY_CANCEL) != 0)
			{
				keyPs = CTool.getRefrencePointInfo(m_VirtualKey, FRAME_KEY_POS_INFO, POINT_CANCEL_POS);
				collid = CTool.getCollideInfo(m_VirtualKey, FRAME_KEY_CANCEL, COLLIDE_CANCEL, false);
				collid[0] += keyPs[0];
				collid[1] += keyPs[1];
				if (CTool.isInRect(x, y, collid))
				{
					press = CInput.K_SOFT_RIGHT;
				}
			}
		}

		if (press == -1)
		{
			// A touch that misses both buttons clears CInput, including one on the direction pad,
			// because this method does not test the pad.
			CInput.Clear();
		}
		else
		{
			// Pressing the key already held returns false without sending it again or setting the
			// latch.
			if (m_keyVal == press)
				return false;
			CInput.SetKey(press);
			m_keyVal = press;
			m_isPress = true;
			return true;
		}
		return false;
	}

	public void pointerReleased(int x, int y)
	{
		// Resetting to 0 removes the pressed highlight and lets the same key be sent on the next
		// touch.
		this.setKeyVal(0);
		m_isPress = false;
	}

	public void setKeyVal(int keyVal)
	{
		this.m_keyVal = keyVal;
	}

	public void setShowState(int state)
	{
		// Only the low byte is kept; the SHOW_KEY_* flags use the lowest three bits.
		this.m_ShowfState = (byte) state;
	}

	public void setVisible(boolean _visible)
	{
		m_isVisible = _visible;
	}

}
