/*
 * Holds one item's data, together with byte constants for item kinds and, indented under each
 * kind, related field and type codes; the constructor only stores its arguments.
 */
package com.dornefen.Other;

public class CItem {
	/**
	 * ITEM_FRAME and ITEM_ARMING both equal 0; the four kind codes run from 0 to 3.
	 */
	public static final byte ITEM_FRAME = 0;	
	
	public static final byte ITEM_ARMING = 0;
		public static final byte ARMING_TYPE = 1;
		public static final byte ARMING_PUTON = 2;	
		public static final byte ARMING_LIMIT = 3;	
		public static final byte ARMING_PROPERTYEX = 4;		
	
	public static final byte ITEM_PROPERTY = 1;
		public static final byte PROPERTY_TYPE = 1;			
		public static final byte PROPERTY_BOUT = 2;	
		public static final byte PROPERTY_TARGET_NUM = 3;		
		public static final byte PROPERTY_EX = 4;		
				
		/**
		 * Codes restart at 0 in each group, so a value alone does not tell which group it belongs
		 * to.
		 */
		public static final byte PROPERTY_TYPE_ATTACK = 0;		
		public static final byte PROPERTY_TYPE_RESUME = 1;			
		public static final byte PROPERTY_TYPE_RELIVE = 2;
		public static final byte PROPERTY_TYPE_ADDPRO = 3;
		
		public static final byte PRO_ADD_HP = 0;		
		public static final byte PRO_ADD_MP = 1;		

		public static final byte PRO_ADD_ANGER = 2;			
		
		public static final byte PRO_EX_IDX = 0;		
		public static final byte PRO_Ex_EFFECT = 1;			
		public static final byte PRO_EX_DOUBLE = 2;
		public static final byte PRO_EX_EXPRESS = 3;	
		public static final byte PRO_EX_NUM = 4;
		
	public static final byte ITEM_SKILL = 2;
		public static final byte SKILL_TYPE = 1;	
		public static final byte SKILL_TARGET_NUM = 2;	
		public static final byte SKILL_ATTACK = 3;
		public static final byte SKILL_DOUBLE = 4;
		public static final byte SKILL_EXPEND_TYPE = 5;
		public static final byte SKILL_EXPEND = 6;	
		public static final byte SKILL_EXPRESSION = 7;	
		public static final byte SKILL_NEXT_LEVEL_IDX = 8;
		public static final byte SKILL_CURLEVEL = 9;	
		public static final byte SKILL_EXPAND = 10;	
						
		public static final byte SKILL_TYPE_ATTACK = 0;		
		public static final byte SKILL_TYPE_RESUME = 1;		
		public static final byte SKILL_TYPE_PASSIVITY = 2;	// 被动技能
		
		public static final byte SKILL_EFFECT_SPRITENAME = 0;
		public static final byte SKILL_EFFECT_PLAYPOS = 1;
			
	public static final byte ITEM_SPECIAL = 3;
		/**
		 * These two constants have package access, unlike the public ones around them.
		 */
		static final byte SPECIAL_TRIGGER = 1;
			
		static final byte SPECIAL_SALE = 2;		
		
	/**
	 * EXPEND_ANGER and EXPEND_MP repeat the 0 and 1 of other groups here, such as ADD_HP and
	 * ADD_MP.
	 */
	public static final byte EXPEND_ANGER = 0;	
	public static final byte EXPEND_MP = 1;	
	
	public static final byte ADD_HP = 0;	
	public static final byte ADD_MP = 1;	
	public static final byte ADD_ATTACK = 2;
	public static final byte ADD_RECOVERY = 3;
	public static final byte ADD_EVI = 4;
	public static final byte ADD_CRUEL = 5;
	public static final byte ADD_SPEED = 6;
	public static final byte ADD_HIT = 7;		

	public static final byte EFFECT_SPRITENAME = 0;
	public static final byte EFFECT_PLAYPOS = 1;
	public static final byte EFFECT_ITERATIVE = 2;
	
	public static final byte EFFECT_POSTION_ROLE = 0;
	public static final byte EFFECT_POSTION_SCREEN = 1;			

	/**
	 * Index and kind of the item; m_Kind holds one of the ITEM_ codes.
	 */
	public int m_Index;
	public byte m_Kind;
	public int m_Price;
	/**
	 * CIconView shows m_Count minus m_Equip as the number beside each icon.
	 */
	public short m_Count, m_Equip;
	/**
	 * CIconView uses m_Name and m_Info as the two description lines and scrolls m_Info sideways.
	 */
	public String m_Name;
	public String m_Info;
	public short[] m_Apply; 
	public short[] m_Effect;
		
	/**
	 * The arrays are stored as passed rather than copied, so the caller's later changes to them
	 * show through here.
	 */
	public CItem(int pIndex, int pKind, String pName, String pInfo, int pPrice, short[] pEffect, short[] pApply) {
		m_Index = pIndex;
		// The cast keeps only the low 8 bits, e.g. 200 becomes -56.
		m_Kind= (byte )pKind;
		m_Name = pName;
		m_Info = pInfo;
		m_Price = pPrice;
		m_Effect = pEffect;
		m_Apply = pApply;				
	}
}
