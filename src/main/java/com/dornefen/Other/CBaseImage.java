/*
 * Draws cells of a grid-cut image, one at a time or repeated to fill a rectangle. A cell size is
 * given in pixels or, when negative, as the number of cells across that side; cells are numbered
 * row by row from the top left and picked through m_FrameSequence. Both drawing methods skip cells
 * outside the region shared by all instances and set by setClip, narrow the Graphics clip to each
 * cell, and restore the caller's clip afterwards. Release and Resume drop and reload the image by
 * name.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

public class CBaseImage {

	private static short m_ClipX = 0;// 裁剪区域左上角X坐标
	private static short m_ClipY = 0;// 裁剪区域左上角Y坐标
	private static short m_ClipW = 480;// 裁剪区域宽度
	private static short m_ClipH = 320;// 裁剪区域高度

	private Image m_Image;
	private String m_ImgName;

	public short m_ClipWidth;		// 每一帧的宽度
	public short m_ClipHeight; 		// 每一帧的高度
	public short m_ClipRowNum; 		// 横列的帧个数
	public short m_ClipColNum; 		// 纵行的帧个数
	public short[] m_FrameSequence; // 帧序列的编号

	public CBaseImage(String imgName, int cellWidth, int cellHeight){
		m_ImgName = imgName;
		m_Image = CResource.appendImage(m_ImgName);
		// A negative value is a cell count: a 480-pixel-wide image with -4 gives 120-pixel cells.
		// A size of 0 would make the divisions below fail.
		if (cellWidth < 0) {
			m_ClipWidth = (short) (m_Image.getWidth() / (cellWidth * -1));
		} else {
			m_ClipWidth = (short) cellWidth;
		}

		if (cellHeight < 0) {
			m_ClipHeight = (short) (m_Image.getHeight() / (cellHeight * -1));
		} else {
			m_ClipHeight = (short) cellHeight;
		}

		// Leftover pixels are ignored: a width of 500 with 120-pixel cells gives 4 columns.
		m_ClipColNum = (short) (m_Image.getWidth() / m_ClipWidth);
		m_ClipRowNum = (short) (m_Image.getHeight() / m_ClipHeight);
		m_FrameSequence = new short[m_ClipRowNum * m_ClipColNum];
		// Starts as the identity map; since the array is public, a caller can remap sequence
		// numbers to other cells.
		for (short i = 0; i < m_FrameSequence.length; i++) {
			m_FrameSequence[i] = i;
		}
	}

	public static void setClip(int x, int y, int Width, int Height) {
		m_ClipX = (short) x;
		m_ClipY = (short) y;
		m_ClipW = (short) Width;
		m_ClipH = (short) Height;
	}
	
	public void DrawSprite(Graphics g, int x, int y, int frameSequence){
		int sequence = m_FrameSequence[frameSequence];
		if (CTool.IntersectRect(x, y, m_ClipWidth, m_ClipHeight, m_ClipX,
				m_ClipY, m_ClipW, m_ClipH)) {
			int[] clipInfo = new int[4];
			clipInfo[0] = g.getClipX();
			clipInfo[1] = g.getClipY();
			clipInfo[2] = g.getClipWidth();
			clipInfo[3] = g.getClipHeight();
			CTool.setClipRect(g, x, y, m_ClipWidth, m_ClipHeight, m_ClipX,
					m_ClipY, m_ClipW, m_ClipH);
			// With 4 columns, sequence 5 is column 1, row 1. The whole image is shifted one cell
			// left and one cell up, so only that cell lands at x,y inside the clip.
			g.drawImage(m_Image,x - (sequence % m_ClipColNum) * m_ClipWidth, 
					y - (sequence / m_ClipColNum) * m_ClipHeight, 18);
			g.setClip(clipInfo[0], clipInfo[1], clipInfo[2], clipInfo[3]);
		}
	}
	
	public void DrawTiled(Graphics graphics, int x, int y, int width,int height, int frameSequence){
		int startX = x;
		int endX	 = x + width;
		int startY = y;
		int endY   = y + height;
		int sequence = m_FrameSequence[frameSequence];
		// Each cell narrows the clip; the caller's clip is put back after the last one.
		int[] clipInfo = { graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight() };
		// The do-while draws at least one cell even when width or height is zero or negative.
		// Cells go left to right, then down a row.
		do {
			if (CTool.IntersectRect(x, startY, m_ClipWidth, m_ClipHeight,
					m_ClipX, m_ClipY, m_ClipW, m_ClipH)) {
				CTool.setClipRect(graphics, x, startY, m_ClipWidth,
						m_ClipHeight, m_ClipX, m_ClipY, m_ClipW, m_ClipH);
				graphics.drawImage(m_Image, x 
						- (sequence % m_ClipColNum) * m_ClipWidth, startY
						- (sequence / m_ClipColNum) * m_ClipHeight,
						18);
			}
			// The last cell in a row can overhang endX: a width of 100 with 40-pixel cells places
			// cells at offsets 0, 40 and 80.
			if ((x += m_ClipWidth) < endX)
				continue;
			x = startX;
			if ((startY += m_ClipHeight) >= endY){
				break;
			}
		} while (true);
		graphics.setClip(clipInfo[0], clipInfo[1], clipInfo[2], clipInfo[3]);
	}
	
	public void Release(){
		CResource.removeImage(m_ImgName);
		m_Image = null;
	}
	
	public void Resume(){
		// Reloads the image under the same name after Release.
		m_Image = CResource.appendImage(m_ImgName);
	}
}
