/*
 * Wraps an Android Canvas and Paint in a drawing API that takes anchor flags, flip and rotation
 * codes, tracked clip rectangles and colour-matrix effects. A mutable Image gets a canvas bound to
 * its bitmap. A read-only Image gets a canvas with no bitmap bound here. A null Image gets no
 * canvas or paint, only screen-sized clip fields. Drawing methods first call _initCanvas and then
 * draw with the one shared paint; calls change its style, alignment and stroke width, and these
 * changes carry over to later calls. Colour effects build up in one matrix until resetEffect, and
 * clip state lives in fields that saveClip and resetClip save and restore.
 */
package com.game.Engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.os.Build;

public class Graphics
{
	/**
	 * Anchor bit flags, combined with | in the z, drawMode and anchor arguments; each has its own
	 * bit: HCENTER 1, LEFT 2, RIGHT 4, VCENTER 8, TOP 16, BOTTOM 32.
	 */
	public static final int TOP = 16;
	public static final int VCENTER = 8;
	public static final int LEFT = 2;
	public static final int HCENTER = 1;
	public static final int BOTTOM = 32;
	public static final int RIGHT = 4;
	public static final int Default_Brightness = 0;
	protected Canvas canvas;
	protected Paint paint;

	/**
	 * Transform codes read by the switch in the twelve-argument drawImage, which also handles the
	 * unnamed values 4 to 7.
	 */
	public static final int NORMAL = 0;
	public static final int FLIP_VERTICAL = 1;
	public static final int FLIP_HORIZONTAL = 2;
	public static final int FLIP_HV = 3;

	/**
	 * Aliases of PorterDuff modes for setXfermode; MaskMode_Reset is null, which setXfermode takes
	 * as clearing the transfer mode.
	 */
	public static final PorterDuff.Mode MaskMode_SrcIn;
	public static final PorterDuff.Mode MaskMode_SrcOut;
	public static final PorterDuff.Mode MaskMode_SrcATop;
	public static final PorterDuff.Mode MaskMode_DstIn;
	public static final PorterDuff.Mode MaskMode_DstOut;
	public static final PorterDuff.Mode MaskMode_DstATop;
	public static final PorterDuff.Mode MaskMode_Xor;
	public static final PorterDuff.Mode MaskMode_Lighten;
	public static final PorterDuff.Mode MaskMode_Reset;
	
	/**
	 * Scale factors last passed to setResize; the canvas matrix itself holds the product of every
	 * scale applied so far.
	 */
	private float m_sizeX= 1.0f;
	private float m_sizeY= 1.0f;
	private int viewport_offsetX, viewport_offsetY;
	private int offsetX, offsetY;
	/**
	 * Mirror of the rectangle last applied by setClip; the save fields start as the full image or
	 * screen size and are what resetClip goes back to.
	 */
	private int clipX, clipY, clipW, clipH;
	private int saveclipX, saveclipY, saveclipW, saveclipH;
	private Path path;
	private Bitmap bmp;
	private Image mImage;
	private String imgName;
	private Rect m_SrcRect=new Rect();
	private Rect m_DstRect=new Rect();

	/**
	 * Brightness and hue changes are post-concatenated into m_ColorMatrix, so effects add up until
	 * resetEffect sets it back to identity.
	 */
	protected ColorMatrixColorFilter m_ColorFilter=null;
	protected ColorMatrix m_ColorMatrix=null;
	protected ColorMatrix m_BrightnessMatrix=null;

	static{
		MaskMode_SrcIn = PorterDuff.Mode.SRC_IN;
		MaskMode_SrcOut = PorterDuff.Mode.SRC_OUT;
		MaskMode_SrcATop = PorterDuff.Mode.SRC_ATOP;
		MaskMode_DstIn = PorterDuff.Mode.DST_IN;
		MaskMode_DstOut = PorterDuff.Mode.DST_OUT;
		MaskMode_DstATop = PorterDuff.Mode.DST_ATOP;
		MaskMode_Xor = PorterDuff.Mode.XOR;
		MaskMode_Lighten = PorterDuff.Mode.LIGHTEN;
		MaskMode_Reset = null;
	}
	/**
	 * If an exception is thrown here, it is printed and swallowed, and the fields after the
	 * failing step keep their defaults.
	 */
	Graphics(Image img)
	{
		try {
			if (img != null) {
				paint = new Paint();
				Midlet.m_Manager.CopyOptimizerSet(paint);
				// A read-only image's bitmap is not bound, and _initCanvas binds only mutable
				// bitmaps, so its canvas never draws into that bitmap.
				if (img.only_read) {
					canvas = new Canvas();
				} else {
					canvas = new Canvas();
					canvas.setBitmap(img.bmp);
				}
				canvas.getSaveCount();
				imgName = img.getName();
				mImage = img;
				bmp = img.bmp;
				saveclipW = clipW = img.getWidth();
				saveclipH = clipH = img.getHeight();
			}
			else
			{
				bmp = null;
				mImage = null;
				saveclipW = clipW = Manager.SCREEN_WIDTH;
				saveclipH = clipH = Manager.SCREEN_HEIGHT;
			}
			path = new Path();
			saveclipX = clipX = saveclipY = clipY = 0;
			offsetY=offsetX=0;
			viewport_offsetY=viewport_offsetX=0;
			m_ColorMatrix=new ColorMatrix();
			// setClip does nothing while canvas is null, so a null image leaves only the clip
			// fields at screen size.
			setClip(0, 0, clipW, clipH);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On API 11 and later, each draw rebinds the mutable bitmap before drawing; on earlier
	 * versions the binding from the constructor is relied on.
	 */
	private void _initCanvas()
	{
		// ----------------------------
		// 實體繪圖器
		// ----------------------------
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (bmp != null && bmp.isMutable()) {
				canvas.setBitmap(bmp);
			}
		}
	}
	
	/**
	 * Erases the bitmap of the image passed in, not this object's target, to transparent; any
	 * exception is ignored.
	 */
	public void clearImage(Image img) {
		try {
			img.bmp.eraseColor(Color.TRANSPARENT);
		} catch (Exception e) {
		}
	}
	/**
	 * Intersects the request with the current clip. For example, clip (0,0,100,100) and
	 * clipRect(-10,20,50,200) give right 40, bottom 100, then x 0, y 20, so setClip(0,20,40,80). A
	 * disjoint request gives a negative size, which setClip turns into 0.
	 */
	public void clipRect(int x, int y, int width, int height)
	{
		int tempW = x + width;
		if (tempW > clipX + clipW)
			tempW = clipX + clipW;

		int tempH = y + height;
		if (tempH > clipY + clipH)
			tempH = clipY + clipH;

		if (x < clipX)
			x = clipX;
		if (y < clipY)
			y = clipY;
		
		width = tempW - x;
		height = tempH - y;
		setClip(x, y, width, height);
	}

	
	public void drawChar(char ch, int x, int y)
	{
		_initCanvas();
		char[] str=new char[2];
		str[0]=ch;
		// y is taken as the top of the glyph, and drawText wants a baseline, so text size minus 2
		// is added; with size 20, y moves down 18.
		y+=(int)paint.getTextSize()-2;
		canvas.drawText(str, 0, 1, x, y, paint);
		_deinitCanvas();
	}

	public void drawChar(char ch, int x, int y, int z)
	{
		_initCanvas();
		char[] str=new char[2];
		str[0]=ch;
		y+=(int)paint.getTextSize()-2;
		// RIGHT is tested after HCENTER, so RIGHT wins when both are set; alignment goes back to
		// LEFT after drawing.
		if ((z & HCENTER) != 0) {
			paint.setTextAlign(Align.CENTER);
		}
		if ((z & RIGHT) != 0) {
			paint.setTextAlign(Align.RIGHT);
		}
		canvas.drawText(str, 0, 1, x, y, paint);
		paint.setTextAlign(Align.LEFT);
		_deinitCanvas();
	}

	public void drawCircle(int x, int y, int r)
	{
		_initCanvas();
		// Sets STROKE on the shared paint, and it stays in force until another method changes the
		// style.
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(x, y, r, paint);		 
		_deinitCanvas();
	}
	public void drawImage(Image bmp, int x, int y)
	{
		_initCanvas();
		// Re-applying the tracked clip with REPLACE drops any clip set on the canvas directly
		// since the last setClip.
		setClip(clipX, clipY, clipW, clipH);
		// The canvas matrix is scaled by the image's resize factors, so x and y are in scaled
		// units; the restore undoes the scale.
		canvas.save();
		canvas.scale(bmp.getRsizeX(),bmp.getRsizeY());
		canvas.drawBitmap(bmp.bmp, x, y, paint);
		canvas.restore();
		_deinitCanvas();
	}

	public void drawImage(Image bmp, int x, int y, int z)
	{
		// HCENTER and RIGHT both subtract, so with both set they add up: width 40 at x 100 moves
		// to 40. VCENTER and BOTTOM add up in the same way.
		if ((z & HCENTER) != 0) {
            x -= bmp.getWidth()>>1; 
        }

        if ((z & VCENTER) != 0) {
            y -= bmp.getHeight()>>1; 
        }

        if((z & BOTTOM) != 0) {
            y -= bmp.getHeight(); 
        }

        if((z & RIGHT) != 0) {
            x -= bmp.getWidth(); 
        }		
        
		drawImage(bmp, x, y);
	}
	public void drawImage(Image bmp, int x, int y, int src_x, int src_y, int width, int height)
	{
		drawImage(bmp, x, y, src_x, src_y, width, height, 0);
	}

	public void drawImage(Image bmp, int x, int y, int src_x, int src_y, int width, int height, int transform)
	{
		drawImage(bmp, x, y, src_x, src_y, width, height, transform, Graphics.TOP | Graphics.LEFT);	
	}

	/**
	 * Translates to (x,y) and then scales, so the region is drawn at its origin and scaled from
	 * (x,y); -1 for width or height means the whole image.
	 */
	public void drawImage(Image bmp, int x, int y, int src_x, int src_y, int width, int height, int transform, float sizeX, float sizeY)
	{
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(sizeX, sizeY);
		drawRegion(bmp, src_x, src_y, width == -1 ? bmp.getWidth() : width, height == -1 ? bmp.getHeight() : height, transform, 0, 0, 0);
		canvas.restore();
	}
	
	/**
	 * Two saves are made: the outer for the image's resize scale, the inner for the rotation about
	 * (offset_x, offset_y); both are restored at the end, so the canvas matrix is unchanged
	 * afterwards.
	 */
	public void drawImage(Image source, int dst_x, int dst_y, int src_x, int src_y, int width, int height,
			int transform, float rotate, int offset_x, int offset_y, int drawMode)
	{
		canvas.getSaveCount();

		_initCanvas();
		canvas.save();// 储存当前状态
		canvas.scale(source.getRsizeX(),source.getRsizeY());
		  
		canvas.save();// 儲存目前狀態
		canvas.rotate(rotate, offset_x, offset_y);

		// Unlike the four-argument drawImage, VCENTER here overrides BOTTOM and RIGHT overrides
		// HCENTER; with height 30, BOTTOM subtracts 30 and VCENTER 15.
		if ((drawMode & Graphics.VCENTER) != 0) {
			dst_y -= height / 2;
		} else if ((drawMode & Graphics.BOTTOM) != 0) {
			dst_y -= height;
		}

		if ((drawMode & Graphics.RIGHT) != 0) {
			dst_x -= width;
		} else if ((drawMode & Graphics.HCENTER) != 0) {
			dst_x -= width / 2;
		}
		int tempX = 0, tempY = 0;

		// Cases 1, 3, 4, 6 and 7 add the transform's own turn to rotate, on top of the rotation
		// already applied above; case 5 turns by a fixed 90.
		switch (transform) {// 轉向
		case FLIP_VERTICAL:// 上下
			canvas.scale(-1, 1, dst_x, dst_y);
			canvas.rotate(rotate + 180, dst_x, dst_y);
			tempY = height;
			break;
		case FLIP_HORIZONTAL:// 左右
			
			// Mirroring about dst_x sends x in [dst_x-width, dst_x] to [dst_x, dst_x+width], so
			// tempX=width keeps the flipped output to the right of dst_x.
			canvas.scale(-1, 1, dst_x, dst_y);
			tempX = width;
			break;
		case FLIP_HV:// 上下左右
			
			// A 180-degree turn about the destination point flips both axes, so both temp offsets
			// move the drawn area back to the lower right of that point.
			canvas.rotate(rotate + 180, dst_x, dst_y);
			tempY = height;
			tempX = width;
			break;
		case 4:
			
			canvas.scale(-1, 1, dst_x, dst_y);
			canvas.rotate(rotate + 90, dst_x, dst_y);
			break;
		case 5:
			
			canvas.rotate(90, dst_x, dst_y);
			tempY = height;
			break;
		case 6:
			
			canvas.rotate(rotate + 270, dst_x, dst_y);
			tempX = width;
			break;
		case 7:
			
			canvas.scale(-1, 1, dst_x, dst_y);
			canvas.rotate(rotate + 270, dst_x, dst_y);
			tempX = width;
			tempY = height;
			break;
		default:// 正常
			break;
		}
		// The clip limits drawing to the source rectangle's size; INTERSECT keeps the clip set
		// through setClip in force too.
		canvas.clipRect(dst_x - tempX, dst_y - tempY, dst_x - tempX + width, dst_y - tempY + height, Op.INTERSECT);
		// The whole bitmap is shifted back by src_x and src_y so that the source rectangle lands
		// on the clipped area. For example, dst_x 100, src_x 32 and width 16 draw the bitmap at
		// 68, so column 32 appears at 100.
		canvas.drawBitmap(source.bmp, dst_x - tempX - src_x, dst_y - tempY - src_y, paint);

		canvas.restore();// 回復儲存之狀態
		canvas.restore();// 回復儲存之狀態
		_deinitCanvas();
		canvas.getSaveCount();
	}
	
	public void drawImage(Image bmp, int dst_x, int dst_y, int src_x, int src_y, int width, int height, int srcFX, int drawMode)
	{
		if (bmp!=null)
		{
			// The clip fields are saved and re-applied after drawing.
			int saveX = getClipX();
			int saveY = getClipY();
			int saveW = getClipWidth();
			int saveH = getClipHeight();

				switch (srcFX) {
				case 0:
					drawRegion(bmp, src_x, src_y, width, height, 0, dst_x, dst_y, drawMode);
					break;
					
				default:
					drawRegion(bmp, src_x, src_y, width, height, srcFX, dst_x, dst_y, drawMode);
				break;
				}
			setClip(saveX, saveY, saveW, saveH);//proxy子圖回復

		}
	}


	/**
	 * Stays in STROKE style afterwards. Both the vertical and the horizontal case extend the end
	 * by one pixel so the last pixel is covered; for a single point, y2 grows and x2 does not,
	 * which gives a one-pixel vertical line.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		_initCanvas();
		paint.setStyle(Style.STROKE);
		if (x1 == x2) {
			y2++;
		}
		if (y1 == y2) {
			x2++;
		}
		canvas.drawLine(x1, y1, x2, y2, paint);
		_deinitCanvas();
	}


	/**
	 * Lays text out in a w by h box and returns the number of rows; with draw false it only
	 * measures. A null msg is laid out as the string "null".
	 */
	public int drawMultText(boolean draw, String msg, int dst_x, int dst_y, int w, int h) {
		int fontX = 0;// 座標
		int fontY = 0;// 座標
		int RowCount = 0;// 計次
		int tempW;// 暫用
		char font;// 暫用

		if (null == msg) {
			msg = "null";
		}
		int nameSize = msg.length();
		for (int j1 = 0; j1 < nameSize; j1++) {
			font = msg.charAt(j1);
			// Only '\n' (new row) and '\b' (skipped) are treated as special characters; every
			// other character is drawn and measured.
			if (font < 128) {
				if (font == '\n') {// 跳至下一行
					RowCount++;
					fontX = 0;
					fontY += (Midlet.m_Manager.getFontH() + 1);
					if (fontY > h - Midlet.m_Manager.getFontH()) {
						return RowCount + 1;
					}
					continue;
				}
				if (font == '\b') {
					continue;
				}
			}
			if (draw) {
				drawChar(font, fontX + 4 + dst_x, dst_y + fontY);
			}
			fontX += Midlet.m_Manager.stringWidth(font);
			if (j1 + 1 < nameSize) {
				tempW = Midlet.m_Manager.stringWidth(msg.charAt(j1 + 1));
			} else {
				tempW = 0;
			}
			// Wraps before a character that would not fit, counting a 4-pixel left margin; each
			// row is font height plus 1. With height 12 and h 40, the third wrap gives fontY 39,
			// which is above 28, so it returns 4.
			if (fontX + 4 + tempW > w) {
				fontX = 0;
				RowCount++;
				fontY += (Midlet.m_Manager.getFontH() + 1);
				if (fontY > h - Midlet.m_Manager.getFontH()) {
					return RowCount + 1;
				}
			}
		}
		return RowCount + 1;
	}
	/**
	 * Always passes true for processAlpha; the overload below lets the caller choose.
	 */
	public void drawRGB( int[] pixels, int offset, int scanlength, int x, int y, int width, int height)
	{
		_initCanvas();
		setClip(clipX, clipY, clipW, clipH);
		canvas.drawBitmap(pixels, offset, scanlength, x, y, width, height, true, paint);
		_deinitCanvas();
	}
	public void drawRGB( int[] pixels, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
	{
		_initCanvas();
		setClip(clipX, clipY, clipW, clipH);

		canvas.drawBitmap(pixels, offset, scanlength, x, y, width, height, processAlpha, paint);
		_deinitCanvas();
		
	}
	public void drawRect(int x, int y, int width, int height)
	{
		_initCanvas();
		paint.setStyle(Style.STROKE);
		 // The saved width is cast to int, so a width of 1.5 is restored as 1.
		 int Stroke = (int)paint.getStrokeWidth();	//設定空心矩形的線寬(為1)
		 paint.setStrokeWidth(1);
		canvas.drawRect(x, y, x+width, y+height, paint);
			paint.setStrokeWidth(Stroke);
		_deinitCanvas();
	}

	/**
	 * x_src and y_src are the source position, x_dest and y_dest the destination; rotation is 0.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor )
	{
		// The rotation pivot is (0,0) and the anchor is passed on as drawMode, so the resize
		// scale, anchor and flip code still apply.
		drawImage(src, x_dest, y_dest, x_src, y_src, width, height, transform, 0f, 0, 0, anchor);
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int a, int b)
	{
		_initCanvas();
		RectF rectF = new RectF();
		rectF.left = x;
		rectF.top = y;
		rectF.right = x + width;
		rectF.bottom = y + height;
		paint.setStyle(Style.STROKE);
		// a and b are the x and y corner radii.
		canvas.drawRoundRect(rectF, a, b, paint);
		_deinitCanvas();
	}
	
	public void drawString(String str, int x, int y)
	{
		drawString(str, x, y, LEFT);
	}

	public void drawString(String str, int x, int y, int z)
	{
		_initCanvas();
		y+=(int)paint.getTextSize()-2;

		if ((z & HCENTER) != 0) {
			paint.setTextAlign(Align.CENTER);
		}
		if ((z & RIGHT) != 0) {
			paint.setTextAlign(Align.RIGHT);
		}

		// Text alignment is set back to LEFT after each call, so alignment never carries over to
		// other text calls.
		canvas.drawText(str, x, y, paint);
		paint.setTextAlign(Align.LEFT);
		_deinitCanvas();
	}
	
	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		_initCanvas();
		// The shared path is reset on every call, so shapes from earlier calls are not drawn
		// again.
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		paint.setStyle(Style.STROKE);
		canvas.drawPath( path, paint);
		_deinitCanvas();
	}

	// radiusA and radiusB are used as the right and bottom edges of the arc bounds
	public void fillArc(int x, int y, int radiusA, int radiusB, int startAngle, int arcAngle)
	{
		_initCanvas();
		paint.setStyle(Style.FILL);
		RectF rectF = new RectF();
		rectF.left = x;
		rectF.top = y;
		rectF.right = radiusA;
		rectF.bottom = radiusB;
		// Angles are in degrees, clockwise from the positive x axis; useCenter true fills a pie
		// wedge to the centre of the bounds.
		canvas.drawArc(rectF, startAngle, arcAngle, true, paint);
		_deinitCanvas();
	}

	public void fillCircle(int x, int y, int r)
	{
		_initCanvas();
		paint.setStyle(Style.FILL);
		canvas.drawCircle(x, y, r, paint);
		_deinitCanvas();
	}

	public void fillPolygon(int [] xpoints, int [] ypoints)
	{
		fillPolygon(xpoints, ypoints, 0, xpoints.length);
	}

	public void fillPolygon(int [] xpoints, int [] ypoints, int offset, int count)
	{
		// Null arrays draw nothing. count is the number of points starting at offset; the FILL
		// style closes the outline without a final line back to the start.
		if (xpoints == null || ypoints == null) {
			return;
		}
		_initCanvas();
		path.reset();
		path.moveTo(xpoints[offset], ypoints[offset]);
		for (int k = offset + 1; k < offset + count; k++) {
			path.lineTo(xpoints[k], ypoints[k]);
		}
		paint.setStyle(Style.FILL);
		canvas.drawPath(path, paint);
		_deinitCanvas();
	}
	
	public void fillRect(int x, int y, int width, int height)
	{
		_initCanvas();
		paint.setStyle(Style.FILL);
		canvas.drawRect(x, y, x+width, y+height, paint);
		_deinitCanvas();
	}
	
	public void fillRoundRect(int x, int y, int width, int height, int a, int b)
	{
		_initCanvas();
		RectF rectF = new RectF();
		rectF.left = x;
		rectF.top = y;
		rectF.right = x+width;
		rectF.bottom = y+height;
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(rectF, a, b, paint);
		_deinitCanvas();
	}

	/**
	 * Draws one row per step; x moves left by 1 while the span grows by 2, so rows centre on the
	 * starting x. y steps down, or up for orientation 2. With width 4 and height 10, i takes the
	 * values 0, 2 and 4, so 3 rows are drawn.
	 */
	public void fillTriangle(int x, int y, int width, int height, int orientation)
	{
		int ny = 1;
		int i = 0;
		int j = 0;
		if (orientation == 2)// up-left
		{
			ny = -1;
		}
		while (i <= width && j <= height) {
			drawLine(x, y, x + i, y);
			x--;
			i += 2;
			y += ny;
			j++;
		}
	}
	
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		_initCanvas();
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		paint.setStyle(Style.FILL);
		canvas.drawPath(path, paint);
		_deinitCanvas();
	}
	
	/**
	 * imgName is kept so the log line can still name the image.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		bmp = null;
		paint = null;
		canvas = null;
		path = null;
		mImage = null;
		m_ColorMatrix = null;
		m_BrightnessMatrix = null;
		m_ColorFilter = null;
		m_SrcRect = null;
		m_DstRect = null;
		Debug.write_log(Debug._ENGINE_LEVEL_3, "Graphics free ="+imgName);
	}
	
	private void _deinitCanvas()
	{
	}

	/**
	 * The paint colour is packed ARGB; for 0xFF336699, red is 0x33, green 0x66 and blue 0x99.
	 */
	public int getBlueComponent() {
		int color = paint.getColor();
		return color & 0x000000ff;
	}

	public Canvas getCanvas()
	{
		return canvas;
	}

	public int getClipHeight() {
		return clipH;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipX() {
		return clipX;
	}
	public int getClipY() {
		return clipY;
	}

	public int getColor() {
		return paint.getColor();
	}

	public int getGreenComponent() {
		int color = paint.getColor();
		return (color >> 8) & 0x000000ff;
	}
	
	public int getHeight()
	{
		return canvas.getHeight();
	}

	public Paint getPaint()
	{
		return paint;
	}

	public int getRedComponent() {
		int color = paint.getColor();
		return (color >> 16) & 0x000000ff;
	}

	public float getStrokeWidth()
	{
		return paint.getStrokeWidth();
	}

	public int getTranslateX() {
		return offsetX;
	}

	public int getTranslateY() {		
		return offsetY;		
	}
	
	public int getWidth() {
		return canvas.getWidth();
	}
	

	/**
	 * paint.reset also returns style, colour, alignment, stroke width and transfer mode to Paint
	 * defaults, including whatever the constructor set on it.
	 */
	public void reset() {
		resetClip();
		resetEffect();
		paint.reset();
	}

	
	public void resetClip()
	{
		setClip(saveclipX, saveclipY, saveclipW, saveclipH);
	}

	/**
	 * m_BrightnessMatrix is left as it is; only the filter and the accumulated matrix are cleared.
	 */
	public void resetEffect() {
		paint.setColorFilter(null);
		m_ColorMatrix.reset();
	}

	/**
	 * resetClip and reset return to the clip recorded here.
	 */
	public void saveClip() {
		saveclipX = clipX;
		saveclipY = clipY;
		saveclipW = clipW;
		saveclipH = clipH;
	}

	/**
	 * Changes only the alpha of the current colour; a later setColor(int) or setColor(r,g,b) makes
	 * it 255 again.
	 */
	public void setAlpha(int a) {
		paint.setAlpha(a);
	}
	public void setAlphaColor(int color) {
		paint.setColor(color);
	}

	/**
	 * Clamps each call to ±255 and adds value to the R, G and B channels. Because the matrix is
	 * post-concatenated, setBrightness(50) twice gives an offset of 100, and the clamp is not
	 * applied to that total.
	 */
	public void setBrightness(float value) {
		if (value < -255) {
			value = -255f;
		}
		if (value > 255) {
			value = 255f;
		}
		m_BrightnessMatrix = null;
		ColorMatrix mBrightnessMatrix = new ColorMatrix();
		float mArray[] = {
				1,0,0,0,value,
				0,1,0,0,value,
				0,0,1,0,value,
				0,0,0,1,0
		};
		mBrightnessMatrix.set(mArray);
		m_ColorMatrix.postConcat(mBrightnessMatrix);
		m_ColorFilter = new ColorMatrixColorFilter(m_ColorMatrix);
		paint.setColorFilter(m_ColorFilter);
		
		// Only the field is cleared; the paint keeps the filter.
		m_ColorFilter = null;
	}

	/**
	 * REPLACE puts in a new clip rather than intersecting, and the rectangle is read in the
	 * canvas's current matrix, so after translate or setResize the same numbers cover a different
	 * area. Negative sizes become 0.
	 */
	public void setClip(int x, int y, int width, int height)
	{
		if (canvas != null)
		{
		  // ----------------------------
		  // 實體繪圖器
		  // ----------------------------
			_initCanvas();
	      if (width < 0)
		  width = 0;
	     if (height < 0)
		  height = 0;
		canvas.clipRect(x, y, x+width, y+height, Op.REPLACE);
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;
		_deinitCanvas();
		}
	}

	public void setColor(int c)
	{
		
		// Forces full opacity, so 0x336699 becomes 0xFF336699 and any alpha in c is lost.
		paint.setColor(c | 0xff000000);
	}

	public void setColor(int r, int g, int b)
	{
		paint.setARGB(255, r, g, b);
	}

	public void setColor(int a, int r, int g, int b)
	{
		paint.setARGB(a, r, g, b);
	}
	public void setColorARGB(int a, int r, int g, int b) {
		setColor(a, r, g, b);
	}
	/**
	 * Rotates colours by value degrees about the red (0), green (1) or blue (2) axis, or about all
	 * three in turn for -1; any other c returns without a change. The result adds to earlier
	 * effects.
	 */
	public void setColorChange(int c, int value) {
		ColorMatrix mRotateMatrix = new ColorMatrix();
        if(c == -1) {
            // 旋轉所有顏色矩陣
            int i = 0;
            for(i = 0; i < 3; i++) {
                ColorMatrix mAxisMatrix = new ColorMatrix();
                mAxisMatrix.setRotate(i, value);
                mRotateMatrix.postConcat(mAxisMatrix);
            } 
        } else if (c >= 0 && c <= 2) {
            // 旋轉“某種顏色”矩陣
            mRotateMatrix.setRotate(c, value);
        } else {
            return;
        }
        m_ColorMatrix.postConcat(mRotateMatrix);
		m_ColorFilter = new ColorMatrixColorFilter(m_ColorMatrix);
		paint.setColorFilter(m_ColorFilter);
		
		m_ColorFilter = null;
	}

	public void setFont(Font font) {
	}
	
	/**
	 * Sets the paint's filter directly without touching m_ColorMatrix, so a later setBrightness or
	 * setColorChange replaces the gray with the accumulated matrix.
	 */
	public void setGray() {
		//灰階
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0);
		ColorMatrixColorFilter f=new ColorMatrixColorFilter(m);
		paint.setColorFilter(f);
	}

	public void setResize(float sizeX, float sizeY)
	{
		  _initCanvas();
          m_sizeX=sizeX;
          m_sizeY=sizeY;
          // canvas.scale multiplies onto the current matrix, so two setResize(2,2) calls give 4x,
          // while m_sizeX keeps only the last value.
          canvas.scale(m_sizeX,m_sizeY);
          _deinitCanvas();
	}
		
	public void setStrokeWidth(float width)
	{
		paint.setStrokeWidth(width);
	}

	public void setXfermode(Mode mode) {
	
		if (mode == null) {
			paint.setXfermode(null);
		} else {
			paint.setXfermode(new PorterDuffXfermode(mode));
		}
	}

	public void translate(int x, int y)
	{
		_initCanvas();
		// The offsets add up the calls' x and y from the viewport origin, as the canvas does.
		offsetX += x;
		offsetY += y;
		canvas.translate(x, y);
		_deinitCanvas();
	}
	protected void translate_viewport(int offsetX, int offsetY)
	{
		// The parameters shadow the offsetX and offsetY fields, so the translate offsets stay as
		// they are; the viewport fields are overwritten, while the canvas translation adds to what
		// it already holds.
		viewport_offsetX = offsetX;
		viewport_offsetY = offsetY;
		canvas.translate(viewport_offsetX, viewport_offsetY);
	}
	
}
