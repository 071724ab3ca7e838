/*
 * Represents one combatant: its stats, skills, equipment and items, plus the per-frame battle
 * behaviour that acts on them. Stats start as a copy of resource data and change only through set,
 * which clamps every value. In battle, doAction queues commands and update pops one at a time
 * through start, driving actAttack, actMagic or actItem until the animation reports it has
 * stopped. Hits land on the targets in m_vector whenever an animation frame carries collision
 * boxes; damage and healing come from expression strings evaluated by calculate. createResource
 * must run before any battle call, because it allocates the queue, vectors and animations that
 * releaseResource later frees.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Character {
	//战斗状态
	public static final byte	SFIGHT_STAND = 0;			// 静止
	public static final byte	SFIGHT_MOVE = 1;			// 移动
	public static final byte	SFIGHT_ATTACK = 2;			// 攻击
	public static final byte	SFIGHT_MAGIC = 3;			// 魔法
	public static final byte	SFIGHT_HARM = 4;			// 受伤害
	public static final byte	SFIGHT_DEATH = 5;			// 死亡
	public static final byte	SFIGHT_ANGER = 6;

	// 指令
	public static final byte	CMD_STAND = 0;
	public static final byte	CMD_ATTKACK = 1;
	public static final byte	CMD_MAGIC = 2;
	public static final byte	CMD_USEITEM = 3;
	public static final byte	CMD_MOVE = 6;
	public static final byte	CMD_RESUME_POS = 7;
    public static final byte	CMD_HARM = 8;
	public static final byte	CMD_DEATH = 9;

	/**
	 * Battle scene shared with the other combatants; it holds the skill effect animation, the
	 * selection image, the floating-text list and the re-sort flag. It is set in createResource
	 * and cleared in releaseResource.
	 */
	private S_Fight m_fight;
	/**
	 * Command and arguments most recently popped from m_queue by popAction; update switches on
	 * m_cmd, and m_arg1 carries the item or skill index for magic and item commands.
	 */
	private int m_cmd;				// 指令
	private int m_arg1, m_arg2;		// 参数
	private int m_arg3;

	/**
	 * Critical-hit flag (0 or 1) for the last hit this character received; addText copies it into
	 * the floating-text record.
	 */
	private byte m_violence;

/*上面是战斗时用的*/

	public String m_imagename;
	public boolean m_ai;			// 玩家-false，怪物-true

	public short m_pIndex;
	public String m_name;
	public short m_x, m_y;
	/**
	 * Change to HP, MP and anger caused by the last hit or item on this character, stored as a
	 * signed amount; they are not the current values, which live in m_property.
	 */
	public int m_hp, m_mp, m_anger;
	public CProperty m_proData;
	public boolean m_levelup = false;
	/**
	 * Runtime stats copied from resource list entries 4 onward, so get(i) starts equal to getPro(i
	 * + 4). set clamps index 1 to index 2, index 3 to index 4 and index 5 to index 6, which gives
	 * them the current/maximum pairing the code relies on.
	 */
	public int[] m_property;

	public short[] m_equip = new short[CTool.m_MAXEQUIP];						// 装备
	public CIntStack m_skill;
	public short[] m_item;

	public short m_signx, m_signy;
	public byte m_frame;
	/**
	 * Action queue of 80 ints in records of four: command and three arguments. m_first and m_last
	 * both start at 40, so insertAction can prepend 10 records and pushAction can append 10 before
	 * leaving the array.
	 */
	public int[] m_queue;
	public int m_first, m_last;
	public CAnimation m_Animation;	//人物动画
	public CAnimation m_speedTipAnime; //攻击速度
	public Image m_bigHeadImg;
	public boolean m_visible = true;	// 是否显示
	public int m_eframe;
	public boolean m_control = true;
	/**
	 * True while a popped command is running; update only starts the next command when this is
	 * false.
	 */
	public boolean m_doing;
	/**
	 * Frames spent on the current command: start resets it to 0 and update increments it before
	 * dispatching, so a value of 1 marks a command's first frame.
	 */
	public int m_c1;
	/**
	 * Pacing counter for floating text: 0 means the next m_textVec entry may be emitted, and any
	 * other value counts frames until it wraps back to 0.
	 */
	public int m_c2;
	public short m_HP_x, m_HP_y;
	public byte m_HP_w, m_HP_h;
	/**
	 * Position saved when a move starts, so CMD_RESUME_POS can return the character to it;
	 * m_curframe is the last animation frame already checked for hits, so each frame strikes only
	 * once.
	 */
	public short m_cx, m_cy, m_curframe;
	public boolean m_dead;
	public short m_HeadAnimeX, m_HeadAnimeY;

	public CAnimation m_deathAnime;
	public Vector m_vector;		//战斗中的攻击目标

	/**
	 * When true, paint draws the battle's shared skill animation at this character's position.
	 */
	public boolean m_esign;
	public String m_ename;
	public	String	m_oldeffectname;
	/**
	 * Selection marker flag; paint draws the bobbing selection image while it is set.
	 */
	public boolean m_ssign;
	public int m_index, m_serial;

	
	// 战斗中显示血量
	public Vector m_textVec;
	
	public Vector m_veffect;
	
	/**
	 * Builds a character from property resource pindex. Entry 0 of the resource list names the
	 * body animation, entries 1 to 3 are read later through getPro, and the rest become
	 * m_property.
	 */
	public Character(int pindex, boolean isMonster)
	{
		//读取
		m_proData = CResource.getProperty(pindex);
		m_imagename = Integer.toString(m_proData.m_Plist[0]);
		//人物图片
		m_ai = isMonster;	//关卡中的人或怪物
		m_pIndex = (short)pindex;
		m_name = m_proData.m_Name;
	
		// A resource list of 20 entries yields 16 runtime stats.
		m_property = new int[m_proData.m_Plist.length - 4];
		for (int i = 4; i < m_proData.m_Plist.length; i++){
			m_property[i - 4] = m_proData.m_Plist[i];
		}	
		// Wraps the display name in the \f and \g markers; monsters also get their level (stat 0)
		// followed by 级 in front of the name.
		StringBuffer str = new StringBuffer();
		str.append("\\f");
		if (m_ai) str.append(get(0)).append("级");
		str.append(m_name).append("\\g");
		m_name = str.toString();
		
		// The stack gets a capacity of at least 1 even when no skills are listed.
		int num = m_proData.m_Slist != null ? m_proData.m_Slist.length : 1;			//技能
		m_skill = new CIntStack(num);
		if (m_proData.m_Slist != null){
			for (int i = 0; i < m_proData.m_Slist.length; i++){
				// Players learn each listed skill through learnSkill, so its stat bonuses are
				// applied. Monsters only record the skill index and get no bonus.
				if (!m_ai){
					CItem item = CResource.getItem(m_proData.m_Slist[i]);
					this.learnSkill(item, true, true);
				}
				else m_skill.push(m_proData.m_Slist[i]);
			}
		}
		// -1 marks an empty equipment slot, which is what equipItem tests for.
		for (int i = 0; i < CTool.m_MAXEQUIP; i++) m_equip[i] = -1;
		// Takes the item array by reference from the resource data rather than copying it.
		m_item = m_proData.m_Ilist;
		m_oldeffectname = "";
	}
	
	/**
	 * Applies the (kind, value) pairs in list from start onward as relative stat changes scaled by
	 * percent. A percent of 1 adds a bonus and -1 takes it back, so (ADD_ATTACK, 5) with -1 lowers
	 * stat 7 by 5.
	 */
	private void addExPro(short[] list, int percent, int start)
	{
		// idx 在循环间保留，未知类别沿用上一次的属性
		int idx = -1;
		for (int i = start; i < list.length; i += 2)
		{
			switch(list[i])
			{
			case CItem.ADD_HP:	idx = 2; break;
			case CItem.ADD_MP:	idx = 4; break;
			case CItem.ADD_ATTACK:	idx = 7; break;
			case CItem.ADD_RECOVERY:	idx = 8; break;
			case CItem.ADD_EVI:	idx = 12; break;
			case CItem.ADD_CRUEL:	idx = 10; break;
			case CItem.ADD_SPEED:	idx = 9; break;
			case CItem.ADD_HIT:	idx =11; break;
			}
			if (idx != -1) this.set(idx, list[i + 1] * percent, false);
		}
	}
	
	
	/**
	 * Runs one frame of a melee attack on every target in vector and returns true once the attack
	 * animation has stopped.
	 */
	private boolean actAttack(Vector vector)
	{
		if (m_c1 == 1)
		{
			m_curframe = -1;
			this.setAnime(SFIGHT_ATTACK);
			m_fight.m_curFrame = -1;
			// Each attack gives a player anger: CTool.getRandom(5) + 3 per target, added to stat
			// 5.
			if (!m_ai)
			{
				int val = 0;
				for (int i = 0; i < vector.size(); i++)
					val += CTool.getRandom(5) + 3;
				this.set(5, val, false);			}
		}
	
		// Hits are checked once per new animation frame and only on frames that have collision
		// boxes. A hit prepends CMD_HARM so the target reacts before anything it already had
		// queued. A miss posts a zero-valued text record at the target's marker point.
		if (m_curframe != m_Animation.m_CurrentFrame){
			m_curframe = m_Animation.m_CurrentFrame;
			if (m_Animation.getFrameCollisionCount(m_Animation.getSequenceFrame()) != 0){
				for (int i = 0; i < vector.size(); i++){
					Character enemy = (Character)vector.elementAt(i);
					if (enemy.doAttack(this)){
						enemy.addText();
						enemy.insertAction(CMD_HARM, 0, 0, 0);
					}
					else{
						int[] info = {0, 0, 0, enemy.m_x + enemy.m_signx, enemy.m_y + enemy.m_signy, 12, enemy.m_ai ? 4 : -4};
						m_fight.m_ShowText.addElement(info);
					}
				}
			}
		}
		
		// When the animation finishes, every target is queued to stand, or to die if a hit killed
		// it, and players who were hit gain anger. The target list is then emptied for the next
		// command.
		if (m_Animation.m_IsStop)
		{
			for (int i = 0; i < vector.size(); i++)
			{
				Character enemy = (Character)vector.elementAt(i);
				enemy.pushAction(enemy.m_dead ? CMD_DEATH : CMD_STAND, 0, 0, 0);
				if (!enemy.m_ai)
					enemy.set(5, CTool.getRandom(3) + 2, false);
			}	
			vector.removeAllElements();
			m_fight.setTipText(null);
		}
		return m_Animation.m_IsStop;
	}
	
	/**
	 * Runs one frame of a skill. A skill whose sprite index is negative uses the caster's own
	 * anger animation, and its collision frames decide when hits land. Any other skill plays the
	 * cast animation with effect 11, then hands over to the battle's shared effect animation,
	 * whose collision frames decide hits. Returns true when the deciding animation stops.
	 */
	private boolean actMagic(Vector vect, CItem item)
	{
		boolean isEnd = false;
		if (m_c1 == 1)
		{
			if (item.m_Effect[CItem.SKILL_EFFECT_SPRITENAME] < 0)
			{
				this.setAnime( SFIGHT_ANGER);
				m_fight.m_curFrame = -1;
				m_curframe = -1;
			}
			else
			{
				this.setAnime(SFIGHT_MAGIC);
				CAnimation anime = new CAnimation();
				anime.CreateAnime("11");
				anime.m_X = m_x;
				anime.m_Y = m_y;
				m_veffect.addElement(anime);
			}
			if (!m_ai)
			{
				int val = 0;
				for (int i = 0; i < vect.size(); i++)
					val += CTool.getRandom(5) + 3;
				this.set(5, val, false);
			}
		}
	
		boolean issub = false;
		if (item.m_Effect[CItem.SKILL_EFFECT_SPRITENAME] < 0){
			if (m_curframe != m_Animation.m_CurrentFrame){
				if (m_Animation.getFrameCollisionCount(m_Animation.getSequenceFrame()) != 0){
					// m_curframe moves forward only on collision frames here, so each such frame
					// applies its hit once.
					m_curframe = m_Animation.m_CurrentFrame;
					issub = true;
				}
			}
			m_fight.checkEffect(m_Animation);
			isEnd = m_Animation.m_IsStop;
		}
		else if (m_Animation.m_IsStop){
			// m_fight.m_esign makes sure the shared effect is created only once per cast. A
			// screen-positioned effect is drawn by the battle itself; otherwise each target is
			// flagged so paint renders the effect over it.
			if (!m_fight.m_esign){
				m_fight.createEffect(Integer.toString(item.m_Effect[CItem.SKILL_EFFECT_SPRITENAME]));
				m_curframe = -1;
				m_fight.m_esign = true;
				m_fight.m_effect_center = item.m_Effect[CItem.SKILL_EFFECT_PLAYPOS] == CItem.EFFECT_POSTION_SCREEN;
				if (!m_fight.m_effect_center){
					for (int i = 0; i < vect.size(); i++){
						((Character)vect.elementAt(i)).m_esign = true;
					}
				}
			}
			if (m_curframe != m_fight.m_skillAnime.m_CurrentFrame){
				m_curframe = m_fight.m_skillAnime.m_CurrentFrame;
				if (m_fight.m_skillAnime.getFrameCollisionCount(m_fight.m_skillAnime.getSequenceFrame()) != 0)
					issub = true;
			}		
			isEnd = m_fight.m_skillAnime.m_IsStop;
			if (isEnd){
				m_fight.m_esign = false;
				// The shared effect is released as soon as it ends, and the flag is cleared so the
				// next skill or item can create its own.
				m_fight.m_skillAnime.Release();
				m_fight.m_skillAnime = null;
			}
		}
		
		if (issub)
		{
			for (int i = 0; i < vect.size(); i++)
			{
				Character enemy = (Character) vect.elementAt(i);
				if (enemy.useMagic(this, item)) {
					enemy.addText();
					// Only attack skills make a target show its harm reaction. Healing skills
					// still post floating text.
					if (item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_ATTACK){
						enemy.insertAction(CMD_HARM, 0, 0, 0);
					}
				}
				else
				{
					int[] info = {0, 0, 0, enemy.m_x + enemy.m_signx, enemy.m_y + enemy.m_signy, 12, enemy.m_ai ? 4 : -4};
					m_fight.m_ShowText.addElement(info);
				}
			}
		}

	    if (isEnd){
			this.setAnime(SFIGHT_STAND);
			boolean neg = item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_ATTACK;
			for (int i = 0; i < vect.size(); i++){
				Character enemy = (Character) vect.elementAt(i);
				enemy.pushAction(enemy.m_dead ? CMD_DEATH : CMD_STAND, 0, 0, 0);
				enemy.m_esign = false;
				if (neg && !enemy.m_ai) enemy.set(5, CTool.getRandom(3) + 2, false);
			}
			vect.removeAllElements();
			// The cost is paid when the skill ends, and only by players: SKILL_EXPEND is taken
			// from MP (stat 3) when the expend type is MP, and from anger (stat 5) otherwise.
			if (!m_ai){
				this.set(item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_MP ? 3 : 5, -item.m_Apply[CItem.SKILL_EXPEND], false);
			}
            if (item.m_Effect[CItem.SKILL_EFFECT_SPRITENAME] > -1) {
                ((CAnimation) m_veffect.elementAt(0)).Release();
                m_veffect.removeElementAt(0);
            }
			m_fight.setTipText(null);
		}
		return isEnd;
	}
	
	/**
	 * Runs one frame of item use. Item use has no caster animation: the first call creates the
	 * shared effect, and its collision frames apply the item to each target. Returns true when the
	 * effect stops.
	 */
	private boolean actItem(Vector vect, CItem item)
	{
		boolean isEnd = false;
		boolean issub = false;
		if (!m_fight.m_esign)
		{
			m_fight.createEffect(Integer.toString(item.m_Effect[CItem.EFFECT_SPRITENAME]));
			m_curframe = -1;
			m_fight.m_esign = true;
			m_fight.m_effect_center = item.m_Effect[CItem.EFFECT_PLAYPOS] == CItem.EFFECT_POSTION_SCREEN;
			if (!m_fight.m_effect_center)
			{
				for (int i = 0; i < vect.size(); i++)
					((Character) vect.elementAt(i)).m_esign = true;
			}
		}
		
		if (m_curframe != m_fight.m_skillAnime.m_CurrentFrame)
		{
			m_curframe = m_fight.m_skillAnime.m_CurrentFrame;
			if (m_fight.m_skillAnime.getFrameCollisionCount(m_fight.m_skillAnime.getSequenceFrame()) != 0) issub = true;
		}

		isEnd = m_fight.m_skillAnime.m_IsStop;
		// The end is processed before hits are applied, so a collision on the final frame still
		// applies after the targets have been queued to stand. One unit of the item is removed
		// from stock through CResource.setGoods.
		if (isEnd)
		{
			for (int i = 0; i < vect.size(); i++){
				Character enemy = (Character)vect.elementAt(i);
				enemy.pushAction(enemy.m_dead ? CMD_DEATH : CMD_STAND, 0, 0, 0);
				enemy.m_esign = false;
			}
			
			m_fight.m_esign = false;
			m_fight.m_skillAnime.Release();
			m_fight.m_skillAnime = null;
			CResource.setGoods(item.m_Index, -1);
			m_fight.setTipText(null);
		}
			
		if (issub){
			for (int i = 0; i < vect.size(); i++){
				Character enemy = (Character)vect.elementAt(i);
				if (enemy.useItem(this, item, false)){
					enemy.addText();
					// A harm reaction is queued only when the item lowered HP, MP or anger.
					if (enemy.m_hp < 0 || enemy.m_mp < 0 || enemy.m_anger < 0)
						enemy.insertAction(CMD_HARM, 0, 0, 0);
				}
			}
		}
		return isEnd;
	}

	/**
	 * Reads array.length shorts in place. A read error stops the loop silently and leaves the rest
	 * of the array unchanged.
	 */
	private void readArray(DataInputStream io, short[] array)
	{
		try{
			for (int i = 0; i < array.length; i++)
				array[i] = io.readShort();
		}catch(Exception e){}
	}

	
	private void writeArray(DataOutputStream io, short[] array)
	{
		try{
			for (int i = 0; i < array.length; i++)
				io.writeShort(array[i]);
		}catch(Exception e){}
	}

	
	//血量
	private boolean doAttack(Character enemy)
	{
		boolean result = true;
		m_violence = 0;
		m_mp = 0;
		m_hp = 0;
		m_anger = 0;
		int id = enemy.m_ai ? CTool.m_ENEMY_MISSIDX : CTool.m_COMRADE_MISSIDX;	
		int per = calculate(enemy, CTool.m_ExpressList[id], null, 0);
		if (per > -1){	// 命中
			id = enemy.m_ai ? CTool.m_EnemyAttackExpress : CTool.m_MineAttackExpress;
			m_hp = -calculate(enemy, CTool.m_ExpressList[id], null, 0);
			// A damage result of 0 or less still costs 1 HP.
			if (m_hp > -1) m_hp = -1;	// 至少造成1点伤害
			id = enemy.m_ai ? CTool.m_ENEMY_CRUELIDX : CTool.m_COMRADE_CRUELIDX;
			per = calculate(enemy, CTool.m_ExpressList[id], null, 0);
			m_violence = (byte)(per < 0 ? 0 : 1);	// 是否暴击
			if (m_violence == 1) m_hp <<= 1;		// 暴击伤害加倍
			per = get(1) + m_hp;
			if (per < 0) per = 0;
			if (per < 1) m_dead = true;
			// HP is written as an absolute value, after it has been floored at 0.
			this.set(1, per, true);

		}
		else
			result = false;			// 未命中
		return result;
	}

	//血量
	public boolean useMagic(Character enemy, CItem item)
	{
		boolean result = false;

		m_mp = 0;
		m_hp = 0;
		m_anger = 0;

		int per = 1;
		if (item.m_Apply[CItem.SKILL_TYPE] != CItem.SKILL_TYPE_RESUME){
			int id = enemy.m_ai ? CTool.m_ENEMY_MISSIDX : CTool.m_COMRADE_MISSIDX;
			per = calculate(enemy, CTool.m_ExpressList[id], null, 0) > -1 ? 1 : 0;
		}
		
		if (per > 0){
			// A negative expression index means the fixed SKILL_ATTACK amount is used instead of
			// calculate.
			if (item.m_Apply[CItem.SKILL_EXPRESSION] < 0)
				m_hp = item.m_Apply[CItem.SKILL_ATTACK];
			else
				m_hp = calculate(enemy, CTool.m_ExpressList[item.m_Apply[CItem.SKILL_EXPRESSION]], item, 0);

			if (m_hp < 1) m_hp = 1;
			if (item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_ATTACK)
				m_hp = -m_hp;
			// Multi-hit effects split the amount across their hits, because actMagic calls this
			// once per collision frame. For example, 30 damage over 3 hits is -10 per hit, and a
			// critical on that hit doubles it to -20.
			if (item.m_Effect[CItem.EFFECT_ITERATIVE] > 1)
				m_hp /= item.m_Effect[CItem.EFFECT_ITERATIVE];
			if (item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_ATTACK){
				int cid = enemy.m_ai ? CTool.m_ENEMY_CRUELIDX : CTool.m_COMRADE_CRUELIDX;
				per = calculate(enemy, CTool.m_ExpressList[cid], null, 0);
				m_violence = (byte)(per < 0 ? 0 : 1);
				if (m_violence == 1) m_hp <<= 1;
			}
			else
				m_violence = 0;
			
			// Relative change to HP, clamped by set to the range from 0 to the maximum.
			this.set(1, m_hp, false);
			if (this.get(1) < 1) m_dead = true;
			result = true;
	 	}
		return result;
	}

	/**
	 * Applies item to this character. Stat-raising items permanently add their (kind, value)
	 * pairs. Other items hold four-short records from index 4 onward: effect kind, fixed value, an
	 * extra value read by calculate code 22, and an expression index. isLinear skips dividing by
	 * the hit count.
	 */
	public boolean useItem(Character enemy, CItem item, boolean isLinear)
	{
		boolean result = true;
		short[] list = item.m_Apply;
		if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO){
			for (int i = 4; i < list.length; i += 2){
				int property = -1;
				switch(list[i]){
				case CItem.ADD_HP: property = 2; break;
				case CItem.ADD_MP: property = 4; break;
				case CItem.ADD_ATTACK: property = 7; break;
				case CItem.ADD_RECOVERY: property = 8; break;
				case CItem.ADD_EVI: property = 12; break;
				case CItem.ADD_CRUEL: property = 10; break;
				case CItem.ADD_SPEED: property = 9; break;
				case CItem.ADD_HIT: property = 11; break;
				}
				// Entry i + 1 is added as-is, so the same pair layout as addExPro is used with a
				// percent of 1.
				this.set(property, list[i + 1], false);
			}
			return true;
		}

		m_violence = 0;
		m_mp = 0;
		m_hp = 0;
		m_anger = 0;

		// Attack items negate every amount, so their results lower HP, MP and anger.
		int percent = item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ATTACK ? -1 : 1;
		for (int i = 4; i < list.length; i += 4)
		{
			int var = 0;
			int vfix = list[i + 3];
			if (vfix < 0)
				var = percent * list[i + 1];
			else
				var = percent * calculate(enemy, CTool.m_ExpressList[vfix], item, (i - 4) / 4);
			switch(list[i + 0]){
			case CItem.PRO_ADD_HP: m_hp += var; break;
			case CItem.PRO_ADD_MP: m_mp += var; break;
			case CItem.PRO_ADD_ANGER: m_anger += var; break;
			}
		}

		if (!isLinear && item.m_Effect[CItem.EFFECT_ITERATIVE] > 1){
			m_hp /= item.m_Effect[CItem.EFFECT_ITERATIVE];
			m_mp /= item.m_Effect[CItem.EFFECT_ITERATIVE];
			m_anger /= item.m_Effect[CItem.EFFECT_ITERATIVE];
		}

		this.set(1, m_hp, false);
		this.set(3, m_mp, false);
		this.set(5, m_anger, false);
		// A revive item clears the dead flag only if HP is at least 1 after the item is applied.
		if (this.get(1) < 1) m_dead = true;
		else if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_RELIVE)
			m_dead = false;
		return result;
	}
	
	/**
	 * Replaces skill nitem with its next level in the same stack slot. The old level's bonuses are
	 * removed and the new level's added without touching the list, then HP and MP are written back
	 * absolutely, clamped to the new maximums. This keeps a temporary drop in maximum from cutting
	 * them.
	 */
	public void MagicLevelUp(CItem nitem)
	{
		for (int i = 0; i < m_skill.size(); i++){
			if (CResource.getItem(m_skill.at(i)).m_Index != nitem.m_Index) continue;
			CItem itm = CResource.getItem(nitem.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
			int HP = get(1);
			int MP = get(3);
			this.learnSkill(nitem, false, false);
			this.learnSkill(itm, true, false);
			this.set(1, HP, true);
			this.set(3, MP, true);
			m_skill.set(i, itm.m_Index);
			break;
		}
	}
	
	/**
	 * Returns -1 for null or non-skill items, 1 if learning a skill already known, 2 if forgetting
	 * an unknown skill, and 0 once the skill's stat bonuses are added or removed. isEdit false
	 * changes only the stats, not the skill list.
	 */
	public int learnSkill(CItem item, boolean isLearn, boolean isEdit)
	{
		int					ret = -1;		// failed
		
		if (item != null && item.m_Kind == CItem.ITEM_SKILL){
			int			percent = isLearn ? 1 : -1;
			
			int idx = -1;
			for (int i = 0; i < m_skill.size(); i++){
				if (m_skill.at(i) == item.m_Index){
					idx = i;
					break;
				}
			}
			if (isLearn){
				if (idx != -1) return 1;		// knew
				if (isEdit) m_skill.push(item.m_Index);
			}
			else{
				if (idx == -1) return 2;		// dont know
				if (isEdit) m_skill.remove(idx);
			}
			addExPro(item.m_Apply, percent, CItem.SKILL_EXPAND);
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Equips or removes an arming item. Returns 2 for a wrong class (ARMING_PUTON against
	 * getPro(2), where -1 means anyone), 1 for too low a level, 3 if already worn, -1 for a
	 * non-arming item and 0 on success. Removal does not check that the item is actually worn.
	 */
	public int equipItem(CItem item, boolean isequip)
	{
		int result = -1;
		if (item != null && item.m_Kind == CItem.ITEM_ARMING){
			int percent = isequip ? 1 : -1;
			int hp = -1, mp = -1;
			if (isequip){
				if (item.m_Apply[CItem.ARMING_PUTON] != -1 && item.m_Apply[CItem.ARMING_PUTON] != getPro(2)){
					result = 2;
					return result;
				}
				if (get(0) < item.m_Apply[CItem.ARMING_LIMIT]){
					result = 1;
					return result;
				}
				
				int idx = item.m_Apply[CItem.ARMING_TYPE];
				if (item.m_Index == m_equip[idx]){	// 已装备
					result = 3;
					return result;
				}
				// Before swapping out the old piece, current HP and MP are saved and then written
				// back after the new bonuses. This keeps the old piece's lower maximum from
				// clamping them for good.
				if (m_equip[idx] != -1){	// 先卸下原有装备
					hp = get(1);
					mp = get(3);
					equipItem(CResource.getItem(m_equip[idx]), false);
				}
			}
			// m_Equip on the item counts how many wearers it has.
			item.m_Equip += percent;
			m_equip[item.m_Apply[CItem.ARMING_TYPE]] = (short) (isequip ? item.m_Index : -1);
			this.addExPro(item.m_Apply, percent, CItem.ARMING_PROPERTYEX);

			if (hp != -1 && mp != -1) {
				this.set(1, hp, true);
				this.set(3, mp, true);
			}
			result = 0;
		}

		return result;
	}
	
	/**
	 * Tells whether using item would change anything. A restore item needs one named pool (kind 0
	 * HP, 1 MP, 2 anger) below its maximum, a revive needs the character to be dead, and a stat
	 * item needs one stat below its cap. All other item types return false.
	 */
	public boolean canUseItem(CItem item)
	{
		switch(item.m_Apply[CItem.PROPERTY_TYPE]){
			case CItem.PROPERTY_TYPE_RESUME:
				short[] list = item.m_Apply;
				for (int i = 4; i < list.length; i += 2){
					switch(list[i]){
						case 0: if (this.get(1) < this.get(2)) return true; break;
						case 1: if (this.get(3) < this.get(4)) return true; break;
						case 2: if (this.get(5) < this.get(6)) return true; break;
					}
				}
				break;
			case CItem.PROPERTY_TYPE_RELIVE: if (m_dead) return true; break;
			case CItem.PROPERTY_TYPE_ADDPRO:
				list = item.m_Apply;
				for (int i = 4; i < list.length; i += 2){
					switch(list[i]){
						case CItem.ADD_HP: if (this.get(2) < Info.MAX_HPMP) return true; break;
						case CItem.ADD_MP: if (this.get(4) < Info.MAX_HPMP) return true; break;
						case CItem.ADD_ATTACK: if (this.get(7) < Info.MAX_PROPERTY) return true; break;
						case CItem.ADD_RECOVERY: if (this.get(8) < Info.MAX_PROPERTY) return true; break;
						case CItem.ADD_EVI: if (this.get(12) < Info.MAX_PROPERTY) return true; break;
						case CItem.ADD_CRUEL: if (this.get(10) < Info.MAX_PROPERTY) return true; break;
						case CItem.ADD_SPEED: if (this.get(9) < Info.MAX_PROPERTY) return true; break;
						case CItem.ADD_HIT: if (this.get(11) < Info.MAX_PROPERTY) return true; break;
					}
				}
				break;
		}
		return false;
	}
	
	/**
	 * Evaluates expression exp. Each backslash-number token is replaced by a value: codes 0 to 8
	 * read stats of this character, 10 to 18 the same stats of myself, 20 and 21 random numbers,
	 * and 22 and 23 fields of item, which must then be non-null. Unknown codes give 0. The result
	 * is split on spaces and evaluated by CTool.getMainExpression. Example: with myself's stat 7
	 * at 40 and this character's stat 8 at 15, \10 - \1 becomes 40 - 15.
	 */
	public int calculate(Character myself, String exp, CItem item, int idx)
	{
		int var = 0;
		int index;
		StringBuffer str;
		Vector vec;
		while ((index = exp.indexOf(92)) != -1){	// 92 = '\'
			str = new StringBuffer(exp);
			String s = CTool.CoverTo(str, index + 1);
			// Removes the backslash and the digits CTool.CoverTo read, then inserts the value at
			// the same spot; the loop runs until no backslash is left.
			str.delete(index, index + 1 + s.length());
			int i = Integer.parseInt(s);
			var = 0;
			switch(i){
			case 0: var = get(7); break;
			case 1: var = get(8); break;
			case 2: var = get(10); break;
			case 3: var = get(12); break;
			case 4: var = get(0); break;
			case 5: var = get(11); break;
			case 6: var = get(2); break;
			case 7: var = get(4); break;
			case 8: var = get(6); break;
			case 10:var = myself.get(7); break;
			case 11:var = myself.get(8); break;
			case 12:var = myself.get(10); break;
			case 13:var = myself.get(12); break;
			case 14:var = myself.get(0); break;
			case 15:var = myself.get(11); break;
			case 16:var = myself.get(2); break;
			case 17:var = myself.get(4); break;
			case 18:var = myself.get(6); break;
			case 20:var = CTool.m_Random.nextInt(); break;
			case 21:var = Math.abs(CTool.m_Random.nextInt()); break;
			case 22:var = item.m_Kind == CItem.ITEM_SKILL ? item.m_Apply[CItem.SKILL_DOUBLE] : item.m_Apply[idx * 4 + 4 + 2]; break;
			case 23:
				if (item.m_Kind == CItem.ITEM_SKILL)
					var = item.m_Apply[CItem.SKILL_ATTACK];
				else if (item.m_Kind == CItem.ITEM_PROPERTY)
					var = item.m_Apply[idx * 4 + 4 + 1];
				break;
			}
			str.insert(index, var);
			exp = str.toString();
		}
		vec = new Vector();
		CTool.getStringtoVec(exp, " ", vec, true);
		return CTool.getMainExpression(vec);
	}
	
	/**
	 * Write order must match load: every stat as an int, the skill count and indices as shorts,
	 * the equipment slots, then the dead flag. Errors are swallowed, so a failed write gives a
	 * truncated record.
	 */
	public void save(DataOutputStream io){
		try{
			for (int i = 0; i < m_property.length; i++)
				io.writeInt(m_property[i]);	

			io.writeShort(m_skill.size());
			for (int i = 0; i < m_skill.size(); i++)
				io.writeShort(m_skill.at(i));
			
			writeArray(io, m_equip);

			io.writeBoolean(m_dead);
		}catch(Exception e){}
	}
	
	public void load(DataInputStream io){
		try{
			// The number of stats read comes from this character's resource data, so load must run
			// on a character built from the same property index that was saved.
			for (int i = 0; i < m_property.length; i++)
				m_property[i] = io.readInt();	

			short num = io.readShort();
			m_skill.clear();
			for (int i = 0; i < num; i++)
				m_skill.push(io.readShort());
			
			readArray(io, m_equip);

			m_dead = io.readBoolean();
		}catch(Exception e){}
	}
	
	/**
	 * Prepends a record so it pops next. Arguments are written in reverse order because m_first
	 * moves backwards, leaving cmd first in the array as popAction expects.
	 */
	public void insertAction(int cmd, int arg1, int arg2, int arg3)
	{
		m_queue[--m_first] = arg3;
		m_queue[--m_first] = arg2;
		m_queue[--m_first] = arg1;
		m_queue[--m_first] = cmd;
	}
	public void pushAction(int cmd, int arg1, int arg2, int arg3)
	{
		m_queue[m_last++] = cmd;
		m_queue[m_last++] = arg1;
		m_queue[m_last++] = arg2;
		m_queue[m_last++] = arg3;
	}
	public void popAction()
	{
		m_cmd = m_queue[m_first++];
		m_arg1 = m_queue[m_first++];
		m_arg2 = m_queue[m_first++];
		m_arg3 = m_queue[m_first++];
	}
	/**
	 * Queues the steps for a battle command chosen for this character and starts the first one.
	 * Melee attacks, and skills whose sprite index is -1, first move 30 pixels beside the first
	 * target, on the side that depends on the target's team, then act and return.
	 */
	public void doAction(int cmd, int val)
	{
		switch (cmd)
		{
		case CMD_ATTKACK:
			m_fight.setTipText(m_name + CTool.m_TextInfo[Info.TEXT_START_ATTACK]);
			Character enemy = (Character)m_vector.elementAt(0);
			byte per = (byte)(enemy.m_ai ? 30 : -30);
			this.pushAction(CMD_MOVE, enemy.m_x + per, enemy.m_y, 0);
			this.pushAction(cmd, val, 0, 0);
			this.pushAction(CMD_RESUME_POS, 0, 0, 0);
			break;
		case CMD_MAGIC:
			CItem item = CResource.getItem(val);
			m_fight.setTipText(CTool.m_TextInfo[Info.TEXT_START_SKILL] + item.m_Name);
			if (item.m_Effect[CItem.SKILL_EFFECT_SPRITENAME] == -1){
				enemy = (Character)m_vector.elementAt(0);
				per = (byte)(enemy.m_ai ? 30 : -30);
				this.pushAction(CMD_MOVE, enemy.m_x + per, enemy.m_y, 0);
				this.pushAction(cmd, val, 0, 0);
				this.pushAction(CMD_RESUME_POS, 0, 0, 0);
			}
			else
				this.pushAction(cmd, val, 0, 0);
			break;
		case CMD_USEITEM:
			item = CResource.getItem(val);
			m_fight.setTipText(CTool.m_TextInfo[Info.TEXT_START_USE_PROPERTY] + item.m_Name);
			this.pushAction(cmd, val, 0, 0);
			break;
		}
		start();
	}
	public boolean actionEmpty()
	{
		return m_first >= m_last;
	}
	/**
	 * Pops the next command and resets the frame counter. On an empty queue both indices go back
	 * to 40, so the space at each end is restored for later inserts and pushes.
	 */
	public boolean start()
	{
		boolean run = false;
     	if (actionEmpty()) {
			m_first = m_last = 40;
			m_doing = false;
		} else {
			this.popAction();
			m_c1 = 0;
			m_doing = true;
			run = true;
		}
		return run;
	}

	/**
	 * Turns the last hit's deltas into text records {amount, type 0 HP / 1 MP / 2 anger, critical
	 * flag}. Zero deltas are skipped, so a miss adds nothing here.
	 */
	public void addText()
	{
		if (m_hp != 0) {
			int[] info = { m_hp, 0, m_violence };
			m_textVec.addElement(info);
		}
		if (m_mp != 0) {
			int[] info = { m_mp, 1, 0 };
			m_textVec.addElement(info);
		}
		if (m_anger != 0) {
			int[] info = { m_anger, 2, 0 };
			m_textVec.addElement(info);
		}
	}
	
	public void AnimeUpdata()
	{
		m_Animation.Update(true);
		m_speedTipAnime.Update(true);
		// The index advances only when nothing was removed, so the element that slides into slot i
		// is still updated.
		for (int i = 0; i < m_veffect.size(); ){
			CAnimation anime = (CAnimation)m_veffect.elementAt(i);
			anime.Update(true);
			if (anime.m_IsStop){	// 播放结束的特效移除
				anime.Release();
				m_veffect.removeElementAt(i);
			}
			else i++;
		}
	}
	
	/**
	 * Called every frame: runs the current command and moves floating text to the battle. Every
	 * command ends by calling start, which chains straight into the next queued one.
	 */
	public void update()
	{
		if (!m_doing) start();
	    if (m_doing) {
			m_c1++;
			boolean isend = false;
			switch (m_cmd) {
			case CMD_STAND:
				if (m_Animation.m_CurrentAction != SFIGHT_STAND)
					this.setAnime(SFIGHT_STAND);
				start();
				break;
			case CMD_ATTKACK:
				if (this.actAttack(m_vector)) start();
				break;
			case CMD_MAGIC:
				CItem av = CResource.getItem(m_arg1);
				if (this.actMagic(m_vector, av)) start();
				break;
			case CMD_USEITEM:
				CItem item = CResource.getItem(m_arg1);
				if (this.actItem(m_vector, item)) start();
				break;
			case CMD_MOVE:
				if (m_c1 == 1) {
					this.setAnime(SFIGHT_MOVE);
					m_cx = m_x;
					m_cy = m_y;
				} else if (m_Animation.m_CurrentFrame == 1) {	// 先移动到一半
					m_x = (short) (m_cx + ((m_arg1 - m_cx) >> 1));
					m_y = (short) (m_cy + ((m_arg2 - m_cy) >> 1));
					m_fight.m_needsort = true;
				} else if (m_Animation.m_CurrentFrame == 2) {
					m_x = (short) m_arg1;
					m_y = (short) (m_arg2 + 1);
					m_fight.m_needsort = true;
				} else if (m_Animation.m_IsStop) start();
				break;
			case CMD_RESUME_POS:
				m_x = m_cx;
				m_y = m_cy;
				this.setAnime(SFIGHT_STAND);
				m_fight.m_needsort = true;
				start();
				break;
			case CMD_HARM:
				CAnimation anime = new CAnimation();
				anime.CreateAnime("12");
				anime.setLoop(1);
				anime.m_X = (short) (m_x + m_HeadAnimeX + CTool.getRandom(10));
				anime.m_Y = (short) (m_y + m_HeadAnimeY + CTool.getRandom(10));
				m_veffect.addElement(anime);
				this.setAnime(SFIGHT_HARM);
				start();
				break;
			case CMD_DEATH:
				// On the first frame a monster hides its body and plays the death animation once;
				// a player plays its own death action instead. The break ends this frame's work
				// before completion is checked.
				if (m_c1 == 1) {
					if (m_ai) {
						m_visible = false;
						m_deathAnime.setLoop(1);
					} else 
						this.setAnime(SFIGHT_DEATH);
					break;
				}
				if (m_ai) {
					m_deathAnime.Update(true);
					isend = m_deathAnime.m_IsStop;
				}
				else isend = m_Animation.m_IsStop;
				if (isend) start();
				break;
			}
		}
		// Emits at most one text record every 8 frames: emitting sets m_c2 to 1, the next six
		// frames count it up to 7, the seventh increment passes 7 and resets it, and the frame
		// after that emits again.
		if (m_c2 == 0){
			if (m_textVec.size() > 0){
				m_c2 = 1;
				int data[] = (int[])m_textVec.elementAt(0);
				// Floating text record: amount, type, critical flag, marker position, then 12 and
				// a drift of 4 for monsters or -4 for players.
				int[] info = {data[0], data[1], data[2], m_x + m_signx, m_y + m_signy, 12, m_ai ? 4 : -4};
				m_fight.m_ShowText.addElement(info);
				m_textVec.removeElementAt(0);
			}
		}
		else if (++m_c2 > 7) m_c2 = 0;
	}

	public void paint(Graphics g)
	{
		// A hidden monster draws only its death animation; an invisible player draws nothing.
		if (!m_visible){
			if (m_ai) m_deathAnime.Render(g, m_x, m_y);
		}
		else{
			m_Animation.Render(g, m_x, m_y);
			if (m_ai){	// 怪物血条
				g.setClip(0, 0, 480, 320);
				g.setColor(0xff0000);
				// The HP bar width scales with current over maximum HP: 30 of 120 HP on a 40-pixel
				// bar gives 10 pixels.
				int w = get(1) * m_HP_w / get(2);
				g.fillRect(m_HP_x + m_x, m_HP_y + m_y, w, m_HP_h);
				g.setColor(0);
				g.drawRect(m_HP_x + m_x, m_HP_y + m_y, m_HP_w, m_HP_h);
			}
			if (m_ssign){	// 选中标记
				// m_frame cycles 0 to 7, so m_frame >> 2 bobs the marker down by 0 or 1 pixel
				// every four frames.
				m_frame++;
				m_frame %= 8;
				g.setClip(0, 0, 480, 320);
				g.drawImage(m_fight.m_selImg, m_x + m_signx, m_y + m_signy + (m_frame >> 2), 33);
			}
			if (m_esign) m_fight.m_skillAnime.Render(g, m_x, m_y);
			for (int i = 0; i < m_veffect.size(); i++)
				((CAnimation)m_veffect.elementAt(i)).Render(g);
		}
	}
	
	public void setAnime (byte anime)
	{	
		// Harm always restarts, even when already playing, so repeated hits replay the reaction.
		// Every action except standing plays once; standing keeps its looping.
		if(m_Animation.m_CurrentAction != anime || anime == SFIGHT_HARM)
		{
			m_Animation.SetAnimation(anime);
			if(anime != SFIGHT_STAND)
				m_Animation.setLoop(1);
		}
	}
	
	/**
	 * Allocates everything battle code needs and binds this character to fight. The marker point
	 * comes from frame 0 reference 0 and the head effect point from reference 1. A monster's HP
	 * bar is placed on collision box 0 of frame 0. A player saved as dead starts in the death
	 * pose.
	 */
	public void createResource(S_Fight fight)
	{
		m_queue = new int[80];
		m_first =m_last = 40;
		m_ssign = false;
		m_textVec = new Vector();
		m_vector = new Vector();
		m_veffect = new Vector();
		m_control = true;
		
		m_fight = fight;
		
		m_Animation = new CAnimation();
		m_Animation.CreateAnime(m_imagename);
		m_signx = m_Animation.getFrameRefrencePointX(0, 0);
		m_signy = m_Animation.getFrameRefrencePointY(0, 0);
		
		// Resource entry 1 names the portrait image, with -1 meaning none; releaseResource removes
		// the image under the same key.
		int image = getPro(1);
		if (image != -1)
			m_bigHeadImg = CResource.appendImage(Integer.toString(image));
		
		if (m_ai){
			m_deathAnime = new CAnimation();
			m_deathAnime.CreateAnime("10");
			
			m_HP_x = m_Animation.getCollidesX(0,0);
			m_HP_y = m_Animation.getCollidesY(0,0); 
			m_HP_w = (byte) (m_Animation.getCollidesWidth(0, 0) - 1);
			m_HP_h = (byte) (m_Animation.getCollidesHeight(0, 0) - 1);
		}
		else if (m_dead)
			setAnime(SFIGHT_DEATH);
		
		m_HeadAnimeX = m_Animation.getFrameRefrencePointX(0,1);
		m_HeadAnimeY = m_Animation.getFrameRefrencePointY(0,1);
		
		m_speedTipAnime = new CAnimation();
		m_speedTipAnime.CreateAnime("3");
		// Resource entry 3 selects the attack-speed indicator action.
		m_speedTipAnime.SetAnimation(getPro(3));
	}
	
	
	/**
	 * Frees what createResource allocated, so createResource must have run first. The character
	 * cannot fight again until createResource is called again.
	 */
	public void releaseResource(){
		m_queue = null;
		m_textVec = null;
		m_vector = null;
		m_veffect = null;
		if (m_bigHeadImg != null)
		{
			CResource.removeImage(Integer.toString(this.getPro(1)));
			m_bigHeadImg = null;
		}
		m_fight = null;
		m_Animation.Release();
		m_Animation = null;
		
		if(m_ai){
			m_deathAnime.Release();
			m_deathAnime = null;
		}
		m_speedTipAnime.Release();
		m_speedTipAnime = null;
	}
	
	/**
	 * Writes a stat, absolutely or as a relative change. A negative result becomes 0; otherwise
	 * current values are clamped to their maximums and maximums to their Info caps. Example: with
	 * max HP 100 and 90 current, set(1, 30, false) gives 120, which is cut to 100. Any change to
	 * level, stat 0, resets stat 14 to 0.
	 */
	public void set(int idx, int var, boolean absolute)
	{
		if (absolute)
			m_property[idx] = var;
		else
			m_property[idx] += var;
		if (m_property[idx] < 0)
			m_property[idx] = 0;
		else
			switch(idx)
		{
			case 1:
				if (m_property[1] >= m_property[2])
					m_property[1] = m_property[2];
				break;
			case 2:
				if (m_property[2] >= Info.MAX_HPMP) m_property[2] = Info.MAX_HPMP;
				if (m_property[1] > m_property[2]) m_property[1] = m_property[2];
				break;
			case 3:
				if (m_property[3] >= m_property[4])
					m_property[3] = m_property[4];
				break;
			case 4:
				if (m_property[4] >= Info.MAX_HPMP) m_property[4] = Info.MAX_HPMP;
				if (m_property[3] > m_property[4]) m_property[3] = m_property[4];
				break;
			case 5:
				if (m_property[5] > m_property[6]) 
					m_property[5] = m_property[6];
				break;
			case 6:	
				if (m_property[6] > Info.MAX_ANGER) m_property[6] = Info.MAX_ANGER;
				break;
			case 0:
				if (m_property[idx] >= Info.MAX_LEVEL) m_property[idx] = Info.MAX_LEVEL;
				m_property[14] = 0;
				break;
			case 14:
				if (m_property[idx] >= Info.MAX_EXP)
					m_property[idx] = Info.MAX_EXP;
				break;
			default:
				if (m_property[idx] >= Info.MAX_PROPERTY)
					m_property[idx] = Info.MAX_PROPERTY;
				break;
		}
	}
	// character data
	public int get(int idx)
	{
		return m_property[idx];
	}
	/**
	 * Reads the unchanged resource list; its index is 4 ahead of the matching get index.
	 */
	public int getPro(int idx)
	{
		return m_proData.m_Plist[idx];
	}
	public short getExPro(int idx)
	{
		return m_proData.m_Elist[idx];
	}
	
}
