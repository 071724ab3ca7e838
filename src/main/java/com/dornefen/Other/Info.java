/*
 * Shared game constants, placed in an interface so any class that implements it can read them
 * without a prefix. The values fall into groups: limits and timing, facing and stage codes, slot
 * positions inside records (STD_, RECT_, Pro_, LU_), numeric message ids (TEXT_), sizes of icons
 * and digit images, and layout values derived from the engine's default font metrics. Nothing here
 * holds state. Every value is static final, so it is fixed once the interface is initialized.
 */
package com.dornefen.Other;

import com.game.Engine.Manager;

public interface Info {
	public static final int DEFAULT_DELAY = 30;
	/**
	 * Instance.Init passes this frame rate to the engine. The loading bar there gains 3 per frame,
	 * so it shows 100 after 34 frames, about 1.4 seconds.
	 */
	public static final int FRAMES_PER_SECOND = 24;
	public static final int ST_MENU_COUNT = 5;// 进入游戏界面选项数量
	/**
	 * Level-up codes 1 to 7 name attributes, and 0 is left to LU_POS_IDX.
	 */
	public static final int LU_MAXHP = 0x1;
	public static final int LU_MAXMP = 0x2;
	public static final int LU_ACT = 0x3;
	public static final int LU_AD = 0x4;
	public static final int LU_SPEED = 0x5;
	public static final int LU_VIOLENCE = 0x6;
	public static final int LU_EVI = 0x7;
	public static final int LU_POS_IDX = 0x0; // 等级上升时对应于属性的序号
	public static final byte START_NEWGAME = 0x0;
	public static final byte MAX_SKILL = 0xa;
	/**
	 * Stage codes run from 0 to 2. MAX_STAGE below is 3, one past the last code.
	 */
	public static final byte STAGE_STAND = 0x0;
	public static final byte STAGE_WALK = 0x1;
	public static final byte STAGE_NOANI = 0x2;
	/**
	 * The four straight facings take 0 to 3, and MAX_TURN is 4, so a loop below MAX_TURN visits
	 * only them. The diagonals take 4 to 7. TURN_LU and TURN_SIDELING share 4, so a test against
	 * one also matches the other. TURN_UNKNOW, at 10, lies outside both ranges.
	 */
	public static final byte TURN_UP = 0x0;
	public static final byte TURN_RIGHT = 0x1;
	public static final byte TURN_DOWN = 0x2;
	public static final byte TURN_LEFT = 0x3;
	public static final byte TURN_UNKNOW = 0xa;
	public static final byte TURN_RU = 0x5;
	public static final byte TURN_LD = 0x6;
	public static final byte TURN_RD = 0x7;
	public static final byte TURN_LU = 0x4;
	public static final byte TURN_SIDELING = 0x4;
	public static final byte SPACE_BETWEEN = 0x4;
	public static final byte SKILL_IGNORE_MISS = 0x17;

	public static final byte MAX_TURN = 0x4;
	public static final short ROLL_WIDTH = 0xf;
	public static final short ROLL_HEIGHT = 0xe;
	public static final int WIDH_MAX_HEIGHT = 0x32;
	public static final int MENU_LEFT = 0x9;
	public static final int MENU_TOP = 0x9;
	/**
	 * These are slot positions inside a four-entry record, and STD_MAXCOUNT is its length. Adding
	 * a slot means raising the count.
	 */
	public static final int STD_INDEX = 0x0;
	public static final int STD_TYPE = 0x1;
	public static final int STD_LEVEL = 0x2;
	public static final int STD_PINDEX = 0x3;
	public static final int STD_MAXCOUNT = 0x4;
	public static final int TEXT_TOP = 0x4;
	public static final int TEXT_LEFT = 0x9;
	public static final short MAX_CHOICE_ROW = 0x4;
	/**
	 * Read from Manager's default font height and width and narrowed to short. Every line height
	 * and TOP_OFFSET below is built on these two values.
	 */
	public static final short CHAR_HEIGHT = (short) Manager.deffonth;
	public static final short UNICHAR_WIDTH = (short) Manager.deffontw;
	public static final int MENU_LINE_HEIGHT = CHAR_HEIGHT + 2;
	public static final int TEXT_LINE_HEIGHT = CHAR_HEIGHT + 3;
	/**
	 * ST_INFOMAXLINE is the height of the info strip, and ST_INFOSTARTY places the strip against
	 * the 320-pixel bottom edge with one row to spare. With a font height of 20, the strip is 28
	 * tall and starts at y 291, so its last row is 318 and row 319 stays free.
	 */
	public static final int ST_INFOMAXLINE = CHAR_HEIGHT + 8;
	public static final int ST_INFOSTARTY = 320 - ST_INFOMAXLINE - 1;
	public static final int ST_MENU_WIDTH = 180;
	public static final int MESBOX_SPACE_BETWEEN = 9;
	public static final int TEXT_LINAGE = 3;
	public static final int ICON_HEIGHT = 21;
	public static final int ICON_WIDTH = 22;
	public static final short SALE_PRICE = 5;
	public static final int MESBOX_BACKIDX = 1;
	public static final short MAX_RECORD_NUM = 3;
	public static final byte TEXT_FIGHTING_CANUSE = 0xc;
	public static final byte TEXT_CANNOT_USE_PROP = 0xb;
	public static final byte ACTIVE_MSG_INDEX = 1;
	public static final byte SENDMSG_MONEY_IDX = 21;
	public static final int STATE = 70;
	public static final int FIGHT_SERIAL = 80;
	public static final int SPRITE_HEIGHT = 0x18;
	/**
	 * The screen is 480 by 320, the same size Instance gives the back buffer and viewport.
	 * ST_INFOSTARTY writes the 320 out directly rather than using this constant.
	 */
	public static final short SCREEN_WIDTH = 0x1e0;
	public static final short SCREEN_HEIGHT = 0x140;
	public static final String RECORD_NAME = "rpg_v1_record";
	// 选择框最大宽度
	public static final short MAX_CHOICE_WIDTH = 384;
	public static final int GOLD_WIDTH = 21; // 金币icon的宽
	public static final int GOLD_HEIGHT = 21; // 金币icon 的高
	public static final int FETCH_WIDTH = 22;
	public static final int FETCH_HEIGHT = 24;
	public static final int BIG_NUMPIC_WIDTH = 7;
	public static final int BIG_NUMPIC_HEIGHT = 11;
	public static final int GOLD_NUMPIC_WIDTH = 7;
	public static final int GOLD_NUMPIC_HEIGHT = 10;
	public static final int SMALL_NUMPIC1_WIDTH = 6;
	public static final int SMALL_NUMPIC1_HEIGHT = 7;
	public static final int SMALL_NUMPIC2_WIDTH = 6;
	public static final int SMALL_NUMPIC2_HEIGHT = 7;
	public static final int SCROLL_OFFSET = 14;
	public static final int FRAME_WIDTH = 4;
	public static final int FRAME_HEIGHT = 4;
	public static final int SPEED_LIST_IMG_W = 30;
	public static final int MAX_FIGHT_SPEED_LIST_LEN = 10;

	/**
	 * Each offset centres an image of the given height on a text line: it takes half the spare
	 * height, rounded down by the shift. With a line height of 25, the 21-pixel gold icon gets 2.
	 * When the image is taller than the line the offset is negative: 20 minus 24 gives -2 for
	 * FETCH, so that image rises above the line top. SMALL_NUM_TOP_OFFSET and
	 * SMALL_NUM1_TOP_OFFSET use the same expression.
	 */
	public static final int GOLD_TOP_OFFSET = ((CHAR_HEIGHT - GOLD_HEIGHT) >> 1);
	public static final int ICON_TOP_OFFSET = ((CHAR_HEIGHT - ICON_HEIGHT) >> 1);
	public static final int FETCH_TOP_OFFSET = ((CHAR_HEIGHT - FETCH_HEIGHT) >> 1);
	public static final int BIG_NUM_TOP_OFFSET = ((CHAR_HEIGHT - BIG_NUMPIC_HEIGHT) >> 1);
	public static final int SMALL_NUM_TOP_OFFSET = ((CHAR_HEIGHT - SMALL_NUMPIC1_HEIGHT) >> 1);
	public static final int SMALL_NUM1_TOP_OFFSET = ((CHAR_HEIGHT - SMALL_NUMPIC1_HEIGHT) >> 1);
	public static final int GOLD_NUM_TOP_OFFSET = ((CHAR_HEIGHT - GOLD_NUMPIC_HEIGHT) >> 1);

	public static final byte ProEx_HEAD_IDX = 0x1;
	public static final byte ProEx_NAME_IDX = 0x0;

	/**
	 * This is a seven-slot record with RECT_SIZE as its length. The seven names below fill slots 0
	 * to 6, each exactly once.
	 */
	public static final int RECT_SIZE = 0x7;
	public static final int RECT_IDX = 0x0;
	public static final int RECT_TEXTURE = 0x6;
	public static final int RECT_OUTSIDE_COLOR = 0x1;
	public static final int RECT_SIDE_COLOR = 0x2;
	public static final int RECT_INSIDE_COLOR = 0x3;
	public static final int RECT_REGION_COLOR = 0x4;
	public static final int RECT_RADII = 0x5;

	/**
	 * These are half of 480 by 320, the centre of the screen.
	 */
	public static final short UI_X = 240;
	public static final short UI_Y = 160;

	// ------------------------------------------------------------------
	// 角色属性
	public static final byte Pro_LEVEL = 0;
	/**
	 * Pro_LEVEL to Pro_EETCH number property slots 0 to 15 with no gaps, so an array indexed by
	 * them needs 16 entries. The caps that follow bound several of these values, and MAX_HPMP,
	 * 99999, does not fit in a short.
	 */
	public static final byte Pro_HP = 1;
	public static final byte Pro_MAX_HP = 2;
	public static final byte Pro_MP = 3;
	public static final byte Pro_MAX_MP = 4;
	public static final byte Pro_ANGER = 5;
	public static final byte Pro_MAX_ANGER = 6;
	public static final byte Pro_ACT = 7;
	public static final byte Pro_AD = 8;
	public static final byte Pro_SPEED = 9;
	public static final byte Pro_VIOLENCE = 10;
	public static final byte Pro_HIT = 11;
	public static final byte Pro_EVI = 12;
	public static final byte Pro_GOLD = 13;
	public static final byte Pro_EXP = 14;
    public static final byte Pro_EETCH = 15;
//  ---------------------------------------------------------------
    public static final int MAX_LEVEL = 99;
    public static final int MAX_HPMP = 99999;
	public static final int MAX_ANGER = 999;
	public static final int MAX_PROPERTY = 9999;
	public static final int MAX_PROPERTY_VELUE = 999;
	public static final int MAX_SUCCESSNUM = 999;
	public static final int MAX_GOLD = 9999999;
	public static final int MAX_FETCH = 99999;
	public static final int MAX_EXP = 9999999;
	public static final int MAX_ITEM = 99;
	
	public static final int MAX_PK_SCORE = 99999;
	public static final byte CONTINUE_ITEM = 1;
	
	public static final int MAX_QUEUE_LENGTH = 5;
	// ----------------------UI----------------------------------
	public static final byte Pro_ExNum = 4;
	
	public static final byte Pro_PROFESSION = 0x2;
	public static final byte Pro_SPEED_IDX = 0x3;
	public static final byte Pro_ANIME = 0x0;
	public static final byte Pro_BigHead = 0x1;
	/**
	 * Across this interface, the TEXT_ ids cover 0x0 to 0x2F, each value used once. A new id at
	 * 0x30 keeps them distinct.
	 */
	public static final byte TEXT_OPEN_SOUND = 0x21;
	public static final byte TEXT_CONFIRM_LOAD_RECORD = 0x22;
	public static final byte TEXT_ANGER_LACK = 0x18; // 怒气不够
	public static final byte TEXT_SAVE_OVER = 0x1A;
	public static final byte TEXT_UNABLE_SAVE = 0x1B;
	public static final byte TEXT_FETCH_LACK = 0x1C;// 疲劳不够
	public static final byte TEXT_EMPTY_RECORD = 0x1D;
	public static final byte TEXT_INVALID_RECORD = 0x19;
	public static final byte TEXT_START_ATTACK = 0x1E;
	public static final byte TEXT_START_SKILL = 0x1F;
	public static final byte TEXT_START_USE_PROPERTY = 0x20;
	public static final byte MAX_STAGE = 0x3;
	public static final byte  TEXT_MP_LACK = 0x9;
	public static final byte TEXT_MAGIC_LEVELUP_SUCCEED = 0x0;
	public static final byte  TEXT_NO_SKILL = 0xa;
	public static final byte  TEXT_MAGIC_MAXLEVEL = 0xd;
	public static final byte  TEXT_EQUIP_SUCCEED = 0x1;
	public static final byte TEXT_GETITEM = 0x2;
	public static final byte TEXT_GETMONEY = 0x3;
	public static final byte TEXT_LEARN_SKILL = 0x4;
	public static final byte TEXT_GET_PROP = 0x5;
	public static final byte TEXT_LEVELUP_TIP = 0x6;
	public static final byte TEXT_GETEXP = 0x7;
	public static final byte TEXT_FIGHT_LOSE = 0x8;
	public static final byte TEXT_MONEY_LACK = 0x11;
	public static final byte TEXT_NOUGHT_ITEM = 0x12;
	public static final byte TEXT_UNFIX = 0x14;
	public static final byte TEXT_EQUIP_EQUAL_OLD = 0x13;
	public static final byte TEXT_EQUIP_LEVEL_LIMIT = 0xe;
	public static final byte TEXT_EQUIP_POSTION_ERROR = 0xf;
	public static final byte TEXT_ITEM_FULL = 0x10;
	public static final byte TEXT_CANTSALE = 0x15;

	public static final byte TEXT_ITEMUNIT = 0x17;
	public static final byte TEXT_SALE = 0x16;
	public static final byte TEXT_CONFIRM_SAVE_RECORD = 0x26;
	public static final byte TEXT_REPLACE_RECORD = 0x25;
	public static final byte TEXT_CUR_RECORD_EMPTY = 0x24;
	public static final byte TEXT_BUY = 0x23;
	public static final byte TEXT_SEL_ITEM = 0x27;
	public static final byte TEXT_SEL_WARE = 0x28;
	public static final byte TEXT_SEL_SKILL = 0x29;
	public static final byte TEXT_TASK_INCERTITUDE = 0x2A;
	public static final byte TEXT_YESCANCEL = 0x2B;
	public static final byte TEXT_REPLACECANCEL = 0x2C;
	public static final byte TEXT_SKILL_LEVEL_UP = 0x2E;
	public static final byte TEXT_SKILL_LEVEL_TAG = 0x2F;
	public static final byte TEXT_FIGHT_AWARD = 0x2D;

	public static final int MAX_DEATH_FRAME = 500;

	/**
	 * These two constants bound a band of animation indices from 500 to 1000.
	 */
	public static final int MAX_SP3_ANIMEIDX = 1000;
	public static final int MIN_SP3_ANIMEIDX = 500;

	public static final short NAME_IMG_WIDTH = 0x31;
	public static final short NAME_IMG_HEIGHT = 0xd;
	public static final int OKCANCEL_HEIGHT = 0x17;
	public static final int OKCANCEL_WIDTH = 0x17;
}
