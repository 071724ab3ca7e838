/*
 * Plain data record for one task: its id, state, texts, award and the NPCs it involves.
 */
package com.dornefen.Other;

public class CTask {
	//state
	public final static byte	STATE_NO	=	0;
	public final static byte	STATE_1		=	0;
	public final static byte	STATE_2		=	1;
	public final static byte	STATE_3		=	2;
	public final static byte	STATE_4		=	3;
	//NpcInfo
	public final static byte	NPC_ID			=	0;
	public final static byte	SCENE_ID		=	1;
	public final static byte	NPC_TASK_STATE	=	2;
	public final static byte	LENGTH			=	3;
	
	public short m_ID;
	public byte	m_state;
	public String	m_Intro, m_Depic;
	public String	m_Award;
	/**
	 * Each row is indexed by NPC_ID, SCENE_ID and NPC_TASK_STATE, so LENGTH is the row width.
	 */
	public short m_NpcInfo[][];
	public boolean	m_IsMaster;
}
