package com.dornefen.Other;

/**
 * Plain record filled by CResource.loadProperty. The arrays are kept as passed in.
 */
public class CProperty {
	public short    m_Index;		//索引
	public String   m_Name;		    //字符串性质
	public int[]    m_Plist;		//性质列表  0:名称  1:用法   2:获得    3:丢弃 
	public short[] m_Elist;		    //转化后列表
	public short[] m_Slist;		    //顺序列表  0:名称  1:用法   2:获得    3:丢弃
	public short[] m_Ilist;			//变化成为xx物品或者该装备做xx材料  0:名称  1:用法   2:获得    3:丢弃 

	public CProperty(short index, String name,int[] plist,short[] elist, short[] slist,short[] ilist) {
		m_Index = index;
		m_Name  = name;
		m_Plist = plist;
		m_Elist = elist;
		m_Slist = slist;
		m_Ilist = ilist;
	}

}
