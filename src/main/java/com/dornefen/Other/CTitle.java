/*
 * Runs the title screen as a state machine kept in m_state. Its screens are an optional sound
 * prompt, a press-any-key screen, a seven-entry main menu, and sub-screens for sound setting,
 * help, about, save loading and a recommendation page. CreateResource must run first to load the
 * animations, texts and save info that Process, paint and pointerPressed use; ReleaseResource
 * frees them. setstae switches screens and runs any entry work. Touches that confirm or cancel
 * become synthetic keys through CInput.SetKey, which the next Process reads with
 * CInput.getKeyState and clears once handled; taps on an unselected item only move the selection.
 */
package com.dornefen.Other;

import cn.cmgame.billing.api.GameInterface;

import com.velrizo.smsones.EntryActivity;
import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

public class CTitle extends Framework
{

 /**
  * Decides whether CreateResource opens the sound prompt. It is static and cleared at the end of
  * CreateResource, so the prompt appears on the first creation only unless something sets it
  * again.
  */
 static public boolean m_choiceSound = true;


	final static int SEL_SOUND = 0;
	
	/**
	 * Frame indices into m_UIAnime, one per panel; the menu entry labels use frames UI_MENU_START
	 * to UI_MENU_START+6.
	 */
	final static int UI_SOUND_FRAME					= SEL_SOUND;
	final static int UI_LOAD_FRAME							= SEL_SOUND+1;
	final static int UI_CONFIRM_LOAD				= SEL_SOUND+3;		//是否读取
	final static int UI_LOADSEL_FRAME					= SEL_SOUND+2;
	final static int UI_HELP_FRAME						= SEL_SOUND+5;
	final static int UI_ABOUT_FRAME					= SEL_SOUND+6;
	final static int UI_SET_SOUND_FRAME				= SEL_SOUND+4;
	final static int UI_RECOMMEND_FRAME				= SEL_SOUND+7;
	final static int UI_RECOMMEND_QUIT				= SEL_SOUND+8;
	final static int UI_RECOMMEND_RETURN			= SEL_SOUND+9;
	final static int UI_PRESS_KEY_FRAME				= SEL_SOUND+10;
	final static int UI_MENU_BACK							= SEL_SOUND+11;
	final static int UI_MENU_START					= SEL_SOUND+12;

	
	/**
	 * Number of main menu entries. UI_MENU_BACK holds three reference points per entry (index*3
	 * for the glow, +1 for the label, +2 for the label when selected), so entries 0 to 6 use
	 * points 0 to 20.
	 */
	final static int ITEM_COUNT						= 7;
	
	/**
	 * Screen states share values with the menu action codes below, so STATE_HELP equals HELP and
	 * STATE_RECOMMEND equals COMMEND; Process and paint switch on either name.
	 */
	final static int STATE_HELP						= 3;
	final static int STATE_ABOUT					= 4;
	final static int STATE_LOAD						= 5;
	final static int STATE_RECOMMEND				= 7;
	final static int STATE_PRESS_CONTINUE			= 8;
	
	final static int SET_SOUND					= SEL_SOUND+2;
	final static int COLLIDE_SETSOUND_CANCEL	=  4;
	final static int COLLIDE_SETSOUND_OK		=  3;
	final static int COLLIDE_SETSOUND_LEFT		=  1;
	final static int COLLIDE_SETSOUND_RIGHT		=  2;
	final static int COLLIDE_SETSOUND_ANIME		=  0;
	final static int COLLIDE_SETSOUND_NUM		=  5;

	//sound collide define
	final static int SOUND_COLLIDE_TIPTEXT			= 0;
	/**
	 * Collide-box indices within the sound frame; SOUND_COLLIDE_LEN doubles as the no-choice value
	 * in Process.
	 */
	final static int SOUND_COLLIDE_CANCEL			= 2;
	final static int SOUND_COLLIDE_OK				= 1;
	final static int SOUND_COLLIDE_LEN				= 3;



	final static int POINT_LOADSEL_ARROW				= 0;

	
	final static int COLLIDE_LOADSEL_NUM				= 0;

	//load collide define
	final static int COLLIDE_LOAD_ITEM1					= 0;
	/**
	 * The three save slots are collide boxes 0 to 2 of UI_LOAD_FRAME, indexed by m_curSelRecord.
	 */
	final static int COLLIDE_LOAD_ITEMNUM				= 3;

	final static int COLLIDE_LOAD_OK					= 3;
	final static int COLLIDE_LOAD_CANCEL				= 4;
	final static int COLLIDE_LOAD_NUM					= 5;

	//confirmload define
	final static int COLLIDE_CONFIRM_LOAD_TEXT			= 0;
	final static int COLLIDE_CONFIRM_LOAD_OK				= 1;
	final static int COLLIDE_CONFIRM_LOAD_CANCEL		= 2;
	final static int COLLIDE_CONFIRM_LOAD_NUM			= 3;
	
	final static int COLLIDE_CONFIRMLOAD_CANCEL		= 2;
	final static int COLLIDE_CONFIRMLOAD_TEXT		= 0;
	final static int COLLIDE_CONFIRMLOAD_OK			= 1;
	final static int COLLIDE_CONFIRMLOAD_NUM		= 3;
	
	//help collide define
	final static int COLLIDE_HELP_REG					= 0;
	final static int COLLIDE_HELP_ROLL					= 1;
	final static int COLLIDE_HELP_CANCEL				= 2;
	final static int COLLIDE_HELP_NUM					= 3;

	//about collide define
	final static int COLLIDE_ABOUT_REG					= 0;
	final static int COLLIDE_ABOUT_ROLL					= 1;
	final static int COLLIDE_ABOUT_CANCEL				= 2;
	final static int COLLIDE_ABOUT_NUM					= 3;

	//recommend collide define
	final static int COLLIDE_RECOMMEND_IMG				= 0;
	final static int COLLIDE_RECOMMEND_TEXT				= 1;
	final static int COLLIDE_RECOMMEND_ROLL				= 2;
	final static int COLLIDE_RECOMMEND_OK				= 3;
	final static int COLLIDE_RECOMMEND_CANCEL			= 4;
	final static int COLLIDE_RECOMMEND_NUM				= 5;


	final static int COLLIDE_QQ1_	= 0;
	final static int COLLIDE_QQ2_	= 1;
	final static int COLLIDE_QQ3_	= 2;
	final static int COLLIDE_QQ_NUM	= 3;

	////////////////////////////////////////////////////
	
	final static int START				= 0;
	/**
	 * Action codes are read from the type of each entry's reference point in UI_MENU_BACK, so the
	 * animation data, not the entry's position, decides what an entry does.
	 */
	final static int MAIN_MENU	        = 1;
	final static int SET				= 2;
	final static int HELP				= 3;
	final static int ABOUT				= 4;
	final static int QUIT				= 5;
	final static int GOTOURL			= 6;
	final static int COMMEND			= 7;
	
	
	
	/**
	 * An entry of type 1 opens the load screen rather than the main menu.
	 */
	final static int CONTINUE			= MAIN_MENU;
	
		
		//1.通用
		public  Image			m_BackImg;
		
		private CStaticText		m_help;
		/**
		 * True while the load-confirm box is up; load keys and touches go to it instead of the
		 * slot list.
		 */
		private boolean			m_confirm_load;
		/**
		 * Counter cycling 0 to 5 on the load screen; paint shifts the slot arrow by m_frame>>1, so
		 * it bobs 0 to 2 pixels.
		 */
		private byte			m_frame;
		private CAnimation 		m_LightAni;
		private String[]		m_RecordInfo;		//存档信息，最后一项为上次选择的存档
		private byte			m_curSelRecord;		//当前选择项
		private Image m_UrlImg;
		private String [] m_UrlText;
		
		private CStaticText		m_about;
		private short			m_curFrame;
		/**
		 * Current screen; only setstae writes it.
		 */
		private byte			m_state;
		private boolean m_isQuit;
		private boolean m_affirmQuit;
	private CStaticText		m_recommendText;
	public  CAnimation 			m_UIAnime;
		/**
		 * Highlighted menu entry, 0 to ITEM_COUNT-1; CreateResource seeds it from the last used
		 * save slot.
		 */
		public int m_CurSel = START;
		/**
		 * One-shot guard so a start or load command is issued at most once per CreateResource. It
		 * is cleared when the start command is queued or a load succeeds.
		 */
		private boolean m_isTrigger;
		private boolean mIsHaveRecord;
		
		
	
	private Image m_arrow;
	/**
	 * Shared by GOTOURL and COMMEND entries; passes Manager.m_midp to the billing library's
	 * more-games view.
	 */
	private void GotoUrl()
	{
			GameInterface.viewMoreGames(Manager.m_midp);
	}

	/**
	 * Code treats -1 as a tap outside the cancel box and forwards it to the about text. Cancel
	 * becomes a right soft key press.
	 */
	private void TouchAbout(int x,int y)
	{
		
		byte reg = CTool.checkInRect(m_UIAnime,x,y,UI_ABOUT_FRAME,new byte[]{COLLIDE_ABOUT_CANCEL});
		switch(reg)
		{
			case -1:
				m_about.pointerPressed(x,y);
			return;
			case COLLIDE_ABOUT_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				return;
		}
	}
	/**
	 * Same routing as TouchAbout, applied to the help text.
	 */
	private void TouchHelp(int x,int y)
	{
		byte reg = CTool.checkInRect(m_UIAnime,x,y,UI_HELP_FRAME,new byte[]{COLLIDE_HELP_CANCEL});
		switch(reg)
		{
			case -1:
				m_help.pointerPressed(x,y);
			return;
			case COLLIDE_HELP_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				return;
		}
	}
	/**
	 * With the confirm box open, only its OK and cancel boxes count, mapped to the left and right
	 * soft keys. Otherwise OK and cancel are checked first. A slot tap then selects that slot, and
	 * a second tap on the same slot sends K_FIRE; tapping slot 2 while slot 0 is selected only
	 * moves the selection.
	 */
	private void TouchLoad(int x,int y)
	{
		byte reg;
		if(m_confirm_load) 
		{
			reg = CTool.checkInRect(m_UIAnime,x,y,UI_CONFIRM_LOAD,new byte[]{COLLIDE_CONFIRM_LOAD_OK,COLLIDE_CONFIRM_LOAD_CANCEL});
			switch(reg)
			{
				case COLLIDE_CONFIRM_LOAD_OK:
					CInput.SetKey(CInput.K_SOFT_LEFT);
					return;
				case COLLIDE_CONFIRM_LOAD_CANCEL:
					CInput.SetKey(CInput.K_SOFT_RIGHT);
					return;
			}
		}
		else
		{
			reg = CTool.checkInRect(m_UIAnime,x,y,UI_LOAD_FRAME,new byte[]{COLLIDE_LOAD_OK,COLLIDE_LOAD_CANCEL});
			if(reg == -1)
			{
				for(int index=0;index<COLLIDE_LOAD_ITEMNUM;++index)
				{
					if(CTool.isInRect(x,y,CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME,index)))
					{
						if(m_curSelRecord == index)
							CInput.SetKey(CInput.K_FIRE);
						else
							m_curSelRecord = (byte)index;
						return;
					}
				}
				return;
			}
			switch(reg)
			{
				case COLLIDE_LOAD_OK:
					CInput.SetKey(CInput.K_SOFT_LEFT);
					return;
				case COLLIDE_LOAD_CANCEL:
					CInput.SetKey(CInput.K_SOFT_RIGHT);
					return;
			}
		}
	}
	/**
	 * Each entry's hit box is collide box 0 of its label frame, moved by the label's reference
	 * point. Point index*3+2 is used when selected and index*3+1 otherwise, so the box follows the
	 * drawn label; unselected entry 3 uses point 10. The first tap selects an entry, a tap on the
	 * selected one sends K_FIRE, and the loop stops at the first hit.
	 */
	private void TouchMainMenu(int x,int y)
	{
		for(int index=0;index<ITEM_COUNT;++index){
			short [] info = CTool.getRefrencePointInfo(m_UIAnime,UI_MENU_BACK,index*3+(m_CurSel == index?2:1));
			short [] rect = CTool.getCollideInfo(m_UIAnime,index+UI_MENU_START,0,false);
			rect[0] += info[0];
			rect[1] += info[1];
			if(CTool.isInRect(x,y,rect))
			{
				if(m_CurSel == index)
					CInput.SetKey(CInput.K_FIRE);
				else
					m_CurSel =index;
				break;
			}
		}
	}
	/**
	 * OK and cancel become soft keys; any other tap goes to the recommendation text.
	 */
	private void TouchRecommend(int x,int y)
	{
		byte reg = CTool.checkInRect(m_UIAnime,x,y,UI_RECOMMEND_FRAME,new byte[]{COLLIDE_RECOMMEND_OK,COLLIDE_RECOMMEND_CANCEL});
		switch(reg)
		{
			case COLLIDE_RECOMMEND_OK:
				CInput.SetKey(CInput.K_SOFT_LEFT);
				return;
			case COLLIDE_RECOMMEND_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				return;
		}
		m_recommendText.pointerPressed(x,y);
	}
	private void TouchSelSound(int x,int y)
	{
		//32为确认键，64为取消键
		byte reg = CTool.checkInRect(m_UIAnime,x,y,UI_SOUND_FRAME,new byte[]{SOUND_COLLIDE_OK,SOUND_COLLIDE_CANCEL});
		// Taps outside OK and cancel are ignored.
		switch(reg)
		{
			case SOUND_COLLIDE_OK:
				CInput.SetKey(CInput.K_SOFT_LEFT);
				return;
			case SOUND_COLLIDE_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				return;
		}
	}
	/**
	 * Draws the background image; the main menu adds the UI_MENU_BACK panel on top.
	 */
	private void drawBack(Graphics g,boolean isMainMenu)
	{
		g.drawImage(m_BackImg,240,160,9);
		if(isMainMenu)
			CTool.drawRectEx(g,m_UIAnime,UI_MENU_BACK,3);
	}
	/**
	 * Unmuting also restarts sound 0 with play(0, -1), as the sound prompt and SET screen do.
	 */
	private void operateSoundToggle(boolean flag)
	{
		if(flag)
		{
			Instance.m_instance.m_manager.m_sound.setMute(false);
			Instance.m_instance.m_manager.m_sound.play(0, -1);
		}
		else
			Instance.m_instance.m_manager.m_sound.setMute(true);
	}
		//界面状态改变时做的事情
	private void setstae(int state)
	{
		// Entry work runs only on an actual change, so passing the current state does nothing.
		if(m_state != state){
			m_state = (byte)state;
			switch(m_state){
			case STATE_RECOMMEND:
					// m_state has already changed at this point; a failed open skips only the page
					// setup.
					if(!CTool.OpenFile("/news"))
						break;
					m_recommendText = new CStaticText(CTool.getCollideInfo(m_UIAnime,UI_RECOMMEND_FRAME,COLLIDE_RECOMMEND_TEXT),CTool.getCollideInfo(m_UIAnime,UI_RECOMMEND_FRAME,COLLIDE_RECOMMEND_ROLL));
					m_UrlText = new String[3];
					CTool.setEncrypt(false);
					// /news holds a count byte, then count groups of three strings: text, URL and
					// image name. One group is picked at random; with a count of 4 there are 12
					// strings, and a pick of 2 takes strings 6 to 8.
					byte len = CTool.ReadByte();
					String [] list = new String[len*3];
					for(int i=0;i<list.length;++i)
						list[i] = CTool.readUTF();
					int index = CTool.getRandom(len)*3;
					for(int i=0;i<3;++i)
						m_UrlText[i] = list[index+i];
					// Cuts the last four characters whenever .png appears, so "ad.png" becomes
					// "ad" and is loaded as "/ad.png".
					if(m_UrlText[2].indexOf(".png") != -1)
						m_UrlText[2] = m_UrlText[2].substring(0,m_UrlText[2].length()-4);
					try
					{
						// Load failures are swallowed, leaving m_UrlImg as it was.
						m_UrlImg = Image.createImage("/"+m_UrlText[2]+".png");
					}catch(Exception e){}
					m_recommendText.setText(m_UrlText[0]);		
				break;
			case STATE_PRESS_CONTINUE:
				// Sets glow animation 1 for the press-key screen; MAIN_MENU keeps updating the
				// same animation.
				m_LightAni.SetAnimation(1);
				m_LightAni.setLoop(-1);
				break;
			default:
				break;
			}
		}
	}
		
	public void CreateResource()
	{
		
		
			m_curFrame			= -1;
			m_isTrigger			= true;
			
		
		m_UIAnime = new CAnimation();
		m_UIAnime.CreateAnime("902");
		m_LightAni = new CAnimation();
		m_LightAni.CreateAnime("15");
		
		m_BackImg = CResource.appendImage("0");
		// Help and about texts are read unencrypted; encryption is switched back on after the file
		// is closed.
		CTool.setEncrypt(false);
		
	
	
		
		String helpText;
		String aboutText;
		
		// TelephonyType 2 reads its own help file; both files hold the help text followed by the
		// about text.
		if(Instance.TelephonyType==2)
		{
		 CTool.OpenFile("/bin/help-cucc.bin");
		}else{
			 CTool.OpenFile("/bin/help.bin");
		}
			helpText = CTool.readUTF();
			aboutText = CTool.readUTF();

		CTool.CloseFile();
	
		CTool.setEncrypt(true);
		//创建help，about静态文本
	
		
		m_help = new CStaticText(CTool.getCollideInfo(m_UIAnime,UI_HELP_FRAME,COLLIDE_HELP_REG),CTool.getCollideInfo(m_UIAnime,UI_HELP_FRAME,COLLIDE_HELP_ROLL));
		m_about = new CStaticText(CTool.getCollideInfo(m_UIAnime,UI_ABOUT_FRAME,COLLIDE_ABOUT_REG),CTool.getCollideInfo(m_UIAnime,UI_ABOUT_FRAME,COLLIDE_ABOUT_ROLL));
		m_help.setText(helpText);
		m_about.setText(aboutText);
		//取得存档内容
		m_RecordInfo = CGameApp.getRecoidInfo();
		// The last record entry is parsed as the last used slot and seeds both the menu highlight
		// and the slot selection.
		m_CurSel = Integer.parseInt(m_RecordInfo[m_RecordInfo.length-1]);
		m_curSelRecord = (byte)m_CurSel;
		m_arrow = CResource.appendImage("system/9");
		

		// On TelephonyType 1 the sound follows the billing library's music setting and the prompt
		// is skipped.
		if(Instance.TelephonyType==1)
		{
	
		if(GameInterface.isMusicEnabled())
			operateSoundToggle(true);
		else
			operateSoundToggle(false);
		
		 m_choiceSound =false;
		}
		// Without the prompt, the title goes straight to the press-any-key screen.
		if(m_choiceSound)
			setstae(SEL_SOUND);
		else{
		
		setstae(STATE_PRESS_CONTINUE);
		}
		
		m_choiceSound = false;
	
	}

	public void Process()
	{
		// Virtual keys are hidden on each step; the help, about and load screens turn them back on
		// below.
		Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
		// Nothing runs while the message box holds control, so a dialog raised here, such as the
		// sound choice, finishes before the next state step.
		if(!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
			return ;
	
		
		if(m_affirmQuit)
		{
			EntryActivity.Release(Instance.m_instance);
			m_affirmQuit=false;
			return;
		}
	

		switch(m_state){
		case SEL_SOUND:
			// Only the soft keys choose; other keys leave the no-choice value and are not cleared.
			int GetKeyValue = SOUND_COLLIDE_LEN;
			switch(CInput.getKeyState())
			{
			default:
				break;
			case CInput.K_SOFT_LEFT:
				GetKeyValue=SOUND_COLLIDE_OK;
				break;
			case CInput.K_SOFT_RIGHT:
				GetKeyValue=SOUND_COLLIDE_CANCEL;
				break;
			}
			if(GetKeyValue != SOUND_COLLIDE_LEN)
			{
				
				// Cancel mutes; OK unmutes and starts sound 0.
				m_Manager.m_sound.setMute(GetKeyValue==SOUND_COLLIDE_CANCEL);
				
				if(GetKeyValue==SOUND_COLLIDE_OK)
				{
					m_Manager.m_sound.play(0, -1);
				}
				

				
				setstae(STATE_PRESS_CONTINUE);

				CInput.Clear();
			}
			break;
		case STATE_PRESS_CONTINUE:
		{
			m_LightAni.Update(true);
			// Any key, including the K_FIRE a touch produces, moves on to the main menu.
			if(CInput.getKeyState() != 0)
			{
				
				setstae(MAIN_MENU);		
						
						

			CInput.Clear();
			}
		}
			break;
		case MAIN_MENU:
		{
			Instance.m_instance.m_GameApp. m_virKey.setVisible(false);
			Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
			m_LightAni.Update(true);
			switch(CInput.getKeyState())
			{
			case CInput.K_FIRE:
				// The action comes from the type of the entry's first reference point, m_CurSel*3;
				// types without a case do nothing.
				switch(m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK,m_CurSel*3)){
				default:
					break;
				case START:
					if(m_isTrigger)
					{
						m_isTrigger=false;
						// Queues the start command once; m_isTrigger stays false, so repeated
						// presses add nothing.
						Instance.m_instance.m_GameApp.AddCommand(new String[]{"`7","0"},false);//开始游戏
					}
					break;
				case CONTINUE:
					setstae(STATE_LOAD);
					break;
				case SET:
					// Opens a two-choice sound dialog; the SET state applies m_GameApp.m_Result on
					// the first step the message box allows.
					Instance.m_instance.m_GameApp.AddCommand(new String[]{"`91","-1",CTool.m_TextInfo[Info.TEXT_OPEN_SOUND],"\u5f00\u542f|\u5173\u95ed"},true);
					setstae(SET);
					break;
				case HELP:
					setstae(HELP);
					break;
				case ABOUT:
					setstae(ABOUT);
					break;
				case QUIT:
				
						Instance.m_instance.m_GameApp.exit();
			
					break;
				case GOTOURL:
				case COMMEND:

					GotoUrl();
				
					break;
				}
			
					// After any activation the virtual key show state becomes 7, except for
					// entries of type 2 (SET) and 5 (QUIT), which reset it to 0.
					if( m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK,m_CurSel*3) != 2 &&  m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK,m_CurSel*3) != 5)
					{
						 Instance.m_instance.m_GameApp.m_virKey.setShowState(7);
					}
					else
					{
						 Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
					}
				CInput.Clear();
				break;
			case CInput.K_UP:
				// Wraps from the top entry to entry 6, the last of ITEM_COUNT.
				--m_CurSel;
				if(m_CurSel < 0)
					m_CurSel = 6;
				CInput.Clear();
				break;
			case CInput.K_DOWN:
				m_CurSel = (m_CurSel+1)%ITEM_COUNT;
				CInput.Clear();
				break;
			}
		}
			break;
		case SET:
			
			// Result 1 mutes and any other value unmutes; the getMute check then replays sound 0
			// only when unmuted.
			m_Manager.m_sound.setMute(Instance.m_instance.m_GameApp.m_Result==1);
			
			
		if(m_Manager.m_sound.getMute()){
			
			m_Manager.m_sound.setMute(true);
			
			
		}else{
			
			m_Manager.m_sound.setMute(false);
			
			m_Manager.m_sound.play(0, -1);
		}

			setstae(MAIN_MENU);
			break;
		case HELP:
			Instance.m_instance.m_GameApp. m_virKey.setVisible(true);
			// Results 1 and 2 from the text return to the main menu; any other value keeps the
			// screen open.
			switch(m_help.update())
			{
			case 1:
			case 2:
					setstae(MAIN_MENU);
				break;
			}
			break;
		case ABOUT:
			Instance.m_instance.m_GameApp.m_virKey.setVisible(true);
				switch(m_about.update())
				{
				case 1:
				case 2:
					setstae(MAIN_MENU);
					break;
				}
			break;
		case STATE_LOAD:
			Instance.m_instance.m_GameApp. m_virKey.setVisible(true);
			if(m_confirm_load)
			{
				// Waits for a key before acting; each handled key is cleared below.
				if(CInput.getKeyState() == 0)
					break;
				boolean reStart = false;
				switch(CInput.getKeyState())
				{
				case CInput.K_FIRE:
				case CInput.K_SOFT_LEFT:
					if(m_isTrigger)
					{
					// Loads the selected slot with reStart false. A failed load shows the
					// invalid-record text and leaves m_isTrigger set, so another slot can be
					// tried; the confirm box closes either way.
					if(!Instance.m_instance.m_GameApp.cmdSerialize(m_curSelRecord, reStart))
						Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_INVALID_RECORD], null, true, 0);
					else
						m_isTrigger=false;
					}
					m_confirm_load = false;
					break;
				case CInput.K_SOFT_RIGHT:
					m_confirm_load = false;
					break;
				}
			
				CInput.Clear();
			}
			else
			{
				m_frame=(byte)((m_frame+1)%6);
				if(CInput.getKeyState() != 0)
				{
					switch(CInput.getKeyState())
					{
					case CInput.K_UP:
						// Selection wraps over the three slots, 0 to 2.
						--m_curSelRecord;
						if(m_curSelRecord < 0)
							m_curSelRecord = 2;
						break;
					case CInput.K_DOWN:
						++m_curSelRecord;
						m_curSelRecord %= 3;
					
						break;
					case CInput.K_FIRE:
					case CInput.K_SOFT_LEFT:
						// A slot whose info ends with the empty-record text cannot be loaded; a
						// notice is shown and the confirm box stays closed.
						if(m_RecordInfo[m_curSelRecord].endsWith(CTool.m_TextInfo[Info.TEXT_EMPTY_RECORD]))
                        {
                            Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CUR_RECORD_EMPTY], null, true, 0);
                            break;
                        }
						m_confirm_load = true;
						break;
					
					
					case CInput.K_SOFT_RIGHT:
						//返回主菜单
						setstae(MAIN_MENU);
						break;
					
					}
					CInput.Clear();
				}
			}
			break;
		case COMMEND:
			// Result 1 opens the chosen URL and exits even if the request throws. Result 2 returns
			// to the menu unless m_isQuit is set, in which case it exits.
			switch(m_recommendText.update())
			{
			case 1:
				try
				{
					   Midlet.platformRequest(m_UrlText[1]);
				 
				}catch(Exception e){}
			
			Instance.m_instance.m_GameApp.exit();
				break;
			case 2:
				if(!m_isQuit)
					setstae(MAIN_MENU);
				else
					Instance.m_instance.m_GameApp.exit();
				break;
			}
			break;
	
		
		}
	
	}
	/**
	 * Frees what CreateResource set up. The recommendation parts are null-checked because they
	 * exist only after setstae has entered STATE_RECOMMEND.
	 */
	public void ReleaseResource()
	{
	
			m_LightAni.Release();
			m_LightAni = null;
			m_UIAnime.Release();
			m_UIAnime = null;
		CResource.removeImage("0");
		m_BackImg = null;
		m_help.release();
		m_help = null;
		m_about.release();
		m_about = null;
		m_RecordInfo = null;
		
		CResource.removeImage("system/9");
		m_arrow = null;
		if(m_UrlImg!=null)
		{
			CResource.removeImage(m_UrlText[2]);
			m_UrlImg = null;
		}
		if(m_recommendText != null)
		{
			m_recommendText.release();
			m_recommendText = null;
		}
		m_UrlText = null;
	}
	public void paint( Graphics g )
	{
		// Clears the whole screen to black before drawing the current state.
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.setColor(0);
		g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		switch(m_state)
		{
			case SEL_SOUND:
				CTool.drawRectEx(g,m_UIAnime,UI_SOUND_FRAME,3);
				g.setColor(CTool.m_COLOR_C);
				short[] point = CTool.getCollideInfo(m_UIAnime,UI_SOUND_FRAME,SOUND_COLLIDE_TIPTEXT);
				
				String text = CTool.m_TextInfo[Info.TEXT_OPEN_SOUND];
				// Centres the text in the tip box: x = left + (width - textWidth)/2, so a box at
				// 40 with width 200 and text width 120 draws at 80.
				CTool.drawString(g,text,point[0]+((point[2]-CTool.getStringWidth(text))>>1),point[1]);
				break;
		case STATE_PRESS_CONTINUE:
			{
				drawBack(g,false);
				short[] info = CTool.getRefrencePointInfo(m_UIAnime,UI_PRESS_KEY_FRAME,0);
				m_LightAni.Render(g, info[0], info[1]);
				m_UIAnime.drawFrame(g,UI_PRESS_KEY_FRAME,240,160);
			}
			break;
		case MAIN_MENU:
			drawBack(g,true);
			// The selected entry gets the running glow and the others get the glow's frame 0;
			// labels use the same selected and unselected reference points as TouchMainMenu.
			for(int index=0;index<ITEM_COUNT;++index)
			{
				short [] info = CTool.getRefrencePointInfo(m_UIAnime,UI_MENU_BACK,index*3);
				if(m_CurSel == index)
					m_LightAni.Render(g, info[0],info[1]);
				else
					m_LightAni.drawFrame(g,0, info[0],info[1]);
				info = CTool.getRefrencePointInfo(m_UIAnime,UI_MENU_BACK,index*3+(m_CurSel == index?2:1));
				m_UIAnime.drawFrame(g,index+UI_MENU_START, info[0],info[1]);
				
				
				
			}
			break;
		
		case SET:
			drawBack(g,false);
			break;
		case HELP:
			drawBack(g,false);
			CTool.drawRectEx(g,m_UIAnime,UI_HELP_FRAME,3);
			m_help.paint(g);
			break;
		case ABOUT:
			drawBack(g,false);
			CTool.drawRectEx(g,m_UIAnime,UI_ABOUT_FRAME,3);
			m_about.paint(g);
			break;
		case STATE_LOAD:
			// Process shows the virtual keys on this screen, but paint hides them again while
			// drawing.
			Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
			Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
			drawBack(g,false);
			CTool.drawRectEx(g,m_UIAnime,UI_LOAD_FRAME,5);
			// The highlight frame is drawn at the selected slot's box, and the arrow is offset by
			// that frame's reference point plus the m_frame bob.
			point = CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME,m_curSelRecord+COLLIDE_LOAD_ITEM1);
			CTool.drawRectEx(g,m_UIAnime,UI_LOADSEL_FRAME,0,false,point[0],point[1]);
			short[] info = CTool.getRefrencePointInfo(m_UIAnime,UI_LOADSEL_FRAME,0,false);
			
			g.drawImage(m_arrow,point[0]+info[0]+(m_frame>>1),point[1]+info[1]+(m_frame>>1),18);
			// Slot text is centred in its box both ways; index and i advance together, so slot i
			// shows m_RecordInfo[i].
			for(int index=0,i=0;i<COLLIDE_LOAD_ITEMNUM;++i)
			{
					point = CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME,i);
					CTool.drawString(g,m_RecordInfo[index],point[0]+((point[2]-CTool.getStringWidth(m_RecordInfo[index]))>>1),
					point[1]+( (point[3] - Info.CHAR_HEIGHT)>>1));
					index++;
					
			}
			
			// The confirm box is drawn over the slot list.
			if(m_confirm_load)
			{
				CTool.drawRectEx(g,m_UIAnime,UI_CONFIRM_LOAD,3);
				point = CTool.getCollideInfo(m_UIAnime,UI_CONFIRM_LOAD,COLLIDE_CONFIRM_LOAD_TEXT);
				text = CTool.m_TextInfo[Info.TEXT_CONFIRM_LOAD_RECORD];
				CTool.drawString(g,text,point[0]+((point[2]-CTool.getStringWidth(text))>>1),point[1]);
			}
			break;
		
		
		case  COMMEND:
			
				CTool.drawRectEx(g,m_UIAnime,COMMEND,5);
				CTool.drawRectEx(g,m_UIAnime,m_isQuit?UI_RECOMMEND_RETURN:UI_RECOMMEND_QUIT,0);
				point = CTool.getCollideInfo(m_UIAnime,UI_RECOMMEND_FRAME,COLLIDE_RECOMMEND_IMG);
				// The recommendation image is clipped to its box and centred in it.
				g.setClip(point[0],point[1],point[2],point[3]);
				
				g.drawImage(m_UrlImg,point[0]+( point[2]>>1),point[1]+( point[3]>>1),9);
				m_recommendText.paint(g);
			break;
			
		}
	
	}
	/**
	 * Touches are ignored while the message box holds control, matching Process; the SET state has
	 * no touch handling.
	 */
	public void pointerPressed(int x,int y)
	{
		if(!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
			return;
		switch(m_state)
		{
			case SEL_SOUND:
				TouchSelSound(x,y);
				break;
			case STATE_PRESS_CONTINUE:
				CInput.SetKey(CInput.K_FIRE);
				break;
			case MAIN_MENU:
				TouchMainMenu(x,y);
				break;
			case STATE_LOAD:
				TouchLoad(x,y);
				break;
			case HELP:
				TouchHelp(x,y);
				break;
			case ABOUT:
				TouchAbout(x,y);
				break;
			case  COMMEND:
				TouchRecommend(x,y);
				break;
		}
	}

	

}
