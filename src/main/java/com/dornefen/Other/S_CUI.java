/*
 * Runs the in-game menu overlay: the status, bag, magic, psychic and task tabs, plus the shop,
 * system menu, save and load slots, sound prompt and help or about text. One byte, m_curFrame, is
 * both the screen state and the frame index in m_UIAnime whose collide rectangles place every box,
 * button and hotspot. start() loads resources for the frame already set and raises the app's wait
 * and stop counters, and end() releases them and falls back to FRAME_NATURAL. In between, updata()
 * routes keys to a ctrl* handler, pointerPressed() turns taps into synthetic keys through the
 * Touch* methods, and paint() draws the matching screen. Frame changes go through setUIFrame(),
 * which also runs per-frame setup such as refreshing lists or resetting counters.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

/**
 * One instance lives for the app; the constructor loads the layout animation and release() frees
 * it, while start() and end() bracket each menu session and own everything loaded in between.
 */
public class S_CUI {
    /**
     * Source of both artwork and layout: every FRAME_* value is a frame in it, and
     * CTool.getCollideInfo reads that frame's rectangles as short arrays used as x, y, width and
     * height throughout this class.
     */
    public CAnimation   m_UIAnime;
    private CGameApp    m_GameApp;
    /**
     * Starts at the idle frame, the same one end() returns to; while the UI is not running only
     * this frame is ever painted.
     */
    private byte   m_curFrame      = FRAME_NATURAL;// 当前帧
    /**
     * Cycles 0..3 in updata; drawing code uses m_frame >> 1, which gives 0,0,1,1, so blinking
     * frames and the one-pixel arrow bob switch every two updates.
     */
    private byte   m_frame;                              // 按键闪烁键
    /**
     * Countdown in updates after an item was used in the target dialog; ctrlBagSel ignores keys
     * while it is positive and returns to the property list when it reaches zero.
     */
    private byte   m_ctrlDelay;
    /**
     * Quantity in the sale or buy dialog; setUIFrame resets it to 1 when either opens and
     * ctrlBusiness keeps it between 1 and the dialog's maximum.
     */
    private short   m_businessNum;
    /**
     * Set by start() and cleared by end(); canControl() reports the opposite, and updata,
     * pointerPressed and all but the idle part of paint return at once while it is false.
     */
    private boolean m_running;

    /**
     * The five tab back frames in the order left and right keys cycle them; m_frameSqueueSel
     * indexes it, and the shared upgrade dialogs read the selected entry to learn which tab opened
     * them.
     */
    private byte[]  m_frameSqueue;
    private byte   m_frameSqueueSel;
    /**
     * This array, m_BagCollideFrame and m_BagViewSqueue are parallel, indexed by m_BagFrameSel:
     * tab frame, tab-marker collide in FRAME_BAG_BACK, and list frame; m_BagViewAry uses the same
     * index.
     */
    private byte[]  m_BagFrameSqueue;
    private byte[]  m_BagCollideFrame;
    private byte[]  m_BagViewSqueue;
    private byte   m_BagFrameSel;

    /**
     * Portrait per m_c slot, loaded by start() and removed by end() under the same resource name;
     * entries stay null for empty slots.
     */
    private Image[] m_headImg;

    /**
     * Horizontal ticker for text wider than its box: after m_rollDelay updates the ctrl* methods
     * move m_rollStrPos left by 2 each update while m_rollStrw is positive.
     */
    private short   m_rollStrPos;
    private short   m_rollStrw;
    private byte   m_rollDelay;

    /**
     * One label per save slot from CGameApp.getRecoidInfo; ctrlSaveLoad treats a slot as empty
     * when its label ends with the empty-record text.
     */
    private String[] m_recordInfo;
    private byte   m_recordSel;
    /**
     * Step of the save or load confirmation in ctrlSaveLoad: 0 choosing, 1 waiting for the first
     * answer, 2 waiting for the overwrite answer, 3 finished.
     */
    private byte   m_agreeSave;

    public CIconView m_ShopView;
    /**
     * Counter that throttles held arrow keys in ctrlBusiness to one step every three updates.
     */
    private byte   m_ud;

    /**
     * Three party slots filled in start(): slot 0 is the character the status, equipment and magic
     * tabs act on, slots 1 and 2 are the pair shown on the psychic tab.
     */
    private Character[] m_c;
    private CIconView m_BaseEquipView;
    /**
     * Stat differences produced by calculate(), in the order of drawUpgrade's eight rows.
     */
    private int[]  m_UpgradeInfo;
    private CIconView[] m_BagViewAry;
    private CList  m_magicList;
    private CStaticText m_staticText;
    /**
     * Vertical scroll of the task description: -1 means not yet decided, 0 no scrolling, 1
     * scrolling; m_yRollStrH is the height returned by the last draw in drawTask.
     */
    private byte   m_yIsRoll;
    private byte   m_yRollDelay;
    private short   m_yRollStrH;
    private short   m_yRollStrPos;

    private Image   m_Arrow;
    private byte[]  m_taskFrame;
    private byte   m_taskSel;
    /**
     * Psychic tab selection: m_psychicSel is slot 1 or 2 of m_c, m_psychicSkillSel a skill box
     * index 0..7; end() restores both to these starting values.
     */
    private byte   m_psychicSel    = 1;
    private byte   m_psychicSkillSel = 0;
    /**
     * Head-box collide index for psychic slots 1 and 2, looked up as m_psychicHeadIdx[m_psychicSel
     * - 1].
     */
    private byte[]  m_psychicHeadIdx;
    private CList   m_TaskListMain;
    private CList   m_TaskListLateral;
    private CBaseImage m_NameImg;
    private Image[] m_HpMpImg;
    /**
     * m_c slot of the first character targeted by an item in the select dialog, kept in step by
     * selFighter.
     */
    private byte   m_useProSel;
    /**
     * Shared cursor: the equipment slot on the status tab (also the filter for updateView(3)) and
     * the item row on the system menu; end() resets it to 0.
     */
    private short   m_curSel           = 0;          // 当前选择

    /**
     * Frame indices into m_UIAnime that double as screen states; each ARROW, CURSOR, BAG_ARROW and
     * TASK_ARROW group is a still look followed by two blink looks chosen as base + 1 + (m_frame
     * >> 1).
     */
    final static byte FRAME_BACK              = 2;
    final static byte FRAME_PRO_BACK          = 3;
    final static byte FRAME_PRO_BASE          = 4;
    final static byte FRAME_PRO_ARM           = 5;
    final static byte FRAME_PRO_EQUIP         = 6;
    final static byte FRAME_PRO_CHANGE        = 7;
    final static byte FRAME_PRO_DEPUS         = 8;
    final static byte FRAME_TIP_UPGRADE       = 9;
    final static byte FRAME_BAG_BACK          = 10;
    final static byte FRAME_BAG_ARM           = 11;
    final static byte FRAME_BAG_PROPERTY      = 12;
    final static byte FRAME_BAG_SPECIAL       = 13;
    final static byte FRAME_BAG_ARM_VIEW      = 14;
    final static byte FRAME_BAG_PROPERTY_VIEW = 15;
    final static byte FRAME_BAG_SPECIAL_VIEW  = 16;
    final static byte FRAME_BAG_ARM_EQUIP     = 17;
    final static byte FRAME_BAG_ARM_SALE      = 18;
    final static byte FRAME_BAG_PRO_USE       = 19;
    final static byte FRAME_BAG_PRO_SALE      = 20;
    final static byte FRAME_BAG_SALE          = 21;
    final static byte FRAME_BAG_SELECT        = 22;
    final static byte FRAME_BAG_SELECT_CHARACTER_INFO = 23;
    final static byte FRAME_MAGIC_BACK        = 24;
    final static byte FRAME_MAGIC_VIEW        = 25;
    final static byte FRAME_MAGIC_UPGRADE     = 26;
    final static byte FRAME_PSYCHIC_BACK      = 27;
    final static byte FRAME_PSYCHIC_INFO      = 28;
    final static byte FRAME_PSYCHIC_NOUGHT    = 29;
    final static byte FRAME_PSYCHIC_SELECT    = 30;
    final static byte FRAME_TASK_BACK         = 31;
    final static byte FRAME_MAIN_TASK         = 32;
    final static byte FRAME_LATERAL_TASK      = 33;
    final static byte FRAME_TASK_INTRO        = 34;
    final static byte FRAME_SYSTEM            = 35;
    final static byte FRAME_NATURAL           = 36; // 自然休息
    final static byte FRAME_SHOP_FRAME        = 37; // 商店
    final static byte FRAME_SHOP_BUY          = 38;
    final static byte FRAME_SAVE              = 39; // 存档
    final static byte FRAME_LOAD              = 40; // 读档
    final static byte FRAME_SELBAR            = 41;
    final static byte FRAME_SOUND             = 42;
    final static byte FRAME_HELP              = 43;
    final static byte FRAME_ABOUT             = 44;
    final static byte FRAME_ICON_CURSOR       = 45;
    final static byte FRAME_ICON_CURSOR1      = 46;
    final static byte FRAME_ICON_CURSOR2      = 47;
    final static byte FRAME_ICON_ARROW        = 48;
    final static byte FRAME_ICON_ARROW1       = 49;
    final static byte FRAME_ICON_ARROW2       = 50;
    final static byte FRAME_BAG_ARROW         = 51;
    final static byte FRAME_BAG_ARROW1        = 52;
    final static byte FRAME_BAG_ARROW2        = 53;
    final static byte FRAME_TASK_ARROW        = 54;
    final static byte FRAME_TASK_ARROW1       = 55;
    final static byte FRAME_TASK_ARROW2       = 56;
    final static byte FRAME_MSG_BACK          = 0;
    final static byte FRAME_MSG_BACK2         = 1;

    /**
     * Collide indices within one frame; a *_NUM value is the rectangle count handed to
     * CTool.drawRectEx, and names defined equal to one another point at the same rectangle in two
     * menu frames that share a layout.
     */
    final static byte COLLIDE_MSGBOX_RECT    = 0;
    final static byte COLLIDE_MSGBOX_NUM     = 1;

    final static byte COLLIDE_BACK_PRO       = 0;
    final static byte COLLIDE_BACK_BAG       = 1;
    final static byte COLLIDE_BACK_MAGIC     = 2;
    final static byte COLLIDE_BACK_PSYCHIC   = 3;
    final static byte COLLIDE_BACK_TASK      = 4;
    final static byte COLLIDE_BACK_MONEY     = 5;
    final static byte COLLIDE_BACK_FETCH     = 6;
    final static byte COLLIDE_BACK_OK        = 7;
    final static byte COLLIDE_BACK_CANCEL    = 8;
    final static byte COLLIDE_BACK_NUM       = 9;

    final static byte COLLIDE_PRO_BACK_LEVEL       = 0;
    final static byte COLLIDE_PRO_BACK_ICON1       = 1;
    final static byte COLLIDE_PRO_BACK_ICON2       = 2;
    final static byte COLLIDE_PRO_BACK_ICON3       = 3;
    final static byte COLLIDE_PRO_BACK_ICON4       = 4;
    final static byte COLLIDE_PRO_BACK_ICON5       = 5;
    final static byte COLLIDE_PRO_BACK_HEAD        = 6;
    final static byte COLLIDE_PRO_BACK_NAME        = 7;
    final static byte COLLIDE_PRO_BACK_INTRO       = 8;
    final static byte COLLIDE_PRO_BACK_NUM         = 9;

    final static byte COLLIDE_BASEPRO_HPNUM        = 0;
    final static byte COLLIDE_BASEPRO_HPBAR        = 1;
    final static byte COLLIDE_BASEPRO_MPNUM        = 2;
    final static byte COLLIDE_BASEPRO_MPBAR        = 3;
    final static byte COLLIDE_BASEPRO_EXPNUM       = 4;
    final static byte COLLIDE_BASEPRO_EXPBAR       = 5;
    final static byte COLLIDE_BASEPRO_ACT          = 6;
    final static byte COLLIDE_BASEPRO_HIT          = 7;
    final static byte COLLIDE_BASEPRO_EVI          = 8;
    final static byte COLLIDE_BASEPRO_AD           = 9;
    final static byte COLLIDE_BASEPRO_VIOLENCE     = 10;
    final static byte COLLIDE_BASEPRO_SPEED        = 11;

    /**
     * POINT_* values are reference-point indices read with CTool.getRefrencePointInfo to place the
     * bobbing arrow image.
     */
    final static byte COLLIDE_PRO_EQUIP_NUM       = 1;
    final static byte POINT_PRO_EQUIP_ARROW       = 0;
    final static byte COLLIDE_PRO_EQUIP_ARM       = 0;

    final static byte COLLIDE_PRO_ARM_NUM         = 2;
    final static byte COLLIDE_PRO_ARM_ROLL        = 1;
    final static byte COLLIDE_PRO_ARM_ARMING      = 0;

    final static byte COLLIDE_PRO_CHANGE_NUM      = 2;
    final static byte COLLIDE_PRO_CHANGE_HIT1     = 0;
    final static byte COLLIDE_PRO_CHANGE_HIT2     = COLLIDE_PRO_CHANGE_HIT1;
    final static byte POINT_PRO_CHANGE_ARROW      = 0;

    final static byte COLLIDE_PRO_DEPUS_NUM       = 2;
    final static byte COLLIDE_PRO_DEPUS_HIT1      = 1;
    final static byte COLLIDE_PRO_DEPUS_HIT2      = COLLIDE_PRO_DEPUS_HIT1;
    final static byte POINT_PRO_DEPUS_ARROW       = 0;

    final static byte COLLIDE_TIP_UPGRADE_NUM      = 11;
    final static byte COLLIDE_TIP_UPGRADE_NAME     = 0;
    final static byte COLLIDE_TIP_UPGRADE_HP       = 1;
    final static byte COLLIDE_TIP_UPGRADE_MP       = 2;
    final static byte COLLIDE_TIP_UPGRADE_ACT      = 3;
    final static byte COLLIDE_TIP_UPGRADE_AD       = 4;
    final static byte COLLIDE_TIP_UPGRADE_HIT      = 5;
    final static byte COLLIDE_TIP_UPGRADE_EVI      = 6;
    final static byte COLLIDE_TIP_UPGRADE_VIOLENCE = 7;
    final static byte COLLIDE_TIP_UPGRADE_SPEED    = 8;
    final static byte COLLIDE_TIP_UPGRADE_OK       = 9;
    final static byte COLLIDE_TIP_UPGRADE_CANCEL   = 10;
    /**
     * Number of stats calculate() compares, matching its pos table and the eight rows drawn by
     * drawUpgrade.
     */
    final static byte PRO_COUNT                    = 8;

    final static byte COLLIDE_BAG_BACK_NUM         = 3;
    final static byte COLLIDE_BAG_BACK_HIT_ARM     = 0;
    final static byte COLLIDE_BAG_BACK_HIT_PRO     = 1;
    final static byte COLLIDE_BAG_BACK_HIT_SPECIAL = 2;

    final static byte COLLIDE_BAG_ARM_VIEW_VIEW  = 0;
    final static byte COLLIDE_BAG_ARM_VIEW_ROLL  = 1;
    final static byte COLLIDE_BAG_ARM_VIEW_INTRO = 2;

    final static byte COLLIDE_BAG_ARM_EQUIP_NUM   = 2;
    final static byte POINT_BAG_ARM_EQUIP_ARROW   = 0;
    final static byte COLLIDE_BAG_ARM_EQUIP_ARM1  = 0;
    final static byte COLLIDE_BAG_ARM_EQUIP_ARM2  = COLLIDE_BAG_ARM_EQUIP_ARM1;
    final static byte COLLIDE_BAG_ARM_EQUIP_SALE1 = 1;
    final static byte COLLIDE_BAG_ARM_EQUIP_SALE2 = COLLIDE_BAG_ARM_EQUIP_SALE1;

    final static byte COLLIDE_BAG_ARM_SALE_NUM   = 2;
    final static byte POINT_BAG_ARM_SALE_ARROW   = 0;

    final static byte COLLIDE_BAG_PROPERTY_VIEW_VIEW     = 0;
    final static byte COLLIDE_BAG_PROPERTY_VIEW_ROLL     = 1;
    final static byte COLLIDE_BAG_PROPERTY_VIEW_INTRO    = 2;

    final static byte COLLIDE_BAG_SPECIAL_VIEW_VIEW      = 0;
    final static byte COLLIDE_BAG_SPECIAL_VIEW_ROLL      = 1;
    final static byte COLLIDE_BAG_SPECIAL_VIEW_INTRO     = 2;

    final static byte COLLIDE_BAG_PRO_USE_NUM   = 2;
    final static byte POINT_BAG_PRO_USE_ARROW   = 0;
    final static byte COLLIDE_BAG_PRO_USE1      = 0;
    final static byte COLLIDE_BAG_PRO_USE2      = COLLIDE_BAG_PRO_USE1;
    final static byte COLLIDE_BAG_PRO_SALE1     = 1;
    final static byte COLLIDE_BAG_PRO_SALE2     = COLLIDE_BAG_PRO_SALE1;

    final static byte COLLIDE_BAG_PRO_SALE_NUM     = 2;
    final static byte POINT_BAG_PRO_SALE_ARROW     = 0;

    final static byte COLLIDE_BAG_SALE_NUM         = 7;
    final static byte COLLIDE_BAG_SALE_CAPTION     = 0;
    final static byte COLLIDE_BAG_SALE_SALENUM     = 1;
    final static byte COLLIDE_BAG_SALE_GOLD        = 2;
    final static byte COLLIDE_BAG_SALE_UPARROW     = 3;
    final static byte COLLIDE_BAG_SALE_DOWNARROW   = 4;
    final static byte COLLIDE_BAG_SALE_OK          = 5;
    final static byte COLLIDE_BAG_SALE_CANCEL      = 6;

    final static byte COLLIDE_BAG_SELECT_NUM        = 5;
    final static byte COLLIDE_BAG_SELECT_CHARACTER2 = 1;
    final static byte COLLIDE_BAG_SELECT_CHARACTER3 = 2;
    final static byte COLLIDE_BAG_SELECT_CHARACTER1 = COLLIDE_BAG_PRO_USE1;
    final static byte COLLIDE_BAG_SELECT_OK         = 3;
    final static byte COLLIDE_BAG_SELECT_CANCEL     = 4;

    final static byte COLLIDE_BAG_SEL_CHARINFO_NAME  = 0;
    final static byte COLLIDE_BAG_SEL_CHARINFO_HPNUM = 1;
    final static byte COLLIDE_BAG_SEL_CHARINFO_HPBAR = 2;
    final static byte COLLIDE_BAG_SEL_CHARINFO_MPNUM = 3;
    final static byte COLLIDE_BAG_SEL_CHARINFO_MPBAR = 4;
    final static byte POINT_BAG_SEL_CHARINFO_ARROW = 0;

    final static byte COLLIDE_TASK_BACK_NUM     = 2;
    final static byte COLLIDE_TASK_BACK_MAIN    = 0;
    final static byte COLLIDE_TASK_BACK_LATERAL = 1;

    final static byte COLLIDE_LATERAL_TASK_NUM  = 2;
    final static byte COLLIDE_LATERAL_TASK_VIEW = 0;
    final static byte COLLIDE_LATERAL_TASK_ROLL = 1;

    final static byte COLLIDE_MAIN_TASK_NUM  = 2;
    final static byte COLLIDE_MAIN_TASK_VIEW = 0;
    final static byte COLLIDE_MAIN_TASK_ROLL = 1;

    final static byte COLLIDE_TASK_INTRO_NUM  = 2;
    final static byte COLLIDE_TASK_INTRO_INFO = 0;
    final static byte COLLIDE_TASK_INTRO_AWARD = 1;

    final static byte COLLIDE_MAGIC_BACK_NUM = 0;

    final static byte COLLIDE_MAGIC_VIEW_VIEW  = 0;
    final static byte COLLIDE_MAGIC_VIEW_ROLL  = 1;
    final static byte COLLIDE_MAGIC_VIEW_INTRO = 2;

    final static byte COLLIDE_MAGIC_UPGRADE_NUM   = 5;
    final static byte COLLIDE_MAGIC_UPGRADE_TIP1  = 0;
    final static byte COLLIDE_MAGIC_UPGRADE_TIP2  = 1;
    final static byte COLLIDE_MAGIC_UPGRADE_FETCH = 2;
    final static byte COLLIDE_MAGIC_UPGRADE_OK    = 3;
    final static byte COLLIDE_MAGIC_UPGRADE_CANCEL= 4;

    final static byte COLLIDE_PSYCHIC_BACK_NUM = 0;

    final static byte COLLIDE_PSYCHIC_INFO_HEAD1       = 0;
    final static byte COLLIDE_PSYCHIC_INFO_HEAD2       = 1;
    final static byte COLLIDE_PSYCHIC_INFO_NAME        = 2;
    final static byte COLLIDE_PSYCHIC_INFO_LEVEL       = 3;
    final static byte COLLIDE_PSYCHIC_INFO_HPNUM       = 4;
    final static byte COLLIDE_PSYCHIC_INFO_HPBAR       = 5;
    final static byte COLLIDE_PSYCHIC_INFO_MPNUM       = 6;
    final static byte COLLIDE_PSYCHIC_INFO_MPBAR       = 7;
    final static byte COLLIDE_PSYCHIC_INFO_EXPNUM      = 8;
    final static byte COLLIDE_PSYCHIC_INFO_EXPBAR      = 9;
    final static byte COLLIDE_PSYCHIC_INFO_ACT         = 10;
    final static byte COLLIDE_PSYCHIC_INFO_HIT         = 11;
    final static byte COLLIDE_PSYCHIC_INFO_EVI         = 12;
    final static byte COLLIDE_PSYCHIC_INFO_AD          = 13;
    final static byte COLLIDE_PSYCHIC_INFO_VIOLENCE    = 14;
    final static byte COLLIDE_PSYCHIC_INFO_SPEED       = 15;
    final static byte COLLIDE_PSYCHIC_INFO_SKILL_START = 16;
    final static byte COLLIDE_PSYCHIC_INFO_SKILL_NUM   = 8;
    /**
     * Works out to 16 + 8 - 1 = 23, so the eight skill boxes are collides 16..23 and the info box
     * follows at 24.
     */
    final static byte COLLIDE_PSYCHIC_INFO_SKILL_END   = (COLLIDE_PSYCHIC_INFO_SKILL_START + COLLIDE_PSYCHIC_INFO_SKILL_NUM -1);
    final static byte COLLIDE_PSYCHIC_INFO_INFO        = 24;

    /**
     * The system frame draws 11 rectangles: six selectable items at 0..5, then OK at 6 and cancel
     * at 7.
     */
    final static byte COLLIDE_SYSTEM_NUM        = 11;
    final static byte COLLIDE_SYSTEM_ITEM_NUM   = 6;
    final static byte COLLIDE_SYSTEM_SEL        = 0;
    final static byte COLLIDE_SYSTEM_OK         = 6;
    final static byte COLLIDE_SYSTEM_CANCEL     = 7;
    final static byte COLLIDE_SYSTEM_QQ1        = 8;
    final static byte COLLIDE_SYSTEM_QQ2        = 9;
    final static byte COLLIDE_SYSTEM_QQ3        = 10;

    final static byte COLLIDE_NATURAL_NUM1     = 2;
    final static byte COLLIDE_NATUAL_CANCEL   = 1;
    final static byte COLLIDE_NATURAL_OK      = 0;
    final static byte COLLIDE_NATURAL_NUM9     = 3;

    final static byte COLLIDE_SHOP_NUM      = 6;
    final static byte COLLIDE_SHOP_VIEW     = 0;
    final static byte COLLIDE_SHOP_ROLL     = 1;
    final static byte COLLIDE_SHOP_INTRO    = 2;
    final static byte COLLIDE_SHOP_GOLD     = 3;
    final static byte COLLIDE_SHOP_OK       = 4;
    final static byte COLLIDE_SHOP_CANCEL   = 5;

    final static byte COLLIDE_SHOP_BUY_NUM        = 7;
    final static byte COLLIDE_SHOP_BUY_CAPTION    = 0;
    final static byte COLLIDE_SHOP_BUY_BUYNUM     = 1;
    final static byte COLLIDE_SHOP_BUY_NEEDGOLD   = 2;
    final static byte COLLIDE_SHOP_BUY_UPARROW    = 3;
    final static byte COLLIDE_SHOP_BUY_DOWNARROW  = 4;
    final static byte COLLIDE_SHOP_BUY_OK         = 5;
    final static byte COLLIDE_SHOP_BUY_CANCEL     = 6;

    final static byte COLLIDE_FRAME_SELBAR_NUM   = 0;
    final static byte POINT_FRAME_SELBAR_ARROW   = 0;

    final static byte COLLIDE_SAVELOAD_NUM     = 5;
    final static byte COLLIDE_SAVELOAD_ITEM1   = 0;
    final static byte COLLIDE_SAVELOAD_ITEM2   = 1;
    final static byte COLLIDE_SAVELOAD_ITEM3   = 2;
    final static byte COLLIDE_SAVELOAD_CANCEL  = 4;
    final static byte COLLIDE_SAVELOAD_OK      = 3;

    final static byte COLLIDE_SOUND_NUM        = 5;
    final static byte COLLIDE_SOUND_AINME      = 0;
    final static byte COLLIDE_SOUND_LEFTARROW  = 1;
    final static byte COLLIDE_SOUND_RIGHTARROW = 2;
    final static byte COLLIDE_SOUND_CANCEL     = 4;
    final static byte COLLIDE_SOUND_OK         = 3;

    final static byte COLLIDE_HELP_NUM         = 4;
    final static byte COLLIDE_HELP_TEXTRECT    = 0;
    final static byte COLLIDE_HELP_ROLL        = 1;
    final static byte COLLIDE_HELP_OK          = 2;
    final static byte COLLIDE_HELP_CANCEL      = 3;

    final static byte COLLIDE_ABOUT_NUM        = 4;
    final static byte COLLIDE_ABOUT_TEXTRECT   = 0;
    final static byte COLLIDE_ABOUT_ROLL       = 1;
    final static byte COLLIDE_ABOUT_OK         = 2;
    final static byte COLLIDE_ABOUT_CANCEL     = 3;

    final static int  IDNOTE = 0;
    final static int  IDCHANGE = 1;
    final static int  IDOK = 2;
    final static int  IDCANCEL = 3;

    final static byte DELAY                   = 3;

    /**
     * Only the layout animation is loaded here; all per-session images and views are built in
     * start() and freed in end().
     */
    public S_CUI(CGameApp GameApp) {
        m_GameApp = GameApp;
        m_UIAnime = new CAnimation();
        m_UIAnime.CreateAnime("903");
    }

    public boolean canControl() {
        return !m_running;
    }

    // 转动帧
    public void updata() {
        // Called once per update; keys are handled only while the UI runs, no message box holds
        // control and m_waitcount is exactly 1, so handlers that lower m_waitcount to queue
        // commands pause this method until the count is 1 again.
        if (!m_running) {
            return;
        }
        if (!(m_GameApp.m_MsgBox.canControl()) || m_GameApp.m_waitcount != 1) {
            return;
        }

        // 按键闪烁动画
        ++m_frame;
        // 3 becomes 4 and wraps to 0, giving a four-update cycle for the blink frames.
        m_frame %= 4;

        // Each frame belongs to one handler that reads CInput and moves on with setUIFrame or end;
        // several frames share a handler that branches on m_curFrame again.
        switch (m_curFrame) {
        case FRAME_SAVE:
        case FRAME_LOAD:
            ctrlSaveLoad();
            break;
        case FRAME_PRO_BASE:
            ctrlProBase();
            break;
        case FRAME_PRO_ARM:
            ctrlProArm();
            break;
        case FRAME_PRO_EQUIP:
            // Empty-slot prompt on the status tab: confirm opens the equipment list, back returns
            // to the slot row, and any key is consumed.
            if (CInput.getKeyState() != 0) {
                switch (CInput.getKeyState()) {
                case CInput.K_FIRE:
                case CInput.K_SOFT_LEFT:
                    setUIFrame(FRAME_PRO_ARM);
                    break;
                case CInput.K_SOFT_RIGHT:
                    setUIFrame(FRAME_PRO_BASE);
                    break;
                }
                CInput.Clear();
            }
            break;
        case FRAME_PRO_CHANGE:
        case FRAME_PRO_DEPUS:
            ctrlChange();
            break;

        case FRAME_BAG_ARM:
        case FRAME_BAG_PROPERTY:
        case FRAME_BAG_SPECIAL:
            ctrlBag();
            break;

        case FRAME_BAG_ARM_VIEW:
        case FRAME_BAG_PROPERTY_VIEW:
        case FRAME_BAG_SPECIAL_VIEW:
            ctrlBagView();
            break;

        case FRAME_BAG_ARM_EQUIP:
        case FRAME_BAG_ARM_SALE:
            ctrlBagArm();
            break;

        case FRAME_BAG_PRO_USE:
        case FRAME_BAG_PRO_SALE:
            ctrlBagPro();
            break;

        case FRAME_BAG_SALE:
        case FRAME_SHOP_BUY:
            ctrlBusiness();
            break;

        case FRAME_BAG_SELECT:
            ctrlBagSel();
            break;

        case FRAME_MAGIC_BACK:
            ctrlMain();
            break;

        case FRAME_MAGIC_VIEW:
            ctrlMagicView();
            break;

        case FRAME_MAGIC_UPGRADE:
            ctrlMagicUpgrade();
            break;

        case FRAME_PSYCHIC_BACK:
            ctrlMain();
            break;

        case FRAME_PSYCHIC_INFO:
            ctrlPsychicInfo();
            break;

        case FRAME_SYSTEM:
            ctrlSys();
            break;

        case FRAME_TASK_BACK:
            ctrlMain();
            break;

        case FRAME_MAIN_TASK:
        case FRAME_LATERAL_TASK:
            ctrlTask();
            break;

        case FRAME_TASK_INTRO:
            ctrlTaskIntro();
            break;

        case FRAME_SHOP_FRAME:
            // Result 2 opens the buy dialog only when an item is highlighted and hides the list
            // arrow meanwhile; result 3 closes the shop.
            switch (m_ShopView.update()) {
            case 2:
                if (m_ShopView.m_object != null) {
                    setUIFrame(FRAME_SHOP_BUY);
                    m_ShopView.m_showArrow = false;
                }
                break;

            case 3:
                end();
                break;
            }
            break;

        case FRAME_SOUND:
            // Reached after setUIFrame queued the on/off prompt; when updata runs again m_Result
            // holds the answer, 1 mutes, and the sound is restarted before the UI closes.
            m_GameApp.m_Manager.m_sound.setMute(m_GameApp.m_Result == 1);
            m_GameApp.m_Manager.m_sound.rePlay();
            end();
            break;

        case FRAME_HELP:
        case FRAME_ABOUT: {
            // Results 1 and 2 from the text viewer both close the help or about screen.
            switch (m_staticText.update()) {
            case 1:
            case 2:
                end();
                break;
            }
        }
            break;

        case FRAME_PRO_BACK:
            ctrlMain();
            break;

        case FRAME_BAG_BACK:
            ctrlMain();
            break;

        case FRAME_TIP_UPGRADE:
            ctrlUpgrade();
            break;

        default:
            break;

        }
    }

    public void paint(Graphics g) {
        // While idle only the FRAME_NATURAL icon may show, at 240,160, and only when nothing has
        // raised m_StopCount and the player is under C_Manual control.
        if (!m_running) {
            if (m_curFrame == FRAME_NATURAL) {
                if (m_GameApp.m_StopCount == 0
                    && Instance.m_instance.m_Scene.m_Player.getControl() instanceof C_Manual) {
                    m_UIAnime.drawFrame(g, FRAME_NATURAL, 240, 160);
                }
            }
            return;
        }

        switch (m_curFrame) {
        case FRAME_SAVE:
        case FRAME_LOAD:
            drawSaveOrLoad(g);
            break;

        case FRAME_SYSTEM:
            drawMenu(g);
            break;

        case FRAME_SHOP_FRAME:
        case FRAME_SHOP_BUY:
            drawShop(g);
            break;

        case FRAME_SOUND:
            break;

        case FRAME_HELP:
        case FRAME_ABOUT: {
            CTool.drawRectEx(g, m_UIAnime, m_curFrame, 4);
            m_staticText.paint(g);
        }
            break;

        // Every tab screen shares the FRAME_BACK panel with its money and fetch totals, draws its
        // own contents, then marks its tab.
        default:
            CTool.drawRectEx(g, m_UIAnime, FRAME_BACK, 9);
            short[] inPut = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, COLLIDE_BACK_MONEY);
            CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_Money), inPut[0],
                inPut[1], true);
            inPut = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, COLLIDE_BACK_FETCH);
            CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_fetch), inPut[0],
                inPut[1], true);
            // rect picks the tab whose marker is drawn; flash makes it blink only on a tab's
            // top-level back frame, while sub-screens show the still marker.
            int rect = -1;
            boolean flash = false;
            switch (m_curFrame) {
            case FRAME_PRO_BACK:
            case FRAME_PRO_ARM:
            case FRAME_PRO_BASE:
            case FRAME_PRO_CHANGE:
            case FRAME_PRO_DEPUS:
            case FRAME_PRO_EQUIP:
                drawPro(g);
                rect = COLLIDE_BACK_PRO;
                flash = (m_curFrame == FRAME_PRO_BACK);
                break;

            case FRAME_TIP_UPGRADE:
                drawUpgrade(g);
                // The equip tip is reachable from both the status and bag tabs, so the marker
                // follows the tab stored in m_frameSqueue.
                rect = (m_frameSqueue[m_frameSqueueSel] == FRAME_PRO_BACK) ? COLLIDE_BACK_PRO
                    :COLLIDE_BACK_BAG;
                flash = false;
                break;

            case FRAME_BAG_BACK:
            case FRAME_BAG_ARM:
            case FRAME_BAG_ARM_VIEW:
            case FRAME_BAG_PROPERTY:
            case FRAME_BAG_PROPERTY_VIEW:
            case FRAME_BAG_SPECIAL:
            case FRAME_BAG_SPECIAL_VIEW:
            case FRAME_BAG_ARM_EQUIP:
            case FRAME_BAG_ARM_SALE:
            case FRAME_BAG_PRO_USE:
            case FRAME_BAG_PRO_SALE:
            case FRAME_BAG_SALE:
            case FRAME_BAG_SELECT:
                drawBag(g);
                rect = COLLIDE_BACK_BAG;
                flash = (m_curFrame == FRAME_BAG_BACK);
                break;

            case FRAME_MAGIC_BACK:
            case FRAME_MAGIC_VIEW:
                drawMagic(g);
                rect = COLLIDE_BACK_MAGIC;
                flash = (m_curFrame == FRAME_MAGIC_BACK);
                break;

            case FRAME_MAGIC_UPGRADE:
                drawMagicUpgrade(g);
                // Likewise the skill upgrade dialog is shared by the magic and psychic tabs.
                rect = (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) ? COLLIDE_BACK_MAGIC
                    :COLLIDE_BACK_PSYCHIC;
                flash = false;
                break;

            case FRAME_PSYCHIC_BACK:
            case FRAME_PSYCHIC_INFO:
                drawPsychic(g);
                rect = COLLIDE_BACK_PSYCHIC;
                flash = (m_curFrame == FRAME_PSYCHIC_BACK);
                break;

            case FRAME_TASK_BACK:
            case FRAME_MAIN_TASK:
            case FRAME_LATERAL_TASK:
            case FRAME_TASK_INTRO:
                drawTask(g);
                rect = COLLIDE_BACK_TASK;
                flash = (m_curFrame == FRAME_TASK_BACK);
                break;
            }
            // rect1 holds the marker position; the blinking variant alternates ARROW1 and ARROW2
            // every two updates.
            short[] rect1 = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, rect);
            if (flash) {
                m_UIAnime.drawFrame(g, FRAME_ICON_ARROW1 + (m_frame >> 1), rect1[0], rect1[1]);
            } else {
                m_UIAnime.drawFrame(g, FRAME_ICON_ARROW, rect1[0], rect1[1]);
            }
            break;
        }
    }

    /**
     * Taps are turned into synthetic keys with CInput.SetKey, so the ctrl* handlers do the real
     * work on the next update; the same guard as updata applies.
     */
    public void pointerPressed(int x, int y) {
        if (!m_running) {
            return;
        }
        if (!(m_GameApp.m_MsgBox.canControl()) || m_GameApp.m_waitcount != 1) {
            return;
        }
        // The shared OK and cancel buttons are checked first, except in the three dialogs that
        // have their own OK and cancel rectangles.
        if (m_curFrame != FRAME_TIP_UPGRADE && m_curFrame != FRAME_BAG_SELECT
            && m_curFrame != FRAME_MAGIC_UPGRADE) {
            if (TouchOkCancel(x, y)) {
                return;
            }
        }

        switch (m_curFrame) {
        case FRAME_PRO_BACK:
        case FRAME_MAGIC_BACK:
        case FRAME_PSYCHIC_BACK:
        case FRAME_TASK_BACK:
        case FRAME_BAG_BACK:
            TouchOne(x, y);
            break;

        case FRAME_PRO_BASE:
            TouchBasePro(x, y);
            break;

        case FRAME_PRO_ARM:
            m_BaseEquipView.pointerPressed(x, y);
            break;

        case FRAME_PRO_EQUIP:
            TouchEquipPro(x, y);
            break;

        case FRAME_PRO_CHANGE:
        case FRAME_PRO_DEPUS:
            TouchProChange(x, y);
            break;

        case FRAME_TIP_UPGRADE:
            TouchTipUpgrade(x, y);
            break;

        case FRAME_BAG_ARM:
        case FRAME_BAG_PROPERTY:
        case FRAME_BAG_SPECIAL:
            TouchBagArm(x, y);
            break;

        case FRAME_BAG_ARM_VIEW:
        case FRAME_BAG_PROPERTY_VIEW:
        case FRAME_BAG_SPECIAL_VIEW:
            TouchBagView(x, y);
            break;

        case FRAME_BAG_ARM_EQUIP:
            TouchBagArmEquip(x, y);
            break;

        case FRAME_BAG_ARM_SALE:
            TouchBagArmSale(x, y);
            break;

        case FRAME_BAG_PRO_USE:
            TouchBagProUse(x, y);
            break;

        case FRAME_BAG_PRO_SALE:
            TouchBagProSale(x, y);
            break;

        case FRAME_BAG_SALE:
            TouchBagSale(x, y);
            break;

        case FRAME_BAG_SELECT:
            TouchBagSelect(x, y);
            break;

        case FRAME_MAGIC_VIEW:
            m_magicList.pointerPressed(x, y);
            break;

        case FRAME_MAGIC_UPGRADE:
            TouchMagicUpgrade(x, y);
            break;

        case FRAME_PSYCHIC_INFO:
            TouchPsychicInfo(x, y);
            break;

        case FRAME_MAIN_TASK:
        case FRAME_LATERAL_TASK:
            TouchMainTask(x, y);
            break;

        case FRAME_SHOP_FRAME:
            TouchShop(x, y);
            break;

        case FRAME_SHOP_BUY:
            TouchShopBuy(x, y);
            break;

        case FRAME_SYSTEM:
            TouchSystem(x, y);
            break;

        case FRAME_SAVE:
        case FRAME_LOAD:
            TouchSaveLoad(x, y, (m_curFrame == FRAME_SAVE));
            break;

        case FRAME_SOUND:
            TouchSound(x, y);
            break;

        case FRAME_HELP:
        case FRAME_ABOUT:
            m_staticText.pointerPressed(x, y);
            break;
        }
    }

    /**
     * Maps the shared OK button to K_SOFT_LEFT and cancel to K_SOFT_RIGHT; returns true when
     * either was hit so the caller stops there.
     */
    private boolean TouchOkCancel(int x, int y) {
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BACK, new byte[] {
            COLLIDE_BACK_OK, COLLIDE_BACK_CANCEL });
        if (type != -1) {
            CInput.SetKey((type == COLLIDE_BACK_OK) ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
            return true;
        }
        return false;
    }

    /**
     * Tab strip tap: the hit rectangle sets m_frameSqueueSel to 0..4 in m_frameSqueue order.
     */
    private boolean TouchOne(int x, int y) {
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_BACK, new byte[] { COLLIDE_BACK_PRO,
            COLLIDE_BACK_BAG, COLLIDE_BACK_MAGIC, COLLIDE_BACK_PSYCHIC, COLLIDE_BACK_TASK })) {
        case -1:
            return false;

        case COLLIDE_BACK_PRO:
            m_frameSqueueSel = 0;
            break;

        case COLLIDE_BACK_BAG:
            m_frameSqueueSel = 1;
            break;

        case COLLIDE_BACK_MAGIC:
            m_frameSqueueSel = 2;
            break;

        case COLLIDE_BACK_PSYCHIC:
            m_frameSqueueSel = 3;
            break;

        case COLLIDE_BACK_TASK:
            m_frameSqueueSel = 4;
            break;

        default:
            break;
        }

        // Tapping the tab already shown confirms it with K_FIRE; otherwise the tab's back frame is
        // shown.
        if (m_frameSqueue[m_frameSqueueSel] == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame(m_frameSqueue[m_frameSqueueSel]);
        }
        return true;
    }

    /**
     * Status tab slot tap, following the same select-then-confirm rule as the other list taps.
     */
    private void TouchBasePro(int x, int y) {
        byte Sel = 0;
        // Collides 1..5 are ICON1..ICON5, mapped to slots 0..4; a tap on ICON3, for example,
        // selects slot 2.
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_PRO_BACK, new byte[] { 1, 2, 3, 4, 5 })) {
        case -1:
            return;

        case 1:
            Sel = 0;
            break;

        case 2:
            Sel = 1;
            break;

        case 3:
            Sel = 2;
            break;

        case 4:
            Sel = 3;
            break;

        case 5:
            Sel = 4;
            break;

        default:
            break;
        }

        // A second tap on the selected slot confirms it through K_FIRE, which ctrlProBase handles.
        if (Sel == m_curSel) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            m_curSel = Sel;
        }
    }

    /**
     * Tapping the single button of the empty-slot prompt confirms it; taps elsewhere are ignored.
     */
    private boolean TouchEquipPro(int x, int y) {
        boolean bool = false;
        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_EQUIP,
                                COLLIDE_PRO_EQUIP_ARM);

        if (CTool.isInRect(x, y, collide)) {
            CInput.SetKey(CInput.K_FIRE);
            bool = true;
        }

        return bool;
    }

    /**
     * Both FRAME_PRO_CHANGE and FRAME_PRO_DEPUS are tested against FRAME_PRO_CHANGE's rectangles
     * because the two menus share one layout.
     */
    private void TouchProChange(int x, int y) {
        int Sel;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_PRO_CHANGE, new byte[] {
            COLLIDE_PRO_CHANGE_HIT1, COLLIDE_PRO_DEPUS_HIT1 }))
        {
        case COLLIDE_PRO_CHANGE_HIT1:
            Sel = FRAME_PRO_CHANGE;
            break;

        case COLLIDE_PRO_DEPUS_HIT1:
            Sel = FRAME_PRO_DEPUS;
            break;

        default:
            return;
        }

        if (Sel == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame((byte)Sel);
        }
    }

    /**
     * OK and cancel of the equip tip become K_SOFT_LEFT and K_SOFT_RIGHT for ctrlUpgrade.
     */
    private void TouchTipUpgrade(int x, int y) {
        byte Sel;
        byte[] itembox = new byte[] { COLLIDE_TIP_UPGRADE_OK, COLLIDE_TIP_UPGRADE_CANCEL };
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_TIP_UPGRADE, itembox)) {
        case COLLIDE_TIP_UPGRADE_OK:
            Sel = 0;
            break;

        case COLLIDE_TIP_UPGRADE_CANCEL:
            Sel = 1;
            break;

        default:
            return;
        }
        CInput.SetKey((Sel == 0) ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
    }

    /**
     * Bag tab row: the collide index equals the tab index, so a hit selects that tab and a second
     * hit on it confirms.
     */
    private void TouchBagArm(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_BAG_BACK_HIT_ARM, COLLIDE_BAG_BACK_HIT_PRO,
            COLLIDE_BAG_BACK_HIT_SPECIAL };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_BACK, itembox);
        if (type == -1) {
            return;
        }
        if (type == m_BagFrameSel) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            m_BagFrameSel = type;
        }
    }

    /**
     * Forwards the tap to the list view of the current bag tab; the boolean result is always
     * false.
     */
    private boolean TouchBagView(int x, int y) {

        int index = -1;
        switch (m_BagViewSqueue[m_BagFrameSel]) {
        case FRAME_BAG_ARM_VIEW:
            index = 0;
            break;

        case FRAME_BAG_PROPERTY_VIEW:
            index = 1;
            break;

        case FRAME_BAG_SPECIAL_VIEW:
            index = 2;
            break;
        }
        m_BagViewAry[index].pointerPressed(x, y);

        return false;
    }

    /**
     * Equip-or-sell menu for weapons: a tap on the other option switches frames, a tap on the
     * current one confirms.
     */
    private void TouchBagArmEquip(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_BAG_ARM_EQUIP_ARM1, COLLIDE_BAG_ARM_EQUIP_SALE1 };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_ARM_EQUIP, itembox);
        if (type == -1) {
            return;
        }
        int Sel = (type == COLLIDE_BAG_ARM_EQUIP_ARM1) ? FRAME_BAG_ARM_EQUIP : FRAME_BAG_ARM_SALE;
        if (Sel == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame((byte)Sel);
        }
    }

    /**
     * Same layout as the equip menu, so the ARM2 and SALE2 aliases point at the same rectangles.
     */
    private void TouchBagArmSale(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_BAG_ARM_EQUIP_ARM2, COLLIDE_BAG_ARM_EQUIP_SALE2 };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_ARM_SALE, itembox);
        if (type == -1) {
            return;
        }
        int Sel = (type == COLLIDE_BAG_ARM_EQUIP_ARM2) ? FRAME_BAG_ARM_EQUIP : FRAME_BAG_ARM_SALE;
        if (Sel == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame((byte)Sel);
        }
    }

    /**
     * Use-or-sell menu shared by the property and special tabs, with the same select-then-confirm
     * rule.
     */
    private void TouchBagProUse(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_BAG_PRO_USE1, COLLIDE_BAG_PRO_SALE1 };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_PRO_USE, itembox);
        if (type == -1) {
            return;
        }
        int Sel = (type == COLLIDE_BAG_PRO_USE1) ? FRAME_BAG_PRO_USE : FRAME_BAG_PRO_SALE;
        if (Sel == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame((byte)Sel);
        }
    }

    /**
     * Mirror of TouchBagProUse for when the sell option is the current frame.
     */
    private void TouchBagProSale(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_BAG_PRO_USE2, COLLIDE_BAG_PRO_SALE2 };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_PRO_SALE, itembox);
        if (type == -1) {
            return;
        }
        int Sel = (type == COLLIDE_BAG_PRO_USE2) ? FRAME_BAG_PRO_USE : FRAME_BAG_PRO_SALE;
        if (Sel == m_curFrame) {
            CInput.SetKey(CInput.K_FIRE);
        } else {
            setUIFrame((byte)Sel);
        }
    }

    /**
     * Sale dialog buttons become keys: up and down arrows adjust the quantity by one in
     * ctrlBusiness, OK and cancel finish it.
     */
    private void TouchBagSale(int x, int y) {
        int Sel;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_SALE, new byte[] {
                COLLIDE_BAG_SALE_UPARROW, COLLIDE_BAG_SALE_DOWNARROW, COLLIDE_BAG_SALE_OK,
                COLLIDE_BAG_SALE_CANCEL })) {
        case COLLIDE_BAG_SALE_UPARROW:
            Sel = CInput.K_UP;
            break;

        case COLLIDE_BAG_SALE_DOWNARROW:
            Sel = CInput.K_DOWN;
            break;

        case COLLIDE_BAG_SALE_OK:
            Sel = CInput.K_SOFT_LEFT;
            break;

        case COLLIDE_BAG_SALE_CANCEL:
            Sel = CInput.K_SOFT_RIGHT;
            break;

        default:
            return;
        }

        CInput.SetKey(Sel);
    }

    /**
     * Target dialog: taps on empty slots and on the slot already first in line are ignored; other
     * character taps re-target without using the item.
     */
    private void TouchBagSelect(int x, int y) {
        byte type = -1;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_SELECT, new byte[] {
                                        COLLIDE_BAG_SELECT_CHARACTER1,
                                        COLLIDE_BAG_SELECT_CHARACTER2,
                                        COLLIDE_BAG_SELECT_CHARACTER3, COLLIDE_BAG_SELECT_OK,
                                        COLLIDE_BAG_SELECT_CANCEL })) {
        case -1:
            return;

        case COLLIDE_BAG_SELECT_CHARACTER1:
            if (m_c[0] != null) {
                type = 0;
            }
            break;

        case COLLIDE_BAG_SELECT_CHARACTER2:
            if (m_c[1] != null) {
                type = 1;
            }
            break;

        case COLLIDE_BAG_SELECT_CHARACTER3:
            if (m_c[2] != null) {
                type = 2;
            }
            break;

        case COLLIDE_BAG_SELECT_OK:
            CInput.SetKey(CInput.K_SOFT_LEFT);
            return;

        case COLLIDE_BAG_SELECT_CANCEL:
            CInput.SetKey(CInput.K_SOFT_RIGHT);
            return;
        }

        // 空位不可选
        if (type == -1 || type == m_useProSel) {
            return;
        } else {
            m_useProSel = type;
        }

        // Re-runs selFighter with the item's target count, so an item that hits two characters
        // marks the tapped one and the next occupied slot.
        CItem item = (CItem)m_BagViewAry[1].m_object;
        selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
    }

    /**
     * Taps outside OK and cancel go to the shop list itself; OK is sent as K_FIRE and cancel as
     * K_SOFT_RIGHT.
     */
    private void TouchShop(int x, int y) {
        int Sel;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SHOP_FRAME, new byte[] {
                                      COLLIDE_SHOP_OK, COLLIDE_SHOP_CANCEL })) {
        case COLLIDE_SHOP_OK:
            Sel = 0;
            break;

        case COLLIDE_SHOP_CANCEL:
            Sel = 1;
            break;

        default:
            m_ShopView.pointerPressed(x, y);
            return;
        }

        CInput.SetKey((Sel == 0) ? CInput.K_FIRE : CInput.K_SOFT_RIGHT);
    }

    /**
     * Buy dialog buttons, mapped the same way as the sale dialog so ctrlBusiness serves both.
     */
    private void TouchShopBuy(int x, int y) {
        int Sel;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SHOP_BUY, new byte[] {
                                      COLLIDE_SHOP_BUY_UPARROW, COLLIDE_SHOP_BUY_DOWNARROW,
                                      COLLIDE_SHOP_BUY_OK, COLLIDE_SHOP_BUY_CANCEL })) {
        case COLLIDE_SHOP_BUY_UPARROW:
            Sel = CInput.K_UP;
            break;

        case COLLIDE_SHOP_BUY_DOWNARROW:
            Sel = CInput.K_DOWN;
            break;

        case COLLIDE_SHOP_BUY_OK:
            Sel = CInput.K_SOFT_LEFT;
            break;

        case COLLIDE_SHOP_BUY_CANCEL:
            Sel = CInput.K_SOFT_RIGHT;
            break;

        default:
            return;
        }

        CInput.SetKey(Sel);
    }

    /**
     * System menu: the six item rectangles are tested first, and a tap on the selected item
     * confirms it; only when none is hit are OK and cancel checked.
     */
    private void TouchSystem(int x, int y) {
        for (int i = COLLIDE_SYSTEM_SEL; i < COLLIDE_SYSTEM_ITEM_NUM; ++i) {
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime, FRAME_SYSTEM, i))) {
                byte Sel = (byte)(COLLIDE_SYSTEM_SEL + i);

                if (Sel == m_curSel) {
                    CInput.SetKey(CInput.K_FIRE);
                } else {
                    m_curSel = Sel;
                }
                return;
            }
        }
        byte[] itembox = new byte[] { COLLIDE_SYSTEM_OK, COLLIDE_SYSTEM_CANCEL };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_SYSTEM, itembox);
        if (type == -1) {
            return;
        }
        CInput.SetKey(type == COLLIDE_SYSTEM_OK ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
    }

    /**
     * Save and load use their own frame's rectangles; slot taps follow the select-then-confirm
     * rule with m_recordSel.
     */
    private void TouchSaveLoad(int x, int y, boolean bool) {
        switch (CTool.checkInRect(m_UIAnime, x, y, ((bool) ? FRAME_SAVE : FRAME_LOAD), new byte[] {
             COLLIDE_SAVELOAD_ITEM1, COLLIDE_SAVELOAD_ITEM2, COLLIDE_SAVELOAD_ITEM3,
             COLLIDE_SAVELOAD_OK,
             COLLIDE_SAVELOAD_CANCEL })) {
        case COLLIDE_SAVELOAD_ITEM1:
            if (m_recordSel == 0) {
                CInput.SetKey(CInput.K_FIRE);
                break;
            }
            m_recordSel = 0;
            break;

        case COLLIDE_SAVELOAD_ITEM2:
            if (m_recordSel == 1) {
                CInput.SetKey(CInput.K_FIRE);
                break;
            }
            m_recordSel = 1;
            break;

        case COLLIDE_SAVELOAD_ITEM3:
            if (m_recordSel == 2) {
                CInput.SetKey(CInput.K_FIRE);
                break;
            }
            m_recordSel = 2;
            break;

        case COLLIDE_SAVELOAD_OK:
            CInput.SetKey(CInput.K_SOFT_LEFT);
            break;

        case COLLIDE_SAVELOAD_CANCEL:
            CInput.SetKey(CInput.K_SOFT_RIGHT);
            break;

        default:
            break;
        }
    }

    /**
     * Sound frame buttons become arrow and soft keys; COLLIDE_SOUND_AINME is not part of the hit
     * test.
     */
    private void TouchSound(int x, int y) {
        int Sel;
        switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SOUND, new byte[] {
                                      COLLIDE_SOUND_LEFTARROW, COLLIDE_SOUND_RIGHTARROW,
                                      COLLIDE_SOUND_OK, COLLIDE_SOUND_CANCEL })) {
        case COLLIDE_SOUND_LEFTARROW:
            Sel = CInput.K_LEFT;
            break;

        case COLLIDE_SOUND_RIGHTARROW:
            Sel = CInput.K_RIGHT;
            break;

        case COLLIDE_SOUND_OK:
            Sel = CInput.K_SOFT_LEFT;
            break;

        case COLLIDE_SOUND_CANCEL:
            Sel = CInput.K_SOFT_RIGHT;
            break;

        default:
            return;
        }

        CInput.SetKey(Sel);
    }

    /**
     * The upgrade dialog's OK and cancel become soft keys for ctrlMagicUpgrade.
     */
    private void TouchMagicUpgrade(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_MAGIC_UPGRADE_OK, COLLIDE_MAGIC_UPGRADE_CANCEL };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_MAGIC_UPGRADE, itembox);
        if (type != -1) {
            CInput.SetKey((type == COLLIDE_MAGIC_UPGRADE_OK) ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
        }
    }

    /**
     * Skill boxes are tested first: for the box at collide 18, Sel is 2; selecting a new box
     * restarts the info ticker through updateStrPos(3).
     */
    private void TouchPsychicInfo(int x, int y) {
        byte Sel = -1;
        for (int i = COLLIDE_PSYCHIC_INFO_SKILL_START; i <= COLLIDE_PSYCHIC_INFO_SKILL_END; ++i) {
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, i))) {
                Sel = (byte)(i - COLLIDE_PSYCHIC_INFO_SKILL_START);

                if (Sel == m_psychicSkillSel) {
                    CInput.SetKey(CInput.K_FIRE);
                } else {
                    m_psychicSkillSel = Sel;
                    updateStrPos(3);
                }
                return;
            }
        }
        byte[] press = new byte[] { COLLIDE_PSYCHIC_INFO_HEAD1, COLLIDE_PSYCHIC_INFO_HEAD2 };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_PSYCHIC_INFO, press);
        if (type == -1) {
            return;
        }
        // Head box 1 selects party slot 1 and head box 2 selects slot 2.
        m_psychicSel = (byte)((type == COLLIDE_PSYCHIC_INFO_HEAD1) ? 1 : 2);
    }

    /**
     * Tab rectangles live in FRAME_TASK_BACK; a tap on the other tab only switches m_taskSel,
     * while any other tap goes to the list of the current tab.
     */
    private void TouchMainTask(int x, int y) {
        byte[] itembox = new byte[] { COLLIDE_TASK_BACK_MAIN, COLLIDE_TASK_BACK_LATERAL };
        byte type = CTool.checkInRect(m_UIAnime, x, y, FRAME_TASK_BACK, itembox);
        if (type != -1) {
            byte Sel = (type == COLLIDE_TASK_BACK_MAIN) ? (byte)0 : (byte)1;
            if (Sel != m_taskSel) {
                m_taskSel = Sel;
                return;
            }
        }
        if (m_taskSel == 0) {
            m_TaskListMain.pointerPressed(x, y);
        } else {
            m_TaskListLateral.pointerPressed(x, y);
        }
    }

    /**
     * Reads m_curFrame to decide what to load, so the frame must already be set when this is
     * called; the raised counters are lowered again by end().
     */
    public void start() {
        m_GameApp.m_virKey.setShowState(7);
        m_running = true;
        m_GameApp.m_waitcount++;
        m_GameApp.m_StopCount++;
        // The arrow image is loaded on every start and removed by name in end().
        m_Arrow = CResource.appendImage("system/9");
        switch (m_curFrame) {
        case FRAME_SYSTEM:
            break;

        case FRAME_SAVE:
        case FRAME_LOAD:
            m_recordInfo = CGameApp.getRecoidInfo();
            break;

        case FRAME_SHOP_FRAME:
            // The shop list is built from the view, scrollbar and description rectangles of the
            // shop frame, with item counts hidden.
            m_ShopView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME,
                                       COLLIDE_SHOP_VIEW), CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME,
                                               COLLIDE_SHOP_ROLL), CTool.getCollideInfo(m_UIAnime,
                                                       FRAME_SHOP_FRAME, COLLIDE_SHOP_INTRO));
            m_ShopView.m_showNum = false;
            break;

        case FRAME_HELP:
        case FRAME_ABOUT: {
            byte[] rect = null;
            if (m_curFrame == FRAME_HELP) {
                rect = new byte[] { FRAME_HELP, COLLIDE_HELP_TEXTRECT, COLLIDE_HELP_ROLL };
            } else {
                rect = new byte[] { FRAME_ABOUT, COLLIDE_ABOUT_TEXTRECT, COLLIDE_ABOUT_ROLL };
            }
            m_staticText = new CStaticText(CTool.getCollideInfo(m_UIAnime, rect[0], rect[1]),
                    CTool.getCollideInfo(m_UIAnime, rect[0], rect[2]));
            // The help file is read unencrypted and holds two UTF strings, help first and about
            // second; both are read and the one for the current frame is kept.
            CTool.setEncrypt(false);
            CTool.OpenFile("/bin/help.bin");
            String[] STR = new String[] { CTool.readUTF(), CTool.readUTF() };
            CTool.CloseFile();
            m_staticText.setText(STR[m_curFrame == FRAME_ABOUT ? 1 :0]);
        }
            break;

        // Any other frame opens the tab UI, which needs the full set of arrays, images and views
        // built below.
        default:
            m_frameSqueue = new byte[] { FRAME_PRO_BACK, FRAME_BAG_BACK, FRAME_MAGIC_BACK,
                                         FRAME_PSYCHIC_BACK, FRAME_TASK_BACK
                                       };
            m_BagFrameSqueue = new byte[] { FRAME_BAG_ARM, FRAME_BAG_PROPERTY, FRAME_BAG_SPECIAL };
            m_BagCollideFrame = new byte[] { 0, 1, 2 };

            m_BagViewSqueue = new byte[] { FRAME_BAG_ARM_VIEW, FRAME_BAG_PROPERTY_VIEW,
                                           FRAME_BAG_SPECIAL_VIEW
                                         };
            m_taskFrame = new byte[] { FRAME_MAIN_TASK, FRAME_LATERAL_TASK };

            m_psychicHeadIdx = new byte[] { 0, 1 };

            m_NameImg = new CBaseImage("system/1", Info.NAME_IMG_WIDTH, Info.NAME_IMG_HEIGHT);

            m_HpMpImg = new Image[3];

            // Three bar images whose order matches the rows drawn by drawPro and drawPsychic;
            // end() removes them under the same names.
            int[] Buf = new int[] { 20, 21, 23 };
            for (int i = 0; i < 3; ++i) {
                m_HpMpImg[i] = CResource.appendImage("system/" + Buf[i]);
            }
            m_c = new Character[3];
            // The first player whose getPro(2) is below 21 takes slot 0 and the others fill slots
            // 1 and 2 in order; players with values 30, 5, 40 end up as slots [5, 30, 40], and any
            // beyond three are skipped.
            int all = 1;
            for (int i = 0; i < m_GameApp.m_playerarray.size(); ++i) {
                Character p = (Character)m_GameApp.m_playerarray.elementAt(i);
                if (p.getPro(2) < 21 && m_c[0] == null) {
                    m_c[0] = p;
                } else if (all < 3) {
                    m_c[all] = p;
                    ++all;
                }
            }
            m_headImg = new Image[3];
            for (int i = 0; i < 3; ++i) {
                if (m_c[i] != null) {
                    m_headImg[i] = CResource.appendImage(Integer.toString(m_c[i].m_proData.m_Elist[1]));
                }
            }
            // The equipment list reuses the status tab's description rectangle for its intro text.
            m_BaseEquipView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_PRO_ARM,
                                            COLLIDE_PRO_ARM_ARMING), CTool.getCollideInfo(m_UIAnime,
                                                    FRAME_PRO_ARM, COLLIDE_PRO_ARM_ROLL), CTool.getCollideInfo(m_UIAnime,
                                                            FRAME_PRO_BACK, COLLIDE_PRO_BACK_INTRO));

            m_BagViewAry = new CIconView[3];
            // Three rectangles per bag tab in view, scrollbar, description order; BAGINFO[i * 3 +
            // k] picks rectangle k of tab i.
            byte[] BAGINFO = new byte[] { COLLIDE_BAG_ARM_VIEW_VIEW, COLLIDE_BAG_ARM_VIEW_ROLL,
                                          COLLIDE_BAG_ARM_VIEW_INTRO,
                                          COLLIDE_BAG_PROPERTY_VIEW_VIEW, COLLIDE_BAG_PROPERTY_VIEW_ROLL,
                                          COLLIDE_BAG_PROPERTY_VIEW_INTRO,
                                          COLLIDE_BAG_SPECIAL_VIEW_VIEW, COLLIDE_BAG_SPECIAL_VIEW_ROLL,
                                          COLLIDE_BAG_SPECIAL_VIEW_INTRO
                                        };
            for (int i = 0; i < 3; ++i) {
                m_BagViewAry[i] = new CIconView(CTool.getCollideInfo(m_UIAnime, m_BagViewSqueue[i],
                                                BAGINFO[i * 3]), CTool.getCollideInfo(m_UIAnime, m_BagViewSqueue[i],
                                                        BAGINFO[i * 3 + 1]), CTool.getCollideInfo(m_UIAnime, m_BagViewSqueue[i],
                                                                BAGINFO[i * 3 + 2]));
                m_BagViewAry[i].m_showArrow = false;
            }
            // -1 fills all three bag lists before the first paint.
            updateView(-1);
            m_magicList = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_VIEW,
                                         COLLIDE_MAGIC_VIEW_VIEW), CTool.getCollideInfo(
                                             m_UIAnime, FRAME_MAGIC_VIEW, COLLIDE_MAGIC_VIEW_ROLL),
                                     CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_VIEW,
                                         COLLIDE_MAGIC_VIEW_INTRO),
                                     false);
            m_magicList.m_showArrow = false;
            updateMagic();
            // The task lists are given no description rectangle.
            m_TaskListMain = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_MAIN_TASK,
                                       COLLIDE_MAIN_TASK_VIEW), CTool.getCollideInfo(m_UIAnime,
                                               FRAME_MAIN_TASK, COLLIDE_MAIN_TASK_ROLL), null, false);


            m_TaskListLateral = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_LATERAL_TASK,
                                          COLLIDE_LATERAL_TASK_VIEW), CTool.getCollideInfo(
                                              m_UIAnime, FRAME_LATERAL_TASK, COLLIDE_LATERAL_TASK_ROLL),
                                      null, false);

            // Fills both task lists and pre-selects the task in progress.
            updateTask();
            break;
        }
    }

    /**
     * Undoes start(): counters lowered, arrow image removed, and per-frame resources released
     * according to the frame current at this moment.
     */
    private void end() {
        // 结束UI
        m_GameApp.m_virKey.setShowState(3);
        m_running = false;
        m_GameApp.m_waitcount--;
        m_GameApp.m_StopCount--;

        CResource.removeImage("system/9");
        m_Arrow = null;

        switch (m_curFrame) {
        case FRAME_SYSTEM:
            break;

        case FRAME_SHOP_FRAME:
            m_ShopView.release();
            m_ShopView = null;
            break;

        case FRAME_SAVE:
        case FRAME_LOAD:
            m_recordInfo = null;
            m_recordSel = 0;
            m_agreeSave = 0;
            break;

        case FRAME_HELP:
        case FRAME_ABOUT:
            m_staticText.release();
            m_staticText = null;
            break;

        // Every tab sub-frame lands here and releases the whole tab set, resetting the tab, bag,
        // task and psychic selections to their start values.
        default:
            m_frameSqueue = null;
            m_BagFrameSqueue = null;
            m_BagCollideFrame = null;
            m_BagViewSqueue = null;
            int[] Buf = new int[] { 20, 21, 23 };
            for (int i = 0; i < 3; ++i) {
                CResource.removeImage("system/" + Buf[i]);
            }
            m_HpMpImg = null;
            for (int i = 0; i < 3; ++i) {
                if (m_c[i] != null) {
                    CResource.removeImage(Integer.toString(m_c[i].m_proData.m_Elist[1]));
                }
            }
            m_headImg = null;
            // Clears the target marks selFighter may have left on the characters, since m_ssign
            // lives on them rather than here.
            for (int i = 0; i < m_c.length; ++i) {
                if (m_c[i] != null) {
                    m_c[i].m_ssign = false;
                }
            }
            m_c = null;
            m_BaseEquipView.release();
            m_BaseEquipView = null;
            m_NameImg.Release();
            m_NameImg = null;
            for (int i = 0; i < m_BagViewAry.length; ++i) {
                m_BagViewAry[i].release();
            }
            m_BagViewAry = null;
            m_magicList.release();
            m_magicList = null;
            m_TaskListMain.release();
            m_TaskListMain = null;
            m_TaskListLateral.release();
            m_TaskListLateral = null;
            m_UpgradeInfo = null;
            m_BagFrameSel = 0;
            m_frameSqueueSel = 0;
            m_taskFrame = null;
            m_taskSel = 0;
            m_psychicSel = 1;
            m_psychicSkillSel = 0;
            break;
        }
        // Resetting to FRAME_NATURAL is what lets the next start() read a fresh frame.
        m_curSel = 0;
        m_curFrame = FRAME_NATURAL;
    }

    /**
     * Frees the layout animation loaded by the constructor; nothing else may draw after this.
     */
    public void release() {
        m_UIAnime.Release();
        m_UIAnime = null;
    }

    public void setUIFrame(byte frame) {
        // Setting the same frame again skips the per-frame setup, so counters and lists are left
        // as they are.
        if (m_curFrame == frame) {
            return;
        }
        byte LastFrame = m_curFrame;
        m_curFrame = frame;
        switch (m_curFrame) {
        case FRAME_PRO_BASE:
            updateStrPos(0);
            break;

        case FRAME_PRO_ARM:
            // The equipment list is rebuilt only when arriving from the empty-slot prompt or the
            // change menu; returning from the equip tip keeps its scroll position.
            if (LastFrame == FRAME_PRO_EQUIP || LastFrame == FRAME_PRO_CHANGE) {
                updateView(3);
            }
            break;

        case FRAME_BAG_BACK:
            // Each return to the bag tab rebuilds all three lists, so counts changed by use or
            // sale show up.
            updateView(-1);
            break;

        case FRAME_BAG_PRO_USE:
            m_useProSel = 0;
            break;

        case FRAME_BAG_SALE:
            m_businessNum = 1;
            break;

        case FRAME_BAG_ARM_VIEW:
        case FRAME_BAG_PROPERTY_VIEW:
        case FRAME_BAG_SPECIAL_VIEW:
            // Shows the cursor arrow in the list of the chosen bag tab; the sub-menus hide it
            // again.
            m_BagViewAry[m_BagFrameSel].m_showArrow = true;
            break;

        case FRAME_MAGIC_UPGRADE:
            updateStrPos(1);
            break;

        case FRAME_SHOP_FRAME:
            if (m_ShopView != null) {
                m_ShopView.m_showArrow = true;
            }
            break;

        case FRAME_SHOP_BUY:
            m_businessNum = 1;
            break;

        // The task back frame hides both list arrows, and either task frame shows them.
        case FRAME_TASK_BACK:
            m_TaskListMain.m_showArrow = false;
            m_TaskListLateral.m_showArrow = false;
            break;

        case FRAME_LATERAL_TASK:
            m_TaskListMain.m_showArrow = true;
            m_TaskListLateral.m_showArrow = true;
            break;

        case FRAME_MAIN_TASK:
            m_TaskListMain.m_showArrow = true;
            m_TaskListLateral.m_showArrow = true;
            break;

        case FRAME_TASK_INTRO:
            updateStrPos(2);
            break;

        case FRAME_MAGIC_VIEW:
            m_magicList.m_showArrow = true;
            break;

        case FRAME_PSYCHIC_INFO:
            updateStrPos(3);
            break;

        case FRAME_SOUND:
            // Lowers the wait counter and queues the on/off prompt; updata picks up the answer
            // from m_Result once the counter is back to 1.
            m_GameApp.m_waitcount--;
            m_GameApp.AddCommand(new String[] { "`103" }, true);
            m_GameApp.AddCommand(new String[] { "`91", "-1",
                                                CTool.m_TextInfo[Info.TEXT_OPEN_SOUND],
                                                "开启|关闭"
                                              }, true);
            break;
        }
    }

    /**
     * Top-level tab navigation: left and right wrap through m_frameSqueue, confirm enters the
     * tab's first screen, back closes the UI.
     */
    private void ctrlMain() {
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_LEFT:
                m_frameSqueueSel--;
                // From tab 0, left gives -1 and wraps to the last tab, 4.
                if (m_frameSqueueSel < 0) {
                    m_frameSqueueSel = (byte)(m_frameSqueue.length - 1);
                }
                setUIFrame(m_frameSqueue[m_frameSqueueSel]);
                break;
            case CInput.K_RIGHT:
                m_frameSqueueSel++;
                m_frameSqueueSel %= m_frameSqueue.length;
                setUIFrame(m_frameSqueue[m_frameSqueueSel]);
                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                switch (m_curFrame) {
                case FRAME_BAG_BACK:
                    setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
                    break;
                case FRAME_TASK_BACK:
                    setUIFrame(FRAME_MAIN_TASK);
                    break;
                case FRAME_PRO_BACK:
                    setUIFrame(FRAME_PRO_BASE);
                    break;
                case FRAME_MAGIC_BACK:
                    setUIFrame(FRAME_MAGIC_VIEW);
                    break;
                case FRAME_PSYCHIC_BACK:
                    setUIFrame(FRAME_PSYCHIC_INFO);
                    break;
                }
                break;
            case CInput.K_SOFT_RIGHT:
                end();
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * Save and load share one state machine in m_agreeSave; steps 1 and 2 act on the answer left
     * in m_Result by the queued prompt.
     */
    private void ctrlSaveLoad() {
        switch (m_agreeSave) {
        case 0:
            if (CInput.getKeyState() != 0) {
                switch (CInput.getKeyState()) {
                case CInput.K_UP:
                    --m_recordSel;
                    // Slot selection wraps over the three slots: up from 0 goes to 2, down from 2
                    // goes to 0.
                    if (m_recordSel < 0) {
                        m_recordSel = 2;
                    }
                    break;
                case CInput.K_DOWN:
                    m_recordSel++;
                    m_recordSel %= 3;
                    break;
                case CInput.K_FIRE:
                case CInput.K_SOFT_LEFT:
                    // Confirm lowers the wait counter and queues the yes/cancel prompt; step 1
                    // runs once updata is active again.
                    m_GameApp.m_waitcount--;
                    m_GameApp.AddCommand(new String[] { "`103" }, true);
                    m_GameApp.AddCommand(new String[] {
                        "`91",
                        "-1",
                        CTool.m_TextInfo[((m_curFrame == FRAME_SAVE) ? Info.TEXT_CONFIRM_SAVE_RECORD : Info.TEXT_CONFIRM_LOAD_RECORD)],
                        CTool.m_TextInfo[Info.TEXT_YESCANCEL] }, true);
                    m_agreeSave = 1;
                    break;
                case CInput.K_SOFT_RIGHT:
                    end();
                    break;
                }
                CInput.Clear();
            }
            break;
        case 1:
            // A result of 0 is taken as yes; anything else returns to slot selection.
            if (m_GameApp.m_Result == 0) {
                // Empty slots are saved at once and refused for loading; filled slots ask before
                // overwriting, while loading from them proceeds.
                if (m_recordInfo[m_recordSel].endsWith(CTool.m_TextInfo[Info.TEXT_EMPTY_RECORD])) {
                    if (m_curFrame == FRAME_SAVE) {
                        m_GameApp.cmdSerialize(m_recordSel, true);
                        m_agreeSave = 3;
                    } else {
                        m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CUR_RECORD_EMPTY], null, true, 0);
                        m_agreeSave = 0;
                    }
                } else {// 覆盖
                    if (m_curFrame == FRAME_SAVE) {
                        m_GameApp.m_waitcount--;
                        m_GameApp.AddCommand(new String[] { "`103" }, true);
                        m_GameApp.AddCommand(new String[] {
                            "`91",
                            "-1",
                            CTool.m_TextInfo[Info.TEXT_REPLACE_RECORD],
                            CTool.m_TextInfo[Info.TEXT_REPLACECANCEL] }, true);
                        m_agreeSave = 2;
                    } else {
                        m_GameApp.cmdSerialize(m_recordSel, false);
                        m_agreeSave = 3;
                    }
                }
            } else {
                m_agreeSave = 0;
            }
            break;
        case 2:
            // Second answer: 0 overwrites the slot, anything else goes back to choosing.
            if (m_GameApp.m_Result == 0) {
                m_GameApp.cmdSerialize(m_recordSel, true);
                m_agreeSave = 3;
            } else {
                m_agreeSave = 0;
            }
            break;
        case 3:
            // After a successful save or load the UI closes on the next update.
            end();
            break;
        }
    }

    /**
     * Status slot row: ticks the description ticker, moves between slots, and opens the prompt
     * that fits the slot.
     */
    private void ctrlProBase() {
        // Ticker example: a 100-pixel text in a 120-pixel box moves 0, -2, ... until -102 is past
        // -100, then restarts at 120 so it re-enters from the right.
        if (m_rollStrw > 0) {
            if (m_rollDelay > 0) {
                m_rollDelay--;
            } else {
                m_rollStrPos = (short)(m_rollStrPos - 2);
                if (m_rollStrPos < -m_rollStrw) {
                    short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK,
                                                           COLLIDE_PRO_BACK_INTRO);
                    m_rollStrPos = collide[2];
                }
            }
        }
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_LEFT:

                --m_curSel;
                // Wraps over CTool.m_MAXEQUIP slots: left from 0 goes to the last slot.
                if (m_curSel < 0) {
                    m_curSel = (short)(CTool.m_MAXEQUIP - 1);
                }
                updateStrPos(0);
                break;

            case CInput.K_RIGHT:

                m_curSel++;
                m_curSel %= CTool.m_MAXEQUIP;
                updateStrPos(0);
                break;

            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                // An empty slot (-1) opens the equip prompt, a filled one the change-or-remove
                // menu.
                setUIFrame((m_c[0].m_equip[m_curSel] == -1) ? FRAME_PRO_EQUIP : FRAME_PRO_CHANGE);
                break;
            case CInput.K_SOFT_RIGHT:

                m_curSel = 0;
                setUIFrame(FRAME_PRO_BACK);
                break;

            }
            CInput.Clear();
        }
    }

    /**
     * Equipment list: result 2 with an item runs calculate(), which opens the stat comparison tip;
     * result 2 with no item and result 3 go back to the slot row.
     */
    private void ctrlProArm() {
        switch (m_BaseEquipView.update()) {
        case 2:
            if (m_BaseEquipView.m_object != null) {
                calculate((CItem)m_BaseEquipView.m_object);
            } else {
                setUIFrame(FRAME_PRO_BASE);
            }
            break;

        case 3:
            setUIFrame(FRAME_PRO_BASE);
            break;
        }
    }

    /**
     * Weapon equip-or-sell menu: up and down flip between the two frames; confirm equips through
     * calculate() or opens the sale dialog.
     */
    private void ctrlBagArm() {
        // 武器
        if (CInput.getKeyState() != 0) {
            byte Sel = -1;

            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
                Sel = (byte)((m_curFrame == FRAME_BAG_ARM_EQUIP) ? FRAME_BAG_ARM_SALE : FRAME_BAG_ARM_EQUIP);
                setUIFrame(Sel);
                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                if (m_curFrame == FRAME_BAG_ARM_EQUIP) {
                    CItem item = (CItem)m_BagViewAry[0].m_object;
                    // calculate() returns false when the weapon cannot be equipped, after showing
                    // its message, so the menu returns to the weapon list.
                    if (!calculate(item)) {
                        setUIFrame(FRAME_BAG_ARM_VIEW);
                    }
                } else {
                    setUIFrame(FRAME_BAG_SALE);
                }
                break;
            case CInput.K_SOFT_RIGHT:
                m_BagViewAry[0].m_showArrow = true;
                setUIFrame(FRAME_BAG_ARM_VIEW);
                break;

            }
            CInput.Clear();
        }
    }

    /**
     * Use-or-sell menu for both the property and the special tab; the current bag tab decides what
     * confirm does.
     */
    private void ctrlBagPro() {
        // 道具使用
        if (CInput.getKeyState() != 0) {
            int Sel = -1;

            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
                Sel = ((m_curFrame == FRAME_BAG_PRO_USE) ? FRAME_BAG_PRO_SALE : FRAME_BAG_PRO_USE);
                setUIFrame((byte)Sel);

                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                if (m_curFrame == FRAME_BAG_PRO_USE) {
                    // Property items go to the target dialog with the first targets marked;
                    // special items act at once.
                    if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_PROPERTY) {
                        CItem item = (CItem)m_BagViewAry[1].m_object;
                        selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
                        setUIFrame(FRAME_BAG_SELECT);
                    } else if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_SPECIAL) {
                        // 使用专用道具
                        CItem item = (CItem)m_BagViewAry[2].m_object;
                        // A special item with a non-zero trigger lowers the wait counter, queues a
                        // command and fires that event; either way the special list is shown
                        // again.
                        if (item.m_Apply[CItem.SPECIAL_TRIGGER] != 0) {
                            m_GameApp.m_waitcount--;
                            m_GameApp.AddCommand(new String[] { "`103" }, true);
                            m_GameApp.m_TriggerNeedStop = true;
                            m_GameApp.TriggerEvent(item.m_Apply[CItem.SPECIAL_TRIGGER]);
                        }
                        setUIFrame(FRAME_BAG_SPECIAL_VIEW);
                    }
                } else {
                    if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_PROPERTY) {
                        setUIFrame(FRAME_BAG_SALE);
                    } else if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_SPECIAL) {
                        CItem item = (CItem)m_BagViewAry[2].m_object;
                        // A special item whose sale flag is 0 shows a cannot-sell message instead
                        // of the sale dialog.
                        if (item.m_Apply[CItem.SPECIAL_SALE] == 0) {
                            m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CANTSALE], null,
                                              true, 0);
                            setUIFrame(FRAME_BAG_SPECIAL_VIEW);
                        } else {
                            setUIFrame(FRAME_BAG_SALE);
                        }
                    }
                }
                break;
            case CInput.K_SOFT_RIGHT:
                // Back hides the property list arrow and returns there even when the special tab
                // is current.
                m_BagViewAry[1].m_showArrow = false;
                setUIFrame(FRAME_BAG_PROPERTY_VIEW);
                break;

            }
            CInput.Clear();
        }
    }

    /**
     * Target dialog for a property item: up and down move the first target over occupied slots,
     * confirm applies the item to every marked character.
     */
    private void ctrlBagSel() {
        if (m_ctrlDelay > 0) {
            m_ctrlDelay--;
            if (m_ctrlDelay == 0) {
                setUIFrame(FRAME_BAG_PROPERTY_VIEW);
            }
        } else {
            if (CInput.getKeyState() != 0) {
                switch (CInput.getKeyState()) {
                case CInput.K_UP:
                case CInput.K_DOWN: {
                    if (CInput.getKeyState() == CInput.K_UP) {
                        do {
                            m_useProSel--;
                            if (m_useProSel < 0) {
                                m_useProSel = 2;
                            }
                        } while (m_c[m_useProSel] == null);
                    } else {
                        do {
                            m_useProSel++;
                            m_useProSel %= 3;
                        } while (m_c[m_useProSel] == null);
                    }
                    CItem item = (CItem)m_BagViewAry[1].m_object;
                    selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
                }
                    break;
                case CInput.K_FIRE:
                case CInput.K_SOFT_LEFT: {
                    // The item is usable if any marked character's canUseItem accepts it.
                    boolean BAdd = false;
                    CItem item = (CItem)m_BagViewAry[1].m_object;
                    for (int i = 0; i < 3; ++i) {
                        if (m_c[i] != null && m_c[i].m_ssign) {
                            if (m_c[i].canUseItem(item)) {
                                BAdd = true;
                                break;
                            }
                        }
                    }
                    // For items other than stat boosts, any effect code 5 in the (code, amount)
                    // pairs from index 4 on blocks use.
                    if (BAdd && item.m_Apply[CItem.PROPERTY_TYPE] != CItem.PROPERTY_TYPE_ADDPRO) {
                        short[] value = item.m_Apply;
                        for (int i = 4; i < value.length; i += 2) {
                            if (value[i] == 5) {
                                BAdd = false;
                                break;
                            }
                        }
                    }
                    if (BAdd) {
                        for (int i = 0; i < 3; ++i) {
                            if (m_c[i] != null && m_c[i].m_ssign) {
                                m_c[i].useItem(m_c[i], item, true);
                            }
                        }
                        // One unit is removed from stock, all bag lists refresh, and the 15-update
                        // delay starts before the dialog closes.
                        CResource.setGoods(item.m_Index, -1);
                        updateView(-2);
                        m_ctrlDelay = 15;
                        // 升级点
                        if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO) {
                            // Stat-boost items report their gains: tail pairs {2, 5, 6, 3} give
                            // NameAry[2] + "+5" and NameAry[6] + "+3", joined by '|'.
                            String[] NameAry = new String[] {
                                "血上限", "蓝上限", "攻击", "防御", "闪避", "暴击", "速度", "命中"
                            };
                            StringBuffer InfoStr = new StringBuffer();
                            for (int i = 4; i < item.m_Apply.length; i += 2) {
                                InfoStr.append(NameAry[item.m_Apply[i]]).append('+').append(item.m_Apply[i + 1]);
                                if (i + 2 < item.m_Apply.length) {
                                    InfoStr.append('|');
                                }
                            }
                            m_GameApp.cmdInfoEx(InfoStr.toString());
                        }
                    } else {
                        m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CANNOT_USE_PROP], null, true,
                                          0);
                    }
                }
                break;
                case CInput.K_SOFT_RIGHT:

                    m_BagViewAry[1].m_showArrow = true;
                    setUIFrame(FRAME_BAG_PROPERTY_VIEW);

                    break;

                }
                CInput.Clear();
            }
        }
    }

    /**
     * Marks Num consecutive slots from Sel, wrapping at 3, with Num below 1 taken as all three;
     * the first occupied one becomes m_useProSel. Returns whether any slot was marked.
     */
    private boolean selFighter(int Num, int Sel) {
        if (Num < 1) {
            Num = 3;
        }

        for (int i = 0; i < 3; ++i) {
            if (m_c[i] != null) {
                m_c[i].m_ssign = false;
            }
        }

        boolean bFirst = true;
        // Example: Num 2, Sel 2, slots [A, empty, C] marks C then A and sets m_useProSel to 2; Num
        // 1, Sel 1 with slot 1 empty marks none and leaves m_useProSel as it was.
        for (int i = 0; i < Num; ++i) {
            if (m_c[Sel] != null) {
                m_c[Sel].m_ssign = true;
                if (bFirst) {
                    bFirst = false;
                    m_useProSel = (byte)Sel;

                }
            }
            ++Sel;
            Sel %= 3;
        }
        return (!bFirst);
    }

    /**
     * Change-or-remove menu for a filled slot: up and down flip the two frames, confirm either
     * opens the list or takes the item off.
     */
    private void ctrlChange() {
        int Sel = -1;
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
                Sel = ((m_curFrame == FRAME_PRO_CHANGE) ? FRAME_PRO_DEPUS : FRAME_PRO_CHANGE);
                setUIFrame((byte)Sel);

                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                if (m_curFrame == FRAME_PRO_CHANGE) {
                    setUIFrame(FRAME_PRO_ARM);
                } else {
                    // equipItem with false is the removal path; the slot row is shown again
                    // afterwards.
                    m_c[0].equipItem(CResource.getItem(m_c[0].m_equip[m_curSel]), false);
                    setUIFrame(FRAME_PRO_BASE);
                }
                break;
            case CInput.K_SOFT_RIGHT:
                setUIFrame(FRAME_PRO_BASE);
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * Task details: scrolls the description vertically and the award line horizontally, and any
     * confirm or back key returns to the task list of the current tab.
     */
    private void ctrlTaskIntro() {
        if (m_yIsRoll != 0) {
            if (m_yRollDelay > 0) {
                --m_yRollDelay;
            } else {
                short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO,
                                                       COLLIDE_TASK_INTRO_INFO);
                // The first pass after the 30-update delay decides whether the description
                // overflows its box; later passes move it up one pixel per update.
                if (m_yIsRoll == -1) {
                    m_yIsRoll = (byte)((m_yRollStrH - collide[1] > collide[3]) ? 1 : 0);
                } else {
                    --m_yRollStrPos;
                    if (m_yRollStrH < collide[1]) {
                        m_yRollStrPos = collide[3];
                    }
                }
            }
        }

        // Same horizontal ticker as the status tab, reset to the award box width.
        if (m_rollStrw > 0) {
            if (m_rollDelay > 0) {
                m_rollDelay--;
            } else {
                m_rollStrPos = (short)(m_rollStrPos - 2);
                if (m_rollStrPos < -m_rollStrw) {
                    short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO,
                                                           COLLIDE_TASK_INTRO_AWARD);

                    m_rollStrPos = collide[2];
                }
            }
        }

        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
            case CInput.K_SOFT_RIGHT:
                // Return to the list frame of the tab stored in m_taskSel.
                setUIFrame(m_taskFrame[m_taskSel]);
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * Both task frames run here; the list used is chosen by m_taskSel, so m_curFrame only needs to
     * be one of the two task frames.
     */
    private void ctrlTask() {
        CList list = (m_taskFrame[m_taskSel] == FRAME_MAIN_TASK) ? m_TaskListMain
                     :m_TaskListLateral;
        switch (list.update()) {
        case 0:
            // Result 0 means the list did not consume the key, so left and right switch tab.
            if (CInput.getKeyState() == CInput.K_LEFT || CInput.getKeyState() == CInput.K_RIGHT) {
                ++m_taskSel;
                m_taskSel %= m_taskFrame.length;
                // Which list is shown and driven afterwards follows m_taskSel, not the frame value
                // passed here.
                setUIFrame((m_taskFrame[m_taskSel] == FRAME_MAIN_TASK)
                            ? FRAME_LATERAL_TASK: FRAME_MAIN_TASK);
                CInput.Clear();
            }
            break;
        case 2: {
            CItem item = (CItem)list.m_object;
            CTask task = CResource.m_TaskTable[item.m_Index];
            // Only tasks in state 2 or 3 have details; the others ignore confirm.
            if (task.m_state == 2 || task.m_state == 3) {
                setUIFrame(FRAME_TASK_INTRO);
            }
        }
            break;
        case 3:
            // Leaving the list resets the tab to main tasks.
            setUIFrame(FRAME_TASK_BACK);
            m_taskSel = 0;
            break;
        }

    }

    /**
     * Bag tab row: left and right wrap over the three tabs, confirm opens the tab's list, back
     * returns to the bag back frame and tab 0.
     */
    private void ctrlBag() {
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_LEFT:
                m_BagFrameSel--;
                if (m_BagFrameSel < 0) {
                    m_BagFrameSel = (byte)(m_BagFrameSqueue.length - 1);
                }
                setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
                break;
            case CInput.K_RIGHT:

                m_BagFrameSel++;
                m_BagFrameSel %= m_BagFrameSqueue.length;
                setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                setUIFrame(m_BagViewSqueue[m_BagFrameSel]);
                break;
            case CInput.K_SOFT_RIGHT:
                setUIFrame(FRAME_BAG_BACK);
                m_BagFrameSel = 0;
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * List view of a bag tab: result 2 with a highlighted item opens its sub-menu, result 3
     * returns to the tab row.
     */
    private void ctrlBagView() {
        switch (m_BagViewAry[m_BagFrameSel].update()) {
        case 2:
            switch (m_BagFrameSqueue[m_BagFrameSel]) {
            case FRAME_BAG_ARM:
                if (m_BagViewAry[0].m_object != null) {
                    m_BagViewAry[0].m_showArrow = false;
                    setUIFrame(FRAME_BAG_ARM_EQUIP);
                }
                break;

            case FRAME_BAG_PROPERTY:
                if (m_BagViewAry[1].m_object != null) {
                    m_BagViewAry[1].m_showArrow = false;
                    setUIFrame(FRAME_BAG_PRO_USE);
                }
                break;

            // Special items share the use-or-sell menu with property items; ctrlBagPro tells them
            // apart by the current tab.
            case FRAME_BAG_SPECIAL:
                if (m_BagViewAry[2].m_object != null) {
                    m_BagViewAry[2].m_showArrow = false;
                    setUIFrame(FRAME_BAG_PRO_USE);
                }
                break;
            }
            break;

        case 3:
            // The list is reset so the next visit starts from the top.
            setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
            m_BagViewAry[m_BagFrameSel].m_showArrow = false;
            m_BagViewAry[m_BagFrameSel].reset(false);
            break;
        }
    }

    /**
     * Quantity dialog shared by bag sale and shop buy; the maximum is stock not equipped when
     * selling and 99 minus stock when buying.
     */
    private void ctrlBusiness() {
        if (CInput.getKeyState() != 0) {
            CItem item = null;
            int maxnum = 0;
            if (m_curFrame == FRAME_BAG_SALE) {
                byte viewid = -1;
                switch (m_BagViewSqueue[m_BagFrameSel]) {
                case FRAME_BAG_ARM_VIEW:
                    viewid = 0;
                    break;
                case FRAME_BAG_PROPERTY_VIEW:
                    viewid = 1;
                    break;
                case FRAME_BAG_SPECIAL_VIEW:
                    viewid = 2;
                    break;
                }
                item = (CItem)m_BagViewAry[viewid].m_object;
                maxnum = item.m_Count - item.m_Equip;

            } else {
                item = (CItem)m_ShopView.m_object;
                maxnum = 99 - item.m_Count;
            }
            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
            case CInput.K_LEFT:
            case CInput.K_RIGHT:
                // 每三次按键生效一次
                m_ud++;
                // m_ud is 0 on entry after any non-arrow update, so the first arrow update acts at
                // once and a held key then acts every third update.
                m_ud %= 3;
                if (m_ud == 1) {
                    switch (CInput.getKeyState()) {
                    case CInput.K_UP:
                        if (m_businessNum > 1) {
                            --m_businessNum;
                        }
                        break;
                    case CInput.K_DOWN:
                        if (m_businessNum < maxnum) {
                            ++m_businessNum;
                        }
                        break;
                    case CInput.K_LEFT:
                        if (m_businessNum > 10) {
                            m_businessNum -= 10;
                        }
                        break;
                    case CInput.K_RIGHT:
                        // Plus ten only when the result stays within the maximum: with maxnum 15,
                        // 5 passes (5 < 6) and becomes 15, while 6 does not.
                        if (m_businessNum < maxnum - 9) {
                            m_businessNum += 10;
                        }
                        break;
                    }
                }
                // Returning early skips CInput.Clear() and the m_ud reset, which is what lets a
                // held key keep stepping.
                return;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
            case CInput.K_SOFT_RIGHT:
                boolean bool = true;
                if (m_curFrame == FRAME_BAG_SALE) {
                    if (CInput.getKeyState() != CInput.K_SOFT_RIGHT) {
                        CResource.setGoods(item.m_Index, -m_businessNum);
                        // Selling pays a fifth of the price per unit with integer division: price
                        // 23 gives 4 each, so 3 units pay 12.
                        int mon = (item.m_Price / 5) * m_businessNum;
                        m_GameApp.AddMoney(mon, false);
                        StringBuffer GeneralStr = new StringBuffer();
                        GeneralStr.append(CTool.m_TextInfo[Info.TEXT_SALE]).append(item.m_Name).append(m_businessNum).append("个\\n")
                                .append(CTool.m_TextInfo[Info.TEXT_GETMONEY]).append(mon).append("\\d");
                        m_GameApp.cmdText(-1, GeneralStr.toString(), null, true, 0);
                        updateView(-2);
                    }
                    // After a sale, or a cancel, the weapon tab returns to the weapon list and
                    // every other tab to the property list.
                    setUIFrame((m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_ARM)
                               ? FRAME_BAG_ARM_VIEW: FRAME_BAG_PROPERTY_VIEW);
                } else {
                    if (CInput.getKeyState() != CInput.K_SOFT_RIGHT) {
                        // 钱不足
                        int mon = item.m_Price * m_businessNum;
                        // Short of money: the wait counter is lowered, m_Result is set to 0 before
                        // the money event fires, a lack-of-money line is queued, and the dialog
                        // stays open.
                        if (mon > m_GameApp.m_Money) {
                            m_GameApp.m_waitcount--;
                            m_GameApp.AddCommand(new String[] { "`103" }, true);
                            m_GameApp.m_Result = 0;
                            m_GameApp.TriggerEvent(CTool.m_money_msg_idx);
                            m_GameApp.AddCommand(new String[] { "`73",
                                                                CTool.m_TextInfo[Info.TEXT_MONEY_LACK]
                                                              }, true);
                            bool = false;
                        } else {
                            CResource.setGoods(item.m_Index, m_businessNum);
                            m_GameApp.AddMoney(-mon, false);
                            StringBuffer GeneralStr = new StringBuffer();
                            GeneralStr.append(CTool.m_TextInfo[Info.TEXT_GET_PROP]).append(item.m_Name).append(m_businessNum).append(CTool.m_TextInfo[Info.TEXT_ITEMUNIT]);
                            m_GameApp.cmdText(-1, GeneralStr.toString(), null, true, 0);
                        }
                    }
                    if (bool) {
                        setUIFrame(FRAME_SHOP_FRAME);
                    }
                }
                break;
            }
            CInput.Clear();
        }
        // Any update that reaches here restarts the arrow throttle.
        m_ud = 0;
    }

    /**
     * Magic list: result 2 opens the upgrade dialog unless the skill has no next level; result 3
     * returns to the magic back frame and resets the list.
     */
    private void ctrlMagicView() {
        switch (m_magicList.update()) {
        case 2:
            CItem item = (CItem)m_magicList.m_object;
            if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] == -1) {
                m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_MAGIC_MAXLEVEL], null, true, 0);
            } else {
                setUIFrame(FRAME_MAGIC_UPGRADE);
                m_magicList.m_showArrow = false;
            }

            break;
        case 3:
            setUIFrame(FRAME_MAGIC_BACK);
            m_magicList.m_showArrow = false;
            m_magicList._reset(false);
            break;
        }
    }

    /**
     * Upgrade dialog for a skill from the magic tab (slot 0's list) or the psychic tab (selected
     * slot and box); the next-level item's price is the fetch cost.
     */
    private void ctrlMagicUpgrade() {
        if (m_rollStrw > 0) {
            if (m_rollDelay > 0) {
                m_rollDelay--;
            } else {
                m_rollStrPos = (short)(m_rollStrPos - 2);
                if (m_rollStrPos < -m_rollStrw) {
                    // The ticker reset width is read from the status tab's description box.
                    short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK,
                                                           COLLIDE_PRO_BACK_INTRO);
                    m_rollStrPos = collide[2];
                }
            }
        }

        if (CInput.getKeyState() != 0) {
            boolean bool = false;
            switch (CInput.getKeyState()) {
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                CItem item = null;
                if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
                    item = (CItem)m_magicList.m_object;
                } else {
                    item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
                }
                // thing is the next-level item; its m_Price is charged in fetch and its name is
                // reported on success.
                CItem thing = CResource.getItem(item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);// 升级所需
                // 材料
                if (m_GameApp.m_fetch < thing.m_Price) {// 钱不足
                    // Short of fetch: m_Result is set to 1 before the shared money event fires, a
                    // lack-of-fetch line is queued, and the dialog stays open.
                    m_GameApp.m_waitcount--;
                    m_GameApp.AddCommand(new String[] { "`103" }, true);
                    m_GameApp.m_Result = 1;
                    m_GameApp.TriggerEvent(CTool.m_money_msg_idx);
                    m_GameApp.AddCommand(new String[] { "`73",
                                                        CTool.m_TextInfo[Info.TEXT_FETCH_LACK]
                                                      }, true);
                } else {
                    m_GameApp.AddFetch(-thing.m_Price, false);
                    if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
                        // 魔法升级
                        m_c[0].MagicLevelUp(item);
                    } else {
                        m_c[m_psychicSel].MagicLevelUp(item);
                    }
                    // The magic list is rebuilt after the level-up so names and levels match.
                    updateMagic();
                    bool = true;
                    m_GameApp.cmdText(-1, thing.m_Name + CTool.m_TextInfo[Info.TEXT_MAGIC_LEVELUP_SUCCEED], null, true, 0);
                }
                break;

            case CInput.K_SOFT_RIGHT:
                bool = true;
                break;
            }

            // After success or cancel, return to the screen of the tab that opened the dialog.
            if (bool) {
                switch (m_frameSqueue[m_frameSqueueSel]) {
                case FRAME_MAGIC_BACK:
                    setUIFrame(FRAME_MAGIC_VIEW);
                    break;

                case FRAME_PSYCHIC_BACK:
                    setUIFrame(FRAME_PSYCHIC_INFO);
                    break;
                }
            }
            CInput.Clear();
        }
    }

    /**
     * Psychic tab: up and down switch between party slots 1 and 2, left and right move over the
     * eight skill boxes, confirm opens the upgrade dialog for an existing skill.
     */
    private void ctrlPsychicInfo() {
        if (m_rollStrw > 0) {
            if (m_rollDelay > 0) {
                m_rollDelay--;
            } else {
                m_rollStrPos = (short)(m_rollStrPos - 2);
                if (m_rollStrPos < -m_rollStrw) {
                    short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                                           COLLIDE_PSYCHIC_INFO_INFO); // 灵力信息

                    m_rollStrPos = collide[2];
                }
            }
        }
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
                // (1 % 2) + 1 is 2 and (2 % 2) + 1 is 1, so the selection flips between the two
                // slots.
                m_psychicSel = (byte)((m_psychicSel % 2) + 1);
                break;
            case CInput.K_LEFT:
                m_psychicSkillSel--;
                if (m_psychicSkillSel < 0) {
                    m_psychicSkillSel = COLLIDE_PSYCHIC_INFO_SKILL_NUM - 1;
                }
                updateStrPos(3);
                break;
            case CInput.K_RIGHT:
                m_psychicSkillSel++;
                m_psychicSkillSel %= COLLIDE_PSYCHIC_INFO_SKILL_NUM;
                updateStrPos(3);
                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:// 魔法升级
                // Boxes past the character's skill count are ignored, as is an empty slot.
                if (m_c[m_psychicSel] != null
                    && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
                    // 判断是否有升级材料
                    CItem item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
                    if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] == -1) {
                        m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_MAGIC_MAXLEVEL], null, true, 0);
                    } else {// 升级
                        setUIFrame(FRAME_MAGIC_UPGRADE);
                        m_magicList.m_showArrow = false;
                    }
                }
                break;
            case CInput.K_SOFT_RIGHT:
                // Leaving resets the selection to slot 1 and the first box.
                m_psychicSkillSel = 0;
                m_psychicSel = 1;
                setUIFrame(FRAME_PSYCHIC_BACK);
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * Equip tip: confirm equips for real, cancel returns to the list that opened the tip; the tab
     * in m_frameSqueue tells which list.
     */
    private void ctrlUpgrade() {
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                switch (m_frameSqueue[m_frameSqueueSel]) {
                case FRAME_PRO_BACK:
                    // The equipment list is refreshed so the equipped piece drops out of the
                    // candidates for the slot.
                    m_c[0].equipItem((CItem)m_BaseEquipView.m_object, true);
                    updateView(3);
                    setUIFrame(FRAME_PRO_BASE);
                    break;

                case FRAME_BAG_BACK:
                    // The bag path announces the equip and rebuilds only the weapon list.
                    CItem item = (CItem)m_BagViewAry[0].m_object;
                    m_c[0].equipItem(item, true);
                    m_GameApp.cmdText(-1, item.m_Name + CTool.m_TextInfo[Info.TEXT_EQUIP_SUCCEED], null, true, 0);
                    setUIFrame(FRAME_BAG_ARM_VIEW);
                    updateView(0);
                    break;
                }
                break;
            case CInput.K_SOFT_RIGHT:
                switch (m_frameSqueue[m_frameSqueueSel]) {
                case FRAME_PRO_BACK:
                    setUIFrame(FRAME_PRO_ARM);
                    break;

                case FRAME_BAG_BACK:
                    setUIFrame(FRAME_BAG_ARM_VIEW);
                    break;
                }
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * System menu: up and down wrap over six items; confirm hands the selected rectangle's collide
     * type to m_Result, back sets -1, and both close the UI.
     */
    private void ctrlSys() {
        if (CInput.getKeyState() != 0) {
            switch (CInput.getKeyState()) {
            case CInput.K_UP:
                m_curSel--;
                if (m_curSel < 0) {
                    m_curSel = COLLIDE_SYSTEM_ITEM_NUM - 1;
                }
                break;
            case CInput.K_DOWN:
                m_curSel++;
                m_curSel %= COLLIDE_SYSTEM_ITEM_NUM;
                break;
            case CInput.K_FIRE:
            case CInput.K_SOFT_LEFT:
                m_GameApp.m_Result = m_UIAnime.getCollidesType(FRAME_SYSTEM,
                                     COLLIDE_SYSTEM_SEL + m_curSel);
                end();
                break;
            case CInput.K_SOFT_RIGHT:
                m_GameApp.m_Result = -1;
                end();
                break;
            }
            CInput.Clear();
        }
    }

    /**
     * Equips the item on slot 0 for a trial to measure the stat change, then puts things back;
     * returns true and opens the tip only when the trial succeeded.
     */
    private boolean calculate(CItem item) {
        if (m_UpgradeInfo == null) {
            m_UpgradeInfo = new int[PRO_COUNT];
        }
        // The piece currently in the item's slot is kept so it can be put back after the trial.
        short oldequip = m_c[0].m_equip[item.m_Apply[CItem.ARMING_TYPE]];
        // Stat indices compared; entry n is shown in row n of the tip, so get(7) fills the third
        // row, the ACT row.
        int[] pos =
            new int[] { 2, 4, 7, 8, 11, 12, 10, 9 };
        for (int i = 0; i < PRO_COUNT; ++i) {
            m_UpgradeInfo[i] = m_c[0].get(pos[i]);
        }
        // Indices 1 and 3 are the current values drawn on the HP and MP bars; they are saved
        // because the trial may change them.
        int oldhp = m_c[0].get(1);
        int oldmp = m_c[0].get(3);
        int ierr = m_c[0].equipItem(item, true);
        if (ierr == 0) {
            for (int i = 0; i < PRO_COUNT; ++i) {
                // Difference after minus before: 30 becoming 35 stores 5, which drawUpgrade shows
                // as +5.
                m_UpgradeInfo[i] = m_c[0].get(pos[i]) - m_UpgradeInfo[i];
            }
            // Restores the previous piece, or takes the trial item off when the slot was empty.
            if (oldequip != -1) {
                m_c[0].equipItem(CResource.getItem(oldequip), true);
            } else {
                m_c[0].equipItem(item, false);
            }
            m_c[0].set(1, oldhp, true);
            m_c[0].set(3, oldmp, true);
            setUIFrame(FRAME_TIP_UPGRADE);
            return true;
        } else if (ierr > 0 && ierr < 4) {
            int[] muster =
                new int[] { 14, 15, 19 };
            m_GameApp.cmdText(-1, CTool.m_TextInfo[muster[ierr - 1]], null, true, 0);
        }
        return false;
    }

    /**
     * Refreshes bag lists: 0, 1 and 2 rebuild a single tab, -1 and -2 all three, and 3 rebuilds
     * the equipment candidates for slot m_curSel.
     */
    public void updateView(int frame) {
        short[] type = null;
        Vector vector = null;
        CItem item = null;
        // Goods type 0 feeds the weapon tab, 1 the property tab and 3 the special tab; each list
        // is sorted before being handed over.
        if (frame == 0 || frame == -1 || frame == -2) {
            // 武器
            type = new short[] { 0 };
            vector = new Vector();
            CResource.getGoodsVector(type, vector);
            CTool.sortItem(vector);
            m_BagViewAry[0].setObject(vector);
        }

        if (frame == 1 || frame == -1 || frame == -2) {
            // 道具
            type = new short[] { 1 };
            vector = new Vector();
            CResource.getGoodsVector(type, vector);
            CTool.sortItem(vector);
            m_BagViewAry[1].setObject(vector);
        }

        if (frame == 2 || frame == -1 || frame == -2) {
            // 功能
            type = new short[] { 3 };
            vector = new Vector();
            CResource.getGoodsVector(type, vector);
            CTool.sortItem(vector);
            m_BagViewAry[2].setObject(vector);
        }

        if (frame == 3) {
            type = new short[] { 0 };
            vector = new Vector();
            CResource.getGoodsVector(type, vector);
            if (vector.size() > 0) {
                // Filters in place: i only advances when an item is kept, since removal shifts the
                // next item into position i.
                for (int i = 0; i < vector.size();) {
                    item = (CItem)vector.elementAt(i);
                    // A candidate must fit the selected slot and have at least one copy not
                    // already equipped.
                    if (item.m_Apply[CItem.ARMING_TYPE] == m_curSel && item.m_Count - item.m_Equip >= 1) {
                        ++i;
                    } else {
                        vector.removeElementAt(i);
                    }
                }
            }

            if (vector.size() > 0) {
                CTool.sortItem(vector);
                m_BaseEquipView.setObject(vector);
            } else {
                m_BaseEquipView.reset(true);
            }
        }
    }

    /**
     * Sets up the horizontal ticker for one screen: 0 status description, 1 upgrade text, 2 task
     * details, 3 psychic skill info; every type restarts it at 0 with a 30-update delay.
     */
    private void updateStrPos(int Type) {
        short[] collide = null;
        String str = null;
        CItem item = null;

        switch (Type) {
        case 0:
            short item_index = m_c[0].m_equip[m_curSel];
            // An empty slot has width 0, which stops the ticker.
            if (item_index > -1) {
                item = CResource.getItem(item_index);
                str = item.m_Info;
                m_rollStrw = (short)CTool.getStringWidth(str);
            } else {
                m_rollStrw = 0;
            }
            break;

        case 1:
            // The magic tab uses the highlighted list entry, while the psychic tab uses the
            // next-level item of the selected skill.
            item = (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) ? (CItem)m_magicList.m_object
                   :CResource.getItem(CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel)).m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);

            str = item.m_Info;

            m_rollStrw = (short)CTool.getStringWidth(str);
            break;

        case 2: // 任务信息

            // Task details also restart the vertical scroll, leaving the overflow decision to
            // ctrlTaskIntro.
            m_yRollStrPos = 0;
            m_yRollDelay = 30;

            item = (CItem)((m_taskFrame[m_taskSel] == FRAME_MAIN_TASK) ? m_TaskListMain.m_object
                           :m_TaskListLateral.m_object);
            CTask task = CResource.m_TaskTable[item.m_Index];

            m_rollStrw = (short)CTool.getStringWidth(task.m_Award);
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_AWARD);

            // An award line that fits its box gets width 0 and does not scroll.
            if (m_rollStrw < collide[2]) {
                m_rollStrw = 0;
            }

            m_yIsRoll = -1;
            break;

        case 3: // 灵力信息

            if (m_c[m_psychicSel] != null
                && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
                item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
                str = item.m_Info;
                m_rollStrw = (short)CTool.getStringWidth(str);
            }
            break;
        }

        m_rollStrPos = 0;
        m_rollDelay = 30;
    }

    /**
     * Rebuilds the magic list from slot 0's skills as display copies whose names carry the level;
     * with no skills the list keeps what it had.
     */
    private void updateMagic() {
        if (m_c[0].m_skill == null || m_c[0].m_skill.size() == 0) {
            return;
        }

        CItem item = null;
        String str = null;
        Vector vector = new Vector();
        CIntStack stack = m_c[0].m_skill;
        StringBuffer GeneralStr = new StringBuffer();

        for (int i = 0; i < stack.size(); ++i) {
            item = CResource.getItem(stack.at(i));
            GeneralStr.append(item.m_Name).append("  ");
            // Skills with a next level show "name  N级"; maxed skills show the name with two
            // trailing spaces.
            if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] > -1) {
                GeneralStr.append(item.m_Apply[CItem.SKILL_CURLEVEL]).append("级");
            }
            str = GeneralStr.toString();
            // A copy is built so the list name can differ from the item's own name, while index,
            // info, price and apply data carry over.
            item = new CItem(item.m_Index, item.m_Kind, str, item.m_Info, item.m_Price, item.m_Effect, item.m_Apply);
            GeneralStr.delete(0, GeneralStr.length());
            vector.addElement(item);
        }
        m_magicList.setObject(vector);
    }

    /**
     * Splits the task table into main and side lists and pre-selects a task in each.
     */
    private void updateTask() {
        CItem item = null;
        String str;
        Vector MainTasks = new Vector();
        Vector LateralTasks = new Vector();
        CTask[] Tasks = CResource.m_TaskTable;

        StringBuffer GeneralStr = new StringBuffer();
        int main_index = -1;
        int lateral_index = -1;
        boolean bMain = false;
        boolean bLateral = false;
        boolean bool;
        for (int i = 0; i < Tasks.length; ++i) {
            // Tasks in state 2 or 3 show their intro between the \f and \g markers; others show
            // the placeholder text.
            if (Tasks[i].m_state == 2 || Tasks[i].m_state == 3) {
                GeneralStr.append("\\f").append(Tasks[i].m_Intro).append("\\g");
                str = GeneralStr.toString();
                GeneralStr.delete(0, str.length());
            } else {
                str = CTool.m_TextInfo[Info.TEXT_TASK_INCERTITUDE];
            }
            short[] value = null;
            // The state is kept in the entry's apply data as 1 for state 2, 0 for state 3 and -1
            // otherwise.
            switch (Tasks[i].m_state) {
            case 2:
                value = new short[] { 1 };
                break;

            case 3:
                value = new short[1];
                break;

            default:
                value = new short[] { -1 };
                break;
            }
            item = new CItem(i, 0, str, "", 0, null, value);
            // The pre-selection is the first state-2 task, or failing that the last state-3 one:
            // states [3, 0, 3] pick index 2, and [3, 3, 2, 2] also pick 2.
            if (Tasks[i].m_IsMaster) {
                MainTasks.addElement(item);
                if (!bMain) {
                    bool = false;
                    switch (Tasks[i].m_state) {
                    case 2:
                        bMain = true;
                        bool = true;
                        break;

                    case 3:
                        bool = true;
                        break;
                    }

                    if (bool) {
                        main_index = MainTasks.size() - 1;
                    }
                }
            } else {
                LateralTasks.addElement(item);
                if (!bLateral) {
                    bool = false;
                    switch (Tasks[i].m_state) {
                    case 2:
                        bLateral = true;
                        bool = true;
                        break;

                    case 3:
                        bool = true;
                        break;
                    }

                    if (bool) {
                        lateral_index = LateralTasks.size() - 1;
                    }
                }
            }

        }
        // With no task in state 2 or 3, each list starts at its first entry.
        if (main_index == -1) {
            main_index = 0;
        }
        if (lateral_index == -1) {
            lateral_index = 0;
        }
        m_TaskListMain.setObject(MainTasks);
        m_TaskListMain.setsel(main_index);
        m_TaskListLateral.setObject(LateralTasks);
        m_TaskListLateral.setsel(lateral_index);
    }

    /**
     * Draws the task tab: back frame, current tab panel, then either the details or the list, and
     * finally the tab marker.
     */
    private void drawTask(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_TASK_BACK, COLLIDE_TASK_BACK_NUM);
        // Triples of panel frame, rectangle count and tab collide; m_taskSel * 3 picks the triple
        // of the current tab.
        byte[] Collide = new byte[] { FRAME_MAIN_TASK, 2, COLLIDE_TASK_BACK_MAIN,
            FRAME_LATERAL_TASK, 2, COLLIDE_TASK_BACK_LATERAL };
        byte Index = (byte)(m_taskSel * 3);
        CTool.drawRectEx(g, m_UIAnime, Collide[Index], Collide[Index + 1]);
        if (m_curFrame == FRAME_TASK_INTRO) {
            CTool.drawRectEx(g, m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_NUM);
            CItem menuitem = (CItem)((m_taskFrame[m_taskSel] == FRAME_LATERAL_TASK) ? m_TaskListLateral.m_object
                                     :m_TaskListMain.m_object);
            CTask task = CResource.m_TaskTable[menuitem.m_Index];
            short[] infor = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO,
                                                 COLLIDE_TASK_INTRO_INFO);
            setclip(g, infor);
            // The description is drawn offset by the vertical scroll, and the returned height
            // feeds the overflow check in ctrlTaskIntro.
            m_yRollStrH = (short)CTool.drawString(g, task.m_Depic, infor[0], infor[1]
                                                  + m_yRollStrPos, infor[2], infor[3] - m_yRollStrPos, null);
            infor = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_AWARD);
            setclip(g, infor);
            CTool.drawString(g, task.m_Award, infor[0] + m_rollStrPos, infor[1]);
            // Both clips go back to the full 480x320 area so later drawing is not cut off.
            g.setClip(0, 0, 480, 320);
            CBaseImage.setClip(0, 0, 480, 320);
        } else {
            CList list = (m_taskFrame[m_taskSel] == FRAME_LATERAL_TASK) ? m_TaskListLateral
                         :m_TaskListMain;
            list.paint(g);
        }

        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_BACK, Collide[Index + 2]);
        // The marker blinks while a list is active and stays still on the details screen.
        int frame = (m_curFrame == FRAME_LATERAL_TASK || m_curFrame == FRAME_MAIN_TASK)
                    ? FRAME_TASK_ARROW1 + (m_frame >> 1) : FRAME_TASK_ARROW;
        m_UIAnime.drawFrame(g, frame, collide[0], collide[1]);

    }

    /**
     * Draws the system menu and the bobbing arrow at the selected item.
     */
    private void drawMenu(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_SYSTEM, COLLIDE_SYSTEM_NUM);
        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SYSTEM, COLLIDE_SYSTEM_SEL
                                               + m_curSel);

        // The arrow sits 5 pixels in from the item's bottom-right corner and moves one pixel with
        // m_frame.
        g.drawImage(m_Arrow, collide[0] + collide[2] - 5 + (m_frame >> 1), collide[1] + collide[3]
                    - 5 + (m_frame >> 1), 18);
    }

    /**
     * Draws the screen underneath first, then the tip with the character name and eight stat
     * changes.
     */
    private void drawUpgrade(Graphics g) {
        if (m_frameSqueue[m_frameSqueueSel] == FRAME_PRO_BACK) {
            drawPro(g);
        } else {
            drawBag(g);
        }
        CTool.drawRectEx(g, m_UIAnime, FRAME_TIP_UPGRADE, COLLIDE_TIP_UPGRADE_NUM);
        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TIP_UPGRADE, COLLIDE_TIP_UPGRADE_NAME);
        // Centring: box x plus (box width minus name sprite width) / 2.
        m_NameImg.DrawSprite(g, collide[0] + ((collide[2] - m_NameImg.m_ClipWidth) >> 1), collide[1], m_c[0].getExPro(0));

        // 属性变化
        short[] PosInfo = new short[] {
            COLLIDE_TIP_UPGRADE_HP, COLLIDE_TIP_UPGRADE_MP, COLLIDE_TIP_UPGRADE_ACT,
            COLLIDE_TIP_UPGRADE_AD, COLLIDE_TIP_UPGRADE_HIT, COLLIDE_TIP_UPGRADE_EVI,
            COLLIDE_TIP_UPGRADE_VIOLENCE, COLLIDE_TIP_UPGRADE_SPEED
        };

        int s = 0;
        String str;
        for (int i = 0; i < PosInfo.length; ++i) {
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_TIP_UPGRADE, PosInfo[i]);
            str = Integer.toString(m_UpgradeInfo[s++]);
            // Zero and positive changes get a '+', so 0 shows as +0 and -3 stays -3.
            if (m_UpgradeInfo[s - 1] > -1) {
                str = "+" + str;
            }
            CTool.drawNumber(g, CTool.m_smallNumPic2, str, collide[0] + collide[2], collide[1],
                             false);
        }
    }

    /**
     * Shop list with the money total; in the buy dialog it adds the caption, quantity and total
     * cost.
     */
    private void drawShop(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_NUM);
        m_ShopView.paint(g);
        // 金钱
        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_GOLD);
        CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_Money), collide[0], collide[1], true);
        if (m_curFrame == FRAME_SHOP_BUY) {
            CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_NUM);
            // 标题
            StringBuffer GeneralStr = new StringBuffer("\\f");
            CItem item = (CItem)m_ShopView.m_object;
            GeneralStr.append(CTool.m_TextInfo[Info.TEXT_BUY]).append(item.m_Name).append("\\g");
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_CAPTION);
            String Str = GeneralStr.toString();
            CTool.drawString(g, Str, collide[0] + ((collide[2] - CTool.getStringWidth(Str)) >> 1),
                             collide[1]);
            // 数量
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_BUYNUM);
            GeneralStr.replace(0, GeneralStr.length(), Integer.toString(m_businessNum));
            // Digits are 6 pixels wide and overlap by 1, so "12" is 11 pixels and sits (40 - 11)
            // >> 1 = 14 pixels into a 40-pixel box.
            CTool.drawNumber(g, CTool.m_smallNumPic2, GeneralStr.toString(), collide[0]
                             + ((collide[2] - (GeneralStr.length() * 6 - (GeneralStr.length() - 1))) >> 1),
                             collide[1], true);
            // 需要的金钱
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY,
                                           COLLIDE_SHOP_BUY_NEEDGOLD);
            // Total cost is quantity times unit price, drawn with the gold digits.
            CTool.drawNumber(g, CTool.m_goldNumPic, Integer.toString((m_businessNum)
                             * (item.m_Price)), collide[0], collide[1], true);
        }
    }

    /**
     * Save and load share FRAME_SAVE's layout; the virtual keys are hidden on every paint of this
     * screen.
     */
    private void drawSaveOrLoad(Graphics g) {
        Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
        Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
        CTool.drawRectEx(g, m_UIAnime, FRAME_SAVE, COLLIDE_SAVELOAD_NUM);
        // The selection bar and arrow are placed relative to the selected slot's rectangle.
        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SAVE,
                                               m_recordSel + COLLIDE_SAVELOAD_ITEM1);
        CTool.drawRectEx(g, m_UIAnime, FRAME_SELBAR, COLLIDE_FRAME_SELBAR_NUM, false, collide[0], collide[1]);
        // 描画箭头
        short[] PointInfo = CTool.getRefrencePointInfo(m_UIAnime, FRAME_SELBAR,
                            POINT_FRAME_SELBAR_ARROW, false);
        g.drawImage(m_Arrow, collide[0] + PointInfo[0] + (m_frame >> 1), collide[1] + PointInfo[1]
                    + (m_frame >> 1), 18);
        // 描画信息
        for (int i = 0; i < 3; ++i) {
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_SAVE, COLLIDE_SAVELOAD_ITEM1 + i);
            // Each slot label is centred in its rectangle, vertically by Info.CHAR_HEIGHT.
            CTool.drawString(g, m_recordInfo[i], collide[0]
                             + ((collide[2] - CTool.getStringWidth(m_recordInfo[i])) >> 1), collide[1]
                             + ((collide[3] - Info.CHAR_HEIGHT) >> 1));
        }
    }

    /**
     * Shared by the four two-option bag menus: their rectangles plus the bobbing arrow at the
     * frame's reference point.
     */
    private void drawBagArmAndPro(Graphics g, int cur_frame, int wait_collide, int wait_point) {
        CTool.drawRectEx(g, m_UIAnime, cur_frame, wait_collide);
        short[] PointInfo = CTool.getRefrencePointInfo(m_UIAnime, cur_frame, wait_point);
        // 描画箭头
        g.drawImage(m_Arrow, PointInfo[0] + (m_frame >> 1), PointInfo[1] + (m_frame >> 1),
                    18);
    }

    /**
     * Upgrade dialog over the magic or psychic screen, with the level-up line, the next level's
     * ticker text and the fetch cost.
     */
    private void drawMagicUpgrade(Graphics g) {
        if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
            drawMagic(g);
        } else {
            drawPsychic(g);
        }
        CTool.drawRectEx(g, m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_NUM);
        CItem item = null;
        if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
            item = (CItem)m_magicList.m_object;
        } else {
            item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
        }
        CItem ITEM = CResource.getItem(item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
        // 升级提示
        short[] infor = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_TIP1);
        setclip(g, infor);
        StringBuffer GeneralStr = new StringBuffer();
        // Everything from the first space on is dropped, which removes the level suffix
        // updateMagic adds to list names.
        String str = ((item.m_Name.indexOf(' ') != -1) ? item.m_Name.substring(0, item.m_Name.indexOf(' '))
                      :item.m_Name);
        GeneralStr.append(str).append(CTool.m_TextInfo[Info.TEXT_SKILL_LEVEL_UP]).append(ITEM.m_Apply[CItem.SKILL_CURLEVEL]).append(CTool.m_TextInfo[Info.TEXT_SKILL_LEVEL_TAG]);
        str = GeneralStr.toString();
        CTool.drawString(g, str, infor[0], infor[1]);

        // 魔法介绍
        infor = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_TIP2);
        setclip(g, infor);
        // The info text scrolls with m_rollStrPos inside the second tip rectangle.
        CTool.drawString(g, ITEM.m_Info, infor[0] + m_rollStrPos, infor[1]);
        CBaseImage.setClip(0, 0, 480, 320);
        g.setClip(0, 0, 480, 320);
        // 所需材料

        infor = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_FETCH);
        CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(ITEM.m_Price), infor[0], infor[1], true);
    }

    /**
     * Magic tab back frame with the skill list of slot 0.
     */
    private void drawMagic(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_MAGIC_BACK, COLLIDE_MAGIC_BACK_NUM);
        m_magicList.paint(g);
    }

    /**
     * Psychic tab: stats of the selected slot or a placeholder when it is empty, both portraits,
     * eight skill boxes, and the selection marks.
     */
    private void drawPsychic(Graphics g) {
        // 绘制背景
        CTool.drawRectEx(g, m_UIAnime, FRAME_PSYCHIC_BACK, COLLIDE_PSYCHIC_BACK_NUM);
        m_UIAnime.drawFrame(g, FRAME_PSYCHIC_INFO, 240, 160);
        short[] PointInfo;
        // 绘制属性
        if (m_c[m_psychicSel] != null) {
            // 名字
            PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                             COLLIDE_PSYCHIC_INFO_NAME);
            m_NameImg.DrawSprite(g, PointInfo[0], PointInfo[1], m_c[m_psychicSel].getExPro(0));
            // 等级
            PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                             COLLIDE_PSYCHIC_INFO_LEVEL);
            // Level is get(0); it also indexes CTool.m_Exp for the experience bar's upper value.
            CTool.drawNumber(g, CTool.m_goldNumPic, Integer.toString(m_c[m_psychicSel].get(0)),
                             PointInfo[0], PointInfo[1], true);
            // 血蓝
            int[][] hpmp = new int[][] {
                { 1, m_c[m_psychicSel].get(2), COLLIDE_PSYCHIC_INFO_HPNUM, COLLIDE_PSYCHIC_INFO_HPBAR },
                { 3, m_c[m_psychicSel].get(4), COLLIDE_PSYCHIC_INFO_MPNUM, COLLIDE_PSYCHIC_INFO_MPBAR },
                { 14, CTool.m_Exp[m_c[m_psychicSel].get(0)], COLLIDE_PSYCHIC_INFO_EXPNUM, COLLIDE_PSYCHIC_INFO_EXPBAR }
            };
            // Each row draws the bar from current against upper value, then the "current/upper"
            // text right-aligned at the end of its number box.
            StringBuffer GeneralStr = new StringBuffer();
            for (int i = 0; i < hpmp.length; ++i) {
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, hpmp[i][3]);
                CTool.drawBar(g, m_HpMpImg[i], PointInfo[0], PointInfo[1],
                              m_c[m_psychicSel].get(hpmp[i][0]), hpmp[i][1],
                              PointInfo[2]);
                GeneralStr.append(m_c[m_psychicSel].get(hpmp[i][0])).append("/").append(hpmp[i][1]);
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, hpmp[i][2]);
                CTool.drawNumber(g, CTool.m_smallNumPic1, GeneralStr.toString(), PointInfo[0]
                                 + PointInfo[2], PointInfo[1], false);
                GeneralStr.delete(0, GeneralStr.length());

            }

            // 绘制其他属性
            int[] littalPro = new int[] { 7, 11, 12, 8, 10, 9 };
            // Stat indices in the order of the ACT, HIT, EVI, AD, VIOLENCE and SPEED boxes, which
            // follow one another from COLLIDE_PSYCHIC_INFO_ACT.
            for (int i = 0; i < littalPro.length; ++i) {
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                                 COLLIDE_PSYCHIC_INFO_ACT + i);
                CTool.drawNumber(g, CTool.m_smallNumPic1, Integer.toString(m_c[m_psychicSel].get(littalPro[i])),
                                 PointInfo[0] + PointInfo[2], PointInfo[1], false);
            }

            // 绘制介绍
            if (m_curFrame == FRAME_PSYCHIC_INFO
                    && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
                // Skill info appears only on the info frame and only for a box holding a skill:
                // name and level on the first line, ticker text on the second.
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                                 COLLIDE_PSYCHIC_INFO_INFO);
                CItem psychicSkill = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
                setclip(g, PointInfo);
                GeneralStr.append(psychicSkill.m_Name).append("  ");
                if (psychicSkill.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] > -1) {
                    GeneralStr.append(psychicSkill.m_Apply[CItem.SKILL_CURLEVEL]).append("级");
                }
                CTool.drawString(g, GeneralStr.toString(), PointInfo[0], PointInfo[1]);
                CTool.drawString(g, psychicSkill.m_Info, PointInfo[0] + m_rollStrPos, PointInfo[1]
                                 + Info.CHAR_HEIGHT);
                g.setClip(0, 0, 480, 320);
                CBaseImage.setClip(0, 0, 480, 320);
            }
        } else {
            m_UIAnime.drawFrame(g, FRAME_PSYCHIC_NOUGHT, 240, 160);
        }

        // 绘制头像
        for (int i = 0; i < 2; ++i) {
            // Portraits of slots 1 and 2 are clipped to their head boxes; an empty slot leaves its
            // box undrawn.
            if (m_headImg[i + 1] != null) {
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                                 m_psychicHeadIdx[i]);
                g.setClip(PointInfo[0], PointInfo[1], PointInfo[2], PointInfo[3]);
                g.drawImage(m_headImg[i + 1], PointInfo[0], PointInfo[1], 18);
            }
        }
        g.setClip(0, 0, 480, 320);
        // 绘制灵力
        int skillindex = 0;
        // Filled boxes get the skill icon centred for a 22x21 icon, empty ones a black fill; all
        // get the same outline.
        for (int i = COLLIDE_PSYCHIC_INFO_SKILL_START; i <= COLLIDE_PSYCHIC_INFO_SKILL_END; ++i) {
            PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, i);
            if (m_c[m_psychicSel] != null && skillindex < m_c[m_psychicSel].m_skill.size()) {
                CTool.drawIcon(g, PointInfo[0] + ((PointInfo[2] - 22) >> 1), PointInfo[1]
                               + ((PointInfo[3] - 21) >> 1),
                               CResource.getItem(m_c[m_psychicSel].m_skill.at(skillindex)));
            } else {
                g.setColor(0);
                g.fillRect(PointInfo[0], PointInfo[1], PointInfo[2], PointInfo[3]);
            }
            g.setColor(11054251);
            g.drawRect(PointInfo[0], PointInfo[1], PointInfo[2] - 1, PointInfo[3] - 1);
            skillindex++;
        }
        // 标记选中的头像
        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO,
                                         m_psychicHeadIdx[m_psychicSel - 1]);
        // Marks the selected portrait, then the selected skill box, blinking only while the info
        // frame is active.
        m_UIAnime.drawFrame(g, FRAME_PSYCHIC_SELECT, PointInfo[0], PointInfo[1]);
        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, m_psychicSkillSel
                                         + COLLIDE_PSYCHIC_INFO_SKILL_START);
        if (m_curFrame == FRAME_PSYCHIC_INFO) {// 绘制闪烁框框
            m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR1 + (m_frame >> 1), PointInfo[0], PointInfo[1]);
        } else {// 绘制小框框
            m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR, PointInfo[0], PointInfo[1]);
        }
    }

    /**
     * Graphics and CBaseImage keep separate clips, so both are set here and callers reset both to
     * 480x320 afterwards.
     */
    private void setclip(Graphics g, short[] collide) {
        g.setClip(collide[0], collide[1], collide[2], collide[3]);
        CBaseImage.setClip(collide[0], collide[1], collide[2], collide[3]);
    }

    /**
     * Status tab: portrait, level, equipment icons and the selected slot's description, then
     * either the equipment list or the base stats with any open prompt.
     */
    private void drawPro(Graphics g) {
        // 绘制背景
        CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_NUM);
        // 绘制头像
        short[] PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_HEAD);
        g.setClip(PointInfo[0], PointInfo[1], PointInfo[2], PointInfo[3]);
        g.drawImage(m_headImg[0], PointInfo[0], PointInfo[1], 18);
        g.setClip(0, 0, 480, 320);
        // 绘制等级
        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_LEVEL);
        CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_c[0].get(0)), PointInfo[0],
                         PointInfo[1], true);

        // 绘制装备
        for (int i = 0; i < CTool.m_MAXEQUIP; ++i) {
            // Each slot is a black box with an outline, plus its icon when something is equipped.
            PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_ICON1
                                             + i);
            g.setColor(0);
            g.fillRect(PointInfo[0], PointInfo[1], PointInfo[2], PointInfo[3]);
            g.setColor(11054251);
            g.drawRect(PointInfo[0], PointInfo[1], PointInfo[2] - 1, PointInfo[3] - 1);
            if (m_c[0].m_equip[i] != -1) {
                CTool.drawIcon(g, PointInfo[0] + 1, PointInfo[1] + 1, CResource.getItem(m_c[0].m_equip[i]));
            }
        }

        // 绘制说明
        if (m_curFrame == FRAME_PRO_BASE && m_c[0].m_equip[m_curSel] != -1) {
            // Description shows only on the slot row for a filled slot: name on the first line,
            // scrolling info on the second.
            PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_INTRO);
            CItem menuitem = CResource.getItem(m_c[0].m_equip[m_curSel]);
            g.setColor(CTool.m_COLOR_C);
            setclip(g, PointInfo);
            CTool.drawString(g, menuitem.m_Name, PointInfo[0], PointInfo[1]);
            CTool.drawString(g, menuitem.m_Info, PointInfo[0] + m_rollStrPos, PointInfo[1] + Info.CHAR_HEIGHT);
            CBaseImage.setClip(0, 0, 480, 320);
            g.setClip(0, 0, 480, 320);
        }

        // The equipment list stays visible behind the equip tip, which paints on top of it.
        if (m_curFrame == FRAME_PRO_ARM || m_curFrame == FRAME_TIP_UPGRADE) {
            m_BaseEquipView.paint(g);
        } else {
            // 基础
            m_UIAnime.drawFrame(g, FRAME_PRO_BASE, 240, 160);
            // Rows of stat index for the current value, upper value, number box and bar box; HP
            // and MP upper values come from get(2) and get(4).
            int[][] PointInfo_type = new int[][] {
                { 1, m_c[0].get(2), COLLIDE_BASEPRO_HPNUM, COLLIDE_BASEPRO_HPBAR },
                { 3, m_c[0].get(4), COLLIDE_BASEPRO_MPNUM, COLLIDE_BASEPRO_MPBAR },
                { 14, CTool.m_Exp[m_c[0].get(0)], COLLIDE_BASEPRO_EXPNUM, COLLIDE_BASEPRO_EXPBAR }
            };
            StringBuffer GeneralStr = new StringBuffer();
            for (int i = 0; i < PointInfo_type.length; ++i) {
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, PointInfo_type[i][3]);
                CTool.drawBar(g, m_HpMpImg[i], PointInfo[0], PointInfo[1], m_c[0].get(PointInfo_type[i][0]),
                              PointInfo_type[i][1], PointInfo[2]);
                GeneralStr.append(m_c[0].get(PointInfo_type[i][0])).append("/").append(PointInfo_type[i][1]);
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, PointInfo_type[i][2]);
                CTool.drawNumber(g, CTool.m_smallNumPic1, GeneralStr.toString(), PointInfo[0]
                                 + PointInfo[2], PointInfo[1], false);
                GeneralStr.delete(0, GeneralStr.length());
            }
            // 其他属性
            int[] PointInfo_index = new int[] { 7, 11, 12, 8, 10, 9 };
            // Same stat order and box layout as the psychic tab's stat rows.
            for (int i = 0; i < PointInfo_index.length; ++i) {
                PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, COLLIDE_BASEPRO_ACT
                                                 + i);
                CTool.drawNumber(g, CTool.m_smallNumPic1, Integer.toString(m_c[0].get(PointInfo_index[i])),
                                 PointInfo[0] + PointInfo[2], PointInfo[1], false);
            }
            short[] a = null;
            switch (m_curFrame) {
            case FRAME_PRO_EQUIP:
                CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_EQUIP, COLLIDE_PRO_EQUIP_NUM);
                a = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_EQUIP, POINT_PRO_EQUIP_ARROW);
                break;

            case FRAME_PRO_CHANGE:
                CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_CHANGE, COLLIDE_PRO_CHANGE_NUM);
                a = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_CHANGE, POINT_PRO_CHANGE_ARROW);

                break;

            case FRAME_PRO_DEPUS:
                CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_DEPUS, COLLIDE_PRO_DEPUS_NUM);
                a = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_DEPUS, POINT_PRO_DEPUS_ARROW);
                break;
            }
            // Only the three prompt frames set a reference point, so the arrow appears only when a
            // prompt is open.
            if (a != null) {
                g.drawImage(m_Arrow, a[0] + (m_frame >> 1), a[1] + (m_frame >> 1),
                            18);
            }
        }

        // 绘制光标点
        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, m_curSel + COLLIDE_PRO_BACK_ICON1);
        // The slot cursor blinks on the slot row and stays still on the screens opened from it.
        if (m_curFrame == FRAME_PRO_BASE) {
            m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR1 + (m_frame >> 1), PointInfo[0],
                                PointInfo[1]);
        } else {
            m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR, PointInfo[0], PointInfo[1]);
        }
    }

    /**
     * Bag tab: back frame, current tab panel and list, the tab marker, then any open sub-menu or
     * dialog.
     */
    private void drawBag(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_BACK, COLLIDE_BAG_BACK_NUM);

        // Tab panels are drawn at 240,160, the centre of the 480x320 screen used for clipping.
        m_UIAnime.drawFrame(g, m_BagFrameSqueue[m_BagFrameSel], 240, 160);

        m_BagViewAry[m_BagFrameSel].paint(g);

        short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_BACK,
                                               m_BagCollideFrame[m_BagFrameSel]);
        // The tab marker blinks only on the tab row frames.
        if (m_curFrame == FRAME_BAG_PROPERTY || m_curFrame == FRAME_BAG_SPECIAL
                || m_curFrame == FRAME_BAG_ARM) {
            m_UIAnime.drawFrame(g, FRAME_BAG_ARROW1 + (m_frame >> 1), collide[0], collide[1]);
        } else {
            m_UIAnime.drawFrame(g, FRAME_BAG_ARROW, collide[0], collide[1]);
        }

        short[] PointInfo;
        switch (m_curFrame) {
        case FRAME_BAG_ARM_EQUIP:
            drawBagArmAndPro(g, FRAME_BAG_ARM_EQUIP, COLLIDE_BAG_ARM_EQUIP_NUM,
                             POINT_BAG_ARM_EQUIP_ARROW);
            break;

        case FRAME_BAG_ARM_SALE:
            drawBagArmAndPro(g, FRAME_BAG_ARM_SALE, COLLIDE_BAG_ARM_SALE_NUM,
                             POINT_BAG_ARM_SALE_ARROW);
            break;

        case FRAME_BAG_PRO_USE:
            drawBagArmAndPro(g, FRAME_BAG_PRO_USE, COLLIDE_BAG_PRO_USE_NUM, POINT_BAG_PRO_USE_ARROW);
            break;

        case FRAME_BAG_PRO_SALE:
            drawBagArmAndPro(g, FRAME_BAG_PRO_SALE, COLLIDE_BAG_PRO_SALE_NUM,
                             POINT_BAG_PRO_SALE_ARROW);
            break;

        // Sale dialog: caption, quantity against the copies not equipped, and the sale total at a
        // fifth of the price per unit.
        case FRAME_BAG_SALE: {
            // 描画背景
            CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_NUM);
            // 描画标题
            byte Buf = -1;
            // Maps the current list frame back to its index in m_BagViewAry.
            switch (m_BagViewSqueue[m_BagFrameSel]) {
            case FRAME_BAG_ARM_VIEW:
                Buf = 0;
                break;
            case FRAME_BAG_PROPERTY_VIEW:
                Buf = 1;
                break;
            case FRAME_BAG_SPECIAL_VIEW:
                Buf = 2;
                break;
            }
            CItem ITEM = (CItem)m_BagViewAry[Buf].m_object;
            // 物品名
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_CAPTION);
            StringBuffer GeneralStr = new StringBuffer(CTool.m_TextInfo[Info.TEXT_SALE]);
            GeneralStr.append(ITEM.m_Name);
            String Str = GeneralStr.toString();
            GeneralStr.delete(0, GeneralStr.length());
            CTool.drawString(g, Str, collide[0]
                             + ((collide[2] - CTool.getStringWidth(Str)) >> 1), collide[1]);
            // 拥有数量
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_SALENUM);
            // Shows for example "3/7" when 3 of 7 unequipped copies are chosen, centred with the
            // same 6-pixel digit rule as the shop.
            Str = GeneralStr.append(m_businessNum).append("/").append(ITEM.m_Count - ITEM.m_Equip).toString();
            GeneralStr.delete(0, GeneralStr.length());
            CTool.drawNumber(g, CTool.m_smallNumPic2, Str, collide[0]
                             + ((collide[2] - (Str.length() * 6 - (Str.length() - 1))) >> 1), collide[1], true);

            // 卖价
            collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_GOLD);
            // Gold digits are 7 pixels wide with a 1-pixel overlap, used for centring the total.
            Str = Integer.toString((ITEM.m_Price / 5) * m_businessNum);
            CTool.drawNumber(g, CTool.m_NumPic4, Str, collide[0]
                             + ((collide[2] - (Str.length() * 7 - (Str.length() - 1))) >> 1), collide[1], true);
        }
            break;

        // Target dialog: an info card per occupied slot with name, HP and MP bars and an arrow on
        // each marked character.
        case FRAME_BAG_SELECT: {
            // 描画背景
            CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_SELECT, COLLIDE_BAG_SELECT_NUM);
            // 绘制角色信息
            short[] CharInfo = null;
            StringBuffer GeneralStr = new StringBuffer();
            // 每组: 数值位置, 当前值, 上限, 条位置
            byte[] hpmp = new byte[] {
                COLLIDE_BAG_SEL_CHARINFO_HPNUM, 1, 2, COLLIDE_BAG_SEL_CHARINFO_HPBAR,
                COLLIDE_BAG_SEL_CHARINFO_MPNUM, 3, 4, COLLIDE_BAG_SEL_CHARINFO_MPBAR
            };
            // Cards are placed at the character rectangles; card-relative offsets are read with
            // the false flag and added to the card origin.
            for (int i = 0; i < m_c.length; ++i) {
                if (m_c[i] != null) {
                    CharInfo = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT,
                                                    COLLIDE_BAG_SELECT_CHARACTER1 + i);
                    m_UIAnime.drawFrame(g, FRAME_BAG_SELECT_CHARACTER_INFO, CharInfo[0],
                                        CharInfo[1]);
                    // 名字
                    PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO,
                                                     COLLIDE_BAG_SEL_CHARINFO_NAME, false);
                    m_NameImg.DrawSprite(g, CharInfo[0] + PointInfo[0]
                                         + ((PointInfo[2] - m_NameImg.m_ClipWidth) >> 1), CharInfo[1]
                                         + PointInfo[1], m_c[i].getExPro(0));
                    // 血 蓝
                    for (int j = 0; j < 2; ++j) {
                        // j << 2 starts each group of four in hpmp: 0 for HP and 4 for MP.
                        int base = j << 2;
                        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO,
                                                         hpmp[base + 3], false);
                        CTool.drawBar(g, m_HpMpImg[j], CharInfo[0] + PointInfo[0],
                                      PointInfo[1] + CharInfo[1], m_c[i].get(hpmp[base + 1]),
                                      m_c[i].get(hpmp[base + 2]), PointInfo[2]);
                        PointInfo = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO,
                                                         hpmp[base], false);
                        GeneralStr.append(m_c[i].get(hpmp[base + 1])).append("/").append(m_c[i].get(hpmp[base + 2]));

                        CTool.drawNumber(g, CTool.m_smallNumPic2, GeneralStr.toString(), PointInfo[2]
                                         + CharInfo[0] + PointInfo[0], PointInfo[1] + CharInfo[1], false);
                        GeneralStr.delete(0, GeneralStr.length());
                    }

                    // The arrow follows m_ssign, so every character the item will hit is marked.
                    if (m_c[i].m_ssign) {
                        PointInfo = CTool.getRefrencePointInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO,
                                                               POINT_BAG_SEL_CHARINFO_ARROW, false);
                        g.drawImage(m_Arrow, CharInfo[0] + PointInfo[0] + (m_frame >> 1), CharInfo[1]
                                    + PointInfo[1] + (m_frame >> 1), 18);
                    }
                }
            }
        }
        break;
        }

    }

}
