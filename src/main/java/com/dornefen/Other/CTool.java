/*
 * Static helpers shared across the game: a resource reader, text and panel drawing on a 480x320
 * screen, an integer expression evaluator, and small geometry, bit and string utilities. The
 * reader holds one shared stream that OpenFile sets and CloseFile clears. While m_Encrypt is set,
 * each byte is XORed with a fixed mask, and shorts, ints, length-prefixed UTF-8 strings and
 * command tables split by ';' and ' ' are built from those bytes. Init must run before any drawing
 * helper, because drawString, drawChar, drawNumber and FillRect use the images it loads.
 * splitCommandString works through find on two static scratch stacks, which Release also clears.
 */
package com.dornefen.Other;

import com.game.Engine.Font;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Every member is static, so no instance is ever created; callers share all fields.
 */
public class CTool {

	/**
	 * 事件表
	 */
	final public static byte RELIVE_EVENT_ID = 9;
	final public static byte KILL_EVENT_ID = 10;

	final public static byte TILED_SIZE = 16;

	public static Random m_Random;
	public static CBaseImage m_framePic;
	public static CBaseImage m_Icon;
	public static Image m_Gold;
	public static Image m_Fetch;
	public static CBaseImage m_bigNumPic;
	public static CBaseImage m_smallNumPic1;
	public static CBaseImage m_smallNumPic2;
	public static CBaseImage m_goldNumPic;
	public static CBaseImage m_NumPic4; 
	
	public static CBaseImage m_SysTexture;
	public static CBaseImage m_SysFrame;

	public static byte m_ENEMY_MISSIDX;
	public static byte m_ENEMY_CRUELIDX;
	public static byte m_COMRADE_MISSIDX;
	public static byte m_COMRADE_CRUELIDX;
	public static byte m_fight_lose_idx;
	public static byte m_money_msg_idx;
	public static byte m_titleEffectIdx;
	public static byte m_fight_kill_idx;

	public static byte m_EnemyAttackExpress;
	public static byte m_MineAttackExpress;

	public static byte m_InfoDelay;

	public static Midlet _Midlet;
	public static int m_CurCOLOR = 7954236;
	public static int m_COLOR_C;
	public static int m_COLOR_B;
	public static Vector m_study_vector = new Vector();

	private static InputStream m_Is;
	private static DataInputStream m_Dis;
	public static int m_shadowColor;
	public static byte TEXT_LEFT = 9;
	public static byte TEXT_TOP = 4;

	static final int m_MAX_PLAYER = 3;
	
	public static int m_LevelCtrl;

	/**
	 * Number of text lines that fit in 310 pixels when each line takes CHAR_HEIGHT plus 2 pixels,
	 * minus one; if CHAR_HEIGHT were 16, this is 310 / 18 - 1 = 16.
	 */
	public static int m_fTextMaxLine = 310 / (Info.CHAR_HEIGHT + 2) - 1;
	/**
	 * Because '>>' binds looser than '-', this is half of the pixels left over after fitting whole
	 * wide characters across 480; with UNICHAR_WIDTH 18, 480 - 26 * 18 = 12, so the X is 6 and the
	 * text block is centred.
	 */
	public static int m_fTextPosX = 480 - 480 / Info.UNICHAR_WIDTH
			* Info.UNICHAR_WIDTH >> 1;
	public static int m_fTextPosY = 5;
	public static int m_fTextMaxWidth = -1;
	
	
	public static short [][] m_Sp2ImageName;
	public static String[] m_Equip_Name;
	public static String[] m_ExpressList;
	public static String[] m_TextInfo;
	public static String[] m_TipString;
	public static short[][] m_levelupGetItem;// 升级获得的道具
	public static byte[][] m_plui;
	public static short[] m_RightHeadIdx;
	public static byte m_SpriteSpeed;
	public static byte m_SpriteRange;
	public static byte m_SpriteHeight;
	public static short m_FIGHT_X;
	public static short m_FIGHT_Y;
	public static short m_FIGHT_X2;
	public static short m_FIGHT_Y2;
	public static short m_FIGHT_X_OFFSET;
	public static short m_FIGHT_Y_OFFSET;
	public static short m_FIGHT_X_OFFSET2;
	public static short m_FIGHT_Y_OFFSET2;
	public static byte m_MAXEQUIP;
	public static short[] m_effectEx;

	public static boolean m_SelectSound = false;
	
	/**
	 * Colours picked by the escapes "\0" to "\9" in drawString, indexed by the digit.
	 */
	public static int[] m_Color = new int[10];

	

	/**
	 * The eight neighbour offsets come first and {0,0} last, so drawChar paints the shadow copies
	 * before the centre glyph, which ends up on top.
	 */
	public static final int m_pos[][] = { { -1, -1 }, { 0, -1 }, { 1, -1 },
			{ -1, 0 }, { 1, 0 }, { -1, 1 }, { 0, 1 }, { 1, 1 }, { 0, 0 } };

	/**
	 * Bits are counted from the most significant bit of each byte: position 10 reads byte 1 with
	 * mask 1 << (7 - 2) = 0x20.
	 */
	public static boolean ByPosGetBit(byte[] bit, int iPos) {
		short Index = (short) (iPos / 8);
		byte SubIndex = (byte) (1 << (short) (7 - (short) (iPos % 8)));
		return (byte) (bit[Index] & SubIndex) != 0 ? true : false;
	}

	/**
	 * Uses the same bit numbering as ByPosGetBit; OnOff 1 sets the bit and any other value clears
	 * it.
	 */
	public static void ByPosSetBit(byte[] bit, int iPos, int OnOff) {
		short Index = (short) (iPos / 8);
		byte SubIndex = (byte) (1 << (short) (7 - (short) (iPos % 8)));
		if (OnOff == 1) {
			bit[Index] |= SubIndex;
		} else {
			bit[Index] &= ~SubIndex;
		}
	}

	/**
	 * Resets masking to on, so the next file is unmasked unless setEncrypt(false) is called again.
	 * If close throws, the exception is swallowed and the stream fields are not nulled.
	 */
	public static void CloseFile() {
		try {
			m_Encrypt = true;
			m_Dis.close();
			m_Dis = null;
			m_Is = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Collects digits starting at index, with a '-' allowed only as the first character, and stops
	 * at the first other character; "ab-12x" from index 2 gives "-12", and a non-numeric start
	 * gives "".
	 */
	public static String CoverTo(StringBuffer numStr, int index) {
		String ret = "";
		int length = numStr.length();

		while (index < length) {
			char curByte = numStr.charAt(index);
			if ((curByte >= 0x30 && curByte <= 0x39)
					|| (ret.length() == 0 && curByte == '-')) {
				ret += curByte;
				index++;
			} else {
				break;
			}
		}

		return ret;
	}

	/**
	 * The clip is reset to the full screen first. The image is drawn at (x, y), then placed again
	 * at the far corner (x+w, y+h) with anchor 34 and transform 2, so one picture supplies both
	 * corners.
	 */
	public static void DrawFrame(Graphics g, Image img, int x, int y, int w,
			int h) {
		
		g.setClip(0, 0, 480, 320);
		g.drawImage(img, x, y, 20);
		CAnimation.drawRegion(g, img, 0, 0, img.getWidth(),
				img.getHeight(), 2, x + w, y + h,
				34);
	}

	/**
	 * 异常检测
	 */
	public static void Error(String msg) {
		System.out.println(msg);
		if (msg.indexOf("java.") != -1 || msg.indexOf("javax.") != -1) {
			if (msg.indexOf(".RecordStoreNotFoundException") != -1)// 保存文件缺失
			{
				return;
			}
			Midlet.m_Manager.showLoading(false);

			System.out.println("程序异常，终止运行！！");
			while (true)
				Thread.yield();
		}
	}

	/**
	 * g 上色
	 */
	public static void FillRect(Graphics g, int wID, int x, int y, int w, int h) {
		
		g.setClip(x, y, w, h);
		
		switch (wID) {
		case 0:
			// CBaseImage keeps a clip separate from g, so both are narrowed to the panel for
			// tiling and both are restored before the outline is drawn.
			CBaseImage.setClip(x, y, w, h);
			m_SysTexture.DrawTiled(g, x, y, w, h, 0);
			CBaseImage.setClip(0, 0, 480, 320);
			g.setClip(0, 0, 480, 320);
			g.setColor(0xAC9480);
			g.drawLine(x + 2, y + 1, x + w - 3, y + 1);
			g.drawLine(x + 1, y + 2, x + 1, y + h - 3);
			g.drawLine(x + 2, y + h - 2, x + w - 3, y + h - 2);
			g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 3);
			break;
		case 1:
			g.setClip(0, 0, 480, 320);
			g.setColor(0x1E110D);
			// The fill is inset by the corner sprite size on every side; with 8x8 corners and w =
			// 100, it starts at x + 8 and is 84 wide.
			g.fillRect(x + m_SysFrame.m_ClipWidth, y + m_SysFrame.m_ClipHeight, w - (m_SysFrame.m_ClipWidth << 1), h - (m_SysFrame.m_ClipHeight << 1));
			int color[] = { 0x000000, 0xDAC2B3, 0x201004, 0x000000 };
			int wide = w - 1;
			int high = h - 1;
			// Draws four rows of colour from the outer edge inward, i = 0..3. Each edge line stops
			// short of the corner sprite areas.
			for (int i = 0; i < 4; ++i) {
				g.setColor(color[i]);
				g.drawLine(x + m_SysFrame.m_ClipWidth, y + i, x + wide - m_SysFrame.m_ClipWidth, y + i);
				g.drawLine(x + m_SysFrame.m_ClipWidth, y + high - i, x + wide - m_SysFrame.m_ClipWidth, y + high - i);
				g.drawLine(x + i, y + m_SysFrame.m_ClipHeight, x + i, y + high - m_SysFrame.m_ClipHeight);
				g.drawLine(x + wide - i, y + m_SysFrame.m_ClipHeight, x + wide - i, y + high - m_SysFrame.m_ClipHeight);
			}
			CBaseImage.setClip(0, 0, 480, 320);
			// Corners are drawn last so they cover the ends of the border lines; frames 0 to 3 go
			// top-left, top-right, bottom-left and bottom-right.
			m_SysFrame.DrawSprite(g, x, y, 0);
			m_SysFrame.DrawSprite(g, x + w - m_SysFrame.m_ClipWidth, y, 1);
			m_SysFrame.DrawSprite(g, x, y + h - m_SysFrame.m_ClipHeight, 2);
			m_SysFrame.DrawSprite(g, x + w - m_SysFrame.m_ClipWidth, y + h - m_SysFrame.m_ClipHeight, 3);
			break;
		case 2:
			g.setColor(0x181818);
			g.fillRect(x, y, w, h);
			g.setColor(0x00070F);
			g.drawRect(x, y, w, h);

			g.setColor(0x46484E);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			g.setColor(0x072333);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
			break;
		case 3:
			g.setColor(0x05142C);
			g.fillRect(x, y, w, h);
			g.setColor(0);
			g.drawRect(x, y, w - 1, h - 1);

			g.setColor(0x737775);
			g.drawLine(x + 2, y + 1, x + w - 3, y + 1);// 上
			g.drawLine(x + 2, y + h - 2, x + w - 3, y + h - 2);// 下
			g.drawLine(x + 1, y + 2, x + 1, y + h - 3);// 左
			g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 3);// 右

			g.setColor(0x0A0915);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
			break;
		}
		
		g.setClip(0, 0, 480, 320);
	}

	/**
	 * Loads the shared images and the random generator. It must run before any drawing helper.
	 * m_framePic and m_SysFrame load the same resource as separate objects, and Release frees only
	 * m_framePic.
	 */
	public static void Init() {
		m_framePic = new CBaseImage("system/8", -2, -2);
		m_Icon = new CBaseImage("system/17", 22, 21);
		m_Gold = CResource.appendImage("system/11");
		m_Fetch = CResource.appendImage("system/5");
		m_bigNumPic = new CBaseImage("system/0", -11, -1);
		m_smallNumPic1 = new CBaseImage("system/12", -11, -1);
		m_smallNumPic2 = new CBaseImage("system/14", -13, -1);
		m_goldNumPic = new CBaseImage("system/15", -10, -1);
		m_NumPic4 = new CBaseImage("system/16",-10,-1);
		m_Random = new Random();
		m_SysTexture = new CBaseImage("system/3", -1, -1);
		m_SysFrame = new CBaseImage("system/8", -2, -2);
	}

	/**
	 * 碰撞检测
	 */
	public static boolean IntersectRect(int leftx1, int topy1, int width1,
			int height1, int leftx2, int topy2, int width2, int height2) {
		return ((topy2 + height2) > topy1 && topy2 < (topy1 + height1)
				&& (leftx2 + width2) > leftx1 && leftx2 < (leftx1 + width1));
	}

	/**
	 * A leading '-' is skipped, so "-" alone returns true. An empty string throws from charAt(0).
	 */
	public static boolean IsNumber(String ObjString) {
		int Beg = ObjString.charAt(0) == '-' ? 1 : 0;
		char chr;
		for (int i = Beg; i < ObjString.length(); i++) {
			chr = ObjString.charAt(i);
			if (chr < '0' || chr > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * On success every read method uses this new stream. When the resource is not found, false is
	 * returned and m_Dis keeps whatever it held before.
	 */
	public static boolean OpenFile(String Name) {
		m_Is = Manager.getResourceAsStream(Name);
		if (m_Is == null)
			return false;
		else {
			m_Dis = new DataInputStream(m_Is);
			return true;
		}
	}

	/**
	 * 读取流
	 */
	public static void Read(byte[] Buf, int len) {
		for (int i = 0; i < len; i++) {
			Buf[i] = ReadByte();
		}
	}

	/**
	 * Any exception, such as end of stream or no open stream, yields 0, so callers cannot tell a
	 * failure from a real zero byte.
	 */
	public static byte ReadByte() {
		byte b;
		try {
			b = m_Dis.readByte();
			if (m_Encrypt) {
				b ^= 0x4d;
			}
		} catch (Exception e) {

			b = 0;
		}
		return b;
	}

	/**
	 * 读取命令数组
	 */
	public static String[][] ReadCommandArray() {
		String s = readUTF();
		if (s != null && s.length() > 0) {
			return splitCommandString(s, ';', ' ');
		}
		return null;
	}

	/**
	 * Only the first row is used. Each entry goes through Integer.parseInt, which throws on
	 * non-numeric text, and an empty Vector is returned when nothing was read.
	 */
	public static Vector ReadShortArrayToVec() {
		String[][] temp;

		Vector vector = new Vector();
		temp = ReadCommandArray();

		if (temp != null) {
			String[] arry = temp[0];
			int len = arry.length;
			int vals;
			for (int i = 0; i < len; i++) {
				vals = Integer.parseInt(arry[i]);
				vector.addElement(new Integer(vals));
			}
			return vector;
		}
		return vector;
	}

	public static void Release() {
		m_CopyStack1.clear();
		m_Stack2.clear();
		m_framePic.Release();
	}

	/**
	 * Each pass searches again from the start of the buffer; ReplaceStr("a-b-c", "-", "+") gives
	 * "a+b+c".
	 */
	public static String ReplaceStr(String Message, String strs, String strt) {
		StringBuffer buf = new StringBuffer(Message);
		while (buf.toString().indexOf(strs) != -1) {
			int index = buf.toString().indexOf(strs);
			buf.delete(index, strs.length() + index);
			buf.insert(index, strt);
		}
		return buf.toString();
	}

	/**
	 * 行寬度
	 */

	public static CIntStack calculateWidth(String msg, int iTextWidth) {
		char chr;
		int i, size = msg.length(), lineWidth = 0, lineHeight = 0, chWidth;
		boolean needNewLine = false, skip;
		CIntStack stack = new CIntStack(10);

		for (i = 0; i < size; ++i) {
			skip = true;
			chr = msg.charAt(i);
			if (chr == '\\') {
				chr = msg.charAt(i + 1);
				if (chr < '0' || chr > '9') {
					switch (chr) {
					case '"':
						skip = false;
						break;
					case 'd':
						lineWidth += 22;
						break;
					case 'e':
						lineWidth += 23;
						break;
					case 'n':
						needNewLine = true;
						skip = false;
						break;
					}
				}
				// Skips the escape letter. Only "\"" and "\n" fall through: the quote is then
				// measured, and the newline is handled below without measuring the 'n'.
				++i;

				if (skip)
					continue;
			}

			else if (chr == '\n')
				needNewLine = true;

			if (needNewLine
					|| (iTextWidth > 0 && (lineWidth + Info.UNICHAR_WIDTH > iTextWidth))) {
				if (lineWidth > 0)
					stack.push(lineWidth);
				lineWidth = 0;
				lineHeight += Info.CHAR_HEIGHT;
				if (needNewLine) {
					needNewLine = false;
					continue;
				}
			}

			chWidth = charWidthEX(chr);
			lineWidth += chWidth;
		}

		stack.push(lineWidth);

		return stack;
	}

	/**
	 * 得到指定字符的宽度
	 */
	public static int charWidth(char ch) {
		if (ch == ' ' || ch == '　' || ch >= '0' && ch <= '9') {
			return 8;
		} else if (ch == '／') {
			return Info.UNICHAR_WIDTH - 4;
		} else {
			return Font.charWidth(ch);
		}
	}
	
	/**
	 * Adds '%' to the fixed 8-pixel glyphs, which matches drawChar, where digits and '%' are drawn
	 * as 8-wide sprites.
	 */
	public static int charWidthEX(char ch)
	{
		if (ch == ' ' || ch == '　' || ch == '/') {
			return charWidth(ch);
		} 
		else if (ch >= '0' && ch <= '9' || ch == '%') {
			return 8;
		} 
		else {
			return charWidth(ch);
		}
	}

	/**
	 * Returns the first entry of judgeRect whose collision box, shifted by the screen centre,
	 * contains (x, y), or -1 if none does. Where boxes overlap, the order of judgeRect decides
	 * which one wins.
	 */
	public static byte checkInRect(CAnimation ani, int x, int y, int frameid,
			byte[] judgeRect) {
		int i;
		for (i = 0; i < judgeRect.length; i++) {
			if (CTool.isInRect(x, y, getCollideInfo(ani, frameid, judgeRect[i]))) {
				return judgeRect[i];
			}
		}
		return -1;
	}

	/**
	 * Returns null on failure after reporting to Error. Exception text usually names a java.
	 * class, and Error then stops the thread.
	 */
	public static Image createImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			Error("Image create " + path + " :" + e);
		}
		return image;
	}

	/**
	 * The clip keeps w * end / head pixels of the bar: with w = 100, head = 200 and end = 50, 25
	 * pixels show. Multiplying before dividing keeps integer precision, and head must not be 0.
	 */
	public static void drawBar(Graphics g, Image img, int x, int y, int w,
			int head, int end) {
		g.setClip(x, y, w * end / head, img.getHeight());
		g.drawImage(img, x, y, 18);
		g.setClip(0, 0, 480, 320);
	}

	/**
	 * Returns how far to advance x. Spaces are not drawn at all. '/' is drawn with the font and no
	 * shadow. Digits use frames 0-9 of m_bigNumPic and '%' uses frame 10. Other characters get an
	 * optional shadow: eight copies in m_shadowColor around the glyph, then the glyph in the
	 * original colour.
	 */
	public static int drawChar(Graphics g, char ch, int x, int y, boolean bShadow) {
		if (ch == ' ' || ch == '　') {
			return charWidth(ch);
		} else if (ch == '/') {
			int width = charWidth(ch);
			g.drawChar(ch, x, y);
			return width;
		} else if (ch >= '0' && ch <= '9' || ch == '%') {
			char c = ch == '%' ? 10 : (char) (ch - 48);// ch - '0'
			m_bigNumPic.DrawSprite(g, x, y
					+ Info.BIG_NUM_TOP_OFFSET, c);
			return 8;
		} else {
			if (bShadow) {
				int oldColor = g.getColor();

				for (int dir = 0; dir < 9; dir++) {
					g.setColor(dir == 8 ? oldColor : m_shadowColor);
					g.drawChar(ch, m_pos[dir][0] + x, m_pos[dir][1] + y);
				}
			} else {
				g.drawChar(ch, x, y);
			}
			return charWidth(ch);
		}
	}

	/**
	 * m_Apply[0] is the frame of m_Icon to draw; -1 means the item has no icon, and false is
	 * returned.
	 */
	public static boolean drawIcon(Graphics g, int x, int y, CItem item) {
		if (item.m_Apply[0] != -1) {
			m_Icon.DrawSprite(g, x, y, item.m_Apply[0]);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 画数字
	 */
	public static void drawNumber(Graphics g, CBaseImage object, String num,
			int x, int y, boolean leftAlign) {
		int len = num.length(), i;

		if (!leftAlign)
			x -= (object.m_ClipWidth * len - (len - 1));

		for (i = 0; i < len; ++i) {
			char ch = num.charAt(i);
			int f = ch - '0';

			if (f < 0 || f > 9) {
				switch (ch) {
				case '+':
					f = 11;
					break;
				case '-':
					f = 12;
					break;
				default:
					f = 10;
					break;
				}
			}

			object.DrawSprite(g, x, y, f);
			x += object.m_ClipWidth - 1;
		}
	}

	/**
	 * Fills each collision box from index i0 onward in the FillRect style given by its collide
	 * type, then draws the frame on top. In relative mode the boxes are offset by the screen
	 * centre plus (dx, dy), but the frame sits at the centre and ignores dx and dy.
	 */
	public static void drawRectEx(Graphics g, CAnimation ani, int frame,
			int i0, boolean ifRelative, int dx, int dy) {
		int i, count;
		short[] rect;

		count = ani.getFrameCollisionCount(frame);

		for (i = i0; i < count; ++i) {
			rect = getCollideInfo(ani, frame, i, ifRelative);
			FillRect(g, ani.getCollidesType(frame, i), rect[0] + dx, rect[1]
					+ dy, rect[2], rect[3]);
		}

		ani.drawFrame(g, frame, ifRelative ? 240 : dx,
				ifRelative ? 160 : dy);
	}

	public static void drawRectEx(Graphics g, CAnimation ani, int frame, int i0) {
		drawRectEx(g, ani, frame, i0, true, 0, 0);
	}

	/**
	 * 画文字
	 */
	public static int drawString(Graphics g, String msg, int left, int top,
			int minWidth, int minHeight, short[] width) {
		char chr = 0;
		int i, size;
		int x = left;
		boolean needNewLine = false, skip, fshadow;
		short index = 0;

		if (width != null) {
			top += (minHeight - Info.CHAR_HEIGHT * width.length) >> 1;
			x += width[index];
			++index;
		}

		g.setColor(m_COLOR_C);

		// minWidth and minHeight arrive as sizes and are turned into absolute right and bottom
		// limits; 0 or less means no limit.
		if (minWidth > 0)
			minWidth += left;

		if (minHeight > 0)
			minHeight += top;

		size = msg.length();

		for (i = 0, fshadow = false; i < size; ++i) {
			skip = true;
			chr = msg.charAt(i);
			if (chr == '\\') {
				chr = msg.charAt(i + 1);
				if (chr >= '0' && chr <= '9') {
					g.setColor(m_Color[chr - '0']);
				} else {
					switch (chr) {
					case '"':
						skip = false;
						break;
					case 'b':
					case 'c':
						g.setColor(chr == 'b' ? m_COLOR_B : m_COLOR_C);
						break;
					case 'd':
						g.drawImage(m_Gold, x, top + Info.GOLD_TOP_OFFSET,
								18);
						x += 22;
						break;
					case 'e':
						g.drawImage(m_Fetch, x, top + Info.FETCH_TOP_OFFSET,
								18);
						x += 23;
						break;
					case 'f':
					case 'g':
						fshadow = chr == 'f';
						break;
					case 'n':
						needNewLine = true;
						skip = false;
						break;
					}
				}
				++i;
				if (skip)
					continue;
			} else if (chr == '\n') {
				needNewLine = true;
			}

			// Since a missing height limit ends drawing at the first break, drawString with no
			// limits renders only up to the first newline.
			if (needNewLine || (minWidth > 0 && (x + Info.UNICHAR_WIDTH > minWidth))) {
				x = left;
				if (width != null) {
					x += width[index];
					++index;
				}
				// 没有高度限制或超出高度时停止绘制
				if (minHeight <= 0 || top + Info.CHAR_HEIGHT > minHeight) {
					break;
				}
				top += Info.CHAR_HEIGHT;
				if (needNewLine) {
					needNewLine = false;
					continue;
				}
			}

			// Characters outside the current clip are not drawn and only advance x. charWidthEX
			// gives the same advance drawChar would return, so positions stay identical.
			if (IntersectRect(x, top, Info.UNICHAR_WIDTH, Info.CHAR_HEIGHT,
					g.getClipX(), g.getClipY(),
					g.getClipWidth(), g.getClipHeight())) {
				x += drawChar(g, chr, x, top, fshadow);
			} else {
				x += charWidthEX(chr);
			}
		}

		return Info.CHAR_HEIGHT + top;
	}

	public static void drawString(Graphics graphics, String textInfo, int i, int j) {
		drawString(graphics, textInfo, i, j, 0, 0, null);
	}

	/**
	 * Table indexed by chara.get(0) in getNextExp, with 100 entries; the "// 11" style marks label
	 * the position of the next entry.
	 */
	final public static int m_Exp[] = { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45,
			50,
			// 11
			120, 140, 160, 180, 200, 220, 240, 260, 280, 300,
			// 21
			600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500,
			// 31
			2300, 2600, 2900, 3200, 3500, 3800, 4100, 4400, 4700, 5000,
			// 41
			8000, 8500, 9000, 9500, 10000, 10500, 11000, 11500, 12000, 12500,
			// 51
			16000, 17000, 18000, 19000, 20000, 21000, 22000, 23000, 24000,
			25000,
			// 61
			40000, 43000, 46000, 49000, 52000, 55000, 58000, 61000, 64000,
			67000,
			// 71
			100000, 105000, 110000, 115000, 120000, 125000, 130000, 135000,
			140000, 145000,
			// 81
			230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000,
			310000, 320000,
			// 91
			500000, 550000, 600000, 650000, 700000, 750000, 800000, 850000,
			900000, 999999 };

	/**
	 * Returns m_Exp[get(0)] minus get(14); with get(0) = 10 and get(14) = 30, that is 50 - 30 =
	 * 20. Past Info.MAX_LEVEL it returns 1. get(0) must stay below 100 to index the table.
	 */
	public static int getNextExp(Character chara) {
		
		int level = chara.get(0) + 1;

		if (level > Info.MAX_LEVEL)
			return 1;
		else
			return m_Exp[chara.get(0)]
					- chara.get(14);
	}

	/**
	 * Scratch stacks used by find and splitCommandString; Release empties them.
	 */
	private static CIntStack m_CopyStack1 = new CIntStack(10);

	private static CIntStack m_Stack2 = new CIntStack(10);

	/**
	 * @param string
	 *            字符串
	 */
	private static int find(String string, char separator, int beg, int end,
			CIntStack idx_stack) {
		boolean is_operator = true;
		char ch;

		idx_stack.clear();
		idx_stack.push(beg - 1);
		for (int i = beg;; ++i) {
			if (i >= end) {
				break;
			}
			ch = string.charAt(i);
			if (separator == ' ') {
				if (ch == '"' && (i == 0 || string.charAt(i - 1) != '\\')) {
					if (is_operator) {
						is_operator = false;
					} else {
						is_operator = true;
					}
				}
			}
			if (is_operator) {
				if (ch == separator) {
					idx_stack.push(i);
				}
			}
		}
		idx_stack.push(end);
		return idx_stack.size() - 1;
	}

	/**
	 * 得到碰撞框信息
	 */
	public static short[] getCollideInfo(CAnimation ani, int frame, int index) {
		return getCollideInfo(ani, frame, index, true);// 返回{ 碰撞框x坐标, 碰撞框y坐标, 碰撞框宽度, 碰撞框高度 }
	}

	/**
	 * Returns {x, y, width, height}. In relative mode x and y are shifted by the screen centre
	 * (240, 160).
	 */
	public static short[] getCollideInfo(CAnimation ani, int frame, int index,
			boolean relative) {
		short[] rect;

		rect = new short[4];
		rect[0] = ani.getCollidesX(frame, index);
		rect[1] = ani.getCollidesY(frame, index);

		if (relative) {
			rect[0] += 240;
			rect[1] += 160;
		}

		rect[2] = ani.getCollidesWidth(frame, index);
		rect[3] = ani.getCollidesHeight(frame, index);

		return rect;
	}

	/**
	 * Formats as month, "月", day, then a 24-hour "HH:MM" using the default calendar. The hour is
	 * HOUR plus 12 after noon, so 3:05 PM on March 7 gives "3月7 15:05"; the month and day are not
	 * zero-padded.
	 */
	public static String getDateString(long date) {
		Date ds = new Date(date);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(ds);

		int m = c1.get(Calendar.MONTH) + 1;
		int d = c1.get(Calendar.DATE);
		int h = c1.get(Calendar.HOUR) + (c1.get(Calendar.AM_PM) == 0 ? 0 : 12);
		int minute = c1.get(Calendar.MINUTE);

		String str = m + "月" + d + " ";
		String hour = String.valueOf(h);
		String minu = String.valueOf(minute);

		str += (hour.length() == 1 ? "0" + hour : hour) + ":";
		str += minu.length() == 1 ? "0" + minu : minu;
		return str;
	}

	/**
	 * Reduces a flat token list in place, one precedence level per pass: unary '-' and '!', then
	 * '*' '/' '%', then '+' '-', then '>' '<' 'A' (>=) 'B' (<=), then '=' and 'C' (!=), then '&'
	 * and '|'. ["2","+","3","*","4"] becomes ["2","+","12"], then ["14"]. Returns that single
	 * token, or 0 if more than one remains.
	 */
	public static int getExpression(Vector temp_ctrl) {
		int ret = 0;
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if ((st.equals("-") || st.equals("!"))) {
					// A '-' or '!' is unary when it comes first or follows a non-number; in
					// ["5","*","-","3"] the pair becomes "-3". The operand must be a plain number
					// token.
					if (i == 0 || !IsNumber((String) temp_ctrl.elementAt(i - 1))) {
						String str = (String) temp_ctrl.elementAt(i + 1);
						char ch = st.charAt(0);
						int num = Integer.parseInt(str);
						switch (ch) {
						case '-':
							ret = num * (-1);
							break;
						case '!':
							if (num != 0) {
								ret = 0;
							} else {
								ret = 1;
							}
							break;
						}
						temp_ctrl.removeElementAt(i);
						temp_ctrl.setElementAt(Long.toString(ret), i);
					}
				}
			}
		}
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if (st.equals("*") || st.equals("/") || st.equals("%")) {
					char ch = st.charAt(0);
					int num1 = Integer.parseInt((String) temp_ctrl
							.elementAt(i - 1));
					int num2 = Integer.parseInt((String) temp_ctrl
							.elementAt(i + 1));
					switch (ch) {
					case '*':
						ret = num1 * num2;
						break;
					case '/':
						ret = num1 / num2;
						break;
					case '%':
						ret = num1 % num2;
						break;
					}
					temp_ctrl.removeElementAt(i);
					temp_ctrl.removeElementAt(i);
					temp_ctrl.setElementAt(Long.toString(ret), i - 1);
					// After each reduction, i = -1 restarts the scan, so operators of one level
					// are applied left to right.
					i = -1;
				}
			}
		}
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if (st.equals("+") || st.equals("-")) {
					char ch = st.charAt(0);
					int num1 = Integer.parseInt((String) temp_ctrl
							.elementAt(i - 1));
					int num2 = Integer.parseInt((String) temp_ctrl
							.elementAt(i + 1));
					switch (ch) {
					case '+':
						ret = num1 + num2;
						break;
					case '-':
						ret = num1 - num2;
						break;
					}
					temp_ctrl.removeElementAt(i);
					temp_ctrl.removeElementAt(i);
					temp_ctrl.setElementAt(Long.toString(ret), i - 1);
					i = -1;
				}
			}
		}
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if (st.equals(">") || st.equals("<") || st.equals("A")
						|| st.equals("B")) {
					char ch = st.charAt(0);
					int num1 = Integer.parseInt((String) temp_ctrl
							.elementAt(i - 1));
					int num2 = Integer.parseInt((String) temp_ctrl
							.elementAt(i + 1));
					switch (ch) {
					case '>':
						if (num1 > num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					case '<':
						if (num1 < num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					case 'A':
						if (num1 >= num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					case 'B':
						if (num1 <= num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					}
					temp_ctrl.removeElementAt(i);
					temp_ctrl.removeElementAt(i);
					temp_ctrl.setElementAt(Long.toString(ret), i - 1);
					i = -1;
				}
			}
		}
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if (st.equals("=") || st.equals("C")) {
					char ch = st.charAt(0);
					int num1 = Integer.parseInt((String) temp_ctrl
							.elementAt(i - 1));
					int num2 = Integer.parseInt((String) temp_ctrl
							.elementAt(i + 1));
					switch (ch) {
					case '=':
						if (num1 == num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					case 'C':
						if (num1 != num2) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					}
					temp_ctrl.removeElementAt(i);
					temp_ctrl.removeElementAt(i);
					temp_ctrl.setElementAt(Long.toString(ret), i - 1);
					i = -1;
				}
			}
		}
		if (temp_ctrl.size() > 1) {
			for (int i = 0; i < temp_ctrl.size(); i++) {
				String st = (String) temp_ctrl.elementAt(i);
				if (st.equals("&") || st.equals("|")) {
					char ch = st.charAt(0);
					int num1 = Integer.parseInt((String) temp_ctrl
							.elementAt(i - 1));
					int num2 = Integer.parseInt((String) temp_ctrl
							.elementAt(i + 1));
					switch (ch) {
					case '&':
						if (num1 != 0 && num2 != 0) {
							ret = 1;
						} else {
							ret = 0;
						}
						break;
					case '|':
						if (num1 == 0 && num2 == 0) {
							ret = 0;
						} else {
							ret = 1;
						}
						break;
					}
					temp_ctrl.removeElementAt(i);
					temp_ctrl.removeElementAt(i);
					temp_ctrl.setElementAt(Long.toString(ret), i - 1);
					i = -1;
				}
			}
		}
		if (temp_ctrl.size() == 1) {
			return Integer.parseInt((String) temp_ctrl.elementAt(0));
		}
		return 0;
	}

	/**
	 * Reads a backtick-prefixed decimal from right to left: "`125" gives 5 + 2*10 + 1*100 = 125.
	 * Any other string returns -1, and "`" alone returns 0. Characters are not checked to be
	 * digits.
	 */
	public static int getIndex(String string) {
		if (string.charAt(0) == '`') {
			int num = 0;
			int count = 0;
			for (int i = string.length() - 1; i > 0; --i) {
				int digit = string.charAt(i) - '0';
				for (int j = 0; j < count; ++j) {
					digit *= 10;
				}
				num += digit;
				++count;
			}
			return num;
		}
		return -1;
	}

	/**
	 * Bytes the current stream reports as available; 0 when no stream is open or the call fails.
	 */
	public static int getLength() {
		int ret = 0;
		try {
			ret = m_Is.available();
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Scanning from the end finds the innermost '(' first. Its tokens up to the next ')' are
	 * evaluated by getExpression, and the '(' slot takes the result while the tokens and ')' are
	 * removed. The scan then restarts from the end. ["(","1","+","2",")","*","3"] becomes
	 * ["3","*","3"] and then 9.
	 */
	public static int getMainExpression(Vector temp_ctrl) {
		Vector vt = new Vector();
		for (int i = temp_ctrl.size() - 1; i >= 0; --i) {
			int count = 0;
			String str = (String) temp_ctrl.elementAt(i);
			if (str.equals("(")) {
				for (int j = i + 1; j < temp_ctrl.size(); ++j) {
					String string = (String) temp_ctrl.elementAt(j);
					if (string.equals(")")) {
						break;
					} else {
						vt.addElement(string);
						++count;
					}
				}
				int ret = getExpression(vt);
				vt.removeAllElements();
				for (int k = 0; k < count + 1; ++k) {
					temp_ctrl.removeElementAt(i + 1);
				}
				temp_ctrl.setElementAt(Long.toString(ret), i);
				// 从末尾重新查找
				i = temp_ctrl.size();
			}
		}
		return getExpression(temp_ctrl);
	}

	/**
	 * Result lies in 0..num-1; num must be positive.
	 */
	public static int getRandom(int num) {
		return Math.abs(m_Random.nextInt()) % num;
	}

	/**
	 * 得到帧的参考点坐标
	 */
	public static short[] getRefrencePointInfo(CAnimation ani, int frame,
			int index) {
		return getRefrencePointInfo(ani, frame, index, true);// 返回{ rpoint x坐标, rpoint y坐标（或偏移量）}
	}

	/**
	 * Returns {x, y} of a frame's reference point, shifted by the screen centre (240, 160) in
	 * relative mode.
	 */
	public static short[] getRefrencePointInfo(CAnimation ani, int frame,
			int index, boolean relative) {
		short[] rect;

		rect = new short[2];
		rect[0] = ani.getFrameRefrencePointX(frame, index);
		rect[1] = ani.getFrameRefrencePointY(frame, index);

		if (relative) {
			rect[0] += 240;
			rect[1] += 160;
		}

		return rect;
	}

	public static int getSign(int x) {
		return x == 0 ? 0 : (x > 0 ? 1 : -1);
	}

	/**
	 * Returns the widest line in pixels. Only the two-character "\n" escape breaks lines here.
	 * "\d" adds 21 and "\e" adds 22. "\"" counts the quote, and other escapes add nothing.
	 */
	public static int getStringWidth(String msg) {
		int i, total_width = 0, cur_width = 0;
		char chr = 0;

		for (i = 0; i < msg.length(); ++i) {
			if (msg.charAt(i) == '\\') {
				chr = msg.charAt(++i);
				if (chr != '"') {
					if (chr == 'n') {
						if (total_width < cur_width) {
							total_width = cur_width;
						}
						cur_width = 0;
						continue;
					}
					if (chr == 'd') {
						cur_width += 21;
						continue;
					}
					if (chr == 'e') {
						cur_width += 22;
					}
					continue;
				}
			}
			chr = msg.charAt(i);
			cur_width += charWidth(chr);
		}
		if (total_width < cur_width) {
			total_width = cur_width;
		}
		return total_width;
	}

	/**
	 * Splits text on any character in splitChar and drops those characters; empty tokens are kept,
	 * so "a  b" with " " gives ["a","","b"]. With isExt, each character from the operator set
	 * becomes its own token: "a>=b" gives ["a",">","=","b"]. The last token is always added, so ""
	 * gives [""].
	 */
	public static void getStringtoVec(String text, String splitChar,
			Vector buffer, boolean isExt) {
		char ch;
		int index = 0, end = 0, tindex;
		boolean found = false;

		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if (splitChar.indexOf(ch) != -1) {
				// The separator ends the token and is skipped; the next token starts after it.
				buffer.addElement(text.substring(index, end));
				index = ++end;
				found = false;
			} else if (isExt) {
				tindex = "+-*/><=!%&|[]()ABC".indexOf(ch);
				if (tindex != -1) {
					if (end > index) {
						buffer.addElement(text.substring(index, end)); 
						index = end;
					}
					found = true;
					++end;
				} else if (found) {
					buffer.addElement(text.substring(index, end));
					index = end++;
					found = false;
				} else {
					++end;
				}
			} else {
				++end;
			}
		}

		buffer.addElement(text.substring(index, end));
	}

	/**
	 * 取得精灵图片名
	 */
	public static  	String getsp2ImgName(String code)
	{
		int numcode = Integer.parseInt(code);
		if (m_Sp2ImageName != null)
		{
			String name = null;
			for (short i = 0;i<m_Sp2ImageName.length;i++)
			{
				for (int j = 1 ;j< m_Sp2ImageName[i].length;j++ )
				{
					if (m_Sp2ImageName[i][j] == numcode)
					{				
						name = Integer.toString(m_Sp2ImageName[i][0]);
					}
				}
			}
			if(name != null)
			{
				return "sprite/"+name;
			}				
		}
		return "sprite/"+code;
	}
	
	/**
	 * 点(x,y)是否在矩形内
	 * @param x  点x坐标
	 * @param y  点y坐标
	 * @param rx 矩形左
	 * @param ry 矩形上
	 * @param rw 矩形宽
	 * @param rh 矩形高
	 */
	public static boolean isInRect(int x, int y, int rx, int ry, int rw, int rh) {
		return x >= rx && y >= ry && x <= rx + rw && y <= ry + rh;
	}

	public static boolean isInRect(int x, int y, short[] jrect) {
		return isInRect(x, y, jrect[0], jrect[1], jrect[2], jrect[3]);
	}

	/**
	 * Big-endian: the first byte stays signed and gives the sign, and the rest are unsigned. Bytes
	 * FF 00 00 01 give (-1 << 24) + 1 = -16777215.
	 */
	public static int readInt() {
		int byte1, byte2, byte3, byte4;
		byte1 = ReadByte();
		byte2 = (readUnsignedByte());
		byte3 = (readUnsignedByte());
		byte4 = (readUnsignedByte());
		return (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4);
	}

	/**
	 * Only the first row of the command table is used; null when nothing was read.
	 */
	public static int[] readIntArray() {
		String[][] temp;
		temp = ReadCommandArray();
		String[] arry;
		if (temp != null) {
			arry = temp[0];
			int len = arry.length;
			int vals[] = new int[len];
			for (int i = 0; i < len; i++) {
				vals[i] = Integer.parseInt(arry[i]);
			}
			return vals;
		}
		return null;
	}

	/**
	 * Splits on "\r\n", trims each line and drops the empty ones. The final piece after the last
	 * "\r\n" is added untrimmed when it is not empty. A lone '\n' does not split.
	 */
	public static void readLine(String content, Vector buffer) {
		String buf;
		int index;

		if (content.length() > 0) {
			for (buf = content;;) {
				index = buf.indexOf("\r\n");
				if (index == -1) {
					if (buf.length() > 0)
						buffer.addElement(buf);

					break;
				}

				content = buf.substring(0, index).trim();

				if (content.length() > 0)
					buffer.addElement(content);

				buf = buf.substring(index + 2, buf.length());
			}
		}
	}

	/**
	 * The signed high byte times 256 plus the unsigned low byte: 01 02 gives 258, and FF FE gives
	 * -256 + 254 = -2.
	 */
	public static short readShort() {
		short high, low;
		high = (short) (ReadByte() * 256);
		low = (readUnsignedByte());
		return (short) (high + low);
	}

	public static short[] readShortArray() {
		String[][] temp;
		temp = ReadCommandArray();
		String[] arry;
		if (temp != null) {
			arry = temp[0];
			int len = arry.length;
			short vals[] = new short[len];
			for (int i = 0; i < len; i++) {
				vals[i] = (short) Integer.parseInt(arry[i]);
			}
			return vals;
		}
		return null;
	}

	/**
	 * 读取UTF-8字符串
	 */
	public static String readUTF() {
		short len = readShort();
		String ret = null;
		byte[] buf;
		if (len > 0) {
			buf = new byte[len];
			Read(buf, len);
			try {
				ret = new String(buf, 0, len, "UTF-8");
			} catch (Exception e) {

			}

		}
		return ret;
	}
	
	/**
	 * Reads straight from the stream, so these bytes are not unmasked even while m_Encrypt is set.
	 */
	public static String readUTF(int len) {
		String ret = null;
		try{
		byte[] buf = new byte[len];
		m_Dis.read(buf, 0, len);
		ret = new String(buf,0,len,"UTF-8");		
		}catch(Exception e){
			
		}
		return ret;
	}

	/**
	 * Returns 0..255 after unmasking, or 0 on failure.
	 */
	public static short readUnsignedByte() {
		short b;

		b = 0;
		try {
			b = m_Dis.readByte();
			if (m_Encrypt) {
				b ^= 0x4d;
			}

			if (b < 0) {
				b += 256;
			}
		} catch (Exception e) {

		}
		return b;
	}

	/**
	 * 剪切矩形
	 */
	public static void setClipRect(Graphics g, int screenLeft,
			int screenTop, int mapWidth, int mapHeight, int screenX,
			int screenY, int screenWidth, int screenHeight) 
	{
		int right = screenLeft + mapWidth;
		if (right > screenX + screenWidth) {
			right = screenX + screenWidth;
		}
		int bottom = screenTop + mapHeight;
		if (bottom > screenY + screenHeight) {
			bottom = screenY + screenHeight;
		}
		if (screenLeft < screenX) {
			screenLeft = screenX;
		}
		if (screenTop < screenY) {
			screenTop = screenY;
		}
		g.setClip(screenLeft, screenTop, right - screenLeft, bottom - screenTop);
	}

	/**
	 * Lets a caller read an unmasked file; CloseFile turns masking back on.
	 */
	public static void setEncrypt(boolean encrypt) {
		CTool.m_Encrypt = encrypt;
	}

	private static boolean m_Encrypt = true;



	/**
	 * Advances the shared stream; failures are ignored.
	 */
	public static void skip(int len) {
		try {
			m_Dis.skipBytes(len);
		} catch (Exception e) {

		}
	}

	/**
	 * Skips a string stored in readUTF's format, length prefix included.
	 */
	public static void skipUTF() {
		short len = readShort();
		if (len > 0) {
			skip(len);
		}
	}

	/**
	 * Sorts in place by ascending m_Index. For each slot i, any later item with a smaller index is
	 * swapped into it, so slot i ends with the smallest remaining item.
	 */
	public static void sortItem(Vector bag) {
		int size = bag.size() - 1;

		for (int i = 0; i < size; ++i) {
			for (int j = i; j < bag.size(); ++j) {
				CItem item1 = (CItem) bag.elementAt(i);
				CItem item2 = (CItem) bag.elementAt(j);
				if (item1.m_Index > item2.m_Index) {
					bag.setElementAt(item2, i);
					bag.setElementAt(item1, j);
				}
			}
		}
	}

	/**
	 * 分割命令字符串
	 */
	public static String[][] splitCommandString(String data, char separator1,
			char separator2) {
		String[][] buffer = null;
		String currentString;
		int begin, end, totalRows, i, totalColumns, j, r, l;
		char ch;

		try {
			totalRows = find(data, separator1, 0, data.length(),
					m_CopyStack1) - 1;
			buffer = new String[totalRows][];

			for (r = 0; r < totalRows;) {
				begin = m_CopyStack1.at(r) + 1;
				end = m_CopyStack1.at(r + 1);
				totalColumns = find(data, separator2, begin, end, m_Stack2);
				buffer[r] = new String[totalColumns];

				for (l = 0; l < totalColumns;) {
					i = m_Stack2.at(l) + 1;
					j = m_Stack2.at(l + 1);
					currentString = data.substring(i, j);

					// A column ending in '"' loses that quote and the last unescaped quote before
					// it: "\"a b\"" becomes "a b" and "x\"y\"" becomes "xy".
					if (j > i && data.charAt(j - 1) == '"') {
						// 去掉最后一个未转义的引号对
						for (i = currentString.length() - 2; i > -1; --i) {
							ch = currentString.charAt(i);
							if (ch == '"'
									&& (i < 1 || currentString.charAt(i - 1) != '\\')) {
								if (i > 0)
									currentString = currentString.substring(0, i)
											+ currentString.substring(i + 1,
													currentString.length() - 1);
								else
									currentString = currentString.substring(1,
											currentString.length() - 1);
								break;
							}
						}
					}

					buffer[r][l] = currentString;
					++l;
				}
				++r;
			}

			m_CopyStack1.clear();
			m_Stack2.clear();
		} catch (Exception e) {

			buffer = null;
		}

		return buffer;
	}

	/**
	 * Clears buffer first, then splits on data. Empty fields between separators are kept but a
	 * trailing empty field is not: "a,,b," gives ["a","","b"].
	 */
	public static void splitString(String buf, char data, Vector buffer) {
		int index;

		buffer.removeAllElements();

		for (;;) {
			index = buf.indexOf(data);
			if (index == -1) {
				if (buf.length() > 0)
					buffer.addElement(buf.substring(0, buf.length()));

				break;
			}

			buffer.addElement(buf.substring(0, index));

			buf = buf.substring(index + 1, buf.length());
		}
	}
}
