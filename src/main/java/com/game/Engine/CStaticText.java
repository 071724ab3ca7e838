/*
 * Splits a string into lines that fit a box, draws a window of those lines and an optional
 * scrollbar, and scrolls them from keys and pointer input. setScrollableText measures each
 * character with Framework.charWidth and stores each line as a start and end index pair in
 * scrollableTextLines. draw renders lines starting at scrollableTextFirstLine and calls
 * drawScrollBar and drawSlider, which record the slider's top and height. pointerPressed and
 * pointerDragged hit-test against those recorded slider values, so they depend on draw having run
 * after the latest layout. Line height comes from DEFAULTFONTHEIGHT, a static that every
 * constructor overwrites from Manager.
 */
package com.game.Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CStaticText 
{
	private int scrollbar_width;
	private int scrollbar_height;
	private int scrollbar_end_box_height;
	private int scrollbar_arrow_width;
	private int scrollbar_arrow_height;
	
	private static final int H_GAP = 0;
	private static final int V_GAP = 2;
	/**
	 * Shared by all instances; used as the line height and as the divisor in getScreenLine.
	 */
	private static int DEFAULTFONTHEIGHT;
	
	public CStaticText()
	{
		this.scrollbar_height = 0;
		this.scrollbar_width = 4;
		this.scrollbar_end_box_height = 7;
		// The arrows are 2 pixels narrower than the bar and 2 pixels shorter than an end box, so
		// they fit inside it.
		this.scrollbar_arrow_width = scrollbar_width-2;
		this.scrollbar_arrow_height = scrollbar_end_box_height-2;
		
		scrollableText = null;
		scrollableTextScrollBar = false;
		scrollableTextOffset = 0;
		scrollableTextAlignment = 0;
		scrollableTextVisibleLines = 0;
		scrollbarSliderTop = 0;
		scrollbarSliderHeight = 0;
		scrollableTextLines = null;
		scrollableTextVisibleMaxLines=0;
		this.m_SlideBackColor = 0xffffff;
		this.m_SlideArrowColor = 0xff0000;
		this.m_SlideRectColor = 0x000000;
		DEFAULTFONTHEIGHT = Manager.manager.getFontH();
	}
	private void drawScrollBar(Graphics g,int x, int y, int scrollbar_height, int scrollPercentage,
			int sliderPercentage) {
		// The caller passes the bar's right edge; the bar is drawn to the left of it.
		x -= scrollbar_width;
		// Saved so drawSlider and the pointer handlers use the height last drawn.
		this.scrollbar_height = scrollbar_height;
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);

		// draw the scrollbar background
		int oldColor = g.getColor();

		g.setColor(this.m_SlideBackColor);
		g.fillRect(x, y, scrollbar_width, scrollbar_height);

		// draw scrollbar top and bottom (with arrow: 1 = up, 2 = down)
		g.setColor(this.m_SlideArrowColor);
		g.fillTriangle((x+scrollbar_width/2), y + 2, scrollbar_arrow_width, scrollbar_arrow_height, 1);
		g.fillTriangle((x+scrollbar_width/2), y + scrollbar_height - 2, scrollbar_arrow_width, scrollbar_arrow_height, 2);

		
		drawSlider(g, x, y, scrollPercentage, sliderPercentage);

		// draw shadow and stroke
		g.setColor(this.m_SlideBackColor);
		g.drawRect(x, y, scrollbar_width, scrollbar_height);

		// These lines divide the two arrow end boxes from the slider track.
		g.drawLine(x, y + scrollbar_end_box_height + 1, x + scrollbar_width, y+ scrollbar_end_box_height + 1);
		g.drawLine(x, y + this.scrollbar_height - scrollbar_end_box_height - 1,x + scrollbar_width, y + this.scrollbar_height - scrollbar_end_box_height - 1);

		// restore the color
		g.setColor(oldColor);
	}
	private void drawSlider(Graphics g, int x, int y, int scrollPercentage, int sliderPercentage){
		// draw the slider
		int oldColor = g.getColor();

		// Track length between the end boxes. Example: bar height 100 and end box 7 give 86;
		// scroll 25 puts the slider at y+7+21 = y+28, and slider 50 makes it 43 pixels tall.
		int leftWidth = this.scrollbar_height - (scrollbar_end_box_height * 2);

		int yy = y + scrollbar_end_box_height
				+ Math.max(1, ((scrollPercentage * leftWidth) / 100));
		int sliderHeight = ((sliderPercentage * leftWidth) / 100);

		// A slider that rounds to zero height is drawn 2 pixels tall so it stays visible.
		if (sliderHeight == 0) {
			sliderHeight = 2;
		} else if (sliderHeight > leftWidth) {
			sliderHeight = leftWidth;
		}

		g.setColor(this.m_SlideRectColor);
		g.fillRect(x+1, yy, scrollbar_width-1, sliderHeight);
		
		// restore the color
		g.setColor(oldColor);

		// Recorded for hit-testing in pointerPressed and getSliderLine.
		this.scrollbarSliderTop = yy;
		this.scrollbarSliderHeight = sliderHeight;

	}
	private boolean isInRect(int x, int y, int rectx, int recty,
			int rectwidth, int rectheight) {
		// All four edges are inclusive, so the area tested is one pixel wider and taller than the
		// given size.
		return (x >= rectx && y >= recty && x <= rectx + rectwidth && y <= recty
				+ rectheight);
	}
	public void  Release() {
		scrollableText = "";

	}
	public void draw(Graphics g) {
		int x, str_w;
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		g.setColor(scrollableTextColor);

		// scrollableTextOffset comes from layout and centers the block of lines vertically.
		int y = scrollableTextTop + scrollableTextOffset;

		// Without alignment bits x is 5; if both bits 1 and 2 are set, bit 2 wins because it is
		// checked last.
		x = 5;
		// alignment bit 1: horizontally centered
		if ((scrollableTextAlignment & 1) != 0) {
			x = scrollableTextLeft + (scrollableTextWidth - scrollableTextActualWidth) / 2;
		}
		// alignment bit 2: left aligned
		if ((scrollableTextAlignment & 2) != 0) {
			x = scrollableTextLeft;
		}

		for (int i = scrollableTextFirstLine; (i < scrollableTextFirstLine + scrollableTextVisibleLines)
				&& i < scrollableTextTotalLines; i++) {
			// Entry 2i is the line's start index and entry 2i+1 its end index, exclusive.
			String s = this.scrollableText.substring(scrollableTextLines[i * 2],scrollableTextLines[i * 2 + 1]);
			str_w = Framework.stringWidth(s);
			// When centered, each line is also centered inside the widest line's width.
			Framework.drawString(g, s, x
							+ (((scrollableTextAlignment & 1) != 0) ? ((scrollableTextActualWidth - str_w) / 2)
									: 0), y, 0);
			y += DEFAULTFONTHEIGHT + scrollableTextLineSpace;
		}

		if (scrollableTextScrollBar && scrollableTextTotalLines > 0) {

			// After drawScrollBar subtracts the bar width, the bar starts at left+width-1 and
			// overlaps the text box's last column.
			int scrollbarX = scrollableTextLeft + scrollableTextWidth + H_GAP + scrollbar_width - 1;

			drawScrollBar(g, scrollbarX,scrollableTextTop,scrollableTextHeight, (scrollableTextFirstLine * 100)
							/scrollableTextTotalLines + 1,(scrollableTextVisibleLines * 100)/ scrollableTextTotalLines);

		}
	}
    int save_pointy1=0; 
	int getScreenLine(int x, int y) {
	   int divFont=(y-save_pointy1)/DEFAULTFONTHEIGHT;
	   if(divFont!=0)
		   save_pointy1=y;
       int changeLine=scrollableTextFirstLine-divFont;
       if((changeLine+scrollableTextVisibleMaxLines)>=scrollableTextTotalLines)
    	   changeLine=scrollableTextTotalLines-scrollableTextVisibleMaxLines;
       
       if(changeLine<0)
    	   changeLine=0;
       
		return changeLine;
	}
    public int getSliderHeight() {
		return scrollbarSliderHeight;
	}
    int save_pointy=0;
	/**
	 * Maps a drag on the bar to a first line. save_pointy is the press offset inside the slider,
	 * so y minus it is where the slider top should go. Example: text top 0, bar height 100, slider
	 * 20, end box 7, 40 lines: the divisor is 100-14-10 = 76, and a target of 45 gives
	 * (45-7)*40/76 = 20.
	 */
	int getSliderLine(int x, int y) {

		int sliderScreenY_bottom, dy;

		int sliderTargetScreenY;
		int sliderHeight;

		int tmp = y - save_pointy;

		int maxY = scrollbar_height + scrollableTextTop;

		sliderTargetScreenY = tmp;

		if (sliderTargetScreenY < scrollableTextTop) {
			sliderTargetScreenY = scrollableTextTop;
		}

		// Despite its name, this holds the whole bar height, not the slider height.
		sliderHeight = scrollbar_height;

		sliderScreenY_bottom = sliderTargetScreenY + getSliderHeight();

		int n = maxY;
		// Keeps the slider's bottom from going below the bar.
		if (sliderScreenY_bottom > n) {
			sliderTargetScreenY = n - getSliderHeight();
		}

		sliderTargetScreenY -= this.scrollbar_end_box_height;

		int i = sliderHeight - this.scrollbar_end_box_height * 2 - getSliderHeight() / 2;
		
		dy = (sliderTargetScreenY - scrollableTextTop)* scrollableTextTotalLines / i;

		if (dy < 0)
			dy = 0;
		
		if(dy+this.scrollableTextVisibleMaxLines>=this.scrollableTextTotalLines)
			dy=this.scrollableTextTotalLines-this.scrollableTextVisibleMaxLines;
		
		// When the target is beyond the current window, the returned first line makes dy the last
		// visible line: with 10 visible lines, 20 gives 11.
		if (dy >= scrollableTextFirstLine + scrollableTextVisibleMaxLines) { // 超出下限
			return dy - this.scrollableTextVisibleMaxLines + 1;
		}

		return dy;
	}
	public int getSliderTop() {
		return scrollbarSliderTop;
	}
	/**
	 * Each arrow key press moves one line, limited by scrollText.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == Framework.UP) { // up
			scrollText(true);
		} else if (keyCode == Framework.DOWN) { // down
			scrollText(false);
		}
	}
	/**
	 * Inside the text box plus the bar width, a drag in the bar strip, which starts 4 pixels left
	 * of the bar, moves the slider; a drag elsewhere moves the text directly.
	 */
	void pointerDragged(int x, int y) {
		if (scrollableTextScrollBar && y >= scrollableTextTop) {
			if (isInRect(x, y, scrollableTextLeft, scrollableTextTop,scrollableTextWidth
					+ scrollbar_width, scrollableTextHeight)) {
				int sx = scrollableTextLeft + scrollableTextWidth + H_GAP - 4, sy = getSliderTop();
				if (isInRect(x, y, sx, scrollableTextTop, scrollbar_width + 4,
						this.scrollbar_height)) {
					scrollableTextFirstLine = getSliderLine(x, y);
				} else {
					if (y < scrollableTextHeight + scrollableTextTop) {
						this.scrollableTextFirstLine = this.getScreenLine(x, y);
					}

				}
			}
		}
	}
	/**
	 * Presses below the text top set the reference points that the two drag mappings measure from.
	 */
	public void pointerPressed(int x, int y) {
		if (y> this.scrollableTextTop)
		{
		  save_pointy1=y;
		  save_pointy=y-this.getSliderTop();
		}
		// These scrollbar hit areas are measured from the screen's right edge, not from the text
		// box.
		int sx = Framework.SCREEN_WIDTH - 1 + H_GAP - this.scrollbar_width;
		int sy = this.scrollableTextTop;
		if (isInRect(x, y, sx, sy, this.scrollbar_width,
				this.scrollbar_end_box_height)) { // up
			this.scrollText(true);
		} else if (isInRect(x, y, sx, sy + this.scrollableTextHeight
				- this.scrollbar_end_box_height, this.scrollbar_width,
				this.scrollbar_end_box_height)) { // down
			this.scrollText(false);
		} else if (isInRect(x, y, sx, sy + this.scrollbar_end_box_height,
				this.scrollbar_width, this.getSliderTop() - sy
						- this.scrollbar_end_box_height)) { // up page
			// A page is one line step per visible line, and each step stops at the ends through
			// scrollText.
			for (int i = 0; i < scrollableTextVisibleLines; i++) {
				this.scrollText(true);
			}
		} else if (isInRect(x, y, sx, this.getSliderHeight() + this.getSliderTop(),
				this.scrollbar_width, sy + this.scrollableTextHeight
						- this.scrollbar_end_box_height - this.getSliderHeight()
						- this.getSliderTop())) { // down page
			for (int i = 0; i < scrollableTextVisibleLines; i++) {
				this.scrollText(false);
			}
		}
	}
	public void scrollText(boolean up) {
		if (up) {
			if (this.scrollableTextFirstLine > 0) {
				this.scrollableTextFirstLine--;
			}
		} else {
			// Scrolling down stops once the last line is inside the window.
			if ((this.scrollableTextFirstLine + scrollableTextVisibleLines) < scrollableTextTotalLines) {
				this.scrollableTextFirstLine++;
			}
		}
	}

	public void setColor(int slideBackColor, int slideArrowColor,int slideRectColor) {
			this.m_SlideBackColor=slideBackColor;
			this.m_SlideArrowColor=slideArrowColor;
			this.m_SlideRectColor=slideRectColor;
	}
	/**
	 * Lays out twice: first at full width to see whether the text overflows, then, if a bar is
	 * wanted, again at the width left beside the bar. The narrower second layout may yield more
	 * lines; the bar stays on regardless.
	 */
	public void setScrollableText(String text, int left, int top, int width, int height,
			int lineSpace, int color, int alignment, boolean scrollbar) {
		scrollableTextScrollBar = false;
		setScrollableText1(text, left, top, width, height, lineSpace, color,
				alignment);
		if (scrollbar && scrollableTextVisibleLines < scrollableTextTotalLines) {
			scrollableTextScrollBar = true;
			setScrollableText1(text, left, top, width - this.scrollbar_width + H_GAP,
					height, lineSpace, color, alignment);
		}
	}
	private String scrollableText = null;
	private int scrollableTextLeft;
	private int scrollableTextTop;
	private int scrollableTextWidth;
	private int scrollableTextHeight;
	private int scrollableTextActualWidth;
	private boolean scrollableTextScrollBar = false;
	private int scrollableTextLineSpace;
	private int scrollableTextOffset = 0;
	private int scrollableTextColor;
	private int scrollableTextAlignment = 0;
	private int scrollableTextTotalLines;
	private int scrollableTextVisibleLines = 0;
	private int scrollableTextFirstLine;
	private int[] scrollableTextLines = null;
	private int scrollableTextVisibleMaxLines=0;
	
	private int m_SlideBackColor=0xffffff;
	private int m_SlideArrowColor=0xff0000;
	private int m_SlideRectColor=0x000000;
	
	private int scrollbarSliderTop = 0;
	private int scrollbarSliderHeight = 0;
	
	public void setScrollableText1(String text, int left, int top, int width, int height,
			int lineSpace, int color, int alignment) {
		this.scrollableText = text;
		this.scrollableTextColor = color;
		this.scrollableTextLeft = left;
		this.scrollableTextTop = top;
		this.scrollableTextWidth = width;
		this.scrollableTextActualWidth = 0;
		this.scrollableTextHeight = height;
		this.scrollableTextAlignment = alignment;
		this.scrollableTextTotalLines = 0;
		this.scrollableTextFirstLine = 0;
		this.scrollableTextLineSpace = lineSpace;
		// Example: height 100, font 20 and spacing 5 give 100/25 = 4 visible lines.
		this.scrollableTextVisibleLines = scrollableTextHeight / (DEFAULTFONTHEIGHT + scrollableTextLineSpace);
		this.scrollableTextVisibleMaxLines=this.scrollableTextVisibleLines;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int tmpPixel = 0;
		int start = 0;
		int i = 0;
		try {
			while (i < text.length()) {

				int cw = Framework.charWidth(text.charAt(i));
				boolean addNewLine = false;
				boolean isEscape = false;
				char cur_ch = text.charAt(i);
				// A CR LF or LF CR pair counts as one break, but two equal characters such as CR
				// CR give two breaks because the pair check requires them to differ.
				if (cur_ch == '\n' || cur_ch == '\r') {
					addNewLine = true;
				} else if ((i + 1 < text.length()) && cur_ch == '\\'
						&& text.charAt(i + 1) == 'n') {
					// literal "\n" escape sequence in the text
					isEscape = true;
					addNewLine = true;
				}

				// Example: box width 50 and 12-pixel characters: four fit at 48, the fifth reaches
				// 60, so line [0,4) is written and scanning resumes at index 4.
				tmpPixel += cw;
				if ((tmpPixel > scrollableTextWidth) || addNewLine) {
					dos.writeInt(start);
					if (addNewLine) {
						dos.writeInt(i);
						i++;
						if (i < text.length()) {
							char next_ch = text.charAt(i);
							if ((cur_ch != next_ch)
									&& (next_ch == '\r' || next_ch == '\n'))
								i++;
						}
						if (isEscape) {
							i += 1;
						}

					} else {
						// On overflow the line ends before the character that overflowed, and
						// scanning restarts at it; a character wider than the box gets a line alone.
						tmpPixel -= cw;
						if (i == start)
							i++;
						dos.writeInt(i);
					}
					
					// Tracks the widest line for centering in draw.
					if (tmpPixel > scrollableTextActualWidth) {
						scrollableTextActualWidth = tmpPixel;
					}

					tmpPixel = 0;
					start = i;
				} else {
					i++;
				}
			}

			// Trailing text without a newline becomes the last line; text ending in a newline adds
			// no empty line.
			if (tmpPixel > 0) {
				dos.writeInt(start);
				dos.writeInt(text.length());
			}

		} catch (Exception e) {
		}

		// The data stream serves only as a growable int buffer: each int takes 4 bytes and is read
		// back into the array in order.
		byte[] bss = bos.toByteArray();
		scrollableTextLines = new int[bss.length / 4];

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bss));

		try {
			for (int j = 0; j < bss.length / 4; j++) {
				scrollableTextLines[j] = dis.readInt();
			}

			// Two ints per line, so the line count is half the array length.
			scrollableTextTotalLines = scrollableTextLines.length / 2;

		} catch (Exception e) {
			scrollableTextLines = null;
		}

		int lines = this.scrollableTextVisibleLines;

		// alignment bit 8: fit the vertical offset to the actual line count
		if (((alignment & 8) != 0)
				&& (lines > scrollableTextTotalLines)) {
			lines = scrollableTextTotalLines;
		}

		// Example: height 100, font 20, spacing 5 and 4 lines give (100-100+5)/2 = 2; with bit 8
		// and only 2 lines it gives (100-50+5)/2 = 27.
		this.scrollableTextOffset = (scrollableTextHeight - (DEFAULTFONTHEIGHT + scrollableTextLineSpace)
				* lines + scrollableTextLineSpace) / 2;

		// Empty text or an over-wide single character would give 0 or more than the box width;
		// using the box width keeps the centering offset in draw from going negative.
		if (scrollableTextActualWidth == 0 || scrollableTextActualWidth > scrollableTextWidth) {
			scrollableTextActualWidth = scrollableTextWidth;
		}
	}
}
