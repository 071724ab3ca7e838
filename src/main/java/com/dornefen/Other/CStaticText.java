/*
 * Shows wrapped text in a fixed rectangle that scrolls by whole rows, with a scroll bar beside it.
 * setText() counts the wrapped lines and the scroll positions. update() moves the selected row on
 * up/down keys, or reports confirm or cancel, and callRoll() places the slider to match. Touches
 * on the bar's ends become up/down key presses for update().
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;

public class CStaticText {
	public static final int IDNOTE = 0;
	public static final int IDOK = 1;
	public static final int IDCANCEL = 2;
	public static final int DELAY = 3;
	
	/**
	 * Both arrays hold x, y, width, height: m_pos for the text area, m_rollpos for the scroll bar.
	 */
	private short[]	m_pos,m_rollpos;
	
	private CBaseImage m_rollImg;	
	private String	m_text;
	private short	m_frow, m_MaxRow;
	private short	m_rowEx, m_select, m_slideY = 14;
	private byte	m_ud;
	
	public CStaticText(short pos[], short rollpos[]) {
		m_pos			=	pos;
		m_rollpos		=	rollpos;
		m_rollImg		=	new CBaseImage("system/13", -4, -1);
		m_MaxRow		=	(short)(m_pos[3] / Info.CHAR_HEIGHT);
	}	

	/**
	 * 描述			：	设置滚动条的位置
	 * 输入参数		：	(void)
	 * 
	 * 输出参数		：	(void)
	 */	
	public void	callRoll() {
		m_slideY = 0;
		// The last scroll position pins the slider 14 pixels above the bar's bottom end; otherwise
		// the free track is split into equal integer steps, e.g. bar height 100, slider 12 and 5
		// positions give (100-28-12)/4 = 15, so position 2 sits at 44 and position 4 at 74.
		if(m_select == m_rowEx - 1)	{
			m_slideY += (m_rollpos[3] - 14 - m_rollImg.m_ClipHeight);
		}else	{
			m_slideY = (short)((m_rollpos[3]-28-m_rollImg.m_ClipHeight) / (m_frow < m_MaxRow ? 1 : m_rowEx - 1) * m_select + 14 + m_slideY);
		}
	}
	
	/**
	 * 描述			：	绘制静态文本界面
	 * 输入参数		：	(Graphics g)
	 * 
	 * 输出参数		：	(void)
	 */	
	public void	paint(Graphics g) {
		g.setClip(m_pos[0], m_pos[1], m_pos[2], m_pos[3]);
		CBaseImage.setClip(m_pos[0], m_pos[1], m_pos[2], m_pos[3]);
		// Shifting the text up one character height per selected row, and drawing that much
		// taller, scrolls by whole rows inside the clip.
		CTool.drawString(g, m_text, m_pos[0] + 1, m_pos[1] - m_select * Info.CHAR_HEIGHT, m_pos[2], m_pos[3] + m_select * Info.CHAR_HEIGHT, null);
		
		// 绘制滚动条
		 CBaseImage.setClip(m_rollpos[0],m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28);
		 m_rollImg.DrawTiled(g, m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28, 0);
		 CBaseImage.setClip(m_rollpos[0], m_rollpos[1], m_rollpos[2], m_rollpos[3]);
		 m_rollImg.DrawSprite(g, m_rollpos[0], m_rollpos[1], 1);
		 m_rollImg.DrawSprite(g, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - m_rollImg.m_ClipHeight, 2);
		 m_rollImg.DrawSprite(g, m_rollpos[0], m_rollpos[1] + m_slideY, 3);
		 CBaseImage.setClip(0, 0, 480, 320);
	}
	
	public void	pointerPressed (int x, int y) {
		if(CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1], 0 + 15, 0 + 14))	{//pressed the up area
			CInput.SetKey(CInput.K_UP);
		}else	if(CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - 14,0 + 15, 0 + 14))	{//pressed the down area
			CInput.SetKey(CInput.K_DOWN);
		}
	}
	
	/**
	 * 描述			：	释放界面数据
	 * 输入参数		：	(void)
	 * 
	 * 输出参数		：	(void)
	 */	
	public void	release() {
		m_rollImg.Release();
		m_rollImg = null;
	}
	
	/**
	 * 描述			：	清空静态文本界面
	 * 输入参数		：	(void)
	 * 
	 * 输出参数		：	(void)
	 */	
	public void	reset() {
		m_text = null;
		m_rowEx = m_select = m_frow = 0;
	}
	
	/**
	 * 描述			：	设置静态文本界面文本数据
	 * 输入参数		：	(String text)
	 * 
	 * 输出参数		：	(void)
	 */	
	public void	setText(String text) {
		reset();
		m_text	=	text;
		// Wrapped line count plus one; m_rowEx is how many rows exceed the visible ones, at least
		// 1, e.g. 11 against 6 visible rows gives 5 positions, select 0 to 4.
		m_frow	=	(short)(CTool.calculateWidth(text, m_pos[2]).size() + 1);
		m_rowEx	=	(short)(m_frow - m_MaxRow);
		if(m_rowEx < 1)
			m_rowEx = 1;
		callRoll();
	}
	
	/**
	 * 描述			：	更新界面
	 * 输入参数		：	(void)
	 * 
	 * 输出参数		：	int 返回按键操作
	 */	
	public int	update() {
		int state = CInput.getKeyState() ;
		int returnVal = 0;
		boolean flag_update = false;
		switch(state) {
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				CInput.Clear();
				returnVal = IDOK;
				break;
				
			case CInput.K_SOFT_RIGHT:
				CInput.Clear();
				returnVal = IDCANCEL;
				break;
				
			case CInput.K_UP:
				flag_update = true;
				m_ud++;
				// While a key is held m_ud cycles 1, 2, 0, so the row moves on the first frame and
				// every third frame after; any other key state resets it below.
				m_ud %= DELAY;
				if(m_ud == 1) {
					if(m_rowEx > 0 && m_select > 0)
						m_select --;
					callRoll();
				}
				break;
				
			case CInput.K_DOWN:
				flag_update = true;
				m_ud++;
				m_ud %= DELAY;
				if(m_ud == 1) {
					if(m_rowEx > 0 && m_select < m_rowEx - 1)
						m_select ++;
					callRoll();
				}
				break;
		}
		if(!flag_update)
			m_ud = 0;
		return returnVal;
	}
}
