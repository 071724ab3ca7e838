/*
 * Abstract base for an on-screen joystick. Subclasses supply drawing, hit testing, placement and
 * touch handling. The base holds a bitmask of which keys to show, a drag flag, two visibility
 * flags and a key value. OnPaint and OnPointerEvent are the entry points that gate calls to the
 * subclass methods.
 */
package com.game.Engine;

public abstract class JoystickInterface
{
	/**
	 * Values passed as the type argument of pointerEvent.
	 */
	public static final int POINTTYPE_PRESSED = 0, POINTTYPE_RELEASE = 1, POINTTYPE_MOVE = 2;
	/**
	 * Distinct bits, so they combine: setView(SHOW_KEY_DIR | SHOW_KEY_OK) stores 3, which makes
	 * getDirView and getOKView true and getCancelView false.
	 */
	public static final int SHOW_KEY_DIR = 1;
	public static final int SHOW_KEY_OK = 2;
	public static final int SHOW_KEY_CANCEL = 4;

	private int m_ShowKey = 0;
	private boolean m_canmove;
	protected boolean m_isVisible = false;
	protected boolean m_VisibleEvery = false;

	private int m_keyValue = 0;

	public JoystickInterface()
	{
		// A new joystick starts fixed in place, not visible, and with no keys shown.
		setCanMove(false);
		setVisible(false);
		setView(0);
	}

	protected void OnPaint(Graphics g)
	{
		// Only m_VisibleEvery suppresses drawing, so m_isVisible alone does not hide it.
		if (m_VisibleEvery == false)
			paint(g);
	}

	protected int OnPointerEvent(int x, int y, int type, int id)
	{
		// Touches reach the subclass only when both flags are false; otherwise the event is
		// reported as 0.
		if (m_VisibleEvery == false && m_isVisible == false)
			return pointerEvent(x, y, type, id);
		else
			return 0;
	}

	public abstract int getHeight();

	public boolean getCanMove()
	{
		return m_canmove;
	}

	public boolean getCancelView()
	{
		return ((m_ShowKey & SHOW_KEY_CANCEL) != 0);
	}

	public boolean getDirView()
	{
		return ((m_ShowKey & SHOW_KEY_DIR) != 0);
	}

	public int getKeyValue()
	{
		return m_keyValue;
	}

	public boolean getOKView()
	{
		return ((m_ShowKey & SHOW_KEY_OK) != 0);
	}

	public int getView()
	{
		return m_ShowKey;
	}

	/**
	 * 获取摇杆的宽度
	 * 
	 * @return 返回摇杆的宽度
	 */
	public abstract int getWidth();

	/**
	 * 判断坐标点是否在摇杆的区域内
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @return 如果在摇杆区域内则返回true,否则返回false
	 */
	public abstract boolean isInRange(int x, int y);

	public boolean isVisible()
	{
		return m_isVisible;
	}

	/**
	 * 摇杆的绘制实现
	 * 
	 * @param g
	 *            画笔
	 */
	public abstract void paint(Graphics g);

	/**
	 * 触屏事件处理
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @param type
	 *            事件类型:按下、释放、移动
	 * @param id
	 *            触点编号
	 * @return 摇杆事件
	 */
	public abstract int pointerEvent(int x, int y, int type, int id);

	public abstract void reset();

	/**
	 * 设置是否能拖动
	 * 
	 * @param c
	 *            true为能拖动,反之false不能拖动
	 */
	public void setCanMove(boolean c)
	{
		m_canmove = c;
	}

	public void setKeyValue(int value)
	{
		m_keyValue = value;
	}

	/**
	 * 设置摇杆的位置
	 * 
	 * @param x
	 *            摇杆横坐标
	 * @param y
	 *            摇杆纵坐标
	 * @param anchor
	 *            位置类型
	 */
	public abstract void setPos(int x, int y, int anchor);

	public void setView(int ShowKey)
	{
		m_ShowKey = ShowKey;
	}

	public void setVisible(boolean isVisible)
	{
		m_isVisible = isVisible;
	}

	public void setVisibleEvery(boolean isVisible)
	{
		m_VisibleEvery = isVisible;
	}
}
