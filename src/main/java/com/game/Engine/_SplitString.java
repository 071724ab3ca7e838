/*
 * Splits a line into records at the outer delimiter and into fields at the inner one. find records
 * delimiter positions in one of two static buffers, slot 0 for records and slot 1 for fields. A
 * sentinel before and after lets neighbouring entries bracket each piece. Every find refills its
 * slot, so results must be read before the next call on the same slot.
 */
package com.game.Engine;

public class _SplitString {
	private static int stack[][] = new int[2][]; // Stack used in find function
	private static int length[] = new int[]{1, 1};	// Initial stack length
	private static int index[] = new int[2];
	
	
	private static void SetupStack(byte f)
	{
		index[f] = 0;
		stack[f] = null;
		stack[f] = new int[length[f]];
	} 
	
	private static void add_vec(int i, byte f)
	{
		int k = stack[f].length;
		
		if (index[f] + 1 > k)
		{
			int p[] = stack[f];
			
			// Capacity grows 1, 2, 4, 7, and so on.
			k = k * 3 / 2 + 1;
			
			if (k < index[f] + 1)
			{
				k = index[f] + 1;
			}
			
			stack[f] = new int[k];
			System.arraycopy(p, 0, stack[f], 0, p.length);
		}
		
		stack[f][index[f]++] = i;
	}
	
	/**
	 * For "a,b" split on ',' over 0..3, the buffer holds -1, 1, 3, and the method returns 2
	 * fields.
	 */
	private static int find(String line, char ch, int s, int l, byte f)
	{
		boolean flag = true;
		
		SetupStack(f);
		
		add_vec(s - 1, f);
		
		for (int k = s; k < l; k++)
		{
			char c = line.charAt(k);
			
			// 공백 구분자일 때 따옴표 안의 구분자는 무시한다
			if ((ch == ' ') && (c == '"'))	{
				if (k == 0 || line.charAt(k - 1) != '\\')	{
					if (flag)	{
						flag = false;
					} else {
						flag = true;
					}
				}
			}
			
			if ((flag) && (c == ch))
			{
				add_vec(k, f);
			}
		}
		
		add_vec(l, f);
		
		return index[f] - 1;
	}
	
	public static String[][] getStringArray(String line, char tok1, char tok2)
	{
		String result0[][] = null;
		String result[][] = null;
		
		if (line != null)
		{
			if (line.length() > 0)
			{
				Object r[] = splitCommandString(line, tok1, tok2);
				
				if (r != null)
				{
					result = new String[r.length][];
					
					for (int k = 0; k < r.length; k++)
					{
						result[k] = (String[])r[k];
					}
					
					result0 = result;
				}
				else
				{
					result0 = result;
				}
			}
		}
		
		return result0;
	}

	
	public static Object[] splitCommandString(String line, char delimiter, char delimiter2)
	{
		Object[] result = null;
		
		try 
		{
			int l = line.length();
			
			int len, k, s, e;
			
			int m;
			
			len = find(line, delimiter, 0, l, (byte)0);
			
			// Allocates one fewer than the records counted, so text after the last outer delimiter
			// is left out; "x,y;" split on ';' and ',' gives [["x","y"]].
			result = new Object[len - 1];
			
			for (k = 0; k < result.length; k++)
			{
				s = stack[0][k];
				e = stack[0][k + 1];
				
				len = find(line, delimiter2, s + 1, e, (byte)1);
				String[] vss = new String[len];
				
				for (m = 0; m < vss.length; m++)
				{
					s = stack[1][m] + 1;
					
					// Strips one leading and one trailing quote from each field.
					if (line.charAt(s) == '"')
					{
						s++;
					}
					
					e = stack[1][m + 1];
					
					if (e > s && line.charAt(e - 1) == '"')
					{
						e--;
					}
					
					vss[m] = line.substring(s, e);
				}
				
				result[k] = vss;
			}
		} 
		catch (Exception ex) 
		{
			// Any exception, such as an index past the end on an empty field, makes the whole
			// result null.
			result = null;
			return result;
		}
		
		
		return result;
	} 
	
	
}
