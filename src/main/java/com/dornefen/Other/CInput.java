/*
 * Keeps one shared bitmask of pressed game keys. pressKey writes it from platform key events and
 * SetKey writes synthetic presses, and screens read it through getKeyState. A key-down clears
 * every other bit first, so at most one key is held at a time, while a key-up clears only its own
 * bit.
 */
package com.dornefen.Other;

import com.game.Engine.Framework;
import com.game.Engine.Midlet;

public class CInput {
	//按键
	public static final short K_UP = 0x0001;
	public static final short K_DOWN = 0x0002;
	public static final short K_LEFT = 0x0004;
	public static final short K_RIGHT = 0x0008;
	public static final short K_FIRE = 0x0010;
	public static final short K_SOFT_LEFT = 0x0020;
	public static final short K_SOFT_RIGHT = 0x0040;
	public static final short K_NUM0 = 0x0080;
	public static final short K_NUM1 = 0x0100;
	public static final short K_NUM3 = 0x0200;
	public static final short K_NUM7 = 0x0400;
	public static final short K_NUM9 = 0x0800;
	public static final short K_POUND = 0x1000;
	public static final short K_STAR = 0x2000;
	
	/**
	 * Shared by every screen; a screen that calls Clear also hides the press from any other
	 * reader.
	 */
	public static int presskey = 0;

	public static void Clear(){presskey=0;}
	
	public static void SetKey(int pKey) {
		Clear();
		presskey |= pKey;
	}
	
	public static int getKeyState(){return presskey;}
	
	public static void pressKey(int pKey, boolean pDown) {
		int tKey = -1;
		
		// Digit keys map directly, and '*' and '#' share the bits of 1 and 3. Any other key code
		// is translated through the platform's game action.
		switch(pKey) {
			case '0':
				tKey = K_NUM0;
				break;
			case '1':
			case '*':
				tKey = K_NUM1;
				break;
			case '3':
			case '#':
				tKey = K_NUM3;
				break;
			case '7':
				tKey = K_NUM7;
				break;
			case '9':
				tKey = K_NUM9;
				break;					
		}
		
		if (tKey == -1) {
			switch(Midlet.m_Manager.getGameAction(pKey)) {
				case Framework.UP:
					tKey = K_UP;
					break;
				case Framework.DOWN:
					tKey = K_DOWN;
					break;
				case Framework.LEFT:
					tKey = K_LEFT;
					break;
				case Framework.RIGHT:
					tKey = K_RIGHT;
					break;
				case Framework.FIRE:
					tKey = K_FIRE;
					break;
				case 1:// KeyEvent.KEYCODE_SOFT_LEFT
				case Framework.K_KEYSOFT1:
					tKey = K_SOFT_LEFT;
					break;
				case 2:// KeyEvent.KEYCODE_SOFT_RIGHT
				case Framework.K_KEYSOFT2:
					tKey = K_SOFT_RIGHT;
					break;					
			}				
		}
	
		// Key codes that match no case leave presskey unchanged.
		if (tKey != -1) {
			if (pDown) {
				Clear();
				presskey |= tKey;
			} else {
				presskey &= ~tKey;
			}
		}
	}
}
