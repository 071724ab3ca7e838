/*
 * Runs a modal dialog that types text a character per frame in pages, with optional face image,
 * choice list, centred caption, centred info box or full-text mode. start() lays it out and resets
 * the counters, update() runs the opening animation, typing and page turns, and paint() both draws
 * and sets m_end and m_movie, where the page stops, which update() then reads. While it runs the
 * manager's m_StopCount, and m_waitcount unless m_FullTextNotWait, are raised by one; finishing
 * lowers them and puts the chosen option in m_Result.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CText {
	static final int EX_DOU_W 			= 	20;
	static final int EX_DOU_H 			= 	20;
	static final int EX_WIDTH 			= 	10;
	static final int EX_HEIGHT			= 	10;
	static final int CENTER_WIDTH 		= 	240;
	
	
	public boolean	m_close = true;					///<true --> window closed
	public CList	m_choiceList;					///<choice list object 
	public CAnimation	m_UIAnime;					///<the animation of UI
	public String	m_saying;
	public short[]	m_xoffset;
	
	/**
	 * These full-text settings apply only when above zero; otherwise the CTool defaults are used.
	 */
	public int		m_fTextMaxLine = -1;			///<maximum of lines in full text
	public int		m_fTextPosX = -1,m_fTextPosY = -1;
	public int		m_fTextMaxWidth = -1;
	public int		m_screenx,m_screeny;
	public CGameApp		m_manager;
	public boolean	m_FullTextNotWait, m_FullText = false,m_center;
	
	private boolean	m_running,		///<true --> the dialog is running
					m_offset,
					m_isBox,
					m_over,			///<true --> the dialog done	
					m_faceRight,
					m_bInfoex,
					m_virkeyshow,
					m_movie,
					m_birth;

	private CAnimation m_ArrowAni;			///<animation of arrow
	/**
	 * m_start and m_end bound the current page as character indices; m_textCount is how far typing
	 * has reached, checked in paint() against a counter that starts at m_start.
	 */
	private int	m_start, m_end,m_textCount,m_use_delay,			///<used to control the text display	
				m_width, m_height, m_delay;
	private byte	m_curMaxLine,m_birthcount;		///<current maximum of lines, step of the opening animation
	private short[]	m_choiceStep;
	/**
	 * Current rectangle of the opening animation and its per-frame growth.
	 */
	private short	m_TempX,m_TempY,m_TempW,m_TempH,m_XStep,m_YStep;
	private Image	m_face;			///<used to show the character's face
	
	/**
	 * 描述			：	constructor, init the members 
	 * 输入参数		：	(CGameApp manager) the main game
	 * 
	 * 输出参数		：	(CText) none
	 */	
	public CText(CGameApp manager) {
		m_manager		=	manager;
		m_ArrowAni	=	new CAnimation();
		m_ArrowAni.CreateAnime("5");
		m_UIAnime	=	new CAnimation();
		m_UIAnime.CreateAnime("903");
		
	}
	
	/**
	 * 描述			：	返回文字显示状态
	 * 输入参数		：	(void) none
	 * 
	 * 输出参数		：	(void) none
	 */	
	public boolean	canControl() {
		return !m_running;
	}
	
	/**
	 * 描述			：	paint the dialog
	 * 输入参数		：	(Graphics g) Graphics class
	 * 
	 * 输出参数		：	(void) none
	 */	
	public void	paint(Graphics g) {
		if(!m_running && m_close) {
			return;
		}
		
		g.setClip(0, 0, 480, 320);
		// During the opening animation only the growing background shapes are drawn, never the
		// text.
		if(m_isBox && !m_FullText){
			if(m_birth){
				int index ;
				if(m_saying.length() != 0) {
					index = ((!m_center && !m_bInfoex ) ? 0 :1);
					CTool.FillRect(g, index, m_TempX, m_TempY, m_TempW, m_TempH);
				}
				if(m_choiceList != null ){
					CTool.FillRect(g, 1, m_choiceList.getX() - 10,m_choiceList.getY()-10, m_choiceList.getWidth() + 20+15+4, m_choiceStep[1]);	
				}
				return ;
			}
			if(m_saying.length() != 0) {
				if((!m_center && !m_bInfoex ))
					CTool.drawRectEx(g, m_UIAnime, m_offset? 1: 0, 1);
				else{
					int index = ((!m_center && !m_bInfoex ) ? 0 :1);
					CTool.FillRect(g, index, m_screenx, m_screeny, m_width, m_height);
					
				}
			}
		}
		int x = m_screenx, y = m_screeny;
		int line = 0;
		int width = 0;
		if(m_face != null)	{
			short[] point = CTool.getRefrencePointInfo(m_UIAnime, m_offset ? 1: 0, m_faceRight ? 2: 1);
			g.drawImage(m_face, point[0], point[1], 32 | (m_faceRight ? 4: 2));
		}
		// The first else belongs to the full-text test and the second to the mode test: normal
		// dialogs start text at the screen position (full text) or the animation's text box,
		// centred and info boxes at a 9,4 pixel inset.
		if((!m_center && !m_bInfoex ))
		if(m_FullText){
			y = m_screeny;
			x = m_screenx;
			width = 0;
		} else {
			short[] point = CTool.getCollideInfo(m_UIAnime, m_offset ? 1: 0, 0);
			x = point[0];
			y = point[1];
			width = point[2];
		}
		else{
			x += 9;
			y += 4;
		}
		if(m_choiceList != null){
			CTool.FillRect(g, 1, m_choiceList.getX() - 10,m_choiceList.getY()-10, m_choiceList.getWidth() + 20+15+4, m_choiceList.getHeight() + 20);
			m_choiceList.paint(g);
		}
		
		g.setColor(CTool.m_COLOR_C);
		char c;
		int p = 0;
		boolean beStrong = false;
		int cur_x = x ;
		if(m_center || m_bInfoex)
		cur_x += m_xoffset[0];
		// characters shown so far in this frame; m_start itself stays unchanged here
		int count = m_start;
		int i;
		// Characters before m_start are still scanned so colour and bold codes from earlier pages
		// carry over; only those from m_start up to m_end are drawn.
		for(i = 0 ; i < m_end; i++)	{
			c = m_saying.charAt(i);
			// A backslash starts a one-character code: a digit picks a colour from CTool.m_Color,
			// f/g turn bold on/off, b/c set the two fixed colours, n breaks the line, d/e draw an
			// inline icon.
			if(c == '\\')	{
				c = m_saying.charAt(i + 1);
				if(c >= '0' && c <= '9')	{
					g.setColor(CTool.m_Color[c - '0']);
				}else	{
					if((c == 'g')||(c == 'f')){
						beStrong = (c == 'f')? true:false;						
					}else if(c == 'b' || c == 'c'){
						g.setColor(c == 'b' ? CTool.m_COLOR_B : CTool.m_COLOR_C);						
					}
					else if(c == 'n'){
						p++;
						if(i >= m_start && i < m_end){
							line++;
							// Running out of lines ends the page just after this break, so the
							// next page starts on the following line.
							if(line >= m_curMaxLine){
								m_movie = false;
								m_end = i+1;continue;
							}
							cur_x = x ;
							if(m_center || m_bInfoex)
							cur_x += m_xoffset[p];
							y += Info.TEXT_LINE_HEIGHT;
						}
					}else if(c ==  'd'|| c ==  'e'){
						if(i >= m_start && i < m_end){
						g.drawImage((c == 'd')? CTool.m_Gold : CTool.m_Fetch, cur_x, 
								y + ((c == 'd')? Info.GOLD_TOP_OFFSET : 
									Info.FETCH_TOP_OFFSET), 18);

						count ++;
						// An icon counts as one typed character and advances by its drawn width.
						cur_x += ((c == 'd')? 22: 23);
						i++;
						continue;
						}
					}
				}
				
				// Stretching m_end keeps the code character in range when the backslash sits at
				// the page edge.
				if(i >= m_end - 1)
					m_end += 1;
				i++;
				// Only a backslash followed by a quote falls through, so the quote is drawn as
				// text.
				if(c != '"')
					continue;
			}
			
			if(i >= m_start && i < m_end){
				int width_ = 0;
				if(!m_center && !m_bInfoex )
					if(m_FullText ){
						width_ = (this.m_fTextMaxWidth > 0) ? this.m_fTextMaxWidth : CTool.m_fTextMaxWidth;
						if(width_ == -1)
							width_ = m_width - 9;
					}else
						width_ = width;
				else width_ = m_width - 9;
					
				// Wrapping past m_curMaxLine ends the page at this character, which the next page
				// then starts with.
				if(CTool.charWidthEX(c) + cur_x > x + width_ ){
					p ++;
					line++;
					if(line >= m_curMaxLine) {
						m_movie = false;
						m_end = i;
						break;
					}
					cur_x = x ;
					if(m_center || m_bInfoex)
					cur_x += m_xoffset[line];
					y += Info.TEXT_LINE_HEIGHT;
				}
				cur_x += CTool.drawChar(g, c, cur_x, y+1, beStrong);
				count ++;

			}
			// Typing effect: stop once m_textCount characters' worth have been drawn.
			if(count >= m_textCount){
				break;
			}
		}
		if(m_movie && i >= m_saying.length())
			m_movie = false;
		// The continue arrow shows once the page is fully typed, except for centred captions or
		// while choices are offered.
		if(!m_movie && (!m_center) && m_choiceList == null) {
			if(m_bInfoex){
				m_ArrowAni.Render(g, m_screenx + m_width - 9, m_screeny+m_height - 4);
			}else{
				short[] point = CTool.getRefrencePointInfo(m_UIAnime, m_offset ? 1: 0, 0);
				m_ArrowAni.Render(g, point[0], point[1]);
			}
		}
	}
	
	/**
	 * 描述			：	handle a touch on the dialog window
	 * 输入参数		：	(int x, int y) the touched position
	 * 
	 * 输出参数		：	(void) none
	 */	
	public void	pointerPressed(int x, int y)	{

		// Touches do nothing in centred captions or during the opening animation; otherwise they
		// go to the choice list or act as FIRE.
		if(!m_center && !m_birth){
		if( m_choiceList != null ){
			m_choiceList.pointerPressed(x,y);
		}else
			CInput.SetKey(CInput.K_FIRE);
		}
	}
	
	public void release() {
		m_manager = null;
		m_UIAnime.Release();
		m_UIAnime = null;
		m_ArrowAni.Release();
		m_ArrowAni = null;
	}
	/**
	 * 描述			：	start the dialog
	 * 输入参数		：	(int faceid) face image id, -1 for none
	 * 					(String saying) string
	 * 					(String choice) choices separated by '|', or null
	 * 					(boolean center, boolean box, boolean bInfoex) display modes
	 * 					(int delay) display delay, 0 for default
	 * 
	 * 输出参数		：	(void) none
	 */	
	public void	start(int faceid , String saying, String choice, boolean center,  boolean box, boolean bInfoex, int delay) {
		// A start() while a dialog runs is ignored, so the counters rise only once per dialog.
		if (m_running)
			return;
		if(!m_FullTextNotWait)
			m_manager.m_waitcount ++;
		m_manager.m_StopCount++;
		m_isBox = box;
		m_saying = saying;
		m_center = center;
		m_over = false;
		m_birth = (m_isBox && !m_FullText );
		m_use_delay = (delay == 0 ? CTool.m_InfoDelay : delay);
		m_delay = 0;
        m_movie = true;
        m_running = true;
	    m_textCount = 0;
	    m_bInfoex = bInfoex;
		m_delay = 0;
		m_end = 0;
		m_start = 0;
		if(m_bInfoex){
			// '|' becomes the newline code; each wrapped line then gets the offset that centres it
			// in 240 pixels, e.g. a 100-pixel line starts 70 in.
			m_saying = CTool.ReplaceStr(m_saying, "|", "\\n");
			m_width = 240;
			CIntStack width_stack  = CTool.calculateWidth(m_saying , m_width);
			m_xoffset = new short[width_stack.size()];
			for(int i = 0; i < width_stack.size(); i++){
				m_xoffset[i] = (short)((m_width - width_stack.at(i)) >> 1);
			}
			m_width += 18;
			// Lines times line height plus 8, less the gap under the last line; the box is centred
			// on the 480x320 screen.
			m_height = m_xoffset.length * Info.TEXT_LINE_HEIGHT + 8 - (Info.TEXT_LINE_HEIGHT -  Info.CHAR_HEIGHT);
			m_screenx = (480 - m_width) >>1;
			m_screeny =  (320 - m_height) >> 1;

			m_curMaxLine = (byte)width_stack.size();
			
		}
		else {
		if(choice != null){
			int i = 0;
			int counter = 0;
			int length = 0;
			m_choiceStep = new short[2];
			Vector list = new Vector();
			// Splits choice on '|' into items while tracking the widest name; an empty remainder,
			// as after a trailing '|', adds no item.
			while(true){
				i = choice.indexOf("|");
				if(i == -1){
					counter = 1;
					i = choice.length();
					if(i == 0) break;
				}
				CItem item = new CItem(-1, 0,choice.substring(0, i) , "", 0, null, new short[]{-1});
				int width_ = CTool.getStringWidth(item.m_Name);
				if(width_ > length)
					length = width_;
				list.addElement(item);
				if(counter == 1)
					break;
				choice = choice.substring(i + 1, choice.length());
			}
			length += 30;
			// Adds 30 pixels of padding, capped so width plus the 39 pixels of frame and scroll
			// bar stay within 384.
			if(length + 39 > 384)
				length = 384 - 39;
			// At most four rows show; the list is centred inside its 10-pixel frame margin, with a
			// 15-pixel scroll bar 4 pixels to its right.
			int number = list.size() > 4? 4: list.size();
			short height_ = (short)((Info.CHAR_HEIGHT + 2) * number + 6);
			int x = ((480 - (length + 39)) >> 1) + 10;
			int y = ((320 - (height_ + 20)) >> 1) + 10;
			
			short[] pos = {(short)x, (short)y, (short)length, (short)height_};
			short[]	rollpos	= {(short)(pos[0] + pos[2] + 4), pos[1],
					(short)15, (short)(pos[3])};
			m_choiceList = new CList(pos, rollpos, null, false);
			m_choiceList.setObject(list);
			// The framed height as five steps plus remainder; the opening animation starts at the
			// remainder and adds a step per frame, e.g. 70 gives 14 and 0.
			m_choiceStep[0] = (short)((m_choiceList.getHeight() + 20) / 5);
			m_choiceStep[1] = (short)((m_choiceList.getHeight() + 20) % 5);
		}
		m_offset =  (!m_FullText  && !m_bInfoex && !m_center) && (faceid == -1);
		int length = 0;
		if(m_center){
			m_width = CENTER_WIDTH;
			CIntStack width_stack  = CTool.calculateWidth(m_saying , m_width);
			m_xoffset = new short[width_stack.size()];
			for(int i = 0; i < width_stack.size(); i++){
				if(width_stack.at(i) > length)
					length = width_stack.at(i);
			}
			for(int i = 0; i < width_stack.size(); i++){
				// Here lines are centred against the longest line, not the full 240.
				m_xoffset[i] = (short)((length - width_stack.at(i)) >> 1);
			}
			
			m_width = length + 18;
			m_height = m_xoffset.length * Info.TEXT_LINE_HEIGHT + 8 - (Info.TEXT_LINE_HEIGHT -  Info.CHAR_HEIGHT);
			m_screenx = (480 - m_width) >>1;
			m_screeny =  (320 - m_height) >> 1;
			m_end = m_saying.length();
			m_curMaxLine = (byte)width_stack.size();
		}else{
			 m_curMaxLine = (byte)((m_FullText) ? ( (m_fTextMaxLine > 0) ? m_fTextMaxLine : CTool.m_fTextMaxLine) : 3);
			m_width = 480;
			m_height = m_curMaxLine * Info.TEXT_LINE_HEIGHT + 8 - (Info.TEXT_LINE_HEIGHT - Info.CHAR_HEIGHT);
			if(!m_FullText){
				short[] pos =  CTool.getCollideInfo(m_UIAnime, m_offset ? 1: 0, 0);
				m_screenx = pos[0];
				m_screeny = pos[1];
				m_width = pos[2] ;
				m_height = pos[3];
			}else{
				m_screenx = (m_fTextPosX > 0) ? m_fTextPosX : CTool.m_fTextPosX;
				m_screeny = (m_fTextPosY > 0) ? m_fTextPosY : CTool.m_fTextPosY;
			}
		}
		m_face 		= faceid == -1 ? null : (Image)CResource.getImage(Integer.toString(faceid), false);
		
		
		}
		// Every mode starts with the whole string as the page; paint() cuts it where lines run
		// out.
		m_end = m_saying.length();
		if(m_birth){
			// Boxes under 11 pixels either way skip the animation; otherwise it grows out from the
			// centre, e.g. width 105 gives step 10 and start width 5, reaching 105 after five
			// steps.
			if(m_width < 11 || m_height < 11){
				m_birth = false;
			}else{
				m_birthcount = 0;
			    m_XStep = (short) (m_width/10);
			    m_YStep = (short) (m_height/10);
			    m_TempX = (short) (m_screenx + m_XStep*5);
				m_TempY = (short) (m_screeny + m_YStep*5);
				m_TempW = (short) (m_width -m_XStep*10);
				m_TempH = (short) (m_height -m_YStep*10);
			}
		}
		// Virtual keys are hidden unless a choice list is shown; their prior visibility is
		// restored when the dialog ends.
		m_virkeyshow = m_manager.m_virKey.getVisible();
		if(m_center ||(m_choiceList == null) || m_bInfoex){
			m_manager.m_virKey.setVisible(false);
		}
	}
	
	/**
	 * 描述			：	update the dialog state
	 * 输入参数		：	(void) none
	 * 
	 * 输出参数		：	(void) none
	 */	
	public void	update() {
		if(!m_running)
			return;
		// Each frame grows the rectangle and choice frame one step; the sixth update ends the
		// animation, and nothing is typed meanwhile.
		if(m_birth){
			m_TempX -= m_XStep; 
			m_TempY -= m_YStep;
			m_TempW += (m_XStep << 1);
			m_TempH +=(m_YStep << 1);
			m_birthcount ++;
			if(m_choiceList != null ){
				m_choiceStep[1] += m_choiceStep[0];
			}
			if(m_birthcount > 5)
				m_birth = false;
			return ;
		}
		if(!m_movie){
			// A fully shown centred caption closes after m_use_delay frames; other dialogs wait
			// for FIRE or the left soft key.
			if(m_center ){
				m_delay++;
				if(m_delay > m_use_delay)
					m_over = true;
			}else{
				switch(CInput.getKeyState()) {
					case CInput.K_FIRE:case CInput.K_SOFT_LEFT:
						m_movie = true;
						// If paint() stopped short of the end, the next page starts there with
						// typing restarted from its first character.
						if(m_end < m_saying.length()){
							m_start = m_end;
							m_textCount = m_end;
							m_end = m_saying.length();
						}else
							m_over = true;
						break;
				}
				if(m_choiceList != null ){
					m_choiceList.update();
				}else
					CInput.Clear();
			}
			// Ending restores the virtual keys, hands the chosen index to the manager and undoes
			// the counters raised in start().
			if(m_over){
				m_manager.m_virKey.setVisible(m_virkeyshow);
				m_face = null;
				if(m_choiceList != null){
					m_manager.m_Result = m_choiceList.m_select;
					m_choiceList.release();
					m_choiceList = null;
					m_choiceStep = null;
				}
				m_running = false;
				if(!m_FullTextNotWait)
					m_manager.m_waitcount--;
				m_manager.m_StopCount --;
			}
		}else if(!m_center){
			// FIRE while typing shows the rest of the page at once by jumping m_textCount to the
			// string length.
			if(CInput.getKeyState() == CInput.K_FIRE){
				m_textCount = m_saying.length();
				CInput.Clear();
			}
		}
		if(m_movie){
			m_textCount++;
		}else{
			m_ArrowAni.Update(true);
		}
	}

}
