/*
 * Shows a vertical list of CItem entries as rows with an icon and a name, plus a scrollbar and an
 * optional info panel, and lets the user pick one. The constructor works out row height and how
 * many rows fit from pos. setObject installs the Vector and calls callRoll, which updates the
 * visible window, the widths of scrolling text and the scrollbar thumb after every selection
 * change. Each frame, update reads CInput and returns IDOK, IDCANCEL, IDCHANGE or 0, and advances
 * the text offsets that paint draws. Methods that reach callRoll (setObject with items, move,
 * setsel) need a non-empty list.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CList {
	private static final int DELAY = 5;
	public static final int IDNOTE = 0;
	public static final int IDCHANGE = 1;
	public static final int IDOK = 2;
	public static final int IDCANCEL = 3;
	public static final int ITEM_ADD_H = 2;
	public static final int LIST_COL_SPACE = 4;
	/**
	 * Frames left before an over-wide selected name starts scrolling; set to DELAY * 6 = 30 by
	 * callRoll.
	 */
	private byte m_delay;
	/**
	 * Countdown of frames before the info text starts scrolling; callRoll sets it to 30.
	 */
	private short m_df;
	private byte m_frame;
	/**
	 * Number of items in the current list, copied from the Vector size in setObject.
	 */
	private short m_frow;
	private short m_infoW;
	/**
	 * Items are cast to CItem wherever they are read.
	 */
	private Vector m_list;
	protected Object m_object;
	/**
	 * Horizontal offset of the selected row's name; it moves 2 pixels per frame when the name is
	 * wider than the cell.
	 */
	private short m_rollStart;
	/**
	 * Pixel width of the selected name, or 0 when it fits in m_itemW and so never scrolls.
	 */
	private short m_rollStrW;
	private short m_rolloffset;
	public short m_select;
	/**
	 * Index of the item drawn in the top visible row.
	 */
	private short m_startRow;
	/**
	 * Frame counter while Up or Down is held, used to repeat moves.
	 */
	private short m_uf;
	private short m_slideY = 14;
	public boolean m_showArrow = true;
	private boolean m_condense;
	/**
	 * Laid out as x, y, width, height, as the getters show; m_rollpos and m_infopos use the same
	 * layout.
	 */
	private short[] m_pos;
	private short[] m_rollpos;
	private boolean m_showInfo;
	private short[] m_infopos;
	private CBaseImage m_rollImg;
	private Image m_cursor;
	private short m_itemW;
	private short m_itemH;
	private short m_row;
	private short m_listRowSpace;
	private byte m_IconOffset;
	private byte m_ItemOffset;

	public CList(short[] pos, short[] rollPos, short[] infoPos, boolean condense) {
		this.m_condense = condense;
		this.m_pos = pos;
		this.m_rollpos = rollPos;
		if (infoPos != null) {
			this.m_showInfo = true;
			this.m_infopos = infoPos;
		}
		this.m_rollImg = new CBaseImage("system/13", -4, -1);
		this.m_cursor = CResource.appendImage("system/9");
		// Example: with a CHAR_HEIGHT of 16 and no condense, itemH is 18, so the 21 minimum below
		// gives m_itemH = 21. The 26 pixels taken from the width are the icon column.
		int itemH = Info.CHAR_HEIGHT + (!this.m_condense ? 2 : 0);
		this.m_itemW = (short) (this.m_pos[2] - 26);
		this.m_itemH = (short) (21 > itemH ? 21 : itemH);
		this.m_row = (short) (this.m_pos[3] / this.m_itemH);
		this.m_listRowSpace = (short) (!this.m_condense ? 2 : 0);
		// Row spacing can push the last row past the height. With a height of 84, 4 rows need 4*21
		// + 3*2 = 90 pixels, so only 3 are kept.
		if ((this.m_row * this.m_itemH) + ((this.m_row - 1) * this.m_listRowSpace) > this.m_pos[3]) {
			this.m_row -= 1;
		}
		// Centres the 21-pixel icon and the text line inside a row taller than either of them.
		this.m_IconOffset = (byte) ((this.m_itemH - 21) >> 1);
		this.m_ItemOffset = (byte) ((this.m_itemH - Info.CHAR_HEIGHT) >> 1);
	}

	/**
	 * Passing false keeps the list and calls callRoll, so the first item becomes the current
	 * object again.
	 */
	public void _reset(boolean all) {
		this.m_df = 0;
		this.m_uf = 0;
		this.m_select = 0;
		this.m_startRow = 0;
		this.m_slideY = 14;
		this.m_rolloffset = 0;
		if (all) {
			this.m_frow = 0;
			this.m_list = null;
			this.m_object = null;
		} else if ((this.m_list != null) && (this.m_list.size() > 0)) {
			callRoll(0);
		}
	}

	/**
	 * id 1 means the selection moved up, id 2 means it moved down, and any other value leaves
	 * m_startRow alone. The window scrolls only when there are more items than visible rows. A
	 * wrap to the other end jumps the window to the last page or to the top.
	 */
	public void callRoll(int id) {
		this.m_object = this.m_list.elementAt(this.m_select);
		if (this.m_frow > this.m_row) {
			switch (id) {
			case 1:
				if (this.m_select < this.m_startRow) {
					this.m_startRow = (short) (this.m_startRow - 1);
				} else if (this.m_select == this.m_frow - 1) {
					this.m_startRow = (short) ((this.m_select + 1) - this.m_row);
				}
				break;
			case 2:
				if (this.m_select - this.m_startRow > this.m_row - 1) {
					this.m_startRow = (short) (this.m_startRow + 1);
				} else if (this.m_select == 0) {
					this.m_startRow = 0;
				}
				break;
			}
		}
		// Each selection change restarts the info text pause and moves both scrolling texts back
		// to their start.
		this.m_df = 30;
		this.m_rolloffset = 0;
		if (this.m_object != null) {
			if (this.m_showInfo) {
				this.m_infoW = (short) CTool.getStringWidth(((CItem) this.m_object).m_Info);
			}
			this.m_rollStrW = (short) CTool.getStringWidth(((CItem) this.m_object).m_Name);
			if (this.m_rollStrW > this.m_itemW) {
				this.m_delay = DELAY * 6;
			} else {
				this.m_rollStrW = 0;
			}
			this.m_rollStart = 0;
		}
		// Scrollbar thumb position: pinned to the bottom for the last item, otherwise proportional to the selection
		this.m_slideY = 0;
		// With a single item, select equals m_frow - 1, so this branch also avoids dividing by
		// zero below. Example: rollpos[3] = 100, ClipHeight = 10 and 5 items give (100 - 38) / 4 =
		// 15 per item, so item 2 puts the thumb at 44.
		if (this.m_select == this.m_frow - 1) {
			this.m_slideY = (short) (this.m_slideY + ((this.m_rollpos[3] - 14) - this.m_rollImg.m_ClipHeight));
		} else {
			this.m_slideY = (short) ((this.m_slideY + (((this.m_rollpos[3] - ((this.m_rollImg.m_ClipHeight + 16) + 12))
					/ (this.m_frow < 0 ? 0 : this.m_frow - 1)) * this.m_select)) + 14);
		}
	}

	public short getHeight() {
		return this.m_pos[3];
	}

	public short getWidth() {
		return this.m_pos[2];
	}

	public short getX() {
		return this.m_pos[0];
	}

	public short getY() {
		return this.m_pos[1];
	}

	public void move(int offset) {
		if ((offset != 0) && ((this.m_list != null) && (this.m_list.size() != 0))) {
			int size = this.m_list.size();
			// Adding size before the modulo keeps the result non-negative. From 0 with -1 in a
			// list of 5, the selection wraps to 4.
			this.m_select = (short) ((((this.m_select + offset) + size) % size));
			callRoll(offset < 0 ? 1 : 2);
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 480, 320);
		CBaseImage.setClip(0, 0, 480, 320);
		int dstX = this.m_pos[0];
		int dstY = this.m_pos[1];
		int dstCur = this.m_select - this.m_startRow;
		int arrowY = -1;
		// Rows past the end of the list, or every row when there is no list, are left blank. The
		// selected row still gets its highlight.
		for (int i = 0; i < this.m_row; i++) {
			CItem lg = null;
			if (this.m_list != null) {
				if (this.m_startRow + i < this.m_list.size()) {
					lg = ((CItem) this.m_list.elementAt(this.m_startRow + i));
				} else {
					lg = null;
				}
			}
			int iconY = dstY + this.m_IconOffset;
			if (lg != null) {
				CTool.drawIcon(g, dstX, iconY, lg);
				g.setColor(i == dstCur ? 15713303 : 8931074);
				g.drawRect(dstX, iconY, 22, 21);
			}
			if ((i == dstCur) && (!this.m_condense)) {
				arrowY = (iconY + 21) - 5;
			}
			dstX += 26;
			if ((i == dstCur) && (!this.m_condense)) {
				g.setColor(6765086);
				g.fillRect(dstX, dstY, this.m_itemW, this.m_itemH);
			}
			if (lg != null) {
				// Clipping to the name cell keeps a scrolled name inside its row. The clip is then
				// reset to the full 480x320 screen.
				CBaseImage.setClip(dstX, dstY, this.m_itemW, this.m_itemH);
				g.setClip(dstX, dstY, this.m_itemW, this.m_itemH);
				short xx = i == dstCur ? this.m_rollStart : (short) 0;
				CTool.drawString(g, lg.m_Name, dstX + xx, dstY + this.m_ItemOffset);
				g.setClip(0, 0, 480, 320);
				CBaseImage.setClip(0, 0, 480, 320);
			}
			dstY += this.m_itemH + this.m_listRowSpace;
			dstX = this.m_pos[0];
		}
		if ((arrowY != -1) && (this.m_showArrow)) {
			g.drawImage(this.m_cursor, (dstX + 22) - 5 + (this.m_frame >> 1), (this.m_frame >> 1) + arrowY, 18);
		}
		// The track is tiled between two 14-pixel end caps. Sprite 1 is the top cap, 2 the bottom
		// cap and 3 the thumb at m_slideY.
		CBaseImage.setClip(this.m_rollpos[0], this.m_rollpos[1] + 14, this.m_rollpos[2],
				this.m_rollpos[3] - 28);
		this.m_rollImg.DrawTiled(g, this.m_rollpos[0], this.m_rollpos[1] + 14, this.m_rollpos[2],
				this.m_rollpos[3] - 28, 0);
		CBaseImage.setClip(this.m_rollpos[0], this.m_rollpos[1], this.m_rollpos[2], this.m_rollpos[3]);
		this.m_rollImg.DrawSprite(g, this.m_rollpos[0], this.m_rollpos[1], 1);
		this.m_rollImg.DrawSprite(g, this.m_rollpos[0],
				(this.m_rollpos[1] + this.m_rollpos[3]) - this.m_rollImg.m_ClipHeight, 2);
		this.m_rollImg.DrawSprite(g, this.m_rollpos[0], this.m_slideY + this.m_rollpos[1], 3);
		if ((this.m_showInfo) && (this.m_showArrow) && (this.m_object != null)) {
			g.setClip(this.m_infopos[0], this.m_infopos[1], this.m_infopos[2], this.m_infopos[3]);
			CBaseImage.setClip(this.m_infopos[0], this.m_infopos[1], this.m_infopos[2], this.m_infopos[3]);
			CItem ig = (CItem) this.m_list.elementAt(this.m_select);
			CTool.drawString(g, ig.m_Name, this.m_infopos[0], this.m_infopos[1]);
			CTool.drawString(g, ig.m_Info, this.m_rolloffset + this.m_infopos[0], this.m_infopos[1] + Info.CHAR_HEIGHT);
		}
		CBaseImage.setClip(0, 0, 480, 320);
		g.setClip(0, 0, 480, 320);
	}

	public boolean pointerPressed(int x, int y) {
		if (this.m_list == null) {
			return false;
		}
		// The 15x14 end caps of the scrollbar act as Up and Down keys, which update then handles.
		if (CTool.isInRect(x, y, this.m_rollpos[0], this.m_rollpos[1], 15, 14)) {
			CInput.SetKey(CInput.K_UP);
			return true;
		}
		if (CTool.isInRect(x, y, this.m_rollpos[0], (this.m_rollpos[1] + this.m_rollpos[3]) - 14, 15, 14)) {
			CInput.SetKey(CInput.K_DOWN);
			return true;
		}
		if (CTool.isInRect(x, y, this.m_pos[0], this.m_pos[1], this.m_pos[2], this.m_pos[3])) {
			// Example: a touch 50 pixels below the top with 23-pixel rows (21 + 2) hits the third
			// visible row. Touching the item already selected acts as Fire.
			int row = this.m_startRow + ((y - this.m_pos[1]) / (this.m_itemH + this.m_listRowSpace));
			if (row == this.m_select) {
				CInput.SetKey(CInput.K_FIRE);
			} else if (row < this.m_list.size()) {
				this.m_select = (short) row;
				callRoll(0);
			}
			return true;
		}
		return false;
	}

	public void release() {
		this.m_rollImg.Release();
		this.m_rollImg = null;
		CResource.removeImage("system/9");
		this.m_cursor = null;
	}

	public void setObject(Vector list) {
		// A longer list, or one that ends before the selection, clears the selection and scroll
		// state. Otherwise they are kept.
		if ((this.m_list != null) && (list.size() > this.m_list.size() || this.m_select >= list.size())) {
			_reset(true);
		}
		this.m_list = list;
		this.m_frow = (short) this.m_list.size();
		if (this.m_frow > 0) {
			callRoll(0);
		}
	}

	public void setRollY(int y) {
		this.m_rollpos[1] = (short) y;
	}

	public void setY(int y) {
		this.m_pos[1] = (short) y;
	}

	/**
	 * The window starts at sel when a full page fits after it. Otherwise, if sel is past the first
	 * page, the window shows the last page. In any other case m_startRow is kept.
	 */
	public void setsel(int sel) {
		this.m_select = (short) sel;
		if (this.m_row + sel < this.m_frow) {
			this.m_startRow = (short) sel;
		} else if (sel >= this.m_row) {
			this.m_startRow = (short) (this.m_frow - this.m_row);
		}
		callRoll(0);
	}

	public int update() {
		this.m_frame = (byte) ((this.m_frame + 1) % 4);
		switch (CInput.getKeyState()) {
		case CInput.K_FIRE:
			this.m_uf = 0;
			CInput.Clear();
			return IDOK;
		case CInput.K_SOFT_LEFT:
			this.m_uf = 0;
			CInput.Clear();
			return IDOK;
		case CInput.K_SOFT_RIGHT:
			this.m_uf = 0;
			CInput.Clear();
			return IDCANCEL;
		case CInput.K_UP:
		case CInput.K_DOWN:
			// While a key is held, m_uf runs 1, 2, 3, 4, 0, 1, so the selection moves on the first
			// frame and then every 5th frame.
			this.m_uf = (short) (++this.m_uf % DELAY);
			if (this.m_uf == 1) {
				move(CInput.getKeyState() == CInput.K_UP ? -1 : 1);
				return IDCHANGE;
			}
			break;
		default:
			this.m_uf = 0;
		}
		if (this.m_object != null) {
			if (this.m_showInfo) {
				if (this.m_df > 0) {
					this.m_df = (short) (this.m_df - 1);
				} else {
					// After the pause, the info text moves 2 pixels left per frame. Once it is
					// fully off the left side, it starts again at the panel width.
					this.m_rolloffset = (short) (this.m_rolloffset - 2);
					if (this.m_rolloffset < -this.m_infoW) {
						this.m_rolloffset = this.m_infopos[2];
					}
				}
			}
			if (this.m_rollStrW == 0) {
				return 0;
			}
			if (this.m_delay > 0) {
				this.m_delay = (byte) (this.m_delay - 1);
				return 0;
			}
			// Same scroll for an over-wide name: once it is fully off the left, it starts again at
			// the cell's right edge, m_itemW.
			this.m_rollStart = (short) (this.m_rollStart - 2);
			if (this.m_rollStart < -this.m_rollStrW) {
				this.m_rollStart = this.m_itemW;
			}
		}
		return 0;
	}
}
