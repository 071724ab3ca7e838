/*
 * Plain data for one collision region: its rectangle, how overlap is tested according to the TYPE
 * constants, whether it can trigger, and the command lists it holds.
 */
package com.dornefen.Other;

public class Collide
{
	public static final byte TYPE_INCLUDE  = 0;
	public static final byte TYPE_INTERSECT  = 1;
	public static final byte TYPE_CENTER = 2;
	public short m_Left;								//空间左
	public short m_Top;								//空间上
	public short m_Width;							//空间宽度
	public short m_Height;							//空间高度
	public byte m_Type;									//类型,0内含，1交错，2中心点
	public boolean m_Cantrigger;
	public String m_Command[][];						//该碰撞区域包含的指令集中的指令索引集合
	public byte m_Index;								//碰撞索引，通过它获取指令集
}
