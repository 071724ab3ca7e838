/*
 * Keeps a tile map in memory and draws it through an off-screen image slightly larger than the
 * screen, which is used as a ring buffer. ReLoadMap loads the tileset and calls LoadMap to read
 * the layers. RectifyView then places the viewport around a point. Reflush draws the whole buffer,
 * Process redraws only the column or row that scrolled in, and Render copies the buffer to the
 * screen. m_KaMaKeX and m_KaMaKeY hold the ring origin that Process, ChangeMapInfo and Render
 * share, and getCollide and isCollide read the collision layer.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

/**
 * CMap.java
 *
 * 地图控制类。
 */
/**
 * 读一个地图，画其中16*16的块， 全部加载到内存，用图片显示。
 * 
 */
public class CMap {

	/**
	 * Set by RectifyView when the map is no wider than 480 pixels; the map is then drawn centred
	 * and does not scroll horizontally until ReLoadMap clears the flag.
	 */
	private boolean m_HCenter;

	public int m_Height;

	private String m_ImageName;

	private Image m_Img;

	/**
	 * Pixel offset in the buffer where the leftmost buffered column sits; Process moves it by 16
	 * with wraparound and Render splits the buffer at it.
	 */
	private short m_KaMaKeX;

	private short m_KaMaKeY;

	/**
	 * Map column of the leftmost buffered column; together with m_TopPos it marks the window of
	 * cells the buffer holds.
	 */
	private short m_LeftPos;

	public short m_MapCol;

	public String m_MapPath;

	public short m_MapRow;

	/**
	 * Number of 16-pixel tiles in one row of the tileset image, used to turn a tile number into a
	 * source row and column.
	 */
	private short m_PicColNum;

	private short m_TopPos;

	private boolean m_VCenter;

	public int m_Width;

	/**
	 * Collision layer, one byte per cell in row-major order, read as 0..255; isCollide and
	 * CMySprite.fly treat 255 as blocked.
	 */
	public byte[] m_mapblock;

	/**
	 * Lower tile layer at index m_MapCol*row+col; 0 means empty, otherwise the value is the tile
	 * number plus one.
	 */
	public byte[] m_mapinfo_low;

	/**
	 * Upper tile layer drawn over the lower one; it is null when the map file's version is 2 or
	 * less.
	 */
	public byte[] m_mapinfo_high;

	public byte[] m_low_transform;

	public byte[] m_high_transform;

	public int m_ViewProtX = 0;

	public int m_ViewProtY = 0;

	/**
	 * The buffer is at least one tile wider than the screen so a partly scrolled column fits; a
	 * width of 480 gives 480/16*16+16 = 496.
	 */
	private short m_BufferWidth = (short) ((CGameApp.SCREEN_WIDTH) / 16 * 16 + 16);

	private short m_BufferHeight;

	private short m_ScreenRow;

	private short m_ScreenCol;

	public Image m_ImageBuffer;

	private Graphics m_Graphics;

	//
	// 构造函数
	//
	public CMap() {

		// A width that is not a multiple of 16 needs one more tile; 470 gives 464+16+16 = 496.
		if (CGameApp.SCREEN_WIDTH % 16 != 0)
			m_BufferWidth += 16;

		m_BufferHeight = (short) ((CGameApp.SCREEN_HEIGHT) / 16 * 16 + 16);

		if (CGameApp.SCREEN_HEIGHT % 16 != 0)
			m_BufferHeight += 16;

		// Number of cells the buffer holds; a 320-pixel screen gives a 336-pixel buffer and 21
		// rows.
		m_ScreenRow = (short) (m_BufferHeight / 16);

		if (m_BufferHeight % 16 != 0)
			m_ScreenRow++;

		m_ScreenCol = (short) (m_BufferWidth / 16);

		if (m_BufferWidth % 16 != 0)
			m_ScreenCol++;

		m_ImageBuffer = Image.createImage(m_BufferWidth, m_BufferHeight);
		m_Graphics = m_ImageBuffer.getGraphics();
	}

	//
	// 画某一块图
	//
	private void drawMap(int i, int j, int x, int y) {

		// Cells outside the map are skipped, so callers may ask for rows or columns past the edge.
		if (i <= -1 || i >= m_MapRow)
			return;
		if (j <= -1 || j >= m_MapCol)
			return;

		int index;

		index = m_MapCol * i + j;

		m_Graphics.setClip(x, y, 16, 16);

		int mapinfo = m_mapinfo_low[index];
		// An empty lower cell is filled with the current colour, which Reflush sets to 0.
		if (mapinfo == 0)
			m_Graphics.fillRect(x, y, 16, 16);
		else {
			// Bytes are signed, so tile numbers above 127 arrive negative; subtracting one and
			// adding 256 gives 0..255. For example, byte -1 becomes 254, and with 10 tiles per
			// tileset row it is drawn from tileset row 25, column 4.
			mapinfo--;
			if (mapinfo < 0)
				mapinfo += 256;

			short block_row = (short) (mapinfo / m_PicColNum);
			short block_col = (short) (mapinfo % m_PicColNum);

			CAnimation.drawRegion(m_Graphics, m_Img, block_col * 16,
					block_row * 16, 16, 16,
					m_low_transform[index], x, y,
					18);
		}

		m_Graphics.setClip(x, y, 16, 16);

		// The upper layer exists only for map files of version above 2 and is drawn over the lower
		// tile in the same cell.
		if (m_mapinfo_high != null) {
			mapinfo = m_mapinfo_high[index];

			// 0 表示无图块，负值为大于127的图块编号
			if (mapinfo != 0) {
				mapinfo--;
				if (mapinfo < 0)
					mapinfo += 256;

				short block_row = (short) (mapinfo / m_PicColNum);
				short block_col = (short) (mapinfo % m_PicColNum);

				CAnimation.drawRegion(m_Graphics, m_Img,
						block_col * 16, block_row * 16,
						16, 16, m_high_transform[index],
						x, y, 18);
			}
		}
	}

	//
	// 改变地图属性
	//
	public void ChangeMapInfo(int map_layer, int x, int y, int p, int transform) {

		// x is the column and y is the row; layer 0 edits the lower tiles, layer 1 the upper tiles
		// and layer 2 the collision byte.
		int index = m_MapCol * y + x;

		//
		// 上下层贴图，属性块，分别处理
		//
		switch (map_layer) {
		case 0:
			m_mapinfo_low[index] = (byte) p;
			m_low_transform[index] = (byte) transform;
			break;

		case 1:
			m_mapinfo_high[index] = (byte) p;
			m_high_transform[index] = (byte) transform;
			break;

		case 2:
			m_mapblock[m_MapCol * y + x] = (byte) p;
			break;
		}

		//
		// 重画范围
		//
		if (map_layer == 2)
			return;

		// Collision edits need no redraw; tile edits are drawn now only when the cell lies inside
		// the buffered window, because cells outside it are drawn later as they scroll in.
		if (x < m_LeftPos || x >= (m_LeftPos + m_ScreenCol))
			return;
		if (y < m_TopPos || y >= (m_TopPos + m_ScreenRow))
			return;

		int drawX;
		int drawY;

		// Positions in the ring buffer are the screen-relative cell plus the ring origin, wrapped.
		// For example, with width 496, origin 480 and 2 columns in, (32+480) % 496 = 16. A map
		// smaller than the view is drawn centred, as Reflush draws it.
		drawX = (((x - m_LeftPos) * 16) + m_KaMaKeX) % m_BufferWidth;
		drawY = (((y - m_TopPos) * 16) + m_KaMaKeY) % m_BufferHeight;
		if (m_HCenter)
			drawX += (480 - m_Width) >> 1;
		if (m_VCenter)
			drawY += (320 - m_Height) >> 1;

		// drawMap takes the row first, so y and x swap here.
		drawMap(y, x, drawX, drawY);
	}

	//
	// 创建imagebuffer
	//
	public void CreateImageBuffer() {

		// Rebuilds what ReleaseImageBuffer dropped; Reflush must run after both the buffer and the
		// tileset exist.
		m_ImageBuffer = Image.createImage(m_BufferWidth, m_BufferHeight);
		m_Graphics = m_ImageBuffer.getGraphics();

		m_Img = CResource.appendImage(m_ImageName);
		Reflush();
	}

	//
	// 加载地图
	//
	public void LoadMap(String mappath) {
		// Loading is skipped when the stored path ends with the requested one, so repeating a call
		// for the current map keeps its tiles and adds no duplicate sprites.
		if (m_MapPath == null || !m_MapPath.endsWith(mappath)) {
			m_MapPath = mappath;
		} else {
			return;
		}

		CTool.OpenFile(mappath);

		int i;
		int num;

		// 地图列数
		m_MapCol = (short) CTool.readInt();
		// 地图行数
		m_MapRow = (short) CTool.readInt();

		m_Height = (short) (m_MapRow * 16);
		m_Width = (short) (m_MapCol * 16);

		// A version above 2 means the file also carries the upper layer and its transforms.
		int version = CTool.ReadByte();

		// After the header, the file holds one byte per cell for each array in this order: lower
		// tiles, lower transforms, the optional upper tiles and transforms, then collision.
		num = m_MapRow * m_MapCol;

		m_mapinfo_low = new byte[num];
		m_low_transform = new byte[num];

		CTool.Read(m_mapinfo_low, num);
		CTool.Read(m_low_transform, num);

		if (version > 2) {
			m_mapinfo_high = new byte[num];
			m_high_transform = new byte[num];

			CTool.Read(m_mapinfo_high, num);
			CTool.Read(m_high_transform, num);
		} else {
			m_mapinfo_high = null;
			m_high_transform = null;
		}

		m_mapblock = new byte[num];

		CTool.Read(m_mapblock, num);

		// A short count of decoration sprites follows, each stored as five shorts: x, y, image
		// number, animation and frame.
		num = CTool.readShort();

		String imgname;
		short x;
		short y;
		short animation;
		short sequence;
		CMySprite sprite;

		for (i = 0; i < num; i++) {
			x = CTool.readShort();
			y = CTool.readShort();
			imgname = Integer.toString(CTool.readShort());
			animation = CTool.readShort();
			sequence = CTool.readShort();

			// Index -1 keeps these sprites out of controller updates, so CMySprite.update only
			// sets them standing.
			sprite = new CMySprite(-1, CMySprite.SPRITE, "",(byte) 0, (byte) 0,
					imgname, null, null, (byte) 0, null, 0);
			sprite.m_animation.SetAnimation(animation);
			sprite.m_animation.setCurrentFrame(sequence);
			// A turn of -1 is out of range, so setPos leaves the sprite's facing unchanged.
			sprite.setPos(x, y, (byte) -1);

			Instance.m_instance.m_Scene.m_SpriteManager.addElement(sprite);
		}

		CTool.CloseFile();
	}

	//
	// 游戏逻辑函数
	//
	public void Process() {

		short left;
		short top;

		int i;
		int j;
		int x;
		int y;

		int row;
		int col;

		if (m_HCenter)
			left = 0;
		else
			left = (short) (m_ViewProtX / 16);

		if (m_VCenter)
			top = 0;
		else
			top = (short) (m_ViewProtY / 16);

		// There is nothing to redraw until the viewport crosses a tile boundary.
		if (left == m_LeftPos && top == m_TopPos)
			return;

		if (!m_HCenter) {
			col = -1;
			// Scrolling left first moves the origin back one tile with wraparound, so the new left
			// column is drawn into the slot of the column that left on the right.
			if (left < m_LeftPos) {
				m_KaMaKeX -= 16;
				if (m_KaMaKeX < 0)
					m_KaMaKeX = (short) (m_BufferWidth + m_KaMaKeX);
			}

			x = m_KaMaKeX;
			y = m_KaMaKeY;

			if (left < m_LeftPos) {
				col = m_LeftPos = left;
			} else if (left > m_LeftPos) {
				// Scrolling right draws the new right column at the current origin, which is the
				// slot of the column that just left, and then advances the origin; an origin of
				// 480 in a 496 buffer becomes 0.
				col = left + m_ScreenCol - 1;
			}

			if (col != -1) {
				int offset = 0;
				if (m_VCenter) {
					offset = (320 - m_Height) >> 1;
				}

				for (i = 0; i < m_ScreenRow; i++) {
					drawMap(m_TopPos + i, col, x, y + offset);
					y += 16;
					y %= m_BufferHeight;
				}
			}

			if (left > m_LeftPos) {
				m_LeftPos = left;
				m_KaMaKeX += 16;
				m_KaMaKeX %= m_BufferWidth;
			}
		}

		// Vertical scrolling mirrors the horizontal case using rows and m_KaMaKeY, and it uses
		// m_LeftPos as already updated above.
		if (!m_VCenter) {

			row = -1;
			if (top < m_TopPos) {
				m_KaMaKeY -= 16;
				if (m_KaMaKeY < 0)
					m_KaMaKeY = (short) (m_BufferHeight + m_KaMaKeY);
			}

			x = m_KaMaKeX;
			y = m_KaMaKeY;

			if (top < m_TopPos) {
				row = m_TopPos = top;
			} else if (top > m_TopPos) {
				row = top + m_ScreenRow - 1;
			}

			if (row != -1) {
				int offset = 0;
				if (m_HCenter) {
					offset = (480 - m_Width) >> 1;
				}
				for (j = 0; j < m_ScreenCol; j++) {
					drawMap(row, m_LeftPos + j, x + offset, y);
					x += 16;
					x %= m_BufferWidth;
				}

			}

			if (top > m_TopPos) {
				m_TopPos = top;
				m_KaMaKeY += 16;
				m_KaMaKeY %= m_BufferHeight;
			}
		}
	}

	//
	// 加载新地图
	//
	public void ReLoadMap(String tileset, String map) {

		// The viewport and centring are reset so the next RectifyView decides centring for the new
		// map.
		m_ViewProtX = 0;
		m_ViewProtY = 0;

		m_VCenter = false;
		m_HCenter = false;

		// The tileset is reloaded only when its name changes, and the old image is removed from
		// CResource first.
		if (m_ImageName == null || !tileset.endsWith(m_ImageName)) {

			if (m_ImageName != null) {
				CResource.removeImage(m_ImageName);
			}
			m_ImageName = tileset;
			m_Img = CResource.appendImage(m_ImageName);
			m_PicColNum = (short) (m_Img.getWidth() / 16);
		}

		LoadMap(map);
	}

	//
	// 重置屏幕位置
	//
	public void RectifyView(int x, int y) {
		//
		// 调整屏幕起始位置
		//
		if (!m_HCenter) {
			if (m_Width > 480) {

				// The viewport is centred on the point plus 8, the middle of a 16-pixel sprite,
				// and clamped to the map; for a width of 960, x 800 gives 568, which is clamped to
				// 480.
				m_ViewProtX = x + 8 - (480 / 2);

				if (m_ViewProtX + 480 > m_Width) {
					m_ViewProtX = m_Width - 480;
				}
				if (m_ViewProtX < 0) {
					m_ViewProtX = 0;
				}
			} else {
				// A map no wider than the view gets a negative viewport of half the gap and is
				// latched as centred; a width of 320 gives -80.
				m_ViewProtX = (short) (-(480 - m_Width) >> 1);
				m_HCenter = true;
			}
		}

		if (!m_VCenter) {
			if (m_Height > 320) {

				m_ViewProtY = y + 8 - (320 / 2);

				if (m_ViewProtY + 320 > m_Height)
					m_ViewProtY = m_Height - 320;
				if (m_ViewProtY < 0)
					m_ViewProtY = 0;
			} else {
				m_ViewProtY = (short) (-(320 - m_Height) >> 1);
				m_VCenter = true;
			}
		}
	}

	//
	// 画bufferimage
	//
	public void Reflush() {

		int i;
		int j;
		int x;
		int y;

		m_Graphics.setClip(0, 0, m_BufferWidth, m_BufferHeight);

		m_Graphics.setColor(0);
		m_Graphics.fillRect(0, 0, m_BufferWidth, m_BufferHeight);

		if (m_HCenter) {
			m_LeftPos = 0;
		} else {
			m_LeftPos = (short) (m_ViewProtX / 16);
		}

		if (m_VCenter) {
			m_TopPos = 0;
		} else {
			m_TopPos = (short) (m_ViewProtY / 16);
		}

		// A full redraw restarts the ring at offset 0, so Render draws the buffer in one piece
		// until Process scrolls.
		m_KaMaKeX = 0;
		m_KaMaKeY = 0;

		int row = m_ScreenRow;

		// Drawn rows and columns are cut to what remains of the map; a top row of 5 with 21 buffer
		// rows on a 20-row map draws 15.
		if (m_TopPos + row > m_MapRow)
			row = m_MapRow - m_TopPos;

		int col = m_ScreenCol;

		if (m_LeftPos + col > m_MapCol)
			col = m_MapCol - m_LeftPos;

		x = 0;
		y = 0;

		if (m_HCenter) {
			x += (480 - m_Width) >> 1;
		}

		if (m_VCenter) {
			y += (320 - m_Height) >> 1;
		}

		int count = row * col;

		for (i = 0; i < count; i++) {

			j = i / col;
			drawMap(m_TopPos + j, m_LeftPos + i % col, i
					% col * 16 + x, j * 16 + y);
		}
	}

	//
	// 释放资源
	//
	public void Release() {
		m_Graphics = null;
		m_ImageBuffer = null;

		CResource.removeImage(m_ImageName);
		m_Img = null;
	}

	//
	// 释放图片资源
	//
	public void ReleaseImageBuffer() {
		m_Graphics = null;
		m_ImageBuffer = null;
		CResource.removeImage(m_ImageName);
		m_Img = null;
	}

	//
	// 画出地图
	//
	public void Render(Graphics g) {

		short left;
		short top;

		if (m_HCenter) {
			left = 0;
		} else {
			// Negative sub-tile offset of the viewport; an m_ViewProtX of 37 gives -5, so the
			// buffer starts 5 pixels left of the screen.
			left = (short) (-(m_ViewProtX % 16));
		}

		if (m_VCenter) {
			top = 0;
		} else {
			top = (short) (-(m_ViewProtY % 16));
		}

		// Four clipped blits rebuild the view from the ring: the part from the origin to the
		// buffer's end, the part wrapped past the right edge, the part wrapped past the bottom,
		// and the corner wrapped both ways.
		g.setClip(0, 0, 480, 320);
		g.clipRect(left, top, m_BufferWidth - m_KaMaKeX,
				m_BufferHeight - m_KaMaKeY);
		g.drawImage(m_ImageBuffer, left - m_KaMaKeX, top
				- m_KaMaKeY, 18);

		if (m_KaMaKeX > 0) {
			g.setClip(0, 0, 480, 320);
			g.clipRect(m_BufferWidth + left - m_KaMaKeX, top,
					m_KaMaKeX, m_BufferHeight - m_KaMaKeY);
			g.drawImage(m_ImageBuffer, m_BufferWidth + left
					- m_KaMaKeX, top - m_KaMaKeY, 18);
		}

		g.setClip(0, 0, 480, 320);
		g.clipRect(left, m_BufferHeight + top - m_KaMaKeY,
				m_BufferWidth - m_KaMaKeX, m_KaMaKeY);
		g.drawImage(m_ImageBuffer, left - m_KaMaKeX, m_BufferHeight
				+ top - m_KaMaKeY, 18);

		if (m_KaMaKeY > 0) {
			g.setClip(0, 0, 480, 320);
			g.clipRect(m_BufferWidth + left - m_KaMaKeX,
					m_BufferHeight + top - m_KaMaKeY,
					m_KaMaKeX, m_KaMaKeY);
			g.drawImage(m_ImageBuffer, m_BufferWidth + left
					- m_KaMaKeX, m_BufferHeight + top
					- m_KaMaKeY, 18);

		}

		g.setClip(0, 0, CGameApp.SCREEN_WIDTH, CGameApp.SCREEN_HEIGHT);
	}

	//
	// 得到某一地点的地图属性
	//
	public int getCollide(int x, int y, boolean bTile) {

		// Off-map cells read as 255; when bTile is true, the arguments are pixels and are first
		// turned into cells.
		int t = 255;
		if (bTile) {
			x /= 16;
			y /= 16;
		}
		if ((x >= 0 && x < m_MapCol && y >= 0 && y < m_MapRow)) {
			t = m_mapblock[m_MapCol * y + x];
			if (t < 0) {
				t += 256;
			}
		}
		return t;
	}

	//
	// 判断两点之间是否阻挡
	//
	public boolean isCollide(int sx, int sy, int tx, int ty, boolean bTile) {
		// The result starts as blocked, so a target off the map counts as blocked.
		boolean bCollide = true;
		if (bTile) {
			sx /= 16;
			sy /= 16;
			tx /= 16;
			ty /= 16;
		}
		if ((tx >= 0 && tx < m_MapCol && ty >= 0 && ty < m_MapRow)) {
			int p = m_mapblock[m_MapCol * ty + tx];
			if (p < 0) {
				p += 256;
				if (p == 255) {
					return bCollide;
				}
			}
			int q = m_mapblock[m_MapCol * sy + sx];
			if (q < 0) {
				q += 256;
			}
			// A move is passable when the two cells differ by at most 1; 3 to 4 is allowed, but 3
			// to 5 is blocked.
			if (Math.abs(p - q) <= 1) {
				bCollide = false;
			}
		}
		return bCollide;
	}
}
