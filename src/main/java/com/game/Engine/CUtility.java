package com.game.Engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads the game's "jad": the attribute file of the MIDP build, shipped as an asset.
 */
public class CUtility
{
	/**
	 * Reads the asset at path as "Name: value" lines. Names and values are trimmed, blank lines and
	 * lines without ':' are skipped. Returns null when the asset cannot be read.
	 */
	public static Hashtable getAttributeTable(Context context, String path)
	{
		Hashtable table = new Hashtable();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				int sep = line.indexOf(':');
				if (sep > 0)
					table.put(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
			}
			reader.close();
		}
		catch (Exception e)
		{
			return null;
		}
		return table;
	}

	/**
	 * Attribute values are Base64 of UTF-8 text whose fields are separated by line breaks, e.g.
	 * "6\n001" holds the price 6 and the code 001.
	 */
	public static class Base64
	{
		public static String[] Decode(String value)
		{
			try
			{
				return new String(android.util.Base64.decode(value, android.util.Base64.DEFAULT), "UTF-8").split("\n", -1);
			}
			catch (Exception e)
			{
				return new String[] { "", "" };
			}
		}
	}
}
