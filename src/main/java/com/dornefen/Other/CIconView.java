/*
 * Draws a scrollable grid of item icons with a vertical scroll bar, a cursor and a two-line
 * description of the selected item whose second line scrolls sideways. setObject supplies a Vector
 * of CItem entries, and update reads the shared CInput key state each frame and moves m_sel
 * through xmove or ymove. Every selection change goes through updataRoll, which keeps m_startRow,
 * the scroll thumb and the tip text in step. paint draws the rows from m_startRow, pointerPressed
 * turns taps into selections or synthetic key presses, and release frees the images the
 * constructor loaded.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CIconView {
	private static final int DELAY = 5; 
	private short m_x, m_y, m_width, m_height;
	private short m_offsetx, m_offsety;
	private short[] m_rollpos;
	private short[] m_intropos;
	private short m_sel;
	private short m_startRow;
	private short m_rolloffset;
	private short m_infoW;
	/**
	 * m_df counts frames before the description starts scrolling; m_uf counts frames an arrow key
	 * has been held.
	 */
	private int m_df,m_uf;
	private byte m_frame;

	private CAnimation m_IconBackAni;
	private short m_IconBackW, m_IconBackH;
	private short m_IconFactW, m_IconFactH;
	private short m_col, m_row;
	private short m_slideY;
	/**
	 * Total rows the list needs, never less than m_row; it exceeds m_row only when the list must
	 * scroll.
	 */
	private short m_frow;
	private String[] m_TipInfo = new String[2];

	private CBaseImage m_rollImg;
	private Image m_cursor;
	private Vector m_list;

	public boolean m_showNum = true;
	public boolean m_showArrow = true;
	protected Object m_object;

	public static final int IDNOTE = 0;
	public static final int IDCHANGE = 1;
	public static final int IDOK = 2;
	public static final int IDCANCEL = 3;

	public CIconView(short[] pRect, short[] pRollPos, short[] pIntroPos) {
		m_x = pRect[0];
		m_y = pRect[1];
		m_width = pRect[2];
		m_height = pRect[3];
		m_rollpos = pRollPos;
		m_intropos = pIntroPos;
		m_rollImg = new CBaseImage("system/13", -4, -1);
		m_cursor = CResource.appendImage("system/9");
		m_IconBackAni = new CAnimation();
		m_IconBackAni.CreateAnime("17");
		short[] tCollide = CTool.getCollideInfo(m_IconBackAni, 0, 0);
		m_IconBackW = tCollide[2];
		m_IconBackH = tCollide[3];
		
		// Cells are one pixel wider and taller than the icon background, which leaves a gap. A
		// leftover strip still counts as a row when it fits an icon without the trailing gap, e.g.
		// height 119, icon 23: 119/24 = 4, 119 - 95 = 24 >= 23, so 5 rows.
		int tIW = m_IconBackW + 1;
		int tIH = m_IconBackH + 1;
		m_row = (short) (m_height / tIH);
		if (m_height - (m_row * tIH - 1) >= m_IconBackH)
			m_row++;
		m_frow = m_row;

		m_col = (short) (m_width / tIW);
		if (m_width - (m_col * tIW - 1) >= m_IconBackW)
			m_col++;

		m_IconFactW = (short) (m_col * tIW);
		m_IconFactH = (short) (m_row * tIH);

		// Centres the grid in the rectangle; the offset goes negative when the extra row or column
		// makes the grid larger than the rectangle.
		m_offsetx = (short) ((m_width - m_IconFactW) >> 1);
		m_offsety = (short) ((m_height - m_IconFactH) >> 1);
		m_slideY = 14;
	}

	/**
	 * Refreshes the selected object, the first visible row, the thumb and the tip text after m_sel
	 * changes; pDirection 1 means moved up, 2 down, 0 no scrolling. Moving up past the view shifts
	 * it one row, and wrapping to the last row shows the final m_row rows; moving down is the
	 * mirror image, and wrapping to row 0 resets the view.
	 */
	private void updataRoll(int pDirection) {
		m_object = m_list != null && m_sel < m_list.size() ? m_list.elementAt(m_sel) : null;
		int tSelRow = m_sel / m_col;
		//刷新列表的显示起始位置
		if (m_frow > m_row) {
			switch(pDirection) {
				case 1://up
					if (tSelRow < m_startRow)
						m_startRow--;
					else if (tSelRow == m_frow - 1)
						m_startRow = (short) (tSelRow + 1 - m_row);
					break;
				case 2://down
					if (tSelRow - m_startRow > m_row - 1)
						m_startRow++;
					else if (tSelRow == 0)
						m_startRow = 0;
					break;
				default:
					break;
			}
		}
		
		// The thumb sits at the bottom of the track for the last row and otherwise steps evenly
		// between the 14 px caps, e.g. track 100, thumb 10, 5 rows: row 2 gives 2*((100-38)/4)+14
		// = 44.
		m_slideY = 0;
		if (tSelRow == m_frow - 1)
			m_slideY += m_rollpos[3] - 14 - m_rollImg.m_ClipHeight;
		else
			m_slideY += tSelRow * ((m_rollpos[3] - (m_rollImg.m_ClipHeight + 28)) / (m_frow < 0 ? 0 : (m_frow - 1)))+ 14;
		
		if (m_object != null) {
			CItem pItem = (CItem)m_object;
			m_TipInfo[0] = pItem.m_Name;
			m_TipInfo[1] = pItem.m_Info;
			m_infoW = (short) CTool.getStringWidth(pItem.m_Info);
			// Each new selection waits 30 update frames before its description scrolls, starting
			// from the left edge.
			m_df = 30;
			m_rolloffset = 0;	
		}
	}

	public void paint(Graphics pG) {
		//绘制物品框
		pG.setClip(0, 0, 480, 320);
		int tPX = m_x + m_offsetx, tPY = m_y + m_offsety;
		int tX = tPX, tY = tPY;
		int tIW = m_IconBackW + 1;
		int tIH = m_IconBackH + 1;

		// Only m_row rows are drawn, starting at list row m_startRow; empty cells still get the
		// background.
		for (int i = 0; i < m_row; i++) {
			for (int j = 0; j < m_col; j++) {
				//绘制武功图标背景
				int tIndex = (m_startRow + i) * m_col + j;
				m_IconBackAni.drawFrame(pG, 0, tX, tY);
				if (m_list != null && tIndex < m_list.size()) {
					CItem pItem = (CItem) m_list.elementAt(tIndex);
					CTool.drawIcon(pG, tX + 2, tY + 2, pItem);
					if (m_showNum) {
						int PX = tX + 2;
						int PY = tY + 2 + 21 - 7;

						// The number shown is the stack count minus the equipped amount.
						CTool.drawNumber(pG, CTool.m_smallNumPic1, Integer.toString(pItem.m_Count - pItem.m_Equip), PX, PY, true);
					}
				}

				tX += tIW;
			}
			tY += tIH;
			tX = tPX;
		}

		//绘制纵向滚动条
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28);
		m_rollImg.DrawTiled(pG, m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28, 0);
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1], m_rollpos[2], m_rollpos[3]);
		m_rollImg.DrawSprite(pG, m_rollpos[0], m_rollpos[1], 1);
		m_rollImg.DrawSprite(pG, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - m_rollImg.m_ClipHeight, 2);
		m_rollImg.DrawSprite(pG, m_rollpos[0], m_slideY + m_rollpos[1], 3);

		if (m_object != null && m_showArrow) {
			//绘制说明框及文字说明
			pG.setClip(m_intropos[0], m_intropos[1], m_intropos[2], m_intropos[3]);
			CBaseImage.setClip(m_intropos[0], m_intropos[1], m_intropos[2], m_intropos[3]);

			CTool.drawString(pG, m_TipInfo[0], m_intropos[0], m_intropos[1]);
			CTool.drawString(pG, m_TipInfo[1], m_intropos[0] + m_rolloffset,
				m_intropos[1] + Info.CHAR_HEIGHT);
		}

		// Restores full-screen clips so the cursor and later drawing are not cut to the
		// description box.
		pG.setClip(0, 0, 480, 320);
		CBaseImage.setClip(0, 0, 480, 320);
		// 绘制光标
		if (m_showArrow)
			m_IconBackAni.Render(pG, (m_sel % m_col) * tIW + tPX, ((m_sel / m_col) - m_startRow) * tIH + tPY);
	}

	public void pointerPressed(int pX, int pY) {
		// Taps on the 15x14 top or bottom cap act as up or down keys through CInput.
		if (CTool.isInRect(pX, pY, m_rollpos[0], m_rollpos[1],15, 14))
			CInput.SetKey(CInput.K_UP);
		else if (CTool.isInRect(pX, pY, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - 14,15, 14))
			CInput.SetKey(CInput.K_DOWN);
		else {
			int tPX = m_x + m_offsetx, tPY = m_y + m_offsety;
			int tW = m_col * 25;
			int tH = m_row * 24;

			if (CTool.isInRect(pX, pY, tPX, tPY, tW, tH)) {
				// Hit-testing uses fixed 25x24 cells, e.g. offset (60, 30) with m_startRow 1 and 4
				// columns gives (30/24 + 1)*4 + 60/25 = 10. A first tap selects a cell, and a
				// second tap on the same cell fires.
				int tIndex = (pY - tPY) / 24 + m_startRow;
				tIndex *= m_col;
				tIndex += (pX - tPX) / 25;

				if (m_sel != tIndex) {
					m_sel = (short) tIndex;
					updataRoll(0);
				} else
					CInput.SetKey(CInput.K_FIRE);
			}
		}
	}

	public void release() {
		m_rollImg.Release();
		CResource.removeImage("system/9");
		m_cursor = null;
		m_IconBackAni.Release();
		m_IconBackAni = null;
	}

	/**
	 * When pFlag is true, the list and selected object are dropped; when false, the list stays and
	 * index 0 is reselected if the list has items. Either way m_frow becomes ceil(size/m_col) when
	 * that exceeds m_row, e.g. 9 items in 4 columns gives (9+3)/4 = 3.
	 */
	public void reset(boolean pFlag) {
		m_sel = 0;
		m_startRow = 0;
		m_rolloffset = 0;
		m_infoW = 0;
		m_uf = m_df = 0;
		if (pFlag)
			m_list = null;
		else if (m_list != null && m_list.size() > 0)
			updataRoll(0);
		
		if (pFlag)
			m_object = null;
		
		m_frow = m_row;
		if (m_list != null) {
			int tRow = (m_list.size() + (m_col - 1)) / m_col;
			if (tRow > m_row)
				m_frow = (short) tRow;
		}
	}

	public void setObject(Vector pList) {
		// A list longer than the current one resets the selection and scroll first.
		if (m_list != null && pList.size() > m_list.size())
			reset(true);

		m_list = pList;
		int tRow = (m_list.size() + (m_col - 1)) / m_col;
		if (tRow > m_row)
			m_frow = (short) tRow;
		
		updataRoll(0);
	}

	public int update() {
		int tKeypress = CInput.getKeyState();
		m_IconBackAni.Update(true);
		// m_frame cycles from 0 to 3.
		m_frame++;
		m_frame %= 4;

		int tInverse;
		switch(tKeypress) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				// Held keys stay set in CInput, so m_uf cycles 0..4 while an arrow is held and the
				// cursor moves on the first frame, then every fifth; any other key resets it.
				// Returning 1 tells the caller the selection moved.
				m_uf = ++m_uf % DELAY;
				if (m_uf == 1) {
					tInverse = (tKeypress == CInput.K_UP) ? (-1) : 1;
					ymove(tInverse);
					return 1;
				}
				
				break;
			case CInput.K_LEFT:
			case CInput.K_RIGHT:
				m_uf = ++m_uf % DELAY;
				if (m_uf == 1) {
					tInverse = (tKeypress == CInput.K_LEFT) ? (-1) : 1;
					xmove(tInverse);
					return 1;
				}
				
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				// Confirm and cancel clear the shared key state so the same press is not read
				// again on the next frame.
				m_uf = 0;
				CInput.Clear();			
				return IDOK;
			case CInput.K_SOFT_RIGHT:
				m_uf = 0;
				CInput.Clear();			
				return IDCANCEL;	
			default:
				m_uf = 0;
				break;
		}

		// After m_df frames the description shifts left 2 px per frame, and it restarts from the
		// box's right edge once the text has fully left it.
		if (m_object != null) {
			if (m_df > 0)
				m_df--;
			else {
				m_rolloffset -= 2;
				if (m_rolloffset < -m_infoW)
					m_rolloffset = m_intropos[2];
			}
		}
		return 0;
	}

	/**
	 * Moves one cell, wrapping across all m_frow*m_col slots, empty ones included, e.g. with 12
	 * slots m_sel 11 plus 1 gives 0, a row change reported as down, so the view returns to the
	 * top.
	 */
	public void xmove(int pInverse) {
		int tMax = m_frow * m_col;
		if (tMax == 0)	return;
		int tRow = m_sel / m_col;
		m_sel = (short) ((m_sel + pInverse + tMax) % tMax);
		updataRoll(tRow == (m_sel / m_col) ? 0 : (pInverse < 0 ? 1 : 2));
	}
	
	public void ymove(int pInverse) {
		int tMax = m_frow * m_col;
		if (tMax == 0)	return;
		// Moves one row and keeps the column, e.g. 12 slots and 4 columns: m_sel 1 moved up gives
		// (1-4+12)%12 = 9.
		m_sel = (short) ((m_sel + m_col * pInverse + tMax) % tMax);
		updataRoll(pInverse < 0 ? 1 : 2);
	}
}
