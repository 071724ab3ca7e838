/*
 * Base class for a game screen: subclasses must supply resource creation, resource release and
 * painting, and may override the empty hooks for per-frame processing, touch, keys, loading and
 * visibility changes. It also defines key-code and pointer-event constants, plus static text
 * helpers that draw a string one character at a time, shifted by a fixed offset, with blank
 * characters skipped.
 */
package com.game.Engine;

public abstract class Framework {
	protected byte m_id = -1;
	public static final short KEY_HOME = 3;
	public static final short KEY_BACK = 4;
	public static final short KEY_SEARCH = 84;

	public static final short KEY_NUM0 = 48;
	public static final short KEY_NUM1 = 49;
	public static final short KEY_NUM2 = 50;
	public static final short KEY_NUM3 = 51;
	public static final short KEY_NUM4 = 52;
	public static final short KEY_NUM5 = 53;
	public static final short KEY_NUM6 = 54;
	public static final short KEY_NUM7 = 55;
	public static final short KEY_NUM8 = 56;
	public static final short KEY_NUM9 = 57;
	public static final short KEY_STAR = 42;
	public static final short KEY_POUND = 35;
	public static final short UP = 19;
	public static final short DOWN = 20;
	public static final short LEFT = 21;
	public static final short RIGHT = 22;
	public static final short FIRE = 23;
	public static final short K_KEYSOFT1 = -6;
	public static final short K_KEYSOFT2 = -7;

	public static final int POINT_EVENT_DOWN = 0;
	public static final int POINT_EVENT_UP = 1;
	public static final int POINT_EVENT_MOVE = 2;

	/**
	 * Copied once when the class initializes, so a later change to Manager's screen size is not
	 * seen here.
	 */
	public static int SCREEN_WIDTH = Manager.SCREEN_WIDTH;
	public static int SCREEN_HEIGHT = Manager.SCREEN_HEIGHT;
	public Manager m_Manager;
	public final int getGameAction(int keyCode) {
		return m_Manager.getGameAction(keyCode);
	}
	
	public void CreateData(){
	}
	
	public abstract void CreateResource();
	
	public void ReleaseData(){
		
	}
	
	public abstract void ReleaseResource();
	
	public void Process() {
	};
	
	/** 多点触摸 */
	public void multiTouch(int action, int x, int y, int point_id){
	}
	
	public void pointerPressed(int x, int y) {

	}

	public void pointerDragged(int x, int y) {
	
	}

	public void pointerReleased(int x, int y) {

	}

	public void keyPressed(int keyCode) {

	}

	public void keyReleased(int keyCode) {

	}
	
	 public boolean loading(Graphics graphics) {
		return false;
	}
	 
	 public void hideNotify(){}

	 public void showNotify(){}
	
	public final static void drawChar(Graphics graphics, char ch, int x, int y,
			int anchor) {
		// Both the ASCII space and the full-width space (12288) are never drawn; charWidth gives
		// them a width of 8 so the pen still advances.
		if (ch != ' ' && ch != 12288)
			graphics.drawChar(ch, x + Off_X, y + Off_Y, anchor);
	}
	
	public final static void drawString(Graphics graphics, String str, int x,
			int y, int anchor) {
		int dx = 0;
		// horizontally centred text is shifted and drawn left-anchored char by char
		if ((anchor & Graphics.HCENTER) != 0) {
			// Example: a 40-pixel-wide string at x=100 starts at x=80, and the HCENTER bit is
			// swapped for LEFT so each character is not centred again on its own.
			x = x - stringWidth(str) / 2;
			anchor &= ~Graphics.HCENTER;
			anchor |= Graphics.LEFT;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			drawChar(graphics, c, x + dx, y, anchor);
			dx += charWidth(c);
		}
	}

	public final static int stringWidth(String str) {
		return Manager.manager.stringWidth(str);
	}
	
	public final static int charWidth(char ch) {
		// Blank characters get a fixed width of 8 instead of a measured one, matching drawChar,
		// which skips them.
		if (ch == ' ' || ch == 12288) {
			return 8;
		} else {
			return Manager.manager.stringWidth(ch);
		}
	}

	public abstract void paint(Graphics graphics);

	public void NormalPaint(Graphics graphics) {
	}

	public void onActive(boolean active) {
	}

	public final static int Off_X = 0;
	public final static int Off_Y = -2;
}
