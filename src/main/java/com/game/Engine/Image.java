/*
 * Wraps an Android Bitmap as a drawable image. Static factories build one blank from a size,
 * decoded from a stream, an asset path or a byte range, or from an int pixel array. Once a bitmap
 * exists, each factory attaches a Graphics bound to the image. Size and pixel reads go straight to
 * the bitmap, and finalize recycles it when the wrapper is collected.
 */
package com.game.Engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class Image
{
	/**
	 * Stays null for an Image made with the bare constructor until a factory assigns it; getWidth,
	 * getHeight and getRGB then throw NullPointerException.
	 */
	Bitmap bmp = null;
	Graphics g;
	/**
	 * Left false for blank images created by size, while decoded and pixel-array images set it to
	 * true.
	 */
	boolean only_read = false;
	private String filename;// 文件名
	private float mSizeX;
	private float mSizeY;
	/**
	 * Stays 1 in this class, so getRsizeX and getRsizeY return exactly what setRsize was given,
	 * e.g. setRsize(1.5f, 2) reads back as 1.5 and 2.
	 */
	private int mSampleSize = 1;

	public Image()
	{
		setRsize(1, 1);
	}

	public static Image createImage(int width, int height)
	{
		return createImage(width, height, false);
	}

	public static Image createImage(int width, int height, boolean hasAlpha)
	{
		try
		{
			Image img = new Image();
			// Without alpha the RGB_565 config is used, which takes 2 bytes per pixel instead of
			// 4.
			img.bmp = Bitmap.createBitmap(width, height, hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			img.filename = "img_size w=" + width + " h=" + height;
			Debug.write_log(Debug._ENGINE_LEVEL_3, "image create=" + img.filename);

			if (img.bmp != null)
				img.g = new Graphics(img);
			return img;
		}
		catch (Exception e)
		{
		}
		// Reached when creation throws, for example on a width or height of zero or less, which
		// Bitmap.createBitmap rejects.
		return null;
	}

	public static Image createImage(InputStream is)
	{
		try
		{
			Image res = new Image();
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The weak reference is read back at once, so bmp ends up holding the decoded bitmap
			// strongly.
			res.bmp = new WeakReference<Bitmap>(BitmapFactory.decodeStream(is, null, op)).get();
			// A stream that cannot be decoded yields null rather than an Image without a bitmap.
			if (res.bmp == null)
			{
				res = null;
			}
			else
			{
				res.only_read = true;
				res.g = new Graphics(res);
			}
			return res;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static Image createImage(String resname)
	{
		return createImage(resname, 1);
	}

	public static Image createImage(String szResRelName, int scale)
	{
		Image res = null;

		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(szResRelName);
			// An empty name makes charAt throw, and the catch below logs it and returns null.
			if (sb.charAt(0) == '/')
			{
				sb.delete(0, 1);
			}
			sb.insert(0, "/");
			sb.insert(0, String.valueOf(Manager.SCREEN_ORGHEIGHT));
			// The width is inserted last so it ends up first; with width 480 and height 800, both
			// "bg.png" and "/bg.png" become "480800/bg.png".
			sb.insert(0, String.valueOf(Manager.SCREEN_ORGWIDTH));
			InputStream is = Manager.manager.getContext().getAssets().open(sb.toString());
			if (is != null)
			{
				res = Image.createImage(is);
				is.close();
			}

			if (res != null)
			{
				res.filename = sb.toString();
				Debug.write_log(Debug._ENGINE_LEVEL_3, "image create=" + res.filename);
			}
			return res;
		}
		catch (Exception e)
		{
			res = null;
			Manager.err(e.toString());
			e.printStackTrace();
		}
		return null;
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength)
	{
		try
		{
			Image res = new Image();
			// Data that cannot be decoded gives null, as a stream that cannot be decoded does.
			res.bmp = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
			res.only_read = true;
			res.filename = "data_size=" + imageLength;
			Debug.write_log(Debug._ENGINE_LEVEL_3, "image create=" + res.filename);
			if (res.bmp != null)
				res.g = new Graphics(res);

			return res.bmp != null ? res : null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
	{
		try
		{
			Image res = new Image();
			res.bmp = Bitmap.createBitmap(rgb, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			res.only_read = true;
			res.filename = "img_rgb w=" + width + " h=" + height;
			Debug.write_log(Debug._ENGINE_LEVEL_3, "image create=" + res.filename);
			if (res.bmp != null)
				res.g = new Graphics(res);

			return res;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (bmp != null)
			if (!bmp.isRecycled())
			{
				bmp.recycle();
			}
		bmp = null;
		g = null;

		Debug.write_log(Debug._ENGINE_LEVEL_3, "image free=" + filename);
	}

	public Bitmap getBitmap()
	{
		return bmp;
	}

	public Graphics getGraphics()
	{
		return g;
	}

	public int getHeight()
	{
		return bmp.getHeight();
	}

	public String getName()
	{
		return filename;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
	{
		bmp.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public float getRsizeX()
	{
		return mSizeX * mSampleSize;
	}

	public float getRsizeY()
	{
		return mSizeY * mSampleSize;
	}

	public int getWidth()
	{
		return bmp.getWidth();
	}

	public void setRsize(float rx, float ry)
	{
		mSizeX = rx * mSampleSize;
		mSizeY = ry * mSampleSize;
	}
}
