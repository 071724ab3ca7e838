package com.game.Engine;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads come either from a disk file (mfile) or from a bundled resource stream (m_din). The open
 * paths set at most one of them, and both null means closed.
 */
public class CFile extends InputStream
{
	/**
	 * File open modes
	 */
	public static final int READ = 1, WRITE = 2, CREATEANDWRITE = 4;
	/**
	 * Random access file for files on disk
	 */
	private RandomAccessFile mfile = null;
	/**
	 * Stream for bundled resources
	 */
	private DataInputStream m_din = null;

	/**
	 * Delete a file if it exists
	 * 
	 * @param path
	 *            File Path
	 */
	public static void Delete(String path)
	{
		// Failures are swallowed. A missing path is not an error and is simply left alone.
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				file.delete();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Create New Directory, including missing parent directories
	 * 
	 * @param path
	 *            Directory Path
	 */
	public static void createDir(String path)
	{
		try
		{
			File file = new File(path);
			// mkdirs returns false when the directory already exists. The result is ignored, so an
			// existing directory is fine.
			file.mkdirs();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Get Current Program Path
	 * 
	 * @return Program path
	 */
	public static String getPath()
	{
		// Same base directory that open() uses for relative file names.
		return "" + Manager.manager.getContext().getFilesDir();
	}

	/**
	 * Get path of extension
	 * 
	 * @return Extended Catalog Path
	 */
	public static String getPathEx()
	{
		// The result ends with a slash, so a file name can be appended directly. openEx builds the
		// same prefix when external is true.
		return Environment.getExternalStorageDirectory() + "/data/"
				+ Midlet.instance.getPackageName() + "/";
	}

	public CFile()
	{

	}

	public CFile(File file, String mode) throws FileNotFoundException
	{
		// mode is a RandomAccessFile mode string such as "r" or "rw", not one of the int
		// constants.
		mfile = new RandomAccessFile(file, mode);
	}

	/**
	 * Open a file
	 * 
	 * @param path
	 *            File Path
	 * @param mode
	 *            File Properties
	 */
	public CFile(String path, int mode)
	{
		// The result of open is discarded. After a failed open the instance stays closed and reads
		// return -1 or 0.
		open(path, mode);
	}

	/**
	 * Open file on disk
	 * 
	 * @param path
	 *            File Path
	 * @param mode
	 *            param
	 * @return 1 if the file is open, otherwise 0
	 */
	private int open2(String path, int mode)
	{
		// An instance that is already open is left as it is and reported as opened (1). open()
		// returns 0 in the same case.
		if (mfile != null || m_din != null)
			return 1;
		try
		{
			switch (mode)
			{
			case READ:
				mfile = new RandomAccessFile(path, "r");
				return 1;
			case CREATEANDWRITE:
			case WRITE:
			{
				// If the directory or file does not exist, create
				try
				{
					File file = new File(path);
					// Parent directories are created first so the create and "rw" open below can
					// succeed for nested paths. A bare name has a null parent, and createDir
					// swallows the exception that follows.
					createDir(file.getParent());
					// CREATEANDWRITE empties the file by deleting and recreating it. WRITE keeps
					// any existing contents.
					if (mode == CREATEANDWRITE)
					{
						// If mode is CREATEANDWRITE, delete the file first,
						// then create
						if (file.exists())
						{
							file.delete();
						}
						file.createNewFile();
					}
					else
					{
						if (!file.exists())
						{
							file.createNewFile();
						}
					}
				}
				catch (Exception e)
				{
				}
				// The "rw" open also creates a missing file. Its failure is what decides the
				// result: it throws into the outer catch, which returns 0.
				mfile = new RandomAccessFile(path, "rw");
				return 1;
			}
			default:
				return 0;
			}
		}
		catch (Exception e)
		{
			// A failed READ returns 0 so the caller can fall back to bundled resources, as open
			// and openEx do.
			if (mode == READ)
			{
				Debug.write_log("打开外部文件失败。 ---> " + path);
				Debug.write_log("尝试读取内部assets目录 --> ");
				return 0;
			}
			else
			{
				Debug.write_log("创建外部文件失败。---> " + path);
				return 0;
			}
		}
	}

	/**
	 * Get Stream Available
	 *
	 * @return Always 0
	 */
	@Override
	public int available()
	{
		if (mfile != null || m_din != null)
		{
			try
			{
				if (m_din == null)
					mfile.length();
				else
					m_din.available();
			}
			catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * Close stream
	 * 
	 * @see InputStream#close()
	 */
	@Override
	public void close()
	{
		if (mfile != null || m_din != null)
		{
			try
			{
				if (m_din == null)
					mfile.close();
				else
					m_din.close();
			}
			catch (Exception e)
			{
			}
			// Both fields are cleared so the instance can be opened again. Closing an instance
			// that is already closed does nothing.
			mfile = null;
			m_din = null;
		}
	}

	/**
	 * Gets the FileDescriptor object associated with the current file.
	 * 
	 * @return FileDescriptor Object
	 */
	public FileDescriptor getFD()
	{
		// Null when the instance is closed or is reading a bundled resource, which has no
		// descriptor here.
		FileDescriptor fd = null;
		if (mfile != null)
		{
			try
			{
				fd = mfile.getFD();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return fd;
	}

	/**
	 * Open file
	 * 
	 * @param filename
	 *            file name
	 * @param mode
	 * @return 1 if the file is opened successfully; otherwise 0;
	 */
	public int open(String filename, int mode)
	{
		// Unlike open2, an instance that is already open is refused with 0.
		if (mfile != null || m_din != null)
			return 0;
		InputStream inputStream = null;

		String str = "" + Manager.manager.getContext().getFilesDir();

		switch (mode)
		{
		case READ:
		{
			try
			{
				String path = str + "/" + filename;
				// A copy in the files directory takes precedence over a bundled resource of the
				// same name.
				int state = open2(path, mode);
				if (state == 1)
					return 1;
				try
				{
					// With the bundled fallback the instance is read-only. The write methods check
					// mfile and do nothing.
					inputStream = Manager.getResourceAsStream(filename);
				}
				catch (Exception e)
				{
				}
				if (inputStream == null)
				{
					return 0;
				}
				m_din = new DataInputStream(inputStream);
				mfile = null;
				if (m_din == null)
					return 0;
				return 1;
			}
			catch (Exception e)
			{
			}
			return 0;
		}
		case WRITE:
		case CREATEANDWRITE:
		{
			try
			{
				// The bundled resource is opened first so it can seed the new file.
				inputStream = Manager.getResourceAsStream(filename);
			}
			catch (Exception e)
			{
			}

			String path = str + "/" + filename;
			try
			{
				// CREATEANDWRITE is passed for both write modes. An existing file is replaced by
				// the bundled copy, or left empty when there is no such resource.
				if (open2(path, CREATEANDWRITE) == 1)
				{
					// Copy the bundled resource into the new file
					if (inputStream != null)
					{
						byte[] buffer = new byte[1024];
						int len = 0;
						try
						{
							// A read error stops the copy and leaves a partial file, which is
							// still reported as opened.
							while ((len = inputStream.read(buffer)) != -1)
							{
								mfile.write(buffer, 0, len);
							}
						}
						catch (Exception e)
						{
						}
						inputStream.close();
					}
					// Rewinds so that later reads start at the beginning of the copied content.
					mfile.seek(0);
				}
				else
				{
					if (inputStream != null)
						inputStream.close();
					return 0;
				}
			}
			catch (Exception e)
			{
				return 0;
			}
			return 1;
		}
		}
		// Unknown modes are reported as opened
		return 1;
	}

	/**
	 * Open file
	 * 
	 * @param filename
	 *            file name
	 * @param mode
	 * @param external
	 *            Whether the path is relative to the external data directory
	 * @return 1 if the file was successfully opened; otherwise 0;
	 */
	public int openEx(String filename, int mode, boolean external)
	{
		// Gives <external storage>/data/<package>/filename. Otherwise filename is used exactly as
		// passed.
		if (external)
		{
			filename = Environment.getExternalStorageDirectory() + "/data/"
					+ Midlet.instance.getPackageName() + "/" + filename;
		}
		if (open2(filename, mode) != 1)
		{
			if (mode == READ)
			{
				InputStream inputStream = null;
				try
				{
					// The resource lookup gets the same string passed to open2, including the
					// external prefix.
					inputStream = Manager.getResourceAsStream(filename);
				}
				catch (Exception e)
				{
				}
				if (inputStream == null)
				{
					return 0;
				}
				m_din = new DataInputStream(inputStream);
				mfile = null;

				if (m_din != null)
					return 1;
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Read Single Byte
	 * 
	 * @see InputStream#read()
	 */
	@Override
	public int read() throws IOException
	{
		return m_din != null ? m_din.read() : mfile != null ? mfile.read() : -1;
	}

	/**
	 * @param buf
	 *            Byte Array
	 */
	@Override
	public final int read(byte[] buf)
	{
		// Returns -1 when closed or on any I/O error, the same value as end of stream.
		int len = -1;
		if (mfile != null || m_din != null)
		{
			try
			{
				if (m_din == null)
					len = mfile.read(buf);
				else
					len = m_din.read(buf);
			}
			catch (Exception e)
			{
			}
		}
		return len;
	}

	/**
	 * @param buf
	 *            Byte Array
	 * @param count
	 *            Number of bytes to read
	 */
	public int read(byte[] buf, int count)
	{
		int len = 0;
		if (mfile != null || m_din != null)
		{
			try
			{
				len = m_din == null ? mfile.read(buf, 0, count) : m_din.read(buf, 0, count);
			}
			catch (Exception e)
			{
			}
		}
		return len;
	}

	/**
	 * @see InputStream#read(byte[], int, int)
	 */
	@Override
	public final int read(byte[] buf, int off, int n)
	{
		int len = -1;
		if (mfile != null || m_din != null)
		{
			try
			{
				if (m_din == null)
					len = mfile.read(buf, off, n);
				else
					len = m_din.read(buf, off, n);
			}
			catch (Exception e)
			{
			}
		}
		return len;
	}

	/**
	 * Read bytes
	 * 
	 * @return Bytes
	 */
	public int readByte()
	{
		// Returns a signed byte from -128 to 127. -1 also means closed, end of data or error, so
		// it cannot be told apart from a 0xFF byte.
		int bt = -1;
		if (mfile != null || m_din != null)
		{
			try
			{
				bt = m_din == null ? mfile.readByte() : m_din.readByte();
			}
			catch (Exception e)
			{
			}
		}
		return bt;
	}

	/**
	 * Reads a double-precision floating-point number. Operating principle: Read
	 * 8 bytes of data, the first of which is the most significant byte
	 * 
	 * @return Floating-point numbers
	 */
	public double readDouble(double data)
	{
		return readDouble(data, false);
	}

	/**
	 * Reads a double-precision floating-point number. Operating principle: Read
	 * 8 bytes of data, the first of which is the most significant byte
	 * 
	 * @return Floating-point numbers
	 */
	public double readDouble(double data, boolean order)
	{
		double d = 0;
		if (mfile != null || m_din != null)
		{
			try
			{
				d = m_din == null ? mfile.readDouble() : m_din.readDouble();
			}
			catch (Exception e)
			{
			}
		}
		return d;
	}

	/**
	 * Reads a floating-point number. Operating principle: Read 4 bytes of data,
	 * the first of which is the most significant byte
	 * 
	 * @return Floating-point type
	 */
	public float readFloat(float data)
	{
		return readFloat(data, false);
	}

	/**
	 * Reads a floating-point number. Operating principle: Read 4 bytes of data,
	 * the first of which is the most significant byte
	 * 
	 * @return Floating-point type
	 */
	public float readFloat(float data, boolean order)
	{
		float d = 0;
		if (mfile != null || m_din != null)
		{
			try
			{
				d = m_din == null ? mfile.readFloat() : m_din.readFloat();
			}
			catch (Exception e)
			{
			}
		}
		return d;
	}

	/**
	 * Reads an integer. Operating principle: Read 4 bytes of data, the first of
	 * which is the least significant byte.
	 * 
	 * @return integer
	 */
	public int readInt()
	{
		return readInt(false);
	}

	/**
	 * Reads an integer. Operating principle: Read 4 bytes of data; if order is
	 * true the first byte is the most significant, otherwise the least
	 * significant.
	 * 
	 * @return integer
	 */
	public int readInt(boolean order)
	{
		int result = 0;
		if (order)
		{
			// Most significant byte first
			int b1 = readByte(), b2 = readUnsignedByte(), b3 = readUnsignedByte(), b4 = readUnsignedByte();
			// For example, bytes 12 34 56 78 give 0x12345678. The signed first byte carries the
			// sign.
			return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
		}
		else
		{
			int b1 = readUnsignedByte(), b2 = readUnsignedByte(), b3 = readUnsignedByte(), b4 = readByte();
			// For example, bytes 78 56 34 12 give 0x12345678. The last byte is read signed so it
			// carries the sign.
			result = (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
		}

		return result;
	}

	/**
	 * Reads a short integer. Operating principle: Read 2 bytes of data, the
	 * first of which is the least significant byte
	 * 
	 * @return Short Integer
	 */
	public short readShort()
	{
		return readShort(false);
	}

	/**
	 * Reads a short integer. Operating principle: Read 2 bytes of data; if
	 * order is true the first byte is the most significant, otherwise the
	 * least significant.
	 * 
	 * @return Short Integer
	 */
	public short readShort(boolean order)
	{
		short result = 0;
		if (order)
		{
			// Most significant byte first
			int b1 = readByte(), b2 = readUnsignedByte();
			// For example, bytes 12 34 give 0x1234 (4660). In the other order, bytes 34 12 give
			// the same value.
			result = (short) (b1 * 256 + b2);
		}
		else
		{
			int b1 = readUnsignedByte(), b2 = readByte();
			result = (short) (b2 * 256 + b1);
		}

		return result;
	}

	/**
	 * Read the string using the UTF encoding.
	 * 
	 * @return string
	 */
	public String readUTF()
	{
		String result = "";
		if (mfile != null || m_din != null)
		{
			try
			{
				result = m_din == null ? mfile.readUTF() : m_din.readUTF();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Reads unsigned bytes.
	 * 
	 * @return Unsigned bytes
	 */
	public int readUnsignedByte()
	{
		// Maps -128..-1 to 128..255. The -1 returned at end of data becomes 255.
		int data = readByte();
		if (data < 0)
			data += 256;
		return data;
	}

	/**
	 * Reads a 4-byte integer; the result is the same as readInt().
	 * 
	 * @return integer
	 */
	public int readUnsignedInt()
	{
		return readUnsignedInt(false);
	}

	/**
	 * Reads a 4-byte integer; the result is the same as readInt(order).
	 * 
	 * @return integer
	 */
	public int readUnsignedInt(boolean order)
	{
		// Same bits as readInt, so values above Integer.MAX_VALUE come back negative. For example,
		// FF FF FF FF gives -1.
		return readInt(order);
	}

	/**
	 * Reads an unsigned short integer. Operating principle: Read 2 bytes of
	 * data, the first of which is the least significant byte
	 * 
	 * @return Short Integer
	 */
	public int readUnsignedShort()
	{
		return readUnsignedShort(false);
	}

	/**
	 * Reads an unsigned short integer. Operating principle: Read 2 bytes of
	 * data in the byte order given by order
	 * 
	 * @return Short Integer
	 */
	public int readUnsignedShort(boolean order)
	{
		// For example, bytes FF FF give -1 from readShort and 65535 here.
		int result = readShort(order);
		if (result < 0)
		{
			result += 65536;
		}
		return result;
	}

	/**
	 * Skip a few bytes
	 * 
	 * @param count
	 *            Number of hop bytes
	 */
	@Override
	public long skip(long count)
	{
		long result = 0;
		if (mfile != null || m_din != null)
		{
			try
			{
				// skipBytes takes an int, so the cast truncates counts above Integer.MAX_VALUE.
				// Fewer bytes than requested may be skipped near the end of the data.
				result = m_din == null ? mfile.skipBytes((int) count) : m_din
						.skip(count);
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Write data
	 * 
	 * @param buf
	 *            Write array to data to be written
	 * @param len
	 *            Number of lengths of write bytes
	 */
	public void write(byte[] buf, int len)
	{
		// Writes go only to a disk file. On a closed instance or a bundled resource the call is
		// ignored.
		if (mfile == null)
			return;
		try
		{
			mfile.write(buf, 0, len);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Write a byte
	 * 
	 * @param bt
	 *            To be written Bytes
	 */
	public void writeByte(byte bt)
	{
		if (mfile == null)
			return;
		try
		{
			mfile.writeByte(bt);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes a double-precision floating-point number.
	 * 
	 * @param data
	 *            Floating-point data
	 */
	public void writeDouble(double data)
	{
		writeDouble(data, false);
	}

	/**
	 * Writes a double-precision floating-point number.
	 * 
	 * @param data
	 *            Floating-point data
	 */
	public void writeDouble(double data, boolean order)
	{
		if (mfile == null)
			return;
		try
		{
			// RandomAccessFile writes the high byte first. order has no effect here.
			mfile.writeDouble(data);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Write a floating point number, high byte first.
	 * 
	 * @param data
	 *            Floating-point type
	 */
	public void writeFloat(float data)
	{
		writeFloat(data, false);
	}

	/**
	 * Write a floating point number, high byte first; order is not used.
	 * 
	 * @param data
	 *            Floating-point type
	 */
	public void writeFloat(float data, boolean order)
	{
		if (mfile == null)
			return;
		try
		{
			mfile.writeFloat(data);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes an integer, low byte first.
	 * 
	 * @param data
	 *            integer
	 */
	public void writeInt(int data)
	{
		writeInt(data, false);
	}

	/**
	 * Write an integer. Operating principle: If order is true, the high byte is
	 * written first and the low byte last; otherwise, the low byte is written
	 * first and the high byte last.
	 * 
	 * @param t
	 *            integer
	 * @param order
	 *            byte order
	 */
	public void writeInt(int t, boolean order)
	{
		if (mfile == null)
			return;
		try
		{
			if (order)
			{
				// Reverse order for writing
				writeByte((byte) ((t & 0xff000000) >> 24));
				writeByte((byte) ((t & 0x00ff0000) >> 16));
				writeByte((byte) ((t & 0x0000ff00) >> 8));
				writeByte((byte) (t & 0x000000ff));
			}
			else
			{
				writeByte((byte) (t & 0x000000ff));
				writeByte((byte) ((t & 0x0000FF00) >>> 8));
				writeByte((byte) ((t & 0x00FF0000) >>> 16));
				writeByte((byte) ((t & 0xFF000000) >>> 24));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes a short integer. Operating principle: Write 2 bytes of data, the
	 * first of which is the least significant byte
	 * 
	 * @param data
	 *            Short Integer
	 */
	public void writeShort(short data)
	{
		writeShort(data, false);
	}

	/**
	 * Writes a short integer. Operating principle: Write 2 bytes of data; if
	 * order is true the first is the most significant byte, otherwise the
	 * least significant.
	 * 
	 * @param data
	 *            Short Integer
	 */
	public void writeShort(short data, boolean order)
	{
		if (mfile == null)
			return;
		try
		{
			if (order)
			{
				// For example, 0x1234 is written as 12 34 here and as 34 12 in the other branch.
				writeByte((byte) ((data & 0xff00) >>> 8));
				writeByte((byte) (data & 0xff));
			}
			else
			{
				writeByte((byte) (data & 0xff));
				writeByte((byte) ((data & 0xFF00) >>> 8));
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes the string using UTF encoding.
	 * 
	 * @param str
	 */
	public void writeUTF(String str)
	{
		if (mfile == null)
			return;
		try
		{
			// Writes a two-byte length followed by modified UTF-8, the format readUTF expects.
			mfile.writeUTF(str);
		}
		catch (Exception e)
		{
		}
	}

}
