/*
 * Runs a script interpreter and the frame loop of the game. Script commands are String arrays
 * whose first element is a keyword. AddCommand queues them, and RunCommand pops them and
 * dispatches each through CallOperater until one returns false. Process is called every frame: it
 * updates the message box, menu UI and effects, runs queued commands unless a wait count or delay
 * is pending, then hands the frame to the current stage UI from m_UIList. Script variables (m_Mem,
 * the m_Tag bits, m_String) are read through getExpressValue and written through
 * VarCallBackProgram, and cmdSerialize stores them with the party in a record store of three
 * slots. Touch and key input goes in turn to the send-message layer, the virtual keys, the message
 * box, the menu UI and the current stage.
 */
package com.dornefen.Other;

import com.velrizo.smsones.EntryActivity;
import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.game.Engine.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CGameApp extends Framework implements CScript 
{
	/**
	 * Stage numbers, used as indexes into m_UIList: CreateResource puts the title at 0, the fight
	 * at 1 and the scene at 2, and UICOUNT is the list length.
	 */
	public static final byte OTHER = 0;
	public static final byte FIGHT = 1;
	public static final byte SCENE = 2;
	public static final byte UICOUNT = 3;
	
	/**
	 * While true, Process only waits for the loading progress to pass 100 and does nothing else
	 * that frame.
	 */
	private boolean m_isLoad;
	/**
	 * Keeps m_isLoad, the instance's loading start and end, and the manager's loading display in
	 * step, so one call switches all three.
	 */
	private void showLoad(boolean b)
	{
		m_isLoad = b;
		if(b)
			Instance.m_instance.loadingstart();
		else
			Instance.m_instance.loadingend();
		Instance.m_instance.m_manager.showLoading(b);
	}
	/**
	 * Filled once by CreateResource; cmdSetStage picks m_CurUI from it by stage number.
	 */
	public Framework m_UIList[];
	/**
	 * Set to -1 by CreateResource so the first cmdSetStage has no previous UI to release; paint,
	 * draweffect and cmdEffect use it to tell which effects belong on screen.
	 */
	public byte m_stage;
	public int m_nextstage;
	public Framework m_CurUI;
	public boolean m_InitOK;
	public CText m_MsgBox;
	/**
	 * Active party; m_backplayerarray holds characters set aside, which the aplayer command moves
	 * back in before it creates a new one.
	 */
	public Vector m_playerarray = new Vector();
	public Vector m_backplayerarray = new Vector();
	/**
	 * Kept sorted by ascending m_index by cmdEffect, so draweffect draws lower indexes first.
	 */
	public Vector m_effectVec;
	public S_CUI m_UI;
	/**
	 * Frames still to wait before queued commands run; Process decrements it each frame and runs
	 * commands only once it is 0.
	 */
	public short m_delaycount;
	/**
	 * While above 0, Process sets m_waitaction and runs no commands; fstop and a waiting closewide
	 * raise it.
	 */
	public short m_waitcount;
	public CSendMessage m_sendMsg;
	/**
	 * Shake offsets, redrawn at random by Process each frame while m_vibra is on, then applied by
	 * paint.
	 */
	public byte m_transx;
	public byte m_transy;
	public boolean m_vibra;
	public int m_Money;
	public int m_Exp;
	public int m_fetch;
	/**
	 * Read by scripts through the result keyword; cmdSendMsg sets it to 1.
	 */
	public int m_Result;
	/**
	 * Held true for the length of cmdSetStage; key and touch presses are dropped and the stage UI
	 * is not processed meanwhile.
	 */
	public boolean m_lock;
	/**
	 * Set by RunCommand for any command other than IF and SWITCH, so checkPlaceEvent can tell
	 * whether a region ran anything.
	 */
	private boolean m_dothing;
	/**
	 * Bit flags, one bit per tag index, sized (n+7)/8 bytes by VarCallBackProgram.
	 */
	public byte m_Tag[];
	/**
	 * While above 0, Process turns CMySprite.m_cancontrol off once; when it returns to 0 control
	 * is turned back on.
	 */
	public short m_StopCount;
	public boolean m_Stoped;
	public int m_Mem[];
	public String m_String[];
	public short m_FightShopInfo[];
	/**
	 * When set, halt queues one follow-up command after clearing the queue; fstop clears it.
	 */
	public boolean m_TriggerNeedStop;
	public boolean m_waitaction;
	public boolean m_waittrigger;
	public byte m_CurrentSaveID;
	CVirtualKey m_virKey;
	/**
	 * Switch state, one entry per open SWITCH: the switch value, a flag that is 1 once a case
	 * matched, and the nesting depth.
	 */
	public CIntStack m_switchValue;
	public Vector m_switchSucceed;
	public byte m_switchLevel;
	public CQueue m_CommandQueue;
	/**
	 * Six key event ids, -1 by default; the key command overwrites each one unless its argument is
	 * -2.
	 */
	public byte m_KeyEventID[] = new byte[]{-1,-1,-1,-1,-1,-1};
	/**
	 * Names of animations and images that scripts loaded, kept so they can be released together.
	 */
	private Hashtable m_AnimeNameVec;
	private Hashtable m_ImageNameVec;
	public CGameApp()
	{
		m_switchValue = new CIntStack(5);
		m_switchSucceed = new Vector();
		m_CommandQueue = new CQueue();
	}
	
	public void hideNotify()
	{
	}
	
	/**
	 * paint draws the menu UI only while true; cmdLoadScene sets it back to true on every scene
	 * load.
	 */
	public boolean m_enableMenu = true;
	public boolean m_enableMonster = true;
	/**
	 * Returns four strings: the first three describe save slots 0 to 2, and the fourth is the slot
	 * number, as text, of the most recent save.
	 */
	public static String[] getRecoidInfo()
	{
		String info[] = new String[4];
		String time;
		for(int i=0;i<3;i++)
			info[i] = CTool.m_TextInfo[Info.TEXT_EMPTY_RECORD];
		// Stays 0 when there is no store or every slot is empty.
		int idx = 0;
		try
		{
			RecordStore r = RecordStore.openRecordStore(Info.RECORD_NAME,false);
			int size = r.getNumRecords();
			StringBuffer buf = new StringBuffer();
			long mtime = 0;
			for(int i=0;i<size;i++)
			{
				// Record ids start at 1, so slot i is record i+1.
				byte data[] = r.getRecord(i+1);
				ByteArrayInputStream ba = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(ba);
				// A first byte of 0 marks an empty slot; cmdSerialize writes one-byte zero records
				// as placeholders.
				if(input.readByte()==0)
					continue;
				long curtime = input.readLong();
				if(curtime > mtime)
				{
					mtime = curtime;
					idx = i;
				}
				time = CTool.getDateString(curtime);
				// The saved time is shown as a date between the two markers. Example: if the third
				// record holds the latest time, idx ends as 2 and info[3] is "2".
				info[i] = buf.append("\\f").append(time)
					.append("\\g").toString();
				buf.delete(0, buf.length());
			}
			r.closeRecordStore();
			
		}
		catch(Exception err){}
		// Any failure to open or read the store is ignored, and the defaults already set are
		// returned.
		info[3] = Integer.toString(idx);
		return info;
	}


	/**
	 * -1 means no music; playmusic stores the index here so that entering stage 2 restarts it.
	 */
	public short m_curMusicIdx=-1;
	
	// Pops and runs queued script commands until one of them has to wait
	public void RunCommand()
	{
		if(m_CommandQueue == null)
			return;
		while(m_CommandQueue.size()>=1)
		{
			// Commands with an unknown keyword are dropped without effect.
			String cmdArgs[] = (String[]) m_CommandQueue.pop();
			int index = CTool.getIndex(cmdArgs[0]);
			if(index == -1)
				continue;
			// IF and SWITCH are handled here and never reach CallOperater.
			if(index == IF)
			{
				IsSkipIf(cmdArgs);
				continue;
			}
			if(index == SWITCH)
			{
				IsSwitch(cmdArgs);
				continue;
			}
			m_dothing = true;
			boolean goon = true;
			// An exception in a command counts as "go on", so a bad command is skipped and the
			// next one runs.
			try
			{
				goon = CallOperater(index, cmdArgs);
			}
			catch(Exception err){}
			// Stopping leaves the remaining commands queued for a later Process.
			if(!goon)
				return;
		}
	}
	
	
	public boolean LevelUp(Character player, int experience)
	{
		// At the level cap nothing changes and false is returned.
		if(player.get(0)+1>Info.MAX_LEVEL)
			return false;
		// Property 0 is the level, which the level cap check and the level keyword read.
		player.set(0, 1,false);
		player.set(14, -experience,true);
		int index = -1;
		// The m_plui row whose first byte equals getPro(2) gives the values for properties 2, 4,
		// 7, 8, 9, 10 and 12.
		for(int i=0;i<CTool.m_plui.length;i++)
		{
			if(CTool.m_plui[i][0]==player.getPro(2))
			{
				index = i;
				break;
			}
		}
		player.set(2,CTool.m_plui[index][1],false);
		player.set(4,CTool.m_plui[index][2],false);
		// Properties 1 and 3 are set from 2 and 4, the same refill fillHPMP does, and the
		// character is no longer dead.
		player.set(1,player.get(2),true);
		player.set(3,player.get(4),true);
		player.set(7, CTool.m_plui[index][3],false);
		player.set(8, CTool.m_plui[index][4],false);
		player.set(9, CTool.m_plui[index][5],false);
		player.set(10, CTool.m_plui[index][6],false);
		player.set(12, CTool.m_plui[index][7],false);
		player.m_dead = false;
		// A level-up row {item, level, m_pIndex} of cfg.par grants its item when its level is the
		// new level and its m_pIndex is the player's. An item of kind 2 is learned as a skill,
		// anything else goes into the goods, and a message is shown either way.
		for(int i=0;i<CTool.m_levelupGetItem.length;i++)
		{
			short str[] = CTool.m_levelupGetItem[i];
			if(player.get(0) == str[1] && player.m_pIndex == str[2])
			{
				CItem item = CResource.getItem(str[0]);
				String name = ""; 
				switch(item.m_Kind)
				{
				case CItem.ITEM_SKILL:
					cmdLearnMagic(player.m_pIndex, str[0]);
					name = CTool.m_TextInfo[Info.TEXT_LEARN_SKILL]+item.m_Name;
					break;
				default:
					CResource.setGoods(str[0], 1);
					name = CTool.m_TextInfo[Info.TEXT_GETITEM]+item.m_Name;
					break;
				}
				cmdText(-1,name,null,true,0);
			}
		}
		return true;
		
	}
	
	/**
	 * One-slot holder that lets AddCommand walk a single String[] command the same way as an array
	 * of commands.
	 */
	private Object m_transform[] = new Object[1];
	// pri puts the new commands ahead of the ones already queued
	public boolean AddCommand(Object cmd[],boolean pri)
	{
		// Only a null or empty cmd is refused; checkPlaceEvent relies on this result to decide
		// whether to run anything.
		if(cmd==null || cmd.length<1)
			return false;
		Object obj[] = null;
		Object t[] = cmd;
		// cmd is either one command (a String[]) or an array whose elements are String[] commands.
		if(cmd instanceof String[])
		{
			m_transform[0] = cmd;
			t = m_transform;
		}
		// For priority, everything already queued is popped in order and pushed back after the new
		// commands. Example: queue [A,B] plus AddCommand([C],true) gives [C,A,B].
		if(pri && m_CommandQueue.size()>0)
		{
			obj = new Object[m_CommandQueue.size()];
		for(int i=0;i<obj.length;i++)
		obj[i] = m_CommandQueue.pop();
		}
		for(int i=0;i<t.length;i++)
		{
			String[] str = (String[]) t[i];
			int sIndex = CTool.getIndex(str[0]);
			// Outside stage 0, a fixed extra command is queued just before each scene or fight
			// command, with different arguments for each.
			if(m_stage!=0 && (sIndex==scene || sIndex==fight))
			{
				if(sIndex==scene)
				m_CommandQueue.push(new String[]{"`9","50","0","1","1"});
				else if(sIndex==fight)
					m_CommandQueue.push(new String[]{"`9","50","8","1","1","0","16777215"});
			}
		m_CommandQueue.push(str);
		}
		// Returns true either way once cmd is non-empty.
		if(obj!=null)
		{
			for(int i=0;i<obj.length;i++)
			m_CommandQueue.push((String[]) obj[i]);
			return true;
		}
		return true;
	}
	
	/**
	 * set replaces the value, otherwise fetch is added; the result is clamped to
	 * 0..Info.MAX_FETCH.
	 */
	public void AddFetch(int fetch, boolean set)
	{
		if(set)
			m_fetch = fetch;
		else
			m_fetch += fetch;
		if(m_fetch < 0)
			m_fetch = 0;
		if(m_fetch > Info.MAX_FETCH)
			m_fetch = Info.MAX_FETCH;
	}
	
	/**
	 * Same clamp as AddFetch, to 0..Info.MAX_GOLD. Example: m_Money 100 with AddMoney(-250,false)
	 * gives 0.
	 */
	public void AddMoney(int money, boolean set)
	{
		if(set)
			m_Money = money;
		else
			m_Money += money;
		if(m_Money < 0)
			m_Money = 0;
		if(m_Money > Info.MAX_GOLD)
			m_Money = Info.MAX_GOLD;
	}
	
	public void TriggerEvent(int index)
	{
		// A negative index takes the scene's event -index, any other index the global event table;
		// the event's commands go ahead of those already queued.
		AddCommand(index<0? 
				Instance.m_instance.m_Scene.getEvent(-index).TriggerEvent()
				: CResource.getEvent(index).TriggerEvent(),true);
	}
	/**
	 * Closes the innermost switch; at depth 0 both stacks are cleared entirely, otherwise their
	 * top entries are dropped.
	 */
	private void lessenSwitchLevel()
	{
		
		m_switchLevel --;
		if(m_switchLevel==0)
		{
			 m_switchSucceed.removeAllElements();
			 m_switchValue.clear();
		}
		else
		{
			m_switchValue.remove(m_switchValue.size()-1);
			m_switchSucceed.removeElementAt(m_switchSucceed.size()-1);
		}
	}
	
	private void IsSkipIf(String cmdArgs[])
	{
		// Only a false (0) condition skips anything; otherwise the commands after IF simply run in
		// turn.
		if(getExpressValue(cmdArgs[1])==0)
		{
			
			// Discards queued commands up to the end that matches this IF, counting nested IFs.
			// Example: [IF, x, end, y, end, z] brings level to 2, 1, then 0, so z runs next.
			int level = 1;
			while(true)
			{
				String str[] = (String[]) m_CommandQueue.pop();
				// If the queue runs out before the matching end, skipping just stops.
				if(str==null)
					return;
				if(CTool.getIndex(str[0])==IF)
					 level ++;
				else if(CTool.getIndex(str[0])==end)
					 level --;
				if(level == 0)
					break;
			}
		}
	}
	
	/**
	 * Pushes the evaluated switch value, a not-yet-matched flag of 0, and one more depth level;
	 * CASE and DEFAULT read these.
	 */
	private void IsSwitch(String cmdArgs[])
	{
		int index = getExpressValue(cmdArgs[1]);
		m_switchValue.push(index);
		m_switchSucceed.addElement(new Integer(0));
		m_switchLevel ++;
	}
	
	private String ReplaceKeyStr(String Source)
	{
		// Markers replaced in turn: %% with m_Mem, ## with an item name, @@ with a property name,
		// AA with m_String.
		String tag[] = {"%%","##","@@","AA"};
		for(int i=0;i<tag.length;++i)
		{
			int idx;
			// Each marker kind is replaced until none is left, so a value that itself contains the
			// marker is replaced again.
			while((idx=Source.indexOf(tag[i]))!=-1)
			{
				StringBuffer buffer = new StringBuffer(Source);
				// The text CoverTo returns from just after the marker is parsed as the index; the
				// marker and that text are deleted and the value is put in their place. Example:
				// "Gold %%3" with m_Mem[3]=50 becomes "Gold 50".
				String sIdx = CTool.CoverTo(buffer,idx+2);
				buffer.delete(idx, sIdx.length()+idx+2);
				int digital = Integer.parseInt(sIdx);
				switch(i)
				{
					case 0:
					buffer.insert(idx, m_Mem[digital]);
					break;
					case 1:
					buffer.insert(idx, (CResource.getItem(digital)).m_Name);
					break;
					case 2:
					buffer.insert(idx,  CResource.getProperty(digital).m_Name);
					break;
					case 3:
					buffer.insert(idx,  m_String[digital]);
					break;
				}
				Source = buffer.toString();
			}
		}
		return Source;
	}	

	private void cmdAnimation(String string, boolean cmd)
	{
		// null releases every recorded animation together with its image and empties the table.
		if(string == null)
		{
			Enumeration e = m_AnimeNameVec.elements();
			while(e.hasMoreElements())
		    {
				String str = (String)e.nextElement(); 
				CResource.removeAnime(str);
				CResource.removeImage(CTool.getsp2ImgName(str));
			}
			m_AnimeNameVec.clear();
		}
		else
		{
			String tmp = (String)m_AnimeNameVec.get(string);
			if(cmd)
			{
				
				// A name already loaded is not loaded twice.
				if(tmp==null)
				{
					m_AnimeNameVec.put(string,string);
					// The name must be numeric: up to 500 or from 1000 up it loads as sp2,
					// anything from 501 to 999 as sp3. Example: "600" goes to appendSp3Anime.
					int i = Integer.parseInt(string);
					if(i<=500 || i >=1000)
						CResource.appendSp2Anime(string);
					else
						CResource.appendSp3Anime(string);
					CResource.appendImage(CTool.getsp2ImgName(string), true);
				}
			}
			else
			{
				// Removal is attempted even for names never recorded here.
				CResource.removeAnime(string);
				CResource.removeImage(CTool.getsp2ImgName(string));
				m_AnimeNameVec.remove(string);
			}
		}
	}
	
	
	/**
	 * Same bookkeeping as cmdAnimation, but for plain images with no numeric name rule.
	 */
	private void cmdImage(String string, boolean cmd)
	{
		if(string == null)
		{
			Enumeration e = m_ImageNameVec.elements();
			while(e.hasMoreElements())
		    {
				CResource.removeImage((String)e.nextElement());
			}
			m_ImageNameVec.clear();
		}
		else
		{
			String tmp = (String)m_ImageNameVec.get(string);
			if(cmd)
			{
				if(tmp==null)
				{
					m_ImageNameVec.put(string,string);
					CResource.appendImage(string);
				}
			}
			else
			{
				CResource.removeImage(string);
				m_ImageNameVec.remove(string);
			}
		}
	}
	
	
	public CMySprite ByIndexGetRole(int Index)
	{
		return Instance.m_instance.m_Scene.ByIndexGetRole(Index);
	}
	
	/**
	 * Replaces any effect that has the same index, so each index has at most one effect. The new
	 * effect is tied to the current stage and returned so callers can set fields on it.
	 */
	public CEffect cmdEffect(int index,int type,boolean close,boolean canvas,int value,int value2)
	{
		for(int i=0;i<m_effectVec.size();i++)
		{
			CEffect effect = (CEffect) m_effectVec.elementAt(i);
			if(effect.m_index==index)
			{
				effect.Release();
				m_effectVec.removeElementAt(i);
				break;
			}
		}
		CEffect effect = new CEffect(m_stage, index,type,close,canvas,value,value2);
		m_effectVec.addElement(effect);
		// Swap sort into ascending m_index; draweffect and Process rely on this order.
		if(m_effectVec.size()>0)
		for(int i=0;i<m_effectVec.size()-1;i++)
		{
			for(int j=i;j<m_effectVec.size();j++)
			{
				CEffect e1 = (CEffect) m_effectVec.elementAt(i);
				CEffect e2 = (CEffect) m_effectVec.elementAt(j);
				if(e1.m_index>e2.m_index)
				{
					m_effectVec.setElementAt(e2, i);
					m_effectVec.setElementAt(e1, j);
				}
			}
		}
		return effect;
	}
	
	
	public void VarCallBackProgram(String string)
	{
		Vector vector = new Vector();
		// The text is split on spaces, and the first token names what is assigned.
		CTool.getStringtoVec(string," ",vector, true);
		int index = CTool.getIndex((String) vector.elementAt(0));
		String expression = null;
		if(index == -1)
			return;
		int Index = -1;
		switch(index)
		{
		// fetch, money and maxlevel take the whole text after the first '=' as an expression.
		case fetch:
		case money:
		case maxlevel:
			int left = 0;
			while(left<string.length() && string.charAt(left)!='=')
				left++;
			int mid = left+1;
			Index = getExpressValue(string.substring(mid,string.length()));
			switch(index)
			{
			case fetch:
				AddFetch(Index,true);
				break;
			case money:
				AddMoney(Index,true);
				break;
			case maxlevel:
				CTool.m_LevelCtrl = Index;
				break;
			}
			return;
		case mem:
		case tag:
		case CScript.string: 
			// Exactly four tokens mean a declaration: the third token is the new array size. tag
			// rounds bits up to bytes (20 gives 3), and strings start as "".
			if(vector.size()==4)
			{
				String l = (String)vector.elementAt(2);
				switch(index)
				{
					case mem:
						m_Mem = new int[Integer.parseInt(l)];
						break;
					case tag:
						m_Tag = new byte[(Integer.parseInt(l)+7)/8];
						break;
					case CScript.string:
						m_String = new  String[Integer.parseInt(l)];
						for(int i=0;i<m_String.length;i++)
							m_String[i] = "";
						break;
				}
				return;
			}
			// Otherwise the text before '=' is the target and its first balanced bracket pair,
			// nested brackets included, holds the index expression.
			left = 0;
			while(left<string.length() && string.charAt(left)!='=')
				left++;
			String variate = string.substring(0, left);
			expression = string.substring(left+1,string.length());
			int sq_left_count = 0;
			boolean start = false;
			int startIndex = 0;
			int endIndex = 0;
			for(int i=0;i<variate.length();i++)
			{
				switch(variate.charAt(i))
				{
				case '[':
					if(!start)
					{
						start = true;
						startIndex = i+1;
					}
					sq_left_count ++;
					break;
				case ']':
					sq_left_count --;
					break;
				default:
					break;
				}
				if(sq_left_count == 0 && start)
				{
					start = false;
					endIndex = i;
					break;
				}
			}
			Index = getExpressValue(variate.substring(startIndex, endIndex));
			break;
		default:
			break;
		}
		// An index of -1 leaves every variable unchanged.
		if(Index == -1)
			return;
		 if(index!=CScript.string)
		 {
			int value = getExpressValue(expression);
			
			switch(index)
			{
			case mem:
				m_Mem[Index] = value;
				break;
			case tag:
				// Any non-zero value sets the tag bit, 0 clears it.
				if(value!=0)value=1;
				CTool.ByPosSetBit(m_Tag, Index, value);
				break;
			}
		 }
		else
		 {
			// Strings take the raw text after '=', unevaluated.
			m_String[Index] = expression;
		 }
	}
	
	// Returns true when the command queue may go on with the next command
	public boolean CallOperater(int cmd,String cmdArgs[])
	{
		// Cases that end in break fall through to return false, which pauses the queue; say,
		// speed, item, shop, fight, info and menu are among them.
		switch(cmd)
		{
		case say:
			// Argument 1 is the face and argument 2 the text.
			cmdText(Integer.parseInt(cmdArgs[1]),cmdArgs[2], null, false,0);
			break;
		case var:
			VarCallBackProgram(cmdArgs[1]);
			return true;
		case csprite:
		{
			byte spriteIndex = (byte) Integer.parseInt(cmdArgs[1]);
			int x = getExpressValue(cmdArgs[2]);
			int y = getExpressValue(cmdArgs[3]);
			byte type = (byte) Integer.parseInt(cmdArgs[4]);
			String name = cmdArgs[5];
			byte state = (byte) Integer.parseInt(cmdArgs[7]);
			byte turn = (byte) Integer.parseInt(cmdArgs[6]);
			String anim = cmdArgs[8];
			String controlName = cmdArgs[9];
			byte speed = CTool.m_SpriteSpeed;
			if(cmdArgs.length>10)
				speed = (byte) Integer.parseInt(cmdArgs[10]);
			byte range = CTool.m_SpriteRange;
			if(cmdArgs.length>11)
				range = (byte) Integer.parseInt(cmdArgs[11]);

			Instance.m_instance.m_Scene.cmdAddSprite(spriteIndex, type, name, state, speed, anim,controlName, range, turn, 0, x, y);
			return true;
		}
		case halt:
			// Drops every queued command and resets all switch state. The optional follow-up
			// command queued here is the only thing left in the queue.
			m_CommandQueue.clear();
			if(m_TriggerNeedStop)
				AddCommand(new String[]{"`103"},true);
			m_switchLevel = 0;
			m_switchValue.clear();
			m_switchSucceed.removeAllElements();
			return true;
		case showscene:
		{
			boolean show;
			// With no argument the scene is shown. A 0 argument without a third argument queues a
			// 5 carrying a third argument, preceded by an effect command, and returns. That queued
			// 5 then hides the scene and the virtual keys.
			if(cmdArgs.length<2)
				show = true;
			else 
			{
				show = Integer.parseInt(cmdArgs[1])==1;
				if(!show)
				{
					if(cmdArgs.length<3)
					{
						Instance.m_instance.m_GameApp.AddCommand(new String[]{"`5","0","0"},true);
						Instance.m_instance.m_GameApp.AddCommand(new String[]{"`9","9","0","1","1"},true);
						return true;
					}
				}
			}
			// Showing queues a fixed command ahead; the scene flag and virtual-key visibility then
			// follow show.
			if(show)
				Instance.m_instance.m_GameApp.AddCommand(new String[]{"`9","9","1","1","1"},true);
			Instance.m_instance.m_Scene.m_ShowScene = show;
			Instance.m_instance.m_GameApp.m_virKey.setVisible(show);
		}
			return true;
		case scene:
			// All four arguments are expressions, passed as map, idx, cx and cy.
			cmdLoadScene(getExpressValue(cmdArgs[1]), getExpressValue(cmdArgs[2]), getExpressValue(cmdArgs[3]),getExpressValue(cmdArgs[4]));
			return true;
		case trigger:
			TriggerEvent(Integer.parseInt(cmdArgs[1]));
			return true;
		case baplayer:
		{
			// With no argument every party member is copied to the back list, otherwise only the
			// first with that index. Members stay in m_playerarray; bdplayer or dplayer removes
			// them.
			boolean all = cmdArgs.length == 1;
			int idx = -1;
			if(cmdArgs.length > 1)
				idx = Integer.parseInt(cmdArgs[1]);
			for(int i=0;i<m_playerarray.size();i++)
			{
				Character player = (Character)m_playerarray.elementAt(i);
				if((!all && player.m_pIndex!=idx) )
					continue;
				m_backplayerarray.addElement(player);
				if(!all)
					break;
			}
		}
			return true;
		case ceffect:
		{
			int id = Integer.parseInt(cmdArgs[1]);
			int pen = Integer.parseInt(cmdArgs[2]);
			boolean trigger = false;
			// Pen -1 closes the effect with this id: it is resumed, released and removed.
			if(pen==-1)
			{
				for(int i=0;i<m_effectVec.size();i++)
				{
					CEffect effect = (CEffect) m_effectVec.elementAt(i);
					if(effect.m_index==id)
					{
						effect.resume();
						effect.Release();
						m_effectVec.removeElementAt(i);
						break;
					}
				}
				
			}
			else
			{
				int frame = 0;
				// Optional arguments: loop, trigger, frame, and the last value passed to
				// cmdEffect, 0x00ffffff by default.
				int alpha = 0x00ffffff;
				boolean loop = false;
				if(cmdArgs.length>3)
					loop = Integer.parseInt(cmdArgs[3])==1;
				if(cmdArgs.length>4)
					trigger = Integer.parseInt(cmdArgs[4])==1;
				if(cmdArgs.length>5)
					frame = Integer.parseInt(cmdArgs[5]);
				if(cmdArgs.length>6)
					alpha = Integer.parseInt(cmdArgs[6]);
				cmdEffect(id,pen,loop,trigger,frame,alpha);
			}
			// The queue pauses only when the trigger flag is 1.
			if(!trigger)
				return true;
		}
			break;
		case fly:
			ByIndexGetRole(Integer.parseInt(cmdArgs[1])).fly(Integer.parseInt(cmdArgs[2])==1);
			return true;
		case key:
			// All six arguments must be present; -2 keeps the current id.
			for(int i=0;i<6;i++)
			{
			    byte in = (byte) Integer.parseInt(cmdArgs[i+1]);
			    if(in!=-2)
			    	m_KeyEventID[i] = in;
			}
			return true;
		case speed:
			ByIndexGetRole(Integer.parseInt(cmdArgs[1])).setSpeed(Integer.parseInt(cmdArgs[2]));
			break;
		case delay:
			// Returning false stops this run; Process counts the delay down and resumes on the
			// frame it reaches 0. Example: delay 10 resumes on the tenth following Process call.
			m_delaycount = (short)getExpressValue(cmdArgs[1]);
			break;
		case CASE:
		case DEFAULT:
			{
			// Nothing happens once a case at this level has matched, so the body runs on into
			// following cases until a BREAK.
			if(((Integer)m_switchSucceed.elementAt(m_switchLevel-1)).intValue()==0)
			{
				int sw = m_switchValue.at(m_switchLevel-1);
				// DEFAULT compares the switch value with itself and therefore always matches.
				int t = cmd==CASE?Integer.parseInt(cmdArgs[1]):sw;
				if(sw!=t)
				{
					// On a mismatch, queued commands are discarded, with nested switch blocks
					// skipped whole, until an endswitch (which closes this level), a BREAK or a
					// CASE is popped.
					while(m_CommandQueue.size()>0)
					{
						String str[] = (String[])m_CommandQueue.pop();
						int i = CTool.getIndex(str[0]);
						if( i== SWITCH)
						{
							int level = 1;
							while(m_CommandQueue.size()>0)
							{
								int id = CTool.getIndex(((String[])m_CommandQueue.pop())[0]);
								if(id == SWITCH)
								 level ++;
								if(id == endswitch)
								 level --;
								if(level == 0)
									break;	
							}
						}
						else if(i == endswitch || i == BREAK || i == CASE)
						{
							if(i==endswitch)
								lessenSwitchLevel();
							return true;
						}
					}
				}
				else
					m_switchSucceed.setElementAt(new Integer(1), m_switchLevel-1);
			}
				return true;
			
		}
		case dsprite:
			// Every listed index is deleted, then the NPC list is rebuilt once.
			for(int i=1;i<cmdArgs.length;i++)
				Instance.m_instance.m_Scene.DeleteUnit(Integer.parseInt(cmdArgs[i]));
			Instance.m_instance.m_Scene.updataNPCVec();
			return true;
		case visible:
		{
			// The last argument is the flag (1 shows); every argument between is a sprite index
			// expression.
			boolean turn = getExpressValue(cmdArgs[cmdArgs.length-1])==1;
			int last = cmdArgs.length-1;
			for(int i=1;i<last;i++)
				ByIndexGetRole(getExpressValue(cmdArgs[i])).m_visible = turn;
		}
			return true;
		case endswitch:
			lessenSwitchLevel();
		return true;
		
		case BREAK:
			// Discards commands through the endswitch of the current level, skipping nested switch
			// blocks whole, then closes the level.
			while(m_CommandQueue.size()>0)
			{
				int i= CTool.getIndex(((String[])m_CommandQueue.pop())[0]);
				if(i == SWITCH)
				{
					int level = 1;
					while(m_CommandQueue.size()>0)
					{
						int id = CTool.getIndex(((String[])m_CommandQueue.pop())[0]);
						if(id == SWITCH)
						 level ++;
						else if( id == endswitch)
						 level --;
						if(level == 0)
							break;
					}
					continue;
				}
				else if(i == endswitch)
				{
					lessenSwitchLevel();
					break;
				}
			}
			return true;
		case aplayer:
		{
			boolean replace = false;
			int pindex = getExpressValue(cmdArgs[1]);
			// A character set aside in the back list is moved back into the party; otherwise a new
			// Character is created.
			for(int i=0;i<m_backplayerarray.size();i++)
			{
				if(((Character)m_backplayerarray.elementAt(i)).m_pIndex==pindex)
				{
					replace = true;
					m_playerarray.addElement(m_backplayerarray.elementAt(i));
					m_backplayerarray.removeElementAt(i);
					break;
				}
			}
			if(!replace)
			m_playerarray.addElement(new Character(pindex,false));
		}
			return true;
		case dplayer:
		{
			// With no argument the whole party is removed, otherwise only the first member with
			// that index.
			if(cmdArgs.length == 1)
			{
				m_playerarray.removeAllElements();
				return true;
			}
			int i = getExpressValue(cmdArgs[1]);
			for(int j=0;j<m_playerarray.size();j++)
			{
				if(((Character)m_playerarray.elementAt(j)).m_pIndex==i)
				{
					m_playerarray.removeElementAt(j);
					break;
				}
			}
			
		}
			return true;
		case item:
		{
			
			// Arguments come in id,count pairs. A count of 0 removes every unequipped copy.
			// Example: m_Count 5 and m_Equip 2 give setGoods(id,-3); with none unequipped the pair
			// is skipped.
			for(int i=0;i<(cmdArgs.length-1)>>1;i++)
			{
				int count = Integer.parseInt(cmdArgs[(i<<1)+2]);
				int id = Integer.parseInt(cmdArgs[(i<<1)+1]);
				if(count==0)
				{
					CItem item = CResource.getItem(id);
					int allcount = item.m_Count-item.m_Equip;
					if(allcount<1)
						continue;
					count = allcount*-1;
				}
				CResource.setGoods(id, count);
				
			}
			
		}
			break; 
		case cimage:
			if(cmdArgs.length == 1)
				cmdImage(null,false);
			else
			{
				// The last argument decides: non-zero loads each named image, 0 releases it; with
				// no arguments everything is released.
				boolean appand = Integer.parseInt(cmdArgs[cmdArgs.length-1])!=0;
				int last = cmdArgs.length-1;
				for(int i=1;i<last;i++)
					cmdImage(cmdArgs[i],appand);
			}
			return true;
		case control:
			ByIndexGetRole(Integer.parseInt(cmdArgs[1])).setControl(CResource.getControl(cmdArgs[2]));
			return true;
		case scenter:
			Instance.m_instance.m_Scene.m_CenterRole = ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
			return true;
		case pcenter:
		{
			
			int x,y,dis;
			// Either x, y and distance, or a sprite index and distance; the distance is doubled.
			if(cmdArgs.length == 4)
			{
				x = getExpressValue(cmdArgs[1]);
				y = getExpressValue(cmdArgs[2]);
				dis = Integer.parseInt(cmdArgs[3]);
			}
			else
			{
				CMySprite s1 = Instance.m_instance.m_Scene.ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
				x = s1.m_cx;
				y = s1.m_cy;
				dis = Integer.parseInt(cmdArgs[2]);
			}
			dis *= 2;
			CMap map = Instance.m_instance.m_Scene.m_Map;
			int ox = map.m_ViewProtX;
			int oy = map.m_ViewProtY;
			// The view is moved to the target only to read its corner for lockPosition, then put
			// back, so the map view does not jump here.
			map.RectifyView(x, y);
			Instance.m_instance.m_Scene.lockPosition(map.m_ViewProtX, map.m_ViewProtY, dis);
			map.m_ViewProtX = ox;
			map.m_ViewProtY = oy;
		}
			break;
		case face:
		{
			// The last argument is the face animation, played once on each listed sprite; -1 hides
			// the face.
			int facelevel = Integer.parseInt(cmdArgs[cmdArgs.length-1]);
			int last = cmdArgs.length-1;
			for(int i=1;i<last;i++)
			{
				CMySprite spr = ByIndexGetRole(Integer.parseInt(cmdArgs[i]));
				spr.setFaceVisible(facelevel!=-1);
				if(facelevel!=-1)
				{
					spr.m_face.SetAnimation(facelevel);
					spr.m_face.setLoop(1);
				}
			}
		}
			return true;
		case deventregion:
		Instance.m_instance.m_Scene.ByIDDeleteCollide((byte)Integer.parseInt(cmdArgs[1]));
			return true;
		case stage:
			cmdSetStage(Integer.parseInt(cmdArgs[1]));
			return true;
		case vibra:
			m_vibra = Integer.parseInt(cmdArgs[1])==1;
			return true;
		case playmusic:
			// Stored so that entering the scene stage replays it; -1 stops the music.
			m_curMusicIdx = (short) Integer.parseInt(cmdArgs[1]);
			playMusic(m_curMusicIdx,-1);
			return true;
		case init:
		{
			cmdInitialize();
		}
		return true;
		case canimation:
			if(cmdArgs.length == 1)
				cmdAnimation(null,false);
				else
				{
					// Same load and release rule as cimage, applied to numeric animation names.
					boolean appand = Integer.parseInt(cmdArgs[cmdArgs.length-1])!=0;
					int last = cmdArgs.length-1;
					for(int i=1;i<last;i++)
						cmdAnimation(cmdArgs[i],appand);
				}
				return true;
		case map:
		{
			int mx = Integer.parseInt(cmdArgs[1]);
			int my = Integer.parseInt(cmdArgs[2]);
			int mw = Integer.parseInt(cmdArgs[3]);
			int mh = Integer.parseInt(cmdArgs[4]);
			// The tile argument is optional and defaults to 0.
			int tile = cmdArgs.length>5? Integer.parseInt(cmdArgs[5]) : 0;
			Instance.m_instance.m_Scene.m_Map.ChangeMapInfo(mx, my, mw, mh, tile);
		}
			return true;
		case shop:
			cmdEnterShop(cmdArgs);
			break;
		case sserial:
		{
			CMySprite s = ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
			if(s!=null)
			{
				CQueue serial = new CQueue();
				// Argument 2 is split on '/' into commands and on ',' into their arguments, and
				// handed to the sprite as its own queue.
				String tempSource[][] = CTool.splitCommandString(cmdArgs[2],'/',',');
				for(int i=0;i<tempSource.length;i++)
				serial.push(tempSource[i]);
				s.setSerial(serial);
			}
			// The queue continues only when argument 3 is 0; otherwise it pauses.
			if(cmdArgs.length>3 && Integer.parseInt(cmdArgs[3])==0)
				return true;
		}
			break;
		case resume:
			// Every party member is revived with properties 1 and 3 refilled from 2 and 4.
			for(int i=0;i<m_playerarray.size();i++)
			{
				Character player = (Character) m_playerarray.elementAt(i);
				player.m_dead = false;
				player.set(1, player.get(2), true);
				player.set(3, player.get(4), true);
			}
			return true;
		case setaction:
		{
			CMySprite s = ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
			if(s!=null)
				s.m_action = CTool.splitCommandString(cmdArgs[2],'/',',');
		}
			return true;
		case sendmsg:
			return 	cmdSendMsg(Integer.parseInt(cmdArgs[1]),Integer.parseInt(cmdArgs[2])==1);
		case monster:
			{
			// An argument of 0 turns control and visibility on for every sprite of type 2; any
			// other value turns them off.
			boolean f = Integer.parseInt(cmdArgs[1])==0;
			Vector spriteVec = Instance.m_instance.m_Scene.m_SpriteManager;
			for(int i=0;i<spriteVec.size();i++)
			{
				CMySprite sprite = (CMySprite)spriteVec.elementAt(i);
				if(sprite.m_SpriteType == 2)
				{
					sprite.m_bControl = f;
					sprite.m_visible = f;
				}
				
			}
			}
		return true;
		case reset:
			Instance.m_instance.reset();
			// Returns false, so nothing else runs in this pass.
			return false;
		case fight:
			cmdEnterFight(cmdArgs);
			break;
		case level:
		{
			int select = -1;
			if(cmdArgs.length>2)
				select = Integer.parseInt(cmdArgs[2]);
			int lv = Integer.parseInt(cmdArgs[1]);
			// Argument 1 is how many levels to add; the optional argument 2 limits this to one
			// party member. Example: "level 2 3" levels member 3 twice, each call stopping at the
			// cap.
			for(int o=0;o<lv;o++)
			for(int i=0;i<m_playerarray.size();i++)
			{
				Character player = (Character) m_playerarray.elementAt(i);
				if(select==-1 || player.m_pIndex==select)
				LevelUp(player, 0);
			}
		}
			return true;
		case skill:
		{
			int id = Integer.parseInt(cmdArgs[1]);
			// Argument 1 is the member index, and each further argument is a skill item id.
			int i = cmdArgs.length-2;
			for(int j=0;j<i;j++)
				cmdLearnMagic(id, Integer.parseInt(cmdArgs[j+2]));
		}
			return true;
		case info:
		{
			int faceIdx = 0;
			if(cmdArgs.length > 2)
				faceIdx = Integer.parseInt(cmdArgs[2]);
		    cmdText(-1, cmdArgs[1],null, true,faceIdx);
		}
			break;
		case save:
		case load:
			// The slot defaults to 0.
			cmdSerialize(cmdArgs.length>1 ?  Integer.parseInt(cmdArgs[1]) : 0, cmd==save);
			return true;
		case definefightshop:
			m_FightShopInfo = null;
			// Without arguments the list is cleared to null.
			if(cmdArgs.length-1 != 0)
			{
			m_FightShopInfo = new short[cmdArgs.length-1];
			for(int i=0;i<m_FightShopInfo.length;i++)
			m_FightShopInfo[i] = (short) Integer.parseInt(cmdArgs[i+1]);
			}
			return true; 
		case infoex:
			cmdInfoEx(cmdArgs[1]);
			break;
		case equip:
		{
			int id = Integer.parseInt(cmdArgs[1]);
			for(int i=0;i<m_playerarray.size();i++)
			{
				Character player= (Character) m_playerarray.elementAt(i);
				if(player.m_pIndex==id)
				{
					// Every further argument is an item id equipped on the first member with that
					// index.
					for(int j=0;j<cmdArgs.length-2;j++)
					{
					CItem item = CResource.getItem(Integer.parseInt(cmdArgs[j+2]));
					player.equipItem(item, true);
					}
					break;
				}
			}
		}
			return true;
		case taskstate:
			// Three arguments set a task state. Five arguments (task, npc, map, value) set one NPC
			// entry of the task, and refresh that sprite only when the map is the current scene.
			if(cmdArgs.length==3)
				CResource.getTask(Integer.parseInt(cmdArgs[1])).m_state = (byte) Integer.parseInt(cmdArgs[2]);
			else if(cmdArgs.length==5)
			{
				CTask task = CResource.getTask(Integer.parseInt(cmdArgs[1]));
				int mapid = Integer.parseInt(cmdArgs[3]);
				int npc = Integer.parseInt(cmdArgs[2]);
				for(int i=0;i<task.m_NpcInfo.length;i++)
				{
					if(task.m_NpcInfo[i][0]==npc && task.m_NpcInfo[i][1]==mapid)
					{
						task.m_NpcInfo[i][2] = (short) Integer.parseInt(cmdArgs[4]);
						if(task.m_NpcInfo[i][1]!=Instance.m_instance.m_Scene.m_SceneIndex)
							break;
						CMySprite sprite = ByIndexGetRole(task.m_NpcInfo[i][0]);
						if(sprite!=null)
							sprite.setTaskState((byte)task.m_NpcInfo[i][2]);
						break;
					}
				}
			}
			return true;
		case backmove:
			ByIndexGetRole(Integer.parseInt(cmdArgs[1])).m_backward = 1;
			break;
		case movesprite:
		{
			CMySprite obj2 = ByIndexGetRole(getExpressValue(cmdArgs[1]));
			// After the move the sprite's control is notified; if it is the camera role, the view
			// is recentred and redrawn.
			obj2.setPos(getExpressValue(cmdArgs[2]), getExpressValue(cmdArgs[3]), (byte) getExpressValue(cmdArgs[4]));
			obj2.m_still = false;
			obj2.getControl().moved(obj2);
			if(Instance.m_instance.m_Scene.m_CenterRole!=null &&
					obj2.m_index== Instance.m_instance.m_Scene.m_CenterRole.m_index)
			{
				int cx = obj2.m_cx;
				int cy = obj2.m_cy;
				Instance.m_instance.m_Scene.m_Map.RectifyView(cx, cy);
				Instance.m_instance.m_Scene.m_Map.Reflush();
			}
			
		}
			return true;
		case triggerrectenum:
		{
			boolean isAll = false;
			short id[] = null;
			// With no arguments every event region is enabled; otherwise only the listed regions
			// are enabled and all others disabled.
			if(cmdArgs.length==1)
				isAll = true;
			else
			{
				id = new short[cmdArgs.length-1];
				for(int i=0;i<id.length;i++)
					id[i] = (short) Integer.parseInt(cmdArgs[i+1]);
			}
			for(int i=0;i< Instance.m_instance.m_Scene.m_CollideVec.size();i++)
			{
				Collide c = (Collide) Instance.m_instance.m_Scene.m_CollideVec.elementAt(i);
				if(isAll)
					c.m_Cantrigger = true;
				else
				{
					boolean found = false;
					for(int j=0;j<id.length;j++)
					{
						if(c.m_Index == id[j])
						{
							found = true;
							c.m_Cantrigger = true;
							break;
						}
					}
					if(!found)
						c.m_Cantrigger = false;
				}
			}
		}
			return true;
		case ceventregion:
		{
			Collide c = new Collide();
			c.m_Cantrigger = true;
			c.m_Index = (byte) Integer.parseInt(cmdArgs[1]);
			c.m_Type = (byte) Integer.parseInt(cmdArgs[2]);
			c.m_Left = (short) Integer.parseInt(cmdArgs[3]);
			c.m_Top = (short) Integer.parseInt(cmdArgs[4]);
			c.m_Width = (short) Integer.parseInt(cmdArgs[5]);
			c.m_Height = (short) Integer.parseInt(cmdArgs[6]);
			// Arguments: index, type, left, top, width and height, then the command text, split
			// like sserial's.
			c.m_Command = CTool.splitCommandString(cmdArgs[7], '/', ',');
			Instance.m_instance.m_Scene.m_CollideVec.addElement(c);
		}
			return true;
		case setanime:
			{
			CMySprite obj2 = ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
			obj2.m_animation.SetAnimation(Integer.parseInt(cmdArgs[2]));
			obj2.m_animation.setLoop(Integer.parseInt(cmdArgs[3]));
			}
			return true;
		case choose:
			// Empty text shows only argument 3 as the choice; otherwise a fixed command carrying
			// argument 3 is queued ahead and the text is shown first.
			if(cmdArgs[2].length()==0)
				cmdText(-1, "",cmdArgs[3], false,0);
			else
			{
				AddCommand(new String[]{"`91","-1","",cmdArgs[3]},true);
				cmdText(Integer.parseInt(cmdArgs[1]), cmdArgs[2], null, false,0);
			}
				break;
		case ftext:
			m_MsgBox.m_FullText = Integer.parseInt(cmdArgs[1]) == 1;
			m_MsgBox.m_close = Integer.parseInt(cmdArgs[2]) == 0;
			// Changing the full-text mode clears the box's cached layout.
			m_MsgBox.m_xoffset = null;
			m_MsgBox.m_saying = null;
			return true;
		case ftextposx:
			m_MsgBox.m_fTextPosX = getExpressValue(cmdArgs[1]);
			return true;
		case ftextposy:
			m_MsgBox.m_fTextPosY = getExpressValue(cmdArgs[1]);
			return true;
		case ftextmaxline:
			m_MsgBox.m_fTextMaxLine = getExpressValue(cmdArgs[1]);
			return true;
		case ftextmaxwidth:
			m_MsgBox.m_fTextMaxWidth = getExpressValue(cmdArgs[1]);
			return true;
		case closewide:
		{
			int per = Integer.parseInt(cmdArgs[1]);
			boolean waiting = Integer.parseInt(cmdArgs[2])==1;
			for(int i=0;i<m_effectVec.size();i++)
			{
				CEffect effect = (CEffect) m_effectVec.elementAt(i);
				if(effect.m_index==per)
				{
					// With waiting, the effect is also paused and both wait counters go up, so
					// commands and sprite control stop until they come back down.
					effect.m_type = 7;
					if(waiting)
					{
						effect.m_IsPause = true;
						m_waitcount++;
						m_StopCount ++;
					}
					break;
				}
			}
			if(!waiting)
				return true;
		}
			break;
		case bdplayer:
		{
			int per = Integer.parseInt(cmdArgs[1]);
			for(int i=0;i<m_playerarray.size();i++)
			{
				if(((Character)m_playerarray.elementAt(i)).m_pIndex==per)
				{
					m_playerarray.removeElementAt(i);
					break;
				}
			}
		}
			return true;
		case salpha:
		{
			// The effect index defaults to 49; the reset form takes it from argument 3 instead of
			// argument 6.
			int per = 49;
			if(cmdArgs.length>6)
				per = Integer.parseInt(cmdArgs[6]);
			if(CTool.getIndex(cmdArgs[1])==reset)
			{
				if(cmdArgs.length > 3)
					per = Integer.parseInt(cmdArgs[3]);
			}
			for(int i=0;i<m_effectVec.size();i++)
			{
				CEffect effect = (CEffect) m_effectVec.elementAt(i);
				if(effect.m_index==per)
				{
					effect.Release();
					m_effectVec.removeElementAt(i);
					break;
				}
			}
			
			// A reset only removes the effect and pauses the queue.
			if(CTool.getIndex(cmdArgs[1])==reset)
				break;
			int type = Integer.parseInt(cmdArgs[1]);
			// Colour is built as r<<16 | g<<8 | b, and alpha is clamped to 1..15 (default 15).
			// Example: "salpha 1 255 0 0 20" gives 0xFF0000, alpha 15 and index 49.
			int color = (Integer.parseInt(cmdArgs[2])<<16)|
							(Integer.parseInt(cmdArgs[3])<<8)|
							   Integer.parseInt(cmdArgs[4]);
			byte alpha =  0xf;
			if(cmdArgs.length>5)
			{
				alpha = (byte) Integer.parseInt(cmdArgs[5]);
				if(alpha < 1)
					alpha = 1;
				else if(alpha > 15)
					alpha = 15;
			}
			switch(type)
			{
			case 0:
				cmdEffect(per, 4, false, false, color, 0);
				break;
			case 1:
				cmdEffect(per, 2, true, true, color, 0).m_alphalevel = alpha;
				break;
			case 2:
				cmdEffect(per, 3, true, true, color, 0).m_alphalevel = alpha;
				break;
			}
		}
			break;
		case relive:
		{
			S_Fight fight = Instance.m_instance.m_Fight;
			for(int i=0;i<fight.m_fighterQueue.size();i++)
			{
				Character player = (Character) fight.m_fighterQueue.elementAt(i);
				// Only fighters that are dead and have neither m_control nor m_ai set are
				// refilled; the fight is marked not over.
				if(!player.m_control && player.m_dead && !player.m_ai)
				{
					player.set(1, player.get(2), true);
					player.set(3, player.get(4), true);
					player.m_control = false;
					player.m_dead = false;
				}
			}
			fight.m_over = false;
		}
			break;
		case death:
		{
			S_Fight fight = Instance.m_instance.m_Fight;
			for(int i=0;i<fight.m_fighterQueue.size();i++)
			{
				Character player = (Character) fight.m_fighterQueue.elementAt(i);
				// Every fighter with m_ai set is zeroed, queued action 9 and marked dead, and the
				// fight is flagged as doing.
				if(!player.m_ai)
					continue;
				player.m_anger = 0;
				player.m_mp = 0;
				player.m_hp = 0;
				player.m_hp = -player.get(1);
				player.addText();
				player.pushAction(9, 0, 0, 0);
				player.set(1, 0, true);
				player.m_dead = true;
			}
			fight.m_doing = true;
		}
			break;
		case fstop:
			m_TriggerNeedStop = false;
			// Returns false unless the increment leaves m_waitcount at 0.
			++m_waitcount;
			if(m_waitcount!=0)
				return false;
				return true;
		case changeanime:
		{
			CMySprite s = ByIndexGetRole(Integer.parseInt(cmdArgs[1]));
			s.m_animation.Release();
			// The new animation name is the evaluated argument 2, written as a number.
			s.m_animation.CreateAnime((Integer.toString(Instance.m_instance.m_GameApp.getExpressValue(cmdArgs[2]))));
			s.renewState();
		}
			break;
		case createplayer:
			Instance.m_instance.m_Scene.createPlayer(cmdArgs[1], Integer.parseInt(cmdArgs[2]));
			return true;
		case menu:
			cmdEnterUI(cmdArgs);
		break;
		case sflevent:
			Instance.m_instance.m_Fight.m_FightLastID  = (short)Integer.parseInt(cmdArgs[1]);
			return true;
		case enablemenu:
			m_enableMenu = Integer.parseInt(cmdArgs[1])==1;
			return true;
		case hidemap:
		{
			CSceneManager scene = Instance.m_instance.m_Scene;
			// Fewer than four arguments leave the colour at 0xffffffff, which RGB components of 0
			// to 255 can never produce. That value is the restore mode: visibility comes back from
			// m_oldVisible.
			scene.m_HideMapColor = cmdArgs.length>3 ? (Integer.parseInt(cmdArgs[1])<<16)
					|(Integer.parseInt(cmdArgs[2])<<8)
					|(Integer.parseInt(cmdArgs[3])):0xffffffff;
			boolean hideall = scene.m_HideMapColor == 0xffffffff;
			boolean includePlayer = true;
			// With no arguments includePlayer stays true; with arguments it is true only when
			// argument 4 is 1. When it is false, only sprites whose m_index is -1 change.
			if(cmdArgs.length != 1)
				includePlayer = cmdArgs.length > 4 ? Integer.parseInt(cmdArgs[4])==1 : false;
			for(int i=0;i<scene.m_SpriteManager.size();i++)
			{
				
				CMySprite sprite = (CMySprite) scene.m_SpriteManager.elementAt(i);
				if(sprite.m_index != -1 && !includePlayer)
					continue;
				// In restore mode, type-2 sprites with a non-zero m_death keep their current
				// visibility.
				if((hideall && sprite.m_SpriteType == 2)
						&&sprite.m_death!=0)
					continue;
				if(!hideall)
					sprite.m_oldVisible = sprite.m_visible;
				sprite.m_visible = hideall ? sprite.m_oldVisible : false ;
			}
			
		}
			break;
		case addpro:
		{
			int id = Integer.parseInt(cmdArgs[1]);
			int count = cmdArgs.length-2;
			// The first four slots are header fields, with the type set to add-property; the
			// arguments are copied from slot 4 on and applied through a temporary item.
			short str[] = new short[count+4];
			str[CItem.PROPERTY_TYPE] = CItem.PROPERTY_TYPE_ADDPRO;
			for(int i=0;i<m_playerarray.size();i++)
			{
			Character player= (Character) m_playerarray.elementAt(i);
				if(player.m_pIndex==id)
				{
					for(int j=0;j<count;j++)
						str[j+4] = (short) Integer.parseInt(cmdArgs[j+2]); 
					player.useItem(player, new CItem(0, CItem.ITEM_PROPERTY, "", "", 0, null, str), true);
			    break;
				}
			}
		}
			return true;
		case updataview:
			m_UI.updateView(-1);
			break;
		case showimg:
		{
		    int l = cmdArgs.length-1;
		    CSceneManager scene = Instance.m_instance.m_Scene;
		    // The number of arguments chooses the form: 5 adds a still image, 8 to 11 an image
		    // with a second position and name, 1 removes by id, and 0 clears all.
		    switch(l)
		    {
		    case 5:
		    {
		    	if(scene.m_showImgVec==null)
		    		scene.m_showImgVec = new Vector();
		    	int x = getExpressValue(cmdArgs[3]);
		    	int y = getExpressValue(cmdArgs[4]);
		    	scene.m_showImgVec.addElement(new CShowImage(Integer.parseInt(cmdArgs[1]), 
		    			cmdArgs[2], 
		    			x, y, cmdArgs[5], x, y, cmdArgs[5], false, 0, 0));
		    }
		    	break;
		    case 8:
		    case 9:
		    case 10:
		    case 11:
		    {
		    	if(scene.m_showImgVec==null)
		    		scene.m_showImgVec = new Vector();
		    	// open defaults to true, and time and count to 1; CShowImage takes count before
		    	// time.
		    	boolean open = true;
		    	if(cmdArgs.length>9)
		    	open = Integer.parseInt(cmdArgs[9])!=0;
		    	int time = 1;
		    	if(cmdArgs.length>10)
		    	time = Integer.parseInt(cmdArgs[10]);
		    	int count = 1;
		    	if(cmdArgs.length>11)
		    	count = Integer.parseInt(cmdArgs[11]);
		    	scene.m_showImgVec.addElement(new CShowImage(
		    			Integer.parseInt(cmdArgs[1]), 
		    			cmdArgs[2],
		    			getExpressValue(cmdArgs[3]),
		    			getExpressValue(cmdArgs[4]),
		    			cmdArgs[5], 
		    			getExpressValue(cmdArgs[6]),
		    			getExpressValue(cmdArgs[7]),
		    			cmdArgs[8], 
		    			open,
		    			count,
		    			time));
		    }
		    	break;
		    case 1:
		    {
		    	int id = Integer.parseInt(cmdArgs[1]);
		    	for(int i=0;i<scene.m_showImgVec.size();i++)
		    	{
		    		CShowImage icon = (CShowImage) scene.m_showImgVec.elementAt(i);
		    		if(icon.m_idx==id)
		    		{
		    			icon.Release();
		    			scene.m_showImgVec.removeElementAt(i);
		    			break;
		    		}
		    	}
		    }
		    	break;
		    case 0:
		    	scene.clearShowImgVec();
		    	break;
		    default:
		    	break;
		    }
		}
		return true;
		default:
			// Any other keyword, including end, falls through to return false.
			break;
		}
		return false;
	}
	
	public void playMusic(int idx,int count)
	{
		// An index of -1 stops the sound.
		if(idx!=-1)
		{
			Instance.m_instance.m_manager.m_sound.play(idx, count);
			
		}
		else
		{
			Instance.m_instance.m_manager.m_sound.stopSound();
		}
	}
	
	/**
	 * Tokens must be separated by spaces; keywords are replaced by numbers before CTool evaluates
	 * the result.
	 */
	public int getExpressValue(String line)
	{
		Vector vector = new Vector();
		CTool.getStringtoVec(line," ", vector, true);
		ReplaceExpression(vector);
		return CTool.getMainExpression(vector);
	}
	public void ReplaceExpression(Vector Express)
	{
		// Scans right to left, so the innermost and rightmost brackets resolve first and their
		// values become literal indexes for outer ones.
		int left_sq_bracket_adress = Express.size()-1;
		while(left_sq_bracket_adress>=0)
		{
			
			String string = (String)Express.elementAt(left_sq_bracket_adress);
			if(string.equals("["))
			{
				// The token before "[" is the keyword; an unknown one leaves the tokens untouched.
				int key = CTool.getIndex((String)Express.elementAt(left_sq_bracket_adress-1));
				switch(key)
				{
				case fly:
				case mem:
				case event:
				case tag:
				case item:
				case sendmsg:
				case level:
				case taskstate:
				case maxlevel:
				{
					// "key [ n ]": the three bracket tokens are removed and the keyword token
					// becomes the value; the scan then restarts from the end. Example: "mem [ 3 ]
					// + 1" with m_Mem[3]=7 becomes "7 + 1".
					int Index = Integer.parseInt((String)Express.elementAt(left_sq_bracket_adress+1));
					for(int i=0;i<3;i++)
						Express.removeElementAt(left_sq_bracket_adress);
					int ReplaceEx = 0;
					boolean found = true;	
					switch(key)
					{
					case fly:
						ReplaceEx = Instance.m_instance.m_Scene.ByIndexGetRole(Index).m_bFly ? 1 : 0;
						break;
					case mem:
						ReplaceEx = m_Mem[Index];
						break;
					case event:
						ReplaceEx = CResource.getEvent(Index).getEventTriggerState() ? 1 : 0;
						break;
					case tag:
						ReplaceEx = CTool.ByPosGetBit(m_Tag, (short) Index) ? 1 : 0;
						break;
					case item:
						ReplaceEx = CResource.getItem(Index).m_Count;
						break;
					case sendmsg:
						ReplaceEx = CTool.ByPosGetBit(m_sendMsg.m_MessageBoolean, Index) ? 1 : 0;
						break;
					case level:
						 // level with an index gives that party member's level, or 0 if it is not
						 // in the party.
						 for(int i=0;i<m_playerarray.size();i++)
						 {
							 Character player = (Character)m_playerarray.elementAt(i);
							 if(player.m_pIndex==Index)
							 {
								 ReplaceEx = player.get(0);
								 break;
							 }
						 }
						break;
					case taskstate:
						ReplaceEx = CResource.getTask(Index).m_state;
						break;
					case maxlevel:
						ReplaceEx = CTool.m_LevelCtrl;
						break;
					default:
						found = false;
						break;
					}
					if(found)
					Express.setElementAt(Integer.toString(ReplaceEx), left_sq_bracket_adress-1);
					left_sq_bracket_adress = Express.size()-1;
				}
					break;
				case status:
				{
					// "status [ i ] [ p ]" removes six tokens. p selects x, y, turn, or the summed
					// frame delays of the current action; any other p leaves the keyword in place.
					int Index = Integer.parseInt((String)Express.elementAt(left_sq_bracket_adress+1));
					int ProIndex = Integer.parseInt((String)Express.elementAt(left_sq_bracket_adress+4));
					for(int i=0;i<6;i++)
						Express.removeElementAt(left_sq_bracket_adress);
					int ReplaceEx = 0;
					CMySprite sprite = ByIndexGetRole(Index);
					boolean found = true;
					switch(ProIndex)
					{
					case 0:
						ReplaceEx = sprite.m_cx;
						break;
					case 1:
						ReplaceEx = sprite.m_cy;
						break;
					case 2:
						ReplaceEx = ByIndexGetRole(Index).m_turn;
						break;
					case 3:
						int count = sprite.m_animation.getSequenceLength(sprite.m_animation.m_CurrentAction);
						for(int j=0;j<count;j++)
							ReplaceEx += sprite.m_animation.getFrameDelay(sprite.m_animation.m_CurrentAction, j);
						break;
					default:
						found = false;
						break;
					}
					if(found)
					Express.setElementAt(Integer.toString(ReplaceEx), left_sq_bracket_adress-1);
					left_sq_bracket_adress = Express.size()-1;
				}
					break;
				default:	
					left_sq_bracket_adress --;
					break;
				}
			}
			else
			{
				int ReplaceEx = 0;
				boolean found = true;
				int key = CTool.getIndex(string);
				switch(key)
				{
				case absrand:
				case rand:
					// absrand applies Math.abs to the random value; rand keeps its sign.
					ReplaceEx = CTool.m_Random.nextInt();
					if(key==absrand)
						ReplaceEx = Math.abs(ReplaceEx);
					break;
				case fetch:
					ReplaceEx = m_fetch;
					break;
				case result:
					ReplaceEx = m_Result;
					break;
				case screenwidth:
					ReplaceEx = SCREEN_WIDTH;
					break;
				case screenheight:
					ReplaceEx = SCREEN_HEIGHT;
					break;
				// A bare level gives the highest party level, 0 with an empty party.
				case level:
					for(int i=0;i<m_playerarray.size();i++)
					{
						Character player = (Character) m_playerarray.elementAt(i);
						int level = player.get(0);
						if(level>ReplaceEx)ReplaceEx=level;
					}
					break;
				case sceneindex:
					ReplaceEx = Instance.m_instance.m_Scene.m_SceneIndex;
					break;
				case money:
					ReplaceEx = m_Money;
					break;
				case fontheight:
					ReplaceEx = Info.CHAR_HEIGHT;
					break;
				default:
					found = false;
					break;
				}
				if(found)
				Express.setElementAt(Integer.toString(ReplaceEx), left_sq_bracket_adress);
				--left_sq_bracket_adress;
			}
		}
	}
	
	public void CreateResource()
	{
		// Runs only once; later calls do nothing.
		if(!m_InitOK)
		{
			CResource.m_goodstable.clear();
			m_stage = -1;
			CResource.loadEventTable();
			CResource.loadItem();
			CResource.loadProperty();
			CResource.LoadTask();
			m_MsgBox = new CText(this);
			m_UI = new S_CUI(this);
			m_effectVec = new Vector();
			m_playerarray = new Vector();
			m_AnimeNameVec = new Hashtable();
			m_ImageNameVec = new Hashtable();
			m_sendMsg = CSendMessage.getInstance();
			// Controls are registered by name, and scripts refer to them by that name.
			CResource.appendControl("still", new Control(Instance.m_instance));
			CResource.appendControl("manual", new C_Manual(Instance.m_instance));
			CResource.appendControl("auto", new C_Auto(Instance.m_instance));
			CResource.appendControl("serial", new C_Serial(Instance.m_instance));
			Instance.m_instance.m_Fight = new S_Fight();
			Instance.m_instance.m_Scene = new CSceneManager();
			Instance.m_instance.m_Title = new CTitle();
			CResource.appendControl("chase", new C_Chase(Instance.m_instance));
			// The fight, scene and title must exist before their manager is set and before they go
			// into m_UIList.
			Instance.m_instance.m_Fight.m_Manager = m_Manager;
			Instance.m_instance.m_Scene.m_Manager = m_Manager;
			Instance.m_instance.m_Title.m_Manager = m_Manager;
			m_UIList = new Framework[UICOUNT];
			m_UIList[0] = Instance.m_instance.m_Title;
			m_UIList[1] = Instance.m_instance.m_Fight;
			m_UIList[2] = Instance.m_instance.m_Scene;
			// Two start-up commands are queued; the first Process runs them.
			m_CommandQueue.push(new String[]{"`40"});
			m_CommandQueue.push(new String[]{"`9","50",Integer.toString(CTool.m_titleEffectIdx),"1"});
			CResource.appendSp2Anime("6");
			CResource.appendImage("sprite/6", true);
			m_virKey = new CVirtualKey();
			m_InitOK = true;
		}
	}
	
	public void ReadIni()
	{
		CResource.loadImageIndex();
		// Fields are read in the fixed order of cfg.par; reads whose result is discarded step over
		// unused fields, so this order must match the file exactly.
		CTool.OpenFile("/bin/cfg.par");
		CTool.m_InfoDelay = CTool.ReadByte();
		CTool.ReadByte();
		CTool.ReadByte();
		CTool.m_fight_lose_idx = CTool.ReadByte();
		CTool.m_fight_kill_idx = CTool.ReadByte();
		CTool.m_money_msg_idx = CTool.ReadByte();
		CTool.m_MineAttackExpress = CTool.ReadByte();
		CTool.m_EnemyAttackExpress = CTool.ReadByte();
		CTool.ReadByte();
		CTool.ReadByte();
		CTool.m_titleEffectIdx = CTool.ReadByte();
		CTool.m_LevelCtrl = CTool.ReadByte();
		CTool.m_COMRADE_MISSIDX = CTool.ReadByte();
		CTool.m_ENEMY_MISSIDX = CTool.ReadByte();
		CTool.m_COMRADE_CRUELIDX = CTool.ReadByte();
		CTool.m_ENEMY_CRUELIDX = CTool.ReadByte();
		CTool.m_SpriteSpeed = CTool.ReadByte();
		CTool.m_SpriteRange = CTool.ReadByte();
		CTool.m_SpriteHeight = CTool.ReadByte();
		CTool.m_FIGHT_X = CTool.readShort();
		CTool.m_FIGHT_Y = CTool.readShort();
		CTool.m_FIGHT_X_OFFSET = CTool.readShort();
		CTool.m_FIGHT_Y_OFFSET = CTool.readShort();
		CTool.m_FIGHT_X2 = CTool.readShort();
		CTool.m_FIGHT_Y2 = CTool.readShort();
		CTool.m_FIGHT_X_OFFSET2 = CTool.readShort();
		CTool.m_FIGHT_Y_OFFSET2 = CTool.readShort();
		// Counts are read as signed bytes, so each list holds at most 127 entries.
		byte expressCount = CTool.ReadByte();
		CTool.m_ExpressList = new String[expressCount];
		for(int i=0;i<expressCount;i++)
			CTool.m_ExpressList[i] = CTool.readUTF();
		CTool.m_COLOR_B = CTool.readInt();
		CTool.m_COLOR_C = CTool.readInt();
		CTool.m_shadowColor = CTool.readInt();
		CTool.readInt();
		CTool.readInt();
		for(int i=0;i<10;i++)
			CTool.m_Color[i] = CTool.readInt();
		CTool.m_MAXEQUIP = CTool.ReadByte();
		CTool.m_Equip_Name = new String[CTool.m_MAXEQUIP];
		for(int i=0;i<CTool.m_MAXEQUIP;i++)
			CTool.m_Equip_Name[i] = CTool.readUTF();
		CTool.ReadByte();
		CTool.ReadByte();
		CTool.ReadByte();
		CTool.ReadByte();
		byte sp2Count = CTool.ReadByte();
		if(sp2Count!=0)
		{
			CTool.m_Sp2ImageName = new short[sp2Count][];
			for(int i=0;i<sp2Count;i++)
			{
				byte len = CTool.ReadByte();
				CTool.m_Sp2ImageName[i] = new short[len];
				for(int j=0;j<len;j++)
					CTool.m_Sp2ImageName[i][j] = CTool.readShort();
			}
		}
		byte tipCount = CTool.ReadByte();
		CTool.m_TipString = new String[tipCount];
		for(int i=0;i<tipCount;i++)
			CTool.m_TipString[i] = CTool.readUTF();
		byte pluiCount = CTool.ReadByte();
		// Each m_plui row is eight bytes; LevelUp matches its first byte and reads the rest as
		// level-up values.
		CTool.m_plui = new byte[pluiCount][8];
		for(int i=0;i<pluiCount;i++)
			for(int j=0;j<8;j++)
				CTool.m_plui[i][j] = CTool.ReadByte();
		byte levelupCount = CTool.ReadByte();
		// Rows of three shorts {item, level, member index}, used by LevelUp.
		CTool.m_levelupGetItem = new short[levelupCount][3];
		for(int i=0;i<levelupCount;i++)
			for(int j=0;j<3;j++)
				CTool.m_levelupGetItem[i][j] = CTool.readShort();
		byte textCount = CTool.ReadByte();
		CTool.m_TextInfo = new String[textCount];
		for(int i=0;i<textCount;i++)
			CTool.m_TextInfo[i] = CTool.readUTF();
		// The count byte gives groups of six shorts. Example: 4 gives 24 entries.
		int effectCount = CTool.ReadByte()*6;
		CTool.m_effectEx = new short[effectCount];
		for(int i=0;i<effectCount;i++)
			CTool.m_effectEx[i] = CTool.readShort();
		CTool.CloseFile();
		InputStream in = Manager.getResourceAsStream("/bin/head.bin");
		try
		{
			byte data[] = new byte[in.available()];
			in.read(data);
			// head.bin is text split on ';' into groups and on ',' into values; only the first
			// group is used, each value parsed as a short.
			String head[][] = CTool.splitCommandString(new String(data), ';', ',');
			int length = head[0].length;
			CTool.m_RightHeadIdx = new short[length];
			for(int i=0;i<length;i++)
				CTool.m_RightHeadIdx[i] = (short) Integer.parseInt(head[0][i]);
		}
		catch(Exception err){}
		finally
		{
			try{in.close();}catch(Exception err){}
		}
		CTool.Init();
	}
	
	public void ReleaseResource()
	{
		// Frees the scene, message box, menu UI, fight, script-loaded animations and images, and
		// effects, and drops each reference.
		Instance.m_instance.m_Scene.release();
		Instance.m_instance.m_Scene = null;
		m_MsgBox.release();
		m_MsgBox = null;
		m_UI.release();
		m_UI = null;
		Instance.m_instance.m_Fight = null;
		cmdAnimation(null,false);
		m_AnimeNameVec = null;
		cmdImage(null,false);
		m_ImageNameVec = null;
		for(int i=0;i<m_effectVec.size();i++)
			((CEffect) m_effectVec.elementAt(i)).Release();
		m_effectVec = null;
	}
	
	public void exit()
	{
		m_sendMsg.release();
		EntryActivity.Release(Instance.m_instance);
	}
	public void pointerReleased1(int x,int y)
	{
		// Input state is cleared before the virtual keys see the release.
		CInput.Clear();
		m_virKey.pointerReleased(x,y);
	}
	public void pointerPressed1(int x,int y)
	{
		// Presses go to the first consumer in turn: send-message layer, virtual keys, message box,
		// then the menu UI and, when it allows, the stage UI.
		if(m_lock)
			return ;
		// While a pay result is awaited, presses inside 0<x<480, 0<y<290 are dropped.
		if(m_sendMsg.m_waitPayresult && x>0 && x<480 &&y>0 &&y<290)
			return;
		if(m_sendMsg.pointerPressed(x, y))
			return;
		if(m_virKey.pointerPressed(x,y))
			return;
		if(!m_MsgBox.canControl())
			m_MsgBox.pointerPressed(x, y);
		else
		{
		m_UI.pointerPressed(x, y);
		if(m_UI.canControl())
		m_CurUI.pointerPressed(x, y);
		}
		
	}
	public void multiTouch(int action, int x, int y, int idx)
	{
		// Only pointer 0 is handled. Coordinates are scaled from the physical screen to 480x320.
		// Example: on 960x640, (600,400) becomes (300,200).
		if(idx!=0)
			return;
		float width = (float)Midlet.m_Manager.getPhysicalResolutionWidth()/480.0F;
		float height = (float)Midlet.m_Manager.getPhysicalResolutionHeight()/320.0F;
		x = (int) (x/width);
		y = (int)(y/height);
		// Action 0 is a press, 1 a release, and 2 a drag sent to the virtual keys only.
		switch(action)
		{
		case 0:
			pointerPressed1(x,y);
			break;
		case 1:
			pointerReleased1(x,y);
			break;
		case 2:
			m_virKey.pointerDragged(x,y);
			break;
		}
	}
	public void cmdSetStage(int stage2)
	{
		m_lock = true;
		try
		{
		m_nextstage = stage2;
		// Loading is shown except from fight to scene or when leaving or entering the title stage.
		if((m_stage==1&&m_nextstage==2) ||
				(m_nextstage==0||m_stage==0))
		;
		else
			showLoad(true);
		// The map's image buffer is released when entering a fight from the scene and rebuilt when
		// returning.
		if(m_stage==2 && m_nextstage==1)
			Instance.m_instance.m_Scene.m_Map.ReleaseImageBuffer();
			else if(m_stage==1 && m_nextstage==2)
			Instance.m_instance.m_Scene.m_Map.CreateImageBuffer();
		int state = 0;
		// Title plays music 0 unless CTitle.m_choiceSound is set, fight plays 1, and scene replays
		// m_curMusicIdx.
		switch(m_nextstage)
		{
		case 0:
			if( !CTitle.m_choiceSound)
			playMusic(0, -1);
			state = 7;
			break;
		case 1:
			playMusic(1, -1);
			state = 7;
			break;
		case 2:
			playMusic(m_curMusicIdx, -1);
			state = 3;
			break;
		}
		m_virKey.setShowState(state);
		if(state!=0)
			m_virKey.setVisible(true);
		// The previous stage UI is released and deactivated only once a stage exists.
		if(m_stage!=-1)
		{
			if(m_CurUI!=null)
			{
				m_CurUI.ReleaseResource();
				m_CurUI.onActive(false);
			}
		}
		m_stage = (byte) m_nextstage;
		m_CurUI = m_UIList[m_nextstage];
		if(m_CurUI!=null)
		{
			m_CurUI.CreateResource();
			m_CurUI.onActive(true);
		}
		}
		catch(Exception err){}
		finally
		{
			CInput.Clear();
			m_lock = false;
		}
	}
	
	public void Process()
	{
		if(m_isLoad)
		{
			if(Instance.m_instance.m_CurProcess>100)
				showLoad(false);
			return;
		}
		// When the send-message layer's Process returns true, the else block, which runs to the
		// end of the method, is skipped: no UI, effects, commands or stage update that frame.
		if(m_sendMsg.Process());
		else
		{
		m_MsgBox.update();
		
		// The menu UI updates while it holds control; otherwise shake and effects of the current
		// stage advance.
		if(!m_UI.canControl())
		{
			m_UI.updata();
		}
		else
		{
			if(m_vibra)
			{
				m_transx = (byte) CTool.getRandom(4);
				m_transy = (byte) CTool.getRandom(4);
			}
			for(int i=0;i<m_effectVec.size();)
			{
				CEffect effect = (CEffect) m_effectVec.elementAt(i);
				if(effect.m_stage== m_stage)
				{
					effect.updata();
					if(effect.m_IsOver)
					{
						effect.resume();
						effect.Release();
						m_effectVec.removeElementAt(i);
						// Finished effects are resumed, released and removed; the index is not
						// advanced, so the next effect is not skipped.
						continue;
					}
				}
				++i;
			}
		}
		m_waitaction =  m_waitcount>0;
		if(m_delaycount>0)
			--m_delaycount;
		// Commands run only with no wait count, no delay, and something queued; m_waittrigger is
		// cleared first so triggerSprite can act again.
		if(!m_waitaction && 
				m_delaycount == 0 && m_CommandQueue.size()>0)
		{
			m_waittrigger = false;
			RunCommand();
			// After `69 a new app has taken this one's place: this one does no more work.
			if(Instance.m_instance.m_GameApp != this)
				return;
		}
		// Sprite control is switched only when the stop count crosses zero.
		if(m_StopCount>0 && !m_Stoped)
		{
			m_Stoped = true;
			CMySprite.m_cancontrol = false;
		}
		if(m_StopCount==0&&m_Stoped)
		{
			m_Stoped = false;
			CMySprite.m_cancontrol = true;
		}
		// The stage UI runs only when a stage is set, the app is not locked, and the menu UI
		// leaves it control.
		if(m_stage!=-1)
		if(m_CurUI!=null && !m_lock && m_UI!=null && m_UI.canControl())
			m_CurUI.Process();
		}
	}
	public void keyReleased(int Key)
	{
		// Releases are not blocked by m_lock, so key state always clears.
		CInput.pressKey(Key, false);
		m_virKey.setKeyVal(CInput.getKeyState());
	}
	public void keyPressed(int Key)
	{
		// Dropped while locked or when the send-message layer takes the key; otherwise the key
		// state is recorded, mirrored to the virtual keys and passed to the stage UI.
		if(m_lock)
			return ;
		if(m_sendMsg.keyPressed(Key))
			return;
		CInput.pressKey(Key, true);
		m_virKey.setKeyVal(CInput.getKeyState());
		if (m_CurUI != null)
			m_CurUI.keyPressed(Key);
	}
	
	public void paint(Graphics g)
	{
		// When the send-message layer draws, it replaces the whole frame.
		if(m_sendMsg.Render(g))
			return ;
		{
			
			// The shake offset applies only to the stage UI and the effects drawn under it.
			if(m_vibra)
				g.translate(m_transx, m_transy);
			if(m_CurUI!=null)m_CurUI.paint(g);
			draweffect(g, false);
			// Resets the translation to 0 in both axes, not just the shake offset.
			if(m_vibra)
				g.translate(-g.getTranslateX(), -g.getTranslateY());
			// The menu UI is drawn only in the scene stage while the scene is shown.
			if(m_enableMenu)
			{
				if(m_stage==2 && Instance.m_instance.m_Scene.m_ShowScene)
					m_UI.paint(g);
			}
			m_MsgBox.paint(g);
			draweffect(g, true);
			// The clip is reset to the full 480x320 screen before the virtual keys are drawn.
			g.setClip(0, 0, 480, 320);
			m_virKey.paint(g);
		}
	}
	
	private void draweffect(Graphics g,boolean show)
	{
		int size = m_effectVec.size(); 
		for(int i=0;i<size;i++)
		{
			CEffect effect = (CEffect) m_effectVec.elementAt(i);
			// show selects covering effects (drawn after the message box) or those under it; only
			// effects of the current stage are drawn.
			if(effect.m_cover==show && effect.m_stage==m_stage)
			effect.Render(g);
		}
	}
	
	/**
	 * Sets properties 1 and 3 from 2 and 4, the same refill resume and LevelUp use.
	 */
	public void fillHPMP(Character character)
	{
		character.set(1, character.get(2), true);
		character.set(3, character.get(4), true);
	}
	
	public boolean loading(Graphics graphic)
	{
		return m_isLoad ? Instance.m_instance.loading(graphic) : false;
	}
	public void showNotify()
	{
		m_Manager.m_sound.rePlay();
	}
	public void cmdEnterUI(String cmdArgs[])
	{
		byte index = (byte) Integer.parseInt(cmdArgs[1]);
		// Argument 1 is 0 to 5 and selects a UI frame id from this table. Example: 2 gives 39.
		index = new byte[]{35,3,39,40,42,43}[index];
		m_UI.setUIFrame(index);
		m_UI.start();
	}
	
	public void cmdEnterFight(String cmdArgs[])
	{
		// Arguments 1 to 3 set canKill, the back index and stopScript; every further argument
		// creates an AI-side character by id.
		Instance.m_instance.m_Fight.m_canKill = Integer.parseInt(cmdArgs[1])==1;
		Instance.m_instance.m_Fight.m_backIdx = (short) Integer.parseInt(cmdArgs[2]);
		Instance.m_instance.m_Fight.m_stopScript = Integer.parseInt(cmdArgs[3])==1;
		for(int i=0;i<m_playerarray.size();i++)
		{
			Character player = (Character) m_playerarray.elementAt(i);
			Instance.m_instance.m_Fight.appendCharacter(player);
		}
		// Example: "fight 1 0 0 7 7" adds the whole party plus two characters with id 7, then
		// switches to stage 1.
		int count = cmdArgs.length-4;
		for(int i=0;i<count;i++)
			Instance.m_instance.m_Fight.appendCharacter(new Character(Integer.parseInt(cmdArgs[i+4]), true));
		cmdSetStage(1);
	}
	
	public void cmdEnterShop(String cmdArgs[])
	{
		// Opens shop frame 37 and fills it with the items whose ids are the arguments.
		m_UI.setUIFrame((byte) 37);
		m_UI.start();
		Vector goods = new Vector();
		for(int i=1;i<cmdArgs.length;i++)
			goods.addElement(CResource.getItem(Integer.parseInt(cmdArgs[i])));
		m_UI.m_ShopView.setObject(goods);
	}
	
	public CMySprite checkNpc(CMySprite sprite)
	{
		CMySprite temp;
		Vector v = Instance.m_instance.m_Scene.m_NpcVec;
		int size = v.size();
			if(v!=null&&size>0)
			{
				// Searches from the newest NPC back and returns the first visible one whose 16x16
				// box at m_cx, m_cy overlaps the sprite's; null if none does.
				for(int i=size-1;i>-1;i--)
				{
					temp = (CMySprite) v.elementAt(i);
					if(!temp.m_visible)
					continue;
					if(CTool.IntersectRect(sprite.m_cx,
							sprite.m_cy, 16, 16, temp.m_cx,
							temp.m_cy, 16, 16))
						return temp;
				}
			}
			return null;
	}
	
	public void cmdInfoEx(String str)
	{
		// Markers are replaced first; only the flags passed to the message box differ from
		// cmdText.
		str = ReplaceKeyStr(str);
		m_MsgBox.start(-1, str, null, false, true,true,0);
	}
	
	public void cmdText(int face, String str, String next, boolean info, int faceIdx)
	{
		str = ReplaceKeyStr(str);
		m_MsgBox.start(face, str, next, info, true, false, faceIdx);
	}
	
	public void cmdLearnMagic(int pindex, int itemid)
	{
		CItem item = CResource.getItem(itemid);
		// The party is searched before the back list; only the first member with that index learns
		// the skill, and an index found in neither changes nothing.
		for(int i=0;i<m_playerarray.size();i++)
		{
			Character player = (Character) m_playerarray.elementAt(i);
			if(player.m_pIndex==pindex)
			{
				player.learnSkill(item, true, true);
				return;
			}
		}
		for(int i=0;i<m_backplayerarray.size();i++)
		{
			Character player = (Character) m_backplayerarray.elementAt(i);
			if(player.m_pIndex==pindex)
			{
				player.learnSkill(item, true, true);
				return;
			}
		}
	}
	
	public void triggerSprite(int index,int type)
	{
		// Only one sprite trigger at a time: Process clears m_waittrigger before running commands.
		if(m_waittrigger)
			return;
		CMySprite s = Instance.m_instance.m_Scene.ByIndexGetRole(index);
		// A sprite with no action list clears the wait instead of triggering.
		if(s==null || s.m_action==null || s.m_action.length<=0)
			m_waittrigger = false;
		else
		{
			s.trigger((byte) type);
			m_waittrigger = true;
		}
		
	}
	
	public boolean checkPlaceEvent(int x,int y)
	{
		boolean result = false;
		// The region's commands go to the back of the queue and run right away.
		if(AddCommand(Instance.m_instance.m_Scene.CheckEventRegion(x, y), false))
		{
			m_dothing = false;
			RunCommand();
			// True only if at least one command other than IF or SWITCH was dispatched; input is
			// then cleared so the press is not used again.
			if(m_dothing)
			{
				CInput.Clear();
				result = true;
			}
		}
		return result;
	}
	
	public void cmdLoadScene(int map, int idx, int cx, int cy)
	{
		showLoad(true);
		// Every effect is released and removed, script animations and images are freed, and menu,
		// shake and the fight's last id are reset before the scene loads.
		for(int i=0;i<m_effectVec.size();i++)
		{
			((CEffect) m_effectVec.elementAt(i)).Release();
		}
		m_enableMenu = true;
		m_effectVec.removeAllElements();
		cmdAnimation(null,false);
		cmdImage(null,false);
		m_vibra = false;
		Instance.m_instance.m_Fight.m_FightLastID = 0;
		Instance.m_instance.m_Scene.loadScene(map, idx, cx, cy);
	}
	
	public void cmdInitialize()
	{
		cmdSetStage(0);
	}
	
	public boolean cmdSendMsg(int idx,boolean check)
    {
		boolean ret = true;
		// Slot 1 is checked through the charge object; other slots use the stored message flag,
		// and only when check is set.
		if(idx==1)
		{
			if(m_sendMsg.mCharge.checkPoint(idx))
				m_Result = 1;
			else
			{
				// When sending, false pauses the queue; m_Result is only ever set to 1 here and
				// otherwise keeps its earlier value.
				m_sendMsg.SendMessage(idx, check);
				ret = false;
			}
		}
		else
		{
				if(idx!=1 && check && m_sendMsg.GetMessageBoolean(idx))
					m_Result =  1;
				else
				{
					m_sendMsg.SendMessage(idx, check);
					ret = false;
				}
		}
		return ret;
    }
	
	public boolean cmdSerialize(int serialid,boolean save)
	{
		if(save)
		{
			String errorInfo;
			
			// Saving is allowed only when the scene's m_CanSave is 1; otherwise the cannot-save
			// text is shown.
			if(Instance.m_instance.m_Scene.m_CanSave==1)
			{
				// -1 means the slot last loaded.
				if(serialid==-1)
					serialid = m_CurrentSaveID;
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bytestream);
				RecordStore r = null;
				try
				{
				// Record layout: flag 1, time, script variables, scene, player, events, goods,
				// tasks, money, fetch, party and back list. The load branch reads the same order,
				// so both must change together.
				output.writeByte(1);
				output.writeLong(System.currentTimeMillis());
				output.writeShort(m_Mem.length);
				for(int i=0;i<m_Mem.length;i++)
					output.writeInt(m_Mem[i]);
				output.writeShort(m_Tag.length);
				for(int i=0;i<m_Tag.length;i++)
					output.writeByte(m_Tag[i]);
				output.writeShort(m_String.length);
				for(int i=0;i<m_String.length;i++)
				{
					output.writeUTF(m_String[i]);
				}
				output.writeShort(Instance.m_instance.m_Scene.m_SceneIndex);
				CMySprite sprite = Instance.m_instance.m_Scene.m_Player;
				output.writeUTF(sprite.m_animation.m_AnimeName);
				output.writeShort(sprite.m_cx);
				output.writeShort(sprite.m_cy);
				output.writeByte(sprite.m_turn);
				output.writeByte(sprite.m_spriteheight);
				output.writeByte(sprite.m_cspeed);  
				output.writeByte(sprite.m_bFly ? 1 : 0);
				
				output.writeByte(sprite.m_state);
				CResource.saveEvent(output);
				CResource.saveGoods(output);
				CResource.saveTask(output);
				output.writeInt(m_Money);
				output.writeInt(m_fetch);
				output.writeByte(m_playerarray.size());
				for(int i=0;i<m_playerarray.size();i++)
				{
					Character player = (Character) m_playerarray.elementAt(i);
					output.writeShort(player.m_pIndex);
					player.save(output);
				}
				output.writeByte(m_backplayerarray.size());
				for(int i=0;i<m_backplayerarray.size();i++)
				{
					Character player = (Character) m_backplayerarray.elementAt(i);
					output.writeShort(player.m_pIndex);
					player.save(output);
				}
				byte a[] = bytestream.toByteArray();
				output.close();
				bytestream.close();
				
                r = RecordStore.openRecordStore(Info.RECORD_NAME,true);
				// Slot n is record n+1.
				serialid ++;
                // With three or more records, the slot's record is overwritten.
                if(r.getNumRecords()>=3)
                {

					r.setRecord(serialid, a, 0, a.length);
                }
                else
                {
					// Otherwise three records are added: the chosen slot gets the data, and the
					// others get one zero byte, which readers treat as empty.
					for(int i=1;i<=3;i++)
						if(i == serialid)
							r.addRecord(a, 0, a.length);
						else
						r.addRecord(new byte[1], 0, 1);
		        }
				r.closeRecordStore();
				errorInfo = CTool.m_TextInfo[Info.TEXT_SAVE_OVER];
				}
				catch(Exception err2)
				{
					// The save failed: the store, if open, is closed and the cannot-save text is
					// shown.
					errorInfo = CTool.m_TextInfo[Info.TEXT_UNABLE_SAVE];
					try{r.closeRecordStore();}catch(Exception err3){}
				}
			
			}	
			else
			{
				errorInfo = CTool.m_TextInfo[Info.TEXT_UNABLE_SAVE];
			}
			cmdText(-1, errorInfo,null, true,0);
		}
		else
		{
			// Loading is shown, and the slot is remembered so a later save with -1 writes back to
			// it.
			showLoad(true);
			m_CurrentSaveID = (byte) serialid;
			short sceneIdx;
			short cx;
			short cy;
			byte turn;
			try
			{
				RecordStore r = RecordStore.openRecordStore(Info.RECORD_NAME,false);
				byte data[] = r.getRecord(m_CurrentSaveID+1);
				r.closeRecordStore();
				ByteArrayInputStream ba = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(ba);
				// An empty slot returns false.
				if(input.readByte()==0)
	        		return false;
				input.readLong();
				m_Mem = new int[input.readShort()];
				for(int i=0;i<m_Mem.length;i++)
					m_Mem[i] = input.readInt();
				
				m_Tag = new byte[input.readShort()];
				for(int i=0;i<m_Tag.length;i++)
				m_Tag[i] = input.readByte();
				
				m_String = new String[input.readShort()];
				for(int i=0;i<m_String.length;i++)
				{
					m_String[i] = input.readUTF();
				}
				sceneIdx = input.readShort();
				String name = input.readUTF();
				cx = input.readShort();
				cy = input.readShort();
				turn = input.readByte();
				
				byte spriteheight = input.readByte(); 
				// The player is recreated with the saved animation name and height before speed,
				// fly and state are applied.
				Instance.m_instance.m_Scene.createPlayer(name, spriteheight);
				Instance.m_instance.m_Scene.m_Player.m_cspeed = input.readByte();
				Instance.m_instance.m_Scene.m_Player.fly(input.readByte()==1);
				Instance.m_instance.m_Scene.m_Player.setState(input.readByte());
				
				CResource.loadEvent(input);
				CResource.loadGoods(input);
				CResource.readTask(input);
				m_Money = input.readInt();
				m_fetch = input.readInt();
				
				byte count = input.readByte();
				m_playerarray.removeAllElements();
				for(int i=0;i<count;i++)
				{
					short pindex = input.readShort();
					Character player = new Character(pindex,false);
					player.load(input);
					m_playerarray.addElement(player);
				}
				
				count = input.readByte();
				m_backplayerarray.removeAllElements();
				for(int i=0;i<count;i++)
				{
					short pindex = input.readShort();
					Character player = new Character(pindex,false);
					player.load(input);
					m_backplayerarray.addElement(player);
				}
				input.close();
				ba.close();
				}
			catch(Exception err){
				return false;
				}
			// After loading, the scene is rebuilt, global event 1 is queued ahead of other
			// commands, and the scene stage is entered.
			cmdLoadScene(sceneIdx, cx, cy, turn);
			TriggerEvent(1);
			cmdSetStage(2);
		}
	return true;
	}
	
}
