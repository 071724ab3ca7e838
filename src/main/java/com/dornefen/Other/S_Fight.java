/*
 * Runs a turn-based battle screen. Fighters are registered with appendCharacter before
 * CreateResource loads the art, lays out both sides and builds the turn order. Each frame, Process
 * advances animations and keeps a rolling speed queue filled. Once nothing is animating, it clears
 * out the dead, gives the next turn to enemyControl or to the player, and calls finish when either
 * side's living count reaches zero. The player's turn moves through modes held in m_ctrl, and each
 * mode has a ctrl method for keys, a draw method and a Touch method that turns taps into CInput
 * keys. ReleaseResource undoes CreateResource and empties the fighter queue so the next battle
 * starts clean.
 */
package com.dornefen.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

/**
 * Extends Framework, so the engine drives it through CreateResource, Process, paint,
 * pointerPressed and ReleaseResource; all battle state lives in the fields below and is shared by
 * these entry points.
 */
public class S_Fight extends Framework {
    /**
     * COLLIDE_MAINMENU_OK and COLLIDE_MAINMENU_CANCEL are collide indices in frame
     * FRAME_MAINMENU_OKCANCEL of m_MainMenu; TouchMenu maps them to the soft keys.
     */
    static final byte COLLIDE_MAINMENU_CANCEL = 1;

    static final byte COLLIDE_MAINMENU_NUM = 2;

    static final byte COLLIDE_MAINMENU_OK = 0;

    /**
     * CTRL_ values are the input modes kept in m_ctrl; changeCtrl, comradeControl, pointerPressed
     * and paint each switch on them, so a new mode needs a case in all four.
     */
    static final byte CTRL_BAG = 2;

    static final byte CTRL_GETITEM = 5;

    static final byte CTRL_MENU = 4;

    static final byte CTRL_NOTE = 0;

    static final byte CTRL_SHOP = 3;

    static final byte CTRL_SKILL = 1;

    static final byte DELAY = 3;

    static final byte ENEMY_HEAD_POINT_IDX = 1;

    static final byte ENEMY_HP_POINT_IDX = 0;

    static final int FIGHT_ATTACK = 0;

    static final int FIGHT_BAG = 2;

    static final int FIGHT_MAGIC = 3;

    static final int FIGHT_NUM = 4;

    static final int FIGHT_SHOP = 1;

    /**
     * FRAME_ values index frames of m_UIAnime, except FRAME_MAINMENU_OKCANCEL and
     * FRAME_MAINMENU_MENU_BACK, which index m_MainMenu, so equal numbers such as the two zeros do
     * not clash.
     */
    static final byte FRAME_BACK = 0;

    static final byte FRAME_BAG_LIST = 5;

    static final byte FRAME_ENEMY = 2;

    static final byte FRAME_GETITEM = 8;

    static final byte FRAME_MAINMENU_MENU_BACK = 1;

    static final byte FRAME_MAINMENU_OKCANCEL = 0;

    static final byte FRAME_MINE = 1;

    static final byte FRAME_OTHER = 3;

    static final byte FRAME_SHOP_BUY_NUM = 7;

    static final byte FRAME_SHOP_LIST = 6;

    static final byte FRAME_SKILL_LIST = 4;

    /**
     * MENU_ values are m_MainMenu animation actions; ctrlMenu's grid stores the same numbers, and
     * TouchMenu relies on MENU_ATTACK through MENU_SKILL being 1 to 4 to map collide i to action i
     * + MENU_ATTACK.
     */
    static final byte MENU_ATTACK = 1;

    static final byte MENU_BAG = 3;

    static final byte MENU_NOTE = 0;

    static final byte MENU_SHOP = 2;

    static final byte MENU_SKILL = 4;

    static final byte MINE_ANGER_COL_IDX = 2;

    static final byte MINE_ANGER_POINT_IDX = 2;

    static final byte MINE_HEAD_POINT_IDX = 3;

    static final byte MINE_HP_COL_IDX = 0;

    static final byte MINE_HP_POINT_IDX = 0;

    static final byte MINE_MP_COL_IDX = 1;

    static final byte MINE_MP_POINT_IDX = 1;

    static final byte MINE_NAME_COL_IDX = 3;

    static final byte MINE_NUM = 4;

    /**
     * TEXT_ values are the type codes stored in element 1 of each m_ShowText entry and passed to
     * drawNumber; drawText picks TEXT_VIOLE itself for an HP entry whose element 2 is 1.
     */
    static final byte TEXT_ANGER = 2;

    static final byte TEXT_HP = 0;

    static final byte TEXT_MP = 1;

    static final byte TEXT_VIOLE = 3;

    /**
     * UI_BAG_, UI_SHOP_ and UI_SKILL_ values are collide indices in their list frames; each Touch
     * method scans from its OK index up to its COLLIDE_SIZE, so OK and cancel must remain the last
     * two indices.
     */
    static final byte UI_BAG_CANCEL = 4;

    static final byte UI_BAG_COLLIDE_SIZE = 5;

    static final byte UI_BAG_INTRO = 2;

    static final byte UI_BAG_LIST = 0;

    static final byte UI_BAG_OK = 3;

    static final byte UI_BAG_ROLL = 1;

    static final byte UI_GETITEM_COLLIDE_SIZE = 3;

    static final byte UI_GETITEM_LIST = 1;

    static final byte UI_GETITEM_ROLL = 2;

    static final byte UI_GETITEM_TEXT = 0;

    static final byte UI_PROCESS_COL_IDX = 1;

    static final byte UI_SHOP_BUY_CANCEL = 6;

    static final byte UI_SHOP_BUY_COLLIDE_SIZE = 7;

    static final byte UI_SHOP_BUY_DOWN = 4;

    static final byte UI_SHOP_BUY_ITEMNAME = 0;

    static final byte UI_SHOP_BUY_MONEY = 2;

    static final byte UI_SHOP_BUY_NUM = 1;

    static final byte UI_SHOP_BUY_OK = 5;

    static final byte UI_SHOP_BUY_UP = 3;

    static final byte UI_SHOP_CANCEL = 5;

    static final byte UI_SHOP_COLLIDE_SIZE = 6;

    static final byte UI_SHOP_INTRO = 2;

    static final byte UI_SHOP_LIST = 0;

    static final byte UI_SHOP_MONEY_TIP = 3;

    static final byte UI_SHOP_OK = 4;

    static final byte UI_SHOP_ROLL = 1;

    static final byte UI_SKILL_CANCEL = 6;

    static final byte UI_SKILL_COLLIDE_SIZE = 7;

    static final byte UI_SKILL_EXPEND_TIP = 3;

    static final byte UI_SKILL_LIST = 0;

    static final byte UI_SKILL_LIST_INTRO = 2;

    static final byte UI_SKILL_MP_TIP = 4;

    static final byte UI_SKILL_OK = 5;

    static final byte UI_SKILL_ROLL = 1;

    static final byte UI_TIP_COL_IDX = 0;

    static final byte UI_TIP_NUM = 2;

    /**
     * Holds every fighter of both sides, first in appendCharacter order and later sorted by m_y
     * for painting; dead heroes stay in it, while dead enemies are removed in Process.
     */
    public Vector m_fighterQueue = new Vector();

    /**
     * When nonzero, finish triggers this event once the player confirms the loot list after a win.
     */
    public short m_FightLastID;

    public CAnimation m_MainMenu;

    /**
     * Gates the MENU_NOTE command and chooses between the lose event and the fixed command list
     * when the heroes are defeated.
     */
    public boolean m_canKill = true;

    public CAnimation m_KillAnime;

    public Image[] m_HpMpPic;

    public CBaseImage m_HpPic;

    public CBaseImage m_MpPic;

    public CBaseImage m_violePic;

    public CAnimation m_UIAnime;

    public CBaseImage m_ExpendPic;

    public CList m_skillList;

    /**
     * Stays true while any fighter, enemy action or floating number is still running; Process only
     * gives out a new turn on a frame where it has stayed false.
     */
    public boolean m_doing;

    /**
     * Set by the first finish call so rewards are granted only once; later calls only drive the
     * loot list.
     */
    public boolean m_over;

    public String m_TipText;

    public short m_TipTextW;

    /**
     * Floating numbers, each an int[] of value, TEXT_ type, critical flag, x, y, vertical speed
     * and horizontal step; the sign of the step also chooses drawNumber's drawing direction.
     */
    public Vector m_ShowText;

    public Image m_backImg;

    /**
     * Must be set before CreateResource, which loads "mappic/" plus this index; ReleaseResource
     * unloads the same name and resets the index to -1.
     */
    public short m_backIdx = -1;

    public String m_mapimage;

    public CIconView m_ItemView;

    public CList m_getItemList;

    /**
     * Items dropped by defeated enemies; finish adds them to the goods and shows them in
     * m_getItemList.
     */
    public Vector m_goods;

    public int m_gold;

    public int m_fetch;

    public int m_exp;

    public CIconView m_ShopView;

    /**
     * Records whether this screen currently holds one m_waitcount increment, so Process adds and
     * removes exactly one while the fighters are busy.
     */
    public boolean m_stop;

    public byte m_enemycount;

    public int m_enemylevel;

    public CAnimation m_skillAnime;

    /**
     * While true, Process advances m_skillAnime and passes its frames to checkEffect;
     * m_effect_center also makes paint draw it at screen centre.
     */
    public boolean m_esign;

    public boolean m_effect_center;

    public short m_curFrame;

    public CEffect m_effect;

    /**
     * m_bGlint flashes the whole screen in m_curColor, with m_c1 cycling 0 to 3 to decide which
     * frames show the colour.
     */
    public boolean m_bGlint;

    public int m_curColor;

    public Image m_selImg;

    public boolean m_stopScript;

    /**
     * Asks Process to re-sort m_fighterQueue by m_y on its next busy frame.
     */
    public boolean m_needsort;

    public byte m_ud;

    /**
     * Rolling list of up to ten upcoming turns drawn by drawSpeedBar; the fighter at its head is
     * the one whose turn it is.
     */
    public CQueue m_speedQueue;

    /**
     * Holds the sum of the heroes' get(0) values while appendCharacter runs, and CreateResource
     * then divides it by m_comrade; Process compares it with a dead enemy's get(0) to decide
     * rewards.
     */
    public short m_levaverage;

    /**
     * All fighters sorted by descending get(9); dead enemies are nulled out, while dead heroes are
     * kept so they can rejoin if revived.
     */
    public Character m_oldSpeedList[];

    /**
     * Living, controlled fighters in m_oldSpeedList order; m_speedCurIdx is the next one Process
     * pushes into m_speedQueue, wrapping at the end.
     */
    public Character m_curSpeedList[];

    public byte m_speedCurIdx;

    public CAnimation m_speedTipAni;

    /**
     * m_speedFrame cycles 0 to 3 so a fighter is queued every fourth frame; m_speedMove counts
     * down from 30 so the bar slides one 30-pixel slot after a turn.
     */
    public byte m_speedFrame;

    public byte m_speedMove;

    public short m_c1;

    /**
     * State of the quantity dialog: m_buyNum ranges from 1 to m_maxBuyNum, which is Info.MAX_ITEM
     * minus the count already owned.
     */
    public short m_buyNum;

    public short m_maxBuyNum;

    public CItem m_buyItem;

    /**
     * True while the quantity dialog is open over the shop list; ctrlShop and TouchShop branch on
     * it.
     */
    private boolean m_shopByNum;

    private int m_nframe;

    private int m_count;

    /**
     * Current CTRL_ mode; change it through changeCtrl so the tip text and virtual key state
     * follow.
     */
    private byte m_ctrl;

    /**
     * Column (0 to 2) and row (0 to 3) of the highlighted cell in ctrlMenu's command grid.
     */
    private byte m_tmx, m_tmy;

    /**
     * Living fighters on each side; when either reaches zero, Process calls finish.
     */
    private byte m_enemy, m_comrade;

    /**
     * The hero whose turn it is while the player picks a command; null when no hero is in control.
     */
    private Character m_control;

    /**
     * The first marked target in m_vfighter during target choice, and null before target choice
     * begins; ctrlSelTarget finds its position again on every key press.
     */
    private Character m_selfighter;

    /**
     * Candidate fighters for the choice in progress, filled by getFighter(Vector, boolean,
     * boolean).
     */
    private Vector m_vfighter;

    private CBaseImage m_NameImg;

    /**
     * Number of consecutive candidates that selFighter marks, starting at m_selfighter.
     */
    private byte m_selnum;

    /**
     * Caches the text width so drawTipBar can centre it without measuring it every frame; a null
     * text gives a width of 0 and nothing is drawn.
     */
    public void setTipText(String s) {
        m_TipText = s;
        m_TipTextW = s == null ? 0 : (short) CTool.getStringWidth(s);
    }

    /**
     * Places one side's fighters on screen and recounts that side.
     */
    private void setCharPro(boolean ai) {
        int startX, startY;

        // Enemies start m_FIGHT_X from the left edge and step rightward; heroes start the same
        // distance from the right edge of the 480-pixel screen, and sign mirrors every step to the
        // left.
        if (ai)
            startX = CTool.m_FIGHT_X;
        else
            startX = 480 - CTool.m_FIGHT_X;
        startY = CTool.m_FIGHT_Y;

        int x = 0, y = 0;
        int sign = ai ? 1 : -1;

        Vector vec = new Vector();

        int count = 0;
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);

            if (c.m_ai == ai)
                count++;
        }

        // At least three slots are always built, so one or two fighters can still take the middle
        // or outer positions of a three-slot column.
        int code = count;
        if (count < 3)
            code = 3;
        for (int i = 0; i < code; i++) {
            // Each group of five slots forms two columns. Slot 0 starts a column at startY, slots
            // 1 and 2 step diagonally from it, slot 3 opens a second column shifted by m_FIGHT_X2
            // and m_FIGHT_Y2, and slot 4 steps from it by the second offsets; the next group
            // shifts startX again.
            switch (i % 5) {
            case 0:
                if (i != 0) {
                    startX += CTool.m_FIGHT_X_OFFSET * sign;
                }
                x = startX;
                y = startY;
                break;
            case 1:
            case 2:
                x += CTool.m_FIGHT_X_OFFSET * sign;
                y += CTool.m_FIGHT_Y_OFFSET;
                break;
            case 3:
                startX += CTool.m_FIGHT_X2 * sign;
                x = startX;
                y = startY + CTool.m_FIGHT_Y2;
                break;
            case 4:
                x += CTool.m_FIGHT_X_OFFSET2 * sign;
                y += CTool.m_FIGHT_Y_OFFSET2;
            }
            vec.addElement(new int[] { x, y });
        }

        // sort the slots from top to bottom
        for (int i = 0; i < vec.size() - 1; i++) {
            for (int j = i + 1; j < vec.size(); j++) {
                int[] xy = (int[]) vec.elementAt(i);
                int[] xy1 = (int[]) vec.elementAt(j);
                if (xy[1] > xy1[1]) {
                    vec.setElementAt(xy1, i);
                    vec.setElementAt(xy, j);
                }
            }
        }

        // Maps fighters to slots already sorted by y: one fighter takes slot 1, two take slots 0
        // and 2, and three or more take 0,1,2 (enemies) or 1,0,2 (heroes) before later ones use
        // their own count. For example, four heroes get slots 1, 0, 2, 3.
        byte[] set;
        switch (count) {
        case 1:
            set = new byte[] { 1 };
            break;
        case 2:
            set = new byte[] { 0, 2 };
            break;
        default:
            if (ai)
                set = new byte[] { 0, 1, 2 };
            else
                set = new byte[] { 1, 0, 2 };
        }
        count = 0;
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);

            if (c.m_ai != ai)
                continue;
            int[] xy;
            if (count < set.length)
                xy = (int[]) vec.elementAt(set[count]);
            else
                xy = (int[]) vec.elementAt(count);
            c.m_x = (short) xy[0];
            c.m_y = (short) xy[1];

            count++;
        }
        // This count includes dead members of the side and overwrites the living tally that
        // appendCharacter kept.
        if (ai)
            m_enemy = (byte) count;
        else
            m_comrade = (byte) count;
        m_needsort = true;
    }

    /**
     * Loads all battle art, builds the lists and the shop, loads each fighter, orders the turns
     * and places both sides; appendCharacter and m_backIdx must already be set.
     */
    @Override
    public void CreateResource() {
        // With m_stopScript set, the battle holds an m_waitcount increment from the start.
        if (m_stopScript)
            Instance.m_instance.m_GameApp.m_waitcount++;

        // Starting busy lets the first Process frames update the fighters before any turn is
        // given.
        m_doing = true;
        m_NameImg = new CBaseImage("system/1", 49, 13);
        m_MainMenu = new CAnimation();
        m_MainMenu.CreateAnime("1");
        m_KillAnime = new CAnimation();
        m_KillAnime.CreateAnime("2");
        m_speedTipAni = new CAnimation();
        m_speedTipAni.CreateAnime("3");
        m_UIAnime = new CAnimation();
        m_UIAnime.CreateAnime("901");
        CResource.appendSp2Anime("11");
        CResource.appendImage("sprite/11", true);

        CResource.appendSp2Anime("12");
        CResource.appendImage("sprite/12", true);

        CResource.appendSp2Anime("11");
        CResource.appendSp2Anime("12");
        m_speedQueue = new CQueue();
        // The list widgets take their rectangles from collide boxes of m_UIAnime frames, so
        // m_UIAnime must be created above first.
        m_skillList = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST,
                UI_SKILL_LIST), CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST,
                UI_SKILL_ROLL), CTool.getCollideInfo(m_UIAnime,
                FRAME_SKILL_LIST, UI_SKILL_LIST_INTRO), false);

        m_ItemView = new CIconView(CTool.getCollideInfo(m_UIAnime,
                FRAME_BAG_LIST, UI_BAG_LIST), CTool.getCollideInfo(m_UIAnime,
                FRAME_BAG_LIST, UI_BAG_ROLL), CTool.getCollideInfo(m_UIAnime,
                FRAME_BAG_LIST, UI_BAG_INTRO));

        m_getItemList = new CList(CTool.getCollideInfo(m_UIAnime,
                FRAME_GETITEM, UI_GETITEM_LIST), CTool.getCollideInfo(m_UIAnime,
                FRAME_GETITEM, UI_GETITEM_ROLL), null, true);

        m_ShopView = new CIconView(CTool.getCollideInfo(m_UIAnime,
                FRAME_SHOP_LIST, UI_SHOP_LIST), CTool.getCollideInfo(
                m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_ROLL), CTool
                .getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_INTRO));
        m_ShopView.m_showNum = false;
        // The shop stock comes from the item ids in m_FightShopInfo, in that order.
        short[] array = Instance.m_instance.m_GameApp.m_FightShopInfo;
        Vector vector = new Vector();
        for (int count = 0; count < array.length; count++) {
            CItem item = CResource.getItem(array[count]);
            vector.addElement(item);
        }
        m_ShopView.setObject(vector);
        m_ShowText = new Vector();

        m_goods = new Vector();
        // Places the kill button at reference point 0 of the main menu; TouchMenu and paint offset
        // it from screen centre.
        m_KillAnime.m_X = m_MainMenu.getFrameRefrencePointX(0);
        m_KillAnime.m_Y = m_MainMenu.getFrameRefrencePointY(0);
        m_vfighter = new Vector();
        m_selImg = CResource.appendImage("system/4");
        m_backImg = CResource.appendImage("mappic/" + m_backIdx);
        m_HpPic = new CBaseImage("system/6", -15, -1);
        m_MpPic = new CBaseImage("system/7", -12, -1);
        m_violePic = new CBaseImage("system/10", -14, -1);
        m_HpMpPic = new Image[3];
        for (int i = 0; i < m_HpMpPic.length; i++)
            m_HpMpPic[i] = CResource.appendImage("system/" + (i + 20));
        m_ExpendPic = new CBaseImage("system/19", -1, -2);

        // Each fighter loads its own resources with this screen as owner and joins the full turn
        // order.
        m_oldSpeedList = new Character[m_fighterQueue.size()];
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            c.createResource(this);
            m_oldSpeedList[i] = c;
        }

        // Swap sort by descending get(9); for example, values 5, 9, 7 end as 9, 7, 5.
        for (int i = 0; i < m_oldSpeedList.length - 1; i++) {
            for (int j = i + 1; j < m_oldSpeedList.length; j++) {
                if (m_oldSpeedList[i].get(9) < m_oldSpeedList[j].get(9)) {
                    Character c = m_oldSpeedList[i];
                    m_oldSpeedList[i] = m_oldSpeedList[j];
                    m_oldSpeedList[j] = c;
                }
            }
        }
        // updateSpeedList runs while m_comrade and m_enemy still hold appendCharacter's living
        // counts; setCharPro recounts both sides afterwards.
        updateSpeedList();
        setCharPro(true);
        setCharPro(false);
        // Integer division turns the sum into an average; for example, heroes with 20 and 31 give
        // 51 / 2 = 25. At least one hero must be in the queue.
        m_levaverage /= m_comrade;
    }

    @Override
    public void ReleaseResource() {
        // Reset because appendCharacter adds into this value for the next battle.
        m_levaverage = 0;
        if (m_skillAnime != null) {
            m_skillAnime.Release();
            m_skillAnime = null;
        }
        m_NameImg.Release();
        m_NameImg = null;

        CResource.removeAnime("11");
        CResource.removeImage("sprite/11");

        CResource.removeAnime("12");
        CResource.removeImage("sprite/12");

        m_speedTipAni.Release();
        m_speedTipAni = null;

        m_MainMenu.Release();
        m_MainMenu = null;

        m_KillAnime.Release();
        m_KillAnime = null;

        m_UIAnime.Release();
        m_UIAnime = null;

        m_ExpendPic.Release();
        m_ExpendPic = null;

        for (int i = 0; i < m_HpMpPic.length; i++)
            CResource.removeImage("system/" + (20 + i));

        m_HpMpPic = null;
        m_TipText = null;

        m_violePic.Release();
        m_violePic = null;

        m_HpPic.Release();
        m_HpPic = null;

        m_MpPic.Release();
        m_MpPic = null;

        m_ItemView.release();
        m_ItemView = null;

        m_skillList.release();
        m_skillList = null;

        m_getItemList.release();
        m_getItemList = null;

        m_ShopView.release();
        m_ShopView = null;

        m_ShowText = null;
        m_vfighter = null;

        m_oldSpeedList = null;
        m_curSpeedList = null;

        m_goods = null;
        m_gold = 0;
        m_fetch = 0;
        m_exp = 0;
        m_enemycount = 0;
        m_enemylevel = 0;
        m_stop = false;
        CResource.removeImage("system/4");
        m_selImg = null;
        // The image is unloaded by the current m_backIdx before the index is reset.
        CResource.removeImage("mappic/" + m_backIdx);
        m_backImg = null;
        m_backIdx = -1;
        m_nframe = 0;

        // A hero flagged m_levelup is refilled through fillHPMP and the flag is cleared before its
        // resources are released.
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            if (c.m_levelup) {
                Instance.m_instance.m_GameApp.fillHPMP(c);
                c.m_levelup = false;
            }

            c.releaseResource();
        }
        // Emptied so the next battle is built only from new appendCharacter calls.
        m_fighterQueue.removeAllElements();
        m_selfighter = null;
        m_comrade = 0;
        m_enemy = 0;
        m_over = false;
        m_ctrl = 0;
        m_buyItem = null;
        if (m_effect != null) {
            m_effect.Release();
            m_effect = null;
        }
        m_speedQueue = null;
    }

    /**
     * Runs one battle frame: it advances the speed bar and animations, handles the busy phase, and
     * on an idle frame sweeps out the dead and gives out the next turn.
     */
    @Override
    public void Process() {

        m_speedTipAni.Update(true);
        // Refills the speed queue one fighter every fourth frame up to ten entries, cycling
        // through m_curSpeedList. For example, with three fighters the pushes go index 0, 1, 2, 0
        // and so on.
        if (m_speedFrame == 0 && m_speedQueue.size() < 10) {
            m_speedQueue.push(m_curSpeedList[m_speedCurIdx++]);
            m_speedCurIdx %= m_curSpeedList.length;
        }
        if (m_speedMove > 0)
            m_speedMove--;

        // m_speedFrame wraps at 4, which spaces the pushes above.
        m_speedFrame++;
        m_speedFrame %= 4;

        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            c.AnimeUpdata();
        }

        // While the game is stopped, only the animations above advance; no turn logic runs.
        if (!Instance.m_instance.m_GameApp.m_Stoped) {
            boolean remove_sign;
            // The busy phase runs while a hero is choosing a command or anything is still
            // animating; the virtual keys are shown only while a hero is in control.
            if (m_control != null || m_doing) {
                // 检查 当前人物控制
                Instance.m_instance.m_GameApp.m_virKey.setVisible(m_control != null);
                if (m_control != null)
                    comradeControl();
                // m_doing is rebuilt each frame from the fighters, the floating numbers and the
                // pending state of enemy actions, so a single idle frame is enough to end the busy
                // phase.
                m_doing = false;
                for (int i = 0; i < m_fighterQueue.size(); i++) {
                    Character c = (Character) m_fighterQueue.elementAt(i);
                    c.update();
                    if (c.m_doing)
                        m_doing = true;
                }
                // A skill animation both advances here and fires its frame events through
                // checkEffect.
                if (m_esign) {
                    m_skillAnime.Update(true);
                    checkEffect(m_skillAnime);
                }
                if (m_effect != null) {
                    m_effect.updata();
                }
                // m_c1 cycles 0, 1, 2, 3; paint fills the screen with the flash colour when it is
                // 0 or 1.
                if (m_bGlint) {
                    m_c1++;
                    m_c1 %= 4;
                }
                // Each number drifts by its horizontal step and follows an arc: the speed drops by
                // 2 per frame and y decreases by the speed. For example, speed 6 at y 100 gives y
                // 96, 94, 94, 96 and so on, and the entry is dropped once y passes 320.
                if (m_ShowText.size() != 0) {
                    for (int index = 0; index < m_ShowText.size();) {
                        int[] array = (int[]) m_ShowText.elementAt(index);
                        array[3] += array[6];
                        array[5] -= 2;
                        array[4] -= array[5];
                        if (array[4] > 320)
                            m_ShowText.removeElementAt(index);
                        else
                            index++;
                    }
                    m_doing = true;
                }
                // These two checks keep exactly one m_waitcount increment held between the first
                // busy frame and the first idle one.
                if (m_doing && !m_stop) {
                    m_stop = true;
                    Instance.m_instance.m_GameApp.m_waitcount++;
                }
                if (!m_doing && m_stop) {
                    m_stop = false;
                    Instance.m_instance.m_GameApp.m_waitcount--;
                }
                // Sorts ascending m_y so fighters higher on screen are painted first and lower
                // ones over them.
                if (m_needsort) {
                    m_needsort = false;
                    for (int i = 0; i < m_fighterQueue.size() - 1; i++) {
                        for (int j = i; j < m_fighterQueue.size(); j++) {
                            Character c1 = (Character) m_fighterQueue
                                    .elementAt(i);
                            Character c2 = (Character) m_fighterQueue
                                    .elementAt(j);
                            if (c1.m_y > c2.m_y) {
                                m_fighterQueue.setElementAt(c1, j);
                                m_fighterQueue.setElementAt(c2, i);
                            }
                        }
                    }
                }
                // The turn handoff below runs only on frames where nothing is busy.
                return;
            }
            // 刷新速度
            remove_sign = false;
            // Sweeps out newly dead fighters and takes back revived ones; m_control marks fighters
            // already counted as active.
            for (int i = 0; i < m_fighterQueue.size(); i++) {
                Character c = (Character) m_fighterQueue.elementAt(i);
                if (c.m_control && c.m_dead) {
                    c.m_control = false;
                    if (c.m_ai) {

                        // Rewards count only when the hero average minus the enemy's get(0) is
                        // below 11; for example, with an average of 25, an enemy at 15 gives 10
                        // and pays out, while one at 14 does not.
                        if ((m_levaverage - c.get(0)) < 11) {
                            m_exp += c.get(14);
                            m_gold += c.get(13);
                            m_fetch += c.get(15);
                            m_enemycount++;
                            m_enemylevel += c.get(0);
                        }
                        // m_item holds pairs of item id and chance; an item drops when
                        // CTool.getRandom(100) is below its chance.
                        for (int index = 0; c.m_item != null
                                && index < c.m_item.length; index += 2) {
                            if (CTool.getRandom(100) < c.m_item[index + 1]) {
                                m_goods.addElement(CResource
                                        .getItem(c.m_item[index]));
                            }
                        }
                        // The enemy leaves the queue, and i is stepped back so the next element is
                        // not skipped; the remaining fighters keep their m_index.
                        c.releaseResource();
                        m_enemy--;
                        m_fighterQueue.removeElementAt(i);
                        remove_sign = true;
                        i--;
                        continue;
                    } else {
                        // Dead heroes stay in the queue with the death animation so they can be
                        // revived and painted.
                        c.setAnime(Character.SFIGHT_DEATH);
                        m_comrade--;
                        remove_sign = true;
                    }
                }
                // A living fighter not yet marked as controlled is taken in; for a hero this also
                // restores the stand animation and the living count.
                if (!c.m_control) {
                    if (!c.m_dead) {
                        c.m_control = true;
                        if (!c.m_ai) {
                            c.setAnime(Character.SFIGHT_STAND);
                            m_comrade++;
                            remove_sign = true;
                        }
                    }
                }
            }
            // Any death or revival rebuilds the turn order so no dead fighter is queued.
            if (remove_sign) {
                updateSpeedList();
            }

            // New turns wait until the game's delay counter has run down.
            if (Instance.m_instance.m_GameApp.m_delaycount == 0) {
                // 检查 胜利与失败
                if (m_comrade > 0 && m_enemy > 0) { // 获取当前人物队列
                    // The head of the speed queue acts: an enemy acts at once and is removed, with
                    // the bar slide restarted.
                    if (m_speedQueue.size() > 0) {
                        Character c = (Character) m_speedQueue.at(0);
                        if (c.m_ai) {
                            enemyControl(c);
                            m_speedQueue.del(0);
                            m_speedMove = 30;
                        } else {
                            // A hero only gains control here; the injected K_FIRE makes
                            // comradeControl open the menu through ctrlSelMine, and the queue head
                            // is removed only when the hero commits in ctrlSelTarget.
                            m_control = c;
                            m_control.m_ssign = true;
                            setTipText(c.m_name);
                            CInput.SetKey(CInput.K_FIRE);
                        }
                    }

                    // m_count counts paint calls since the last turn check.
                    m_count = 0;
                } else
                    finish();

            }
        }
    }

    /**
     * Refills vector with the fighters of one side whose dead flag matches, in queue order, and
     * reports whether any were found.
     */
    private boolean getFighter(Vector vector, boolean ai, boolean dead) {
        vector.removeAllElements();
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);

            if (c.m_ai != ai || c.m_dead != dead)
                continue;
            vector.addElement(c);
        }
        return vector.size() > 0;
    }

    /**
     * Copies up to count entries of m_vfighter, starting at start and wrapping, and stops on
     * returning to start so none repeats. For example, with size 3, start 2 and count 5, the
     * result is 2, 0, 1.
     */
    public void getFighter(Vector vector, int count, int start) {
        vector.removeAllElements();
        int id = start;
        for (int i = 0; i < count; i++) {
            vector.addElement(m_vfighter.elementAt(id));
            id = (id + 1) % m_vfighter.size();
            if (id == start)
                break;
        }
    }

    /**
     * Picks a random living fighter of the given side by skipping ahead; for example, if
     * CTool.getRandom returns 1, the second living match is chosen. Returns its m_index, or -1
     * when the loop finds none.
     */
    private int getRandomTarget(boolean ai) {
        int random = CTool.getRandom(ai ? m_enemy : m_comrade);
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);

            if (c.m_ai != ai || c.m_dead)
                continue;
            if (random-- <= 0)
                return c.m_index;
        }
        return -1;
    }

    // -1 marks all heroes, -2 all enemies, otherwise a single index
    private void selectFighter(int id, boolean dead) {
        // Matching fighters are marked only when their dead flag equals dead; every non-match is
        // cleared. Callers pass -3, which no m_index equals, to clear every mark.
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            if (id == -1 && !c.m_ai || id == -2 && c.m_ai || id == c.m_index) {
                if (c.m_dead == dead)
                    c.m_ssign = true;
            } else
                c.m_ssign = false;
        }
    }

    /**
     * Chooses and starts an enemy's action: it uses its skills in turn through m_serial, and when
     * it has no skill or the entry is 0, it makes a plain attack on a random hero.
     */
    private void enemyControl(Character c) {
        int opt = Character.CMD_ATTKACK;
        CItem magicItem = null;
        int id = 0, index = -1;
        int idx = 0;
        // m_serial wraps at the skill count, so skills are used round-robin across the enemy's
        // turns.
        if (c.m_skill.size() != 0) {
            id = c.m_skill.at(c.m_serial);
            c.m_serial++;
            c.m_serial %= c.m_skill.size();
            if (id > 0) {
                magicItem = CResource.getItem(id);
                switch (magicItem.m_Apply[CItem.SKILL_TYPE]) {
                case CItem.SKILL_TYPE_ATTACK:
                    index = getRandomTarget(false);
                    break;
                case CItem.SKILL_TYPE_RESUME:
                    idx = 1;
                    index = getRandomTarget(true);
                    break;
                }
                opt = Character.CMD_MAGIC;
            }
        }
        // A plain attack or an attack skill aims at a hero; a resume skill sets idx to 1 so that
        // the pool below holds the enemy's own living side.
        if (id == 0)
            index = getRandomTarget(false);

        // 处理目标
        c.m_vector.removeAllElements();

        short count = 1;
        if (opt == Character.CMD_MAGIC) {
            count = magicItem.m_Apply[CItem.SKILL_TARGET_NUM];
        }
        // idx is reused: first as the side flag, then as the target's position in the pool, or -1
        // if the chosen index is not found there.
        getFighter(m_vfighter, idx != 0, false);
        idx = -1;
        for (int i = 0; i < m_vfighter.size(); i++) {
            Character c1 = (Character) m_vfighter.elementAt(i);
            if (c1.m_index == index) {
                idx = i;
                break;
            }
        }
        // A target count below 1 means every living fighter of the target side.
        if (count < 1)
            count = (short) m_vfighter.size();

        // The action covers count consecutive living fighters of the target side, starting at the
        // chosen target and wrapping.
        getFighter(c.m_vector, count, idx);
        c.doAction(opt, id);
        m_doing = true;
    }

    /**
     * Rebuilds the turn order from m_oldSpeedList, keeping the rotation at the fighter who was
     * next.
     */
    private void updateSpeedList() {
        if (m_comrade < 1 || m_enemy < 1)
            return;
        m_speedFrame = 0;
        Character prev = null;
        // Remembers the first queued fighter that is still alive and controlled, so the rebuilt
        // order resumes from that fighter.
        if (m_speedQueue.size() > 0) {
            for (int i = 0; i < m_speedQueue.size(); i++) {
                prev = (Character) m_speedQueue.at(i);
                if (!prev.m_dead && prev.m_control) {
                    break;
                }
            }
        }

        // Clearing the queue and zeroing m_speedFrame lets Process refill the queue at once from
        // the new list.
        m_speedQueue.clear();

        // Sized to the current living counts, which must already include every fighter copied
        // below.
        m_curSpeedList = new Character[m_comrade + m_enemy];
        int n = 0;

        for (int i = 0; i < m_oldSpeedList.length; i++) {
            if (m_oldSpeedList[i] == null) {
                continue;
            }

            Character c = m_oldSpeedList[i];
            // Dead enemies are dropped from m_oldSpeedList for good; dead heroes are only skipped.
            if (c.m_dead) {
                if (c.m_ai) {
                    m_oldSpeedList[i] = null;
                }
                continue;
            }
            if (!c.m_control) {
                continue;
            }
            m_curSpeedList[n] = c;
            n++;
        }

        // The rotation resumes at the remembered fighter; with no queue before the rebuild, it
        // starts from the top of the list.
        if (prev != null) {
            for (int i = 0; i < m_curSpeedList.length; i++) {
                Character c = m_curSpeedList[i];

                if (c == prev) {
                    m_speedCurIdx = (byte) i;
                    break;
                }

            }
        } else
            m_speedCurIdx = 0;
    }

    /**
     * Draws the queued fighters' icons from the bar's right edge leftward, 30 pixels apart, offset
     * left by m_speedMove so they slide right as it counts down.
     */
    private void drawSpeedBar(Graphics g, short[] point) {
        if (m_comrade <= 0 || m_enemy <= 0)
            return;
        int startX = point[0] + point[2] - m_speedMove;

        for (int i = 0; i < m_speedQueue.size(); i++) {
            Character c = (Character) m_speedQueue.at(i);

            c.m_speedTipAnime.Render(g, startX, point[1]);

            startX -= 30;
        }
        // The marker is drawn at the fixed right edge where the head of the queue arrives.
        m_speedTipAni.Render(g, point[0] + point[2], point[1]);
    }

    /**
     * Switches mode only on a real change, updating the tip text and the virtual key display
     * state, which is 0 for the menu and 7 otherwise.
     */
    private void changeCtrl(byte code) {
        if (m_ctrl != code) {
            m_ctrl = code;
            switch (m_ctrl) {
            case CTRL_NOTE:
                break;
            case CTRL_SKILL:
                setTipText(CTool.m_TextInfo[Info.TEXT_SEL_SKILL]);
                break;
            case CTRL_BAG:
                setTipText(CTool.m_TextInfo[Info.TEXT_SEL_ITEM]);
                break;
            case CTRL_SHOP:
                setTipText(CTool.m_TextInfo[Info.TEXT_SEL_WARE]);
                break;
            case CTRL_MENU:
                setTipText(m_control.m_name);
                break;
            case CTRL_GETITEM:
                break;
            }
            Instance.m_instance.m_GameApp.m_virKey
                    .setShowState(m_ctrl == CTRL_MENU ? 0 : 7);
        }
    }

    /**
     * Dispatches the hero's input to the current mode, and does nothing while the message box
     * blocks control.
     */
    private void comradeControl() {
        if (!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
            return;
        switch (m_ctrl) {
        case CTRL_BAG:
            ctrlBagUI();
            break;
        case CTRL_GETITEM:
            break;
        case CTRL_MENU:
            ctrlMenu();
            break;
        case CTRL_NOTE:// 当前人物控制
            // In CTRL_NOTE, the first key press opens the menu, and once a target is being chosen,
            // key presses move or confirm it; the key is consumed either way.
            if (CInput.getKeyState() != 0) {
                if (m_selfighter == null)
                    ctrlSelMine();
                else
                    ctrlSelTarget();
                CInput.Clear();
            }
            break;
        case CTRL_SHOP:
            ctrlShop();
            break;
        case CTRL_SKILL:
            ctrlSkillUI();
            break;
        }
    }

    /**
     * Handles the bag list: confirming an item builds the target pool from its property type and
     * moves on to target choice.
     */
    private void ctrlBagUI() {
        int res = m_ItemView.update();
        if (res == CIconView.IDOK) {
            // Confirming with nothing selected is treated as cancel.
            if (m_ItemView.m_object == null)
                res = CIconView.IDCANCEL;
            else {
                CItem item = (CItem) m_ItemView.m_object;

                // Attack items aim at living enemies, resume items at living heroes and relive
                // items at dead heroes.
                switch (item.m_Apply[CItem.PROPERTY_TYPE]) {
                case CItem.PROPERTY_TYPE_ATTACK:
                    getFighter(m_vfighter, true, false);
                    break;
                case CItem.PROPERTY_TYPE_RESUME:
                    getFighter(m_vfighter, false, false);
                    break;
                case CItem.PROPERTY_TYPE_RELIVE:
                    getFighter(m_vfighter, false, true);
                    break;
                }
                // A target count below 1 preselects the whole pool; an empty pool shows a message
                // and stays in the bag.
                if (m_vfighter.size() > 0) {
                    int count = item.m_Apply[CItem.PROPERTY_TARGET_NUM];
                    selFighter(count < 1 ? m_vfighter.size() : count, 0);
                    changeCtrl(CTRL_NOTE);
                } else {
                    Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CANNOT_USE_PROP],
                            null, true, 0);
                    changeCtrl(CTRL_BAG);
                }
            }
        }
        if (res == CIconView.IDCANCEL)
            changeCtrl(CTRL_MENU);
    }

    /**
     * Only the fire key opens the command menu, on the Attack cell of the grid.
     */
    private void ctrlSelMine() {
        if (CInput.getKeyState() == CInput.K_FIRE) {
            changeCtrl(CTRL_MENU);
            // Cell (1,1) in ctrlMenu's grid holds MENU_ATTACK, matching the animation set below.
            m_tmx = m_tmy = 1;
            m_control.m_ssign = false;
            m_MainMenu.SetAnimation(MENU_ATTACK);
        }
    }

    /**
     * Moves or confirms the target choice for the menu command in effect.
     */
    private void ctrlSelTarget() {
        int idx = 0;

        // Finds where m_selfighter sits in the pool, defaulting to position 0.
        for (int i = 0; i < m_vfighter.size(); i++) {
            Character c = (Character) m_vfighter.elementAt(i);

            if (c.equals(m_selfighter)) {
                idx = i;
                break;
            }
        }
        switch (CInput.getKeyState()) {
        case CInput.K_FIRE: {
            // Fire commits m_selnum consecutive targets starting at the highlighted one as the
            // hero's action targets.
            getFighter(m_control.m_vector, m_selnum, idx);

            switch (m_MainMenu.m_CurrentAction) {
            case MENU_ATTACK:
            case MENU_SKILL:
                selectFighter(-3, false);

                m_selfighter = null;
                if (m_MainMenu.m_CurrentAction == MENU_ATTACK) {
                    m_control.doAction(Character.CMD_ATTKACK, 0);
                } else {
                    CItem item = (CItem) m_skillList.m_object;
                    m_control.doAction(Character.CMD_MAGIC, item.m_Index);
                }

                // Attacks and skills end the hero's turn: the queue head is removed and the bar
                // slide restarts.
                m_speedQueue.del(0);
                m_speedMove = 30;

                m_control = null;

                break;
            case MENU_BAG:
                CItem item = (CItem) m_ItemView.m_object;
                boolean sign = false;
                // A non-attack item needs at least one chosen target that canUseItem accepts;
                // otherwise the targets are dropped and the bag reopens.
                if (item.m_Apply[CItem.PROPERTY_TYPE] != CItem.PROPERTY_TYPE_ATTACK) {
                    for (int i = 0; i < m_control.m_vector.size(); i++) {
                        Character c = (Character) m_control.m_vector
                                .elementAt(i);
                        if (c.canUseItem(item)) {
                            sign = true;
                            break;
                        }
                    }
                } else
                    sign = true;
                if (sign) {
                    selectFighter(-3, false);
                    m_selfighter = null;
                    m_control.doAction(Character.CMD_USEITEM, item.m_Index);

                    // When PROPERTY_BOUT is 0, the queue head stays, so on the next idle frame
                    // Process gives the same hero control again.
                    if (item.m_Apply[CItem.PROPERTY_BOUT] != 0) {
                        m_speedQueue.del(0);
                        m_speedMove = 30;
                    }
                    m_control = null;
                } else {
                    m_control.m_vector.removeAllElements();
                    Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_CANNOT_USE_PROP],
                            null, true, 0);
                    changeCtrl(CTRL_BAG);
                }
                break;
            }
            break;
        }
        case CInput.K_UP:
        case CInput.K_DOWN: {
            selectFighter(-3, false);
            // Up and down move the highlight through the pool with wrapping; for example, up from
            // position 0 in a pool of 3 goes to 2.
            if (idx < m_vfighter.size()) {
                if (CInput.getKeyState() == CInput.K_UP) {
                    idx--;
                    if (idx < 0)
                        idx = m_vfighter.size() - 1;
                } else {
                    idx++;
                    idx %= m_vfighter.size();
                }
            }
            selFighter(m_selnum, idx);
            break;
        }
        // Backing out clears the marks and returns to the command menu.
        case CInput.K_SOFT_RIGHT:
            selectFighter(-3, false);
            m_selfighter = null;
            changeCtrl(CTRL_MENU);
            setTipText(m_control.m_name);
            break;
        }
    }

    /**
     * Runs the command menu: arrow keys move around a grid of commands, fire or the left soft key
     * runs the highlighted one, and the right soft key backs out.
     */
    private void ctrlMenu() {
        m_MainMenu.Update(true);
        m_KillAnime.Update(true);
        // xn and yn are the grid step; rx and ry are the fallback cell and target is the fallback
        // action used when the step lands on an empty cell.
        byte xn = 0, yn = 0;
        short target = -1;
        int rx = 1, ry = 1;

        switch (CInput.getKeyState()) {
        case CInput.K_UP:
            yn = -1;
            target = MENU_ATTACK;
            rx = 1;
            ry = 1;
            break;
        case CInput.K_DOWN:
            yn = 1;
            target = MENU_BAG;
            rx = 1;
            ry = 3;
            break;
        case CInput.K_LEFT:
            xn = -1;
            target = MENU_SKILL;
            rx = 0;
            ry = 2;
            break;
        case CInput.K_RIGHT:
            xn = 1;
            target = MENU_SHOP;
            rx = 2;
            ry = 2;
            break;
        case CInput.K_FIRE:
        case CInput.K_SOFT_LEFT:
            switch (m_MainMenu.m_CurrentAction) {
            // The kill command gives up control and hands off to the script: it releases a wait
            // count, queues a command and triggers the kill event.
            case MENU_NOTE:
                if (m_canKill) {
                    m_control = null;
                    changeCtrl(CTRL_NOTE);
                    // Releases the m_waitcount increment held while a hero is in control.
                    Instance.m_instance.m_GameApp.m_waitcount--;
                        Instance.m_instance.m_GameApp.AddCommand(
                                new String[] {"`103"}, true);
                    Instance.m_instance.m_GameApp.TriggerEvent(
                            CTool.m_fight_kill_idx);
                    m_KillAnime.SetAnimation(0);
                } else
                    Instance.m_instance.m_GameApp.cmdText(-1, "无法召唤死神", null, true, 0);
                break;
            case MENU_ATTACK:
                getFighter(m_vfighter, true, false);
                selFighter(1, 0);
                changeCtrl(CTRL_NOTE);
                break;
            case MENU_SHOP:
                changeCtrl(CTRL_SHOP);
                break;
            case MENU_BAG: {
                Vector vec = new Vector();
                CResource.getGoodsVector(new short[] {CItem.ITEM_PROPERTY}, vec);
                // Items of PROPERTY_TYPE_ADDPRO are filtered out; the index only advances when an
                // item is kept, so a removal does not skip the next one.
                for (int i = 0; i < vec.size();) {
                    CItem item = (CItem) vec.elementAt(i);
                    if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO)
                        vec.removeElementAt(i);
                    else
                        i++;
                }
                if (vec.size() < 1)
                    Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_NOUGHT_ITEM],
                            null, true, 0);
                else {
                    CTool.sortItem(vec);
                    m_ItemView.setObject(vec);
                    changeCtrl(CTRL_BAG);
                }
                break;
            }
            case MENU_SKILL:
                if (m_control.m_skill.size() < 1)
                    Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_NO_SKILL],
                            null, true, 0);
                else {
                    Vector vec = new Vector();
                    CResource.getMagicVector(m_control.m_skill, vec);
                    for (int i = 0; i < vec.size(); i++) {
                        CItem item = (CItem) vec.elementAt(i);
                        // Skills whose SKILL_TYPE is 2 are left out of the battle list; i is
                        // stepped back after each removal.
                        if (item.m_Apply[CItem.SKILL_TYPE] == 2) {
                            vec.removeElementAt(i);
                            i--;
                        }
                    }
                    if (vec.size() < 1) {
                        Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[11],
                                null, true, 0);
                        changeCtrl(CTRL_MENU);

                    } else {
                        m_skillList._reset(true);
                        m_skillList.setObject(vec);
                        changeCtrl(CTRL_SKILL);
                    }
                }
                break;
            }
            CInput.Clear();
            break;
        // Returns to waiting with the hero still marked; with m_selfighter null, the next fire
        // reopens the menu through ctrlSelMine.
        case CInput.K_SOFT_RIGHT:
            m_control.m_ssign = true;
            changeCtrl(CTRL_NOTE);
            m_KillAnime.SetAnimation(0);
            break;
        }

        // Applies the step with wrapping at each edge; for example, left from column 0 wraps to
        // column 2.
        if (xn != 0 || yn != 0) {
            m_tmx += xn;
            if (m_tmx < 0)
                m_tmx = 2;
            if (m_tmx > 2)
                m_tmx = 0;
            m_tmy += yn;
            if (m_tmy < 0)
                m_tmy = 3;
            if (m_tmy > 3)
                m_tmy = 0;
            if (m_tmx == 0 && m_tmy == 0)
                m_MainMenu.SetAnimation(1);
            // Rows top to bottom hold NOTE at (1,0), ATTACK at (1,1), SKILL at (0,2), SHOP at
            // (2,2) and BAG at (1,3). Stepping onto a -1 cell snaps to the key's fallback cell;
            // for example, left from Attack lands on (0,1) and snaps to Skill at (0,2).
            short[][] array = new short[][] {{-1, 0, -1}, {-1, 1, -1},
                    {4, -1, 2}, {-1, 3, -1}};
            if (array[m_tmy][m_tmx] != -1)
                target = array[m_tmy][m_tmx];
            else {
                m_tmx = (byte) rx;
                m_tmy = (byte) ry;
            }

            m_MainMenu.SetAnimation(target);
            // target now selects the kill animation's action: 1 while MENU_NOTE is highlighted,
            // otherwise 0.
            target = (short) (m_MainMenu.m_CurrentAction == MENU_NOTE ? 1 : 0);
            if (m_KillAnime.m_CurrentAction != target)
                m_KillAnime.SetAnimation(target);
            CInput.Clear();
        }
    }

    /**
     * Handles the shop list, and the quantity dialog opened from it.
     */
    private void ctrlShop() {
        if (m_shopByNum) {
            switch (CInput.getKeyState()) {
            case CInput.K_UP:
            case CInput.K_DOWN:
            case CInput.K_LEFT:
            case CInput.K_RIGHT:

                // m_ud cycles 0, 1, 2 while a direction key is held, so the quantity steps on the
                // first press and then once every three frames.
                m_ud++;
                m_ud %= 3;

                if (m_ud == 1) {
                    switch (CInput.getKeyState()) {
                    case CInput.K_UP:
                        if (m_buyNum > 1)
                            m_buyNum--;
                        break;
                    case CInput.K_LEFT:
                        if (m_buyNum > 10)
                            m_buyNum -= 10;
                        break;
                    case CInput.K_RIGHT:
                        // Steps of 10 apply only when the result stays inside 1 to m_maxBuyNum;
                        // for example, with a maximum of 20, 10 rises to 20, but 11 stays at 11.
                        if (m_buyNum < m_maxBuyNum - 9)
                            m_buyNum += 10;
                        break;
                    case CInput.K_DOWN:
                        if (m_buyNum < m_maxBuyNum)
                            m_buyNum++;
                        break;
                    }

                }
                // keep the key and the repeat counter for held direction keys
                return;
            case CInput.K_SOFT_LEFT:
            case CInput.K_FIRE:
                // The purchase proceeds only when m_Money exceeds the total; for example, price 15
                // and quantity 3 need more than 45.
                if (Instance.m_instance.m_GameApp.m_Money > m_buyNum * m_buyItem.m_Price) {
                    CResource.setGoods(m_buyItem.m_Index, m_buyNum);
                    StringBuffer buf = new StringBuffer();
                    buf.append(CTool.m_TextInfo[Info.TEXT_GETITEM]).append(m_buyItem.m_Name)
                            .append(m_buyNum).append(CTool.m_TextInfo[Info.TEXT_ITEMUNIT]);
                    Instance.m_instance.m_GameApp.cmdText(-1, buf.toString(), null, true, 0);

                    Instance.m_instance.m_GameApp.AddMoney(-m_buyNum * m_buyItem.m_Price, false);
                    m_shopByNum = false;
                } else {
                    // Without enough money, control passes to the script: a wait count is
                    // released, m_Result is set to 0 and the money message event is triggered.
                    Instance.m_instance.m_GameApp.m_waitcount--;
                        Instance.m_instance.m_GameApp.AddCommand(
                                new String[] {"`103"}, true);
                    Instance.m_instance.m_GameApp.m_Result = 0;
                    Instance.m_instance.m_GameApp.TriggerEvent(
                            CTool.m_money_msg_idx);
                    Instance.m_instance.m_GameApp.AddCommand(
                            new String[] {"`73", CTool.m_TextInfo[Info.TEXT_MONEY_LACK]}, true);

                }
                break;
            case CInput.K_SOFT_RIGHT:
                m_shopByNum = false;
                break;
            }
            // m_ud is reset and the key cleared after every non-direction key, so the next
            // direction press steps immediately.
            m_ud = 0;
            CInput.Clear();
            return;
        }
        // In list mode, confirming with nothing selected is treated as cancel.
        int result = m_ShopView.update();
        if (CIconView.IDOK == result) {
            if (m_ShopView.m_object == null)
                result = CIconView.IDCANCEL;
            else {
                m_buyItem = (CItem) m_ShopView.m_object;
                // The dialog opens only if the player owns fewer than Info.MAX_ITEM of the item;
                // the maximum allowed purchase is the remaining room.
                if (m_buyItem.m_Count < Info.MAX_ITEM) {
                    m_shopByNum = true;
                    m_maxBuyNum = (short) (Info.MAX_ITEM - m_buyItem.m_Count);
                    m_buyNum = 1;

                } else
                    Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[Info.TEXT_ITEM_FULL], null,
                            true, 0);
            }
        }
        if (CIconView.IDCANCEL == result) {
            m_buyItem = null;
            changeCtrl(CTRL_MENU);
        }
    }

    /**
     * Handles the skill list: it checks the cost, then builds the target pool and moves on to
     * target choice.
     */
    private void ctrlSkillUI() {
        int res = m_skillList.update();
        switch (res) {
        case CList.IDOK: {
            CItem item = (CItem) m_skillList.m_object;
            // MP-cost skills are checked against get(3), the value drawSelCharacter shows as MP;
            // the others are checked against get(5), the anger bar value.
            boolean remove = item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_MP;

            if (item.m_Apply[CItem.SKILL_EXPEND] > (remove ? m_control
                    .get(3) : m_control.get(5))) {
                Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[remove ? Info.TEXT_MP_LACK
                        : Info.TEXT_ANGER_LACK], null, true, 0);
            } else {
                switch (item.m_Apply[CItem.SKILL_TYPE]) {
                case CItem.SKILL_TYPE_ATTACK:
                    getFighter(m_vfighter, true, false);
                    break;
                case CItem.SKILL_TYPE_RESUME:
                    getFighter(m_vfighter, false, false);
                    break;
                }
                // A target count below 1 selects every candidate in the pool.
                int count = item.m_Apply[CItem.SKILL_TARGET_NUM];
                selFighter(count < 1 ? m_vfighter.size() : count, 0);
                changeCtrl(CTRL_NOTE);
            }
            break;
        }
        case CList.IDCANCEL:
            changeCtrl(CTRL_MENU);
            break;
        }
    }

    /**
     * Key input for the battle is read through CInput in the ctrl methods, so both checks here
     * just return.
     */
    @Override
    public void keyPressed(int keyCode) {
        if (!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
            return;

        if (m_control != null) {
            return;
        }
    }

    /**
     * Draws the info panel for the selected target, or for the acting hero when no target is
     * chosen: the portrait, then the HP text, and for heroes also MP and anger bars with their
     * values.
     */
    private void drawSelCharacter(Graphics g) {
        Character c = m_control;
        if (m_selfighter != null)
            c = m_selfighter;

        // FRAME_OTHER stays in effect when no fighter is shown, so only the tip bar is drawn.
        int action = FRAME_OTHER;
        int hpIdx = MINE_HP_POINT_IDX;
        g.setClip(0, 0, 480, 320);
        if (c != null) {
            CTool.drawRectEx(g, m_UIAnime, FRAME_BACK, 0);

            if (c.m_ai) {
                action = FRAME_ENEMY;
                hpIdx = ENEMY_HP_POINT_IDX;
            } else
                action = FRAME_MINE;

            short[] p = CTool.getRefrencePointInfo(m_UIAnime, action,
                    c.m_ai ? ENEMY_HEAD_POINT_IDX : MINE_HEAD_POINT_IDX);

            g.drawImage(c.m_bigHeadImg, p[0], p[1], 33);
            m_UIAnime.drawFrame(g, action, 240, 160);
        }
        drawTipBar(g);
        if (c != null) {
            // 信息
            short[] p = CTool.getRefrencePointInfo(m_UIAnime, action, hpIdx);
            CTool.drawBar(g, m_HpMpPic[0], p[0], p[1], c.get(1),
                    c.get(2), m_HpMpPic[0].getWidth());
            short[] p1 = CTool.getCollideInfo(m_UIAnime, action, hpIdx);
            StringBuffer sb = new StringBuffer();
            sb.append(c.get(1)).append("/").append(
                    c.get(2));
            // Centres the text assuming each character is 6 pixels wide with 1 pixel of overlap;
            // for example, "120/300" is 42 - 6 = 36 wide, so in a 50-pixel box it starts 7 pixels
            // in. A negative offset is clamped to 0.
            int tx = p1[2]
                    - (sb.length() * 6 - (sb
                            .length() - 1));
            tx >>= 1;
            if (tx < 0)
                tx = 0;

            CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), p1[0] + tx,
                    p1[1], true);
            // Only heroes get the MP and anger bars, which use get(3)/get(4) and get(5)/get(6).
            if (action == FRAME_MINE) {
                sb.delete(0, sb.length());
                p = CTool.getRefrencePointInfo(m_UIAnime, action,
                        MINE_MP_POINT_IDX);
                CTool.drawBar(g, m_HpMpPic[1], p[0], p[1], c
                        .get(3), c
                        .get(4), m_HpMpPic[1].getWidth());
                p1 = CTool.getCollideInfo(m_UIAnime, FRAME_MINE,
                        MINE_MP_COL_IDX);

                sb.append(c.get(3)).append("/").append(
                        c.get(4));

                tx = p1[2]
                        - (sb.length() * 6 - (sb
                                .length() - 1));
                tx >>= 1;
                if (tx < 0)
                    tx = 0;
                CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), p1[0]
                        + tx, p1[1], true);

                p = CTool.getRefrencePointInfo(m_UIAnime, action,
                        MINE_ANGER_POINT_IDX);

                CTool.drawBar(g, m_HpMpPic[2], p[0], p[1], c
                        .get(5), c
                        .get(6), m_HpMpPic[2].getWidth());
                sb.delete(0, sb.length());
                p1 = CTool.getCollideInfo(m_UIAnime, FRAME_MINE,
                        MINE_ANGER_COL_IDX);

                sb.append(c.get(5)).append("/").append(
                        c.get(6));

                tx = p1[2]
                        - (sb.length() * 6 - (sb
                                .length() - 1));
                tx >>= 1;
                if (tx < 0)
                    tx = 0;
                CTool
                        .drawNumber(g, CTool.m_smallNumPic1, sb.toString(),
                                p1[0] + tx, p1[1], true);
            }
        }
    }

    /**
     * Draws the shop list with the player's money, and when the quantity dialog is open, also the
     * item name, quantity over maximum and total price.
     */
    private void drawShopUI(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_COLLIDE_SIZE);
        m_ShopView.paint(g);
        short[] p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST,
                UI_SHOP_MONEY_TIP);

        String value = Integer.toString(Instance.m_instance.m_GameApp.m_Money);
        // The same 6-pixel glyph width rule as drawSelCharacter, but with no clamp.
        int tx = p1[2]
                - (value.length() * 6 - (value
                        .length() - 1));
        tx >>= 1;
        CTool.drawNumber(g, CTool.m_smallNumPic1, value, p1[0] + tx, p1[1],
                true);
        if (!m_shopByNum)
            return;
        // Collide boxes from index UI_SHOP_BUY_COLLIDE_SIZE upward are filled as plain rectangles,
        // using each box's type as the fill value.
        int collideSize = m_UIAnime.getFrameCollisionCount(FRAME_SHOP_BUY_NUM);
        for (int i = UI_SHOP_BUY_COLLIDE_SIZE; i < collideSize; i++) {
            p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM, i);
            CTool.FillRect(g, m_UIAnime.getCollidesType(FRAME_SHOP_BUY_NUM, i),
                    p1[0], p1[1], p1[2], p1[3]);
        }
        m_UIAnime.drawFrame(g, FRAME_SHOP_BUY_NUM, 240, 160);
        StringBuffer sb = new StringBuffer();
        String intro;
        p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM,
                UI_SHOP_BUY_ITEMNAME);
        sb.append(CTool.m_TextInfo[Info.TEXT_BUY]).append(m_buyItem.m_Name);
        intro = sb.toString();
        CTool.drawString(g, intro, p1[0]
                + ((p1[2] - CTool.getStringWidth(intro)) >> 1), p1[1]);
        sb.delete(0, sb.length());
        sb.append(m_buyNum).append('/').append(m_maxBuyNum);
        p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM,
                UI_SHOP_BUY_NUM);
        CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), p1[0]
                + (((p1[2] - (sb.length() * 6 - (sb
                        .length() - 1))) >> 1)), p1[1], true);
        p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM,
                UI_SHOP_BUY_MONEY);
        value = Integer.toString(m_buyItem.m_Price * m_buyNum);
        tx = p1[2]
                - (value.length() * 6 - (value
                        .length() - 1));
        tx >>= 1;
        CTool.drawNumber(g, CTool.m_smallNumPic1, value, p1[0] + tx, p1[1],
                true);
    }

    /**
     * Draws each floating number with the sprite sheet for its type; the direction flag is whether
     * the horizontal step is not negative.
     */
    private void drawText(Graphics g) {
        if (m_ShowText.size() == 0)
            return;
        g.setClip(0, 0, 480, 320);
        for (int index = 0; index < m_ShowText.size(); index++) {
            int[] array = (int[]) m_ShowText.elementAt(index);
            switch (array[1]) {
            case TEXT_ANGER:
                drawNumber(g, m_violePic, array[0], array[3], array[4], TEXT_ANGER,
                        array[6] > -1);
                break;
            case TEXT_HP:
                if (array[2] == 1)
                    drawNumber(g, m_violePic, array[0], array[3], array[4],
                            TEXT_VIOLE, array[6] > -1);
                else
                    drawNumber(g, m_HpPic, array[0], array[3], array[4],
                            TEXT_HP, array[6] > -1);
                break;
            case TEXT_MP:
                drawNumber(g, m_MpPic, array[0], array[3], array[4], TEXT_MP,
                        array[6] > -1);
                break;
            }
        }
    }

    /**
     * Draws the centred tip text, then the speed bar inside the progress box of FRAME_OTHER.
     */
    private void drawTipBar(Graphics g) {
        if (m_TipText != null) {
            short[] array = CTool.getCollideInfo(m_UIAnime, FRAME_OTHER,
                    UI_TIP_COL_IDX);
            g.setColor(CTool.m_COLOR_C);
            CTool.drawString(g, m_TipText, array[0]
                    + ((array[2] - m_TipTextW) >> 1), array[1]);
        }
        short[] p2 = CTool.getCollideInfo(m_UIAnime, FRAME_OTHER,
                UI_PROCESS_COL_IDX);
        drawSpeedBar(g, p2);
    }

    /**
     * Builds a row of glyph indices and draws it from a sprite sheet: digits map to frames 0 to 9,
     * a leading 10 or 11 marks the sign, and 12 to 14 form the suffixes.
     */
    private void drawNumber(Graphics graphics, CBaseImage baseImage, int num,
            int x, int y, int type, boolean left) {
        // type => 0)HP 1)MP 2)Anger 3)VioleHP
        String string = Integer.toString(Math.abs(num));
        int length = 0;

        // A zero draws nothing for MP or anger, but draws the three-frame suffix for HP; for
        // example, -35 as MP becomes frames 11, 3, 5.
        if (num != 0)
            length = 1 + string.length(); // 数字
        else if (type == TEXT_HP)
            length += 3;
        if (type == TEXT_VIOLE)
            length += 2; // 暴击时显示暴击
        if (length == 0)
            return;
        byte[] array = new byte[length];
        int index = 0;

        if (num != 0) {
            array[index++] = (byte) ((num < 0) ? 11 : 10);
            for (int i = 0; i < string.length(); i++)
                array[index++] = (byte) (string.charAt(i) - '0');
        }

        if (type == TEXT_VIOLE) {
            array[index++] = 12;
            array[index++] = 13;
        } else if (num == 0 && type == TEXT_HP) // 无显示数字显示未命中
        {
            array[index++] = 12;
            array[index++] = 13;
            array[index++] = 14;
        }

        if (array == null)
            return;

        // With left true, frames go forward and x moves right; otherwise they are drawn in reverse
        // with x moving left, so the row ends at x.
        int xi = (left ? 1 : -1);
        for (int i = 0; i < array.length; i++) {
            baseImage.DrawSprite(graphics, x, y, left ? array[i]
                    : array[array.length - (i + 1)]);
            x += baseImage.m_ClipWidth * xi;
        }
    }

    /**
     * On the first call, it closes the battle and pays out or applies the defeat. On later calls
     * after a win, it runs the loot list until it is confirmed.
     */
    private void finish() {
        if (!m_over) {
            m_over = true;
            setTipText(null);
            Instance.m_instance.m_GameApp.m_waitcount--;
            if (m_canKill)
                Instance.m_instance.m_GameApp.AddCommand(new String[] {"`103"}, true);
            // A win pays every dropped item once, then the gold and fetch, and loads the loot
            // list.
            if (m_comrade != 0) {
                // 加物品
                for (int i = 0; i < m_goods.size(); i++) {
                    CItem item = (CItem) m_goods.elementAt(i);
                    CResource.setGoods(item.m_Index, 1);
                }
                // 加钱
                Instance.m_instance.m_GameApp.AddMoney(m_gold, false);
                // 加扣皮率
                Instance.m_instance.m_GameApp.AddFetch(m_fetch, false);
                if (m_goods.size() > 0)
                    m_getItemList.setObject(m_goods);

                for (int i = 0; i < m_fighterQueue.size(); i++) {
                    Character c = (Character) m_fighterQueue.elementAt(i);
                    // 加经验
                    if (!c.m_ai && m_exp > 0 && !c.m_dead) {
                        // Each living hero gets the experience. LevelUp is then called while
                        // CTool.getNextExp stays below 1, so LevelUp must eventually raise it, or
                        // the loop never ends.
                        c.set(14, m_exp, false);
                        int exp;
                        while ((exp = CTool.getNextExp(c)) < 1) {
                            if (Instance.m_instance.m_GameApp.LevelUp(c, exp))
                                c.m_levelup = true;
                        }
                        if (c.m_levelup)
                            Instance.m_instance.m_GameApp.AddCommand(
                                    new String[] {"`73",
                                            c.m_name + CTool.m_TextInfo[Info.TEXT_LEVELUP_TIP]},
                                    true);
                    }
                }
            } else {
                if (m_canKill)
                    Instance.m_instance.m_GameApp.TriggerEvent(CTool.m_fight_lose_idx);
                else {
                    Instance.m_instance.m_GameApp.AddCommand(
                            new String[] {"`9", "9", "1", "1", "1"}, true);
                    Instance.m_instance.m_GameApp.AddCommand(
                            new String[] {"`37", String.valueOf(2)},
                            true);
                }
                Instance.m_instance.m_GameApp.AddCommand(new String[] {"`73",
                        CTool.m_TextInfo[Info.TEXT_FIGHT_LOSE]}, true);
            }
            // m_Result reports the outcome to the script: 1 for a win, 0 for a loss.
            Instance.m_instance.m_GameApp.m_Result = m_comrade <= 0 ? 0 : 1;
        } else if (m_comrade != 0) {
            // The next mode after the battle is the loot list; confirming it releases the wait
            // count, triggers m_FightLastID if set and queues the exit commands.
            if (m_ctrl == CTRL_NOTE)
                m_ctrl = CTRL_GETITEM;
            if (m_ctrl == CTRL_GETITEM) {
                int result = m_getItemList.update();
                if (result == CList.IDOK) {
                    Instance.m_instance.m_GameApp.m_waitcount--;
                    if (m_FightLastID != 0)
                        Instance.m_instance.m_GameApp.TriggerEvent(
                                m_FightLastID);
                    Instance.m_instance.m_GameApp.AddCommand(
                            new String[] {"`9", "9", "1", "1", "1"}, true);
                    Instance.m_instance.m_GameApp.AddCommand(
                            new String[] {"`37", String.valueOf(2)},
                            true);
                }
            }
        }
    }

    /**
     * Fires the events attached to each new frame of a skill animation through the frame's
     * reference point types.
     */
    public void checkEffect(CAnimation anime) {
        // Each frame is handled once, however many game frames it lasts.
        if (m_curFrame == anime.m_CurrentFrame)
            return;
        m_curFrame = anime.m_CurrentFrame;
        int count = anime.getCurrentFrameRefrencePointCount();
        if (count <= 0)
            return;
        short sequenceFrame = anime.getSequenceFrame();
        for (int point = 0; point < count; point++) {
            short eid = anime.getFrameRefrencePointType(sequenceFrame, point);
            // Types 20 to 28 replace the running effect with a new CEffect. 1 and 9 switch
            // vibration on and off, 10 to 12 start a red, white or black flash, 19 stops the
            // flash, and 29 removes the effect.
            if (eid > 19 && eid < 29) {
                if (m_effect != null)
                    m_effect.Release();
                m_effect = new CEffect((byte) 0, 0, eid, false, false, 0, 0);
            } else
                switch (eid) {
                case 1:
                    Instance.m_instance.m_GameApp.m_vibra = true;
                    break;
                case 9:
                    Instance.m_instance.m_GameApp.m_vibra = false;
                    break;
                case 10:
                    m_curColor = 0xff0000;
                    m_bGlint = true;
                    break;
                case 11:
                    m_curColor = 0xffffff;
                    m_bGlint = true;
                    break;
                case 12:
                    m_curColor = 0;
                    m_bGlint = true;
                    break;
                case 19:
                    m_bGlint = false;
                    m_c1 = 0;
                    break;
                case 29:
                    if (m_effect != null) {
                        m_effect.Release();
                        m_effect = null;
                    }
                    break;
            }
        }
    }

    /**
     * Loads a one-shot skill animation; m_esign must also be set for Process to play it.
     */
    public void createEffect(String string) {
        m_skillAnime = new CAnimation();
        m_skillAnime.CreateAnime(string);
        m_skillAnime.setLoop(1);
        // Resetting to -1 makes checkEffect handle the first frame as well.
        m_curFrame = -1;
    }

    /**
     * Turns a touch into a CInput key or a list action for the current mode; while waiting, a tap
     * acts like fire to open the menu.
     */
    @Override
    public void pointerPressed(int x, int y) {

        switch (m_ctrl) {
        case CTRL_BAG:
            TouchBag(x, y);
            break;
        case CTRL_GETITEM:
            TouchGetItem(x, y);
            break;
        case CTRL_MENU:
            TouchMenu(x, y);
            break;
        case CTRL_NOTE:// 当前人物控制
            if (m_selfighter == null)
                CInput.SetKey(CInput.K_FIRE);
            break;
        case CTRL_SHOP:
            TouchShop(x, y);
            break;
        case CTRL_SKILL:
            TouchSkill(x, y);
            break;
        }
    }

    /**
     * Marks count consecutive pool entries starting at id, wrapping, and makes the first one
     * m_selfighter and the tip text; the pool must not be empty.
     */
    public void selFighter(int count, int id) {
        m_selnum = (byte) count;
        for (int i = 0; i < count; i++) {
            Character c = (Character) m_vfighter.elementAt(id++);

            if (i == 0)
                m_selfighter = c;
            c.m_ssign = true;
            // Wrapping means a count larger than the pool marks some fighters twice, which has no
            // further effect.
            id %= m_vfighter.size();
        }
        setTipText(m_selfighter.m_name);
    }

    /**
     * Registers a fighter before CreateResource, counting living members of its side and adding
     * each hero's get(0) to m_levaverage.
     */
    public void appendCharacter(Character character) {
        // m_index is the queue position at insertion and never changes, so it stays unique after
        // enemies are removed.
        character.m_index = m_fighterQueue.size();
        if (!character.m_dead) {
            if (character.m_ai)
                m_enemy++;
            else
                m_comrade++;
        }

        m_fighterQueue.addElement(character);
        if (!character.m_ai)
            m_levaverage += character.get(0);
    }

    /**
     * Draws the background or flash, the fighters in queue order, the effects, and then the panel
     * for the current mode.
     */
    @Override
    public void paint(Graphics g) {
        m_nframe++;
        m_nframe %= 4;
        g.setClip(0, 0, 480, 320);
        // m_c1 values 2 and 3 show the background, and 0 and 1 show the flash colour.
        if (!m_bGlint || (m_c1 >> 1 != 0)) {
            g.drawImage(m_backImg, 0, 0, 18);
        } else {
            g.setColor(m_curColor);
            g.fillRect(0, 0, 480, 320);
        }
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            c.paint(g);
        }
        if (m_esign) {
            if (m_effect_center)
                m_skillAnime.Render(g, 240, 160);
        }

        if (m_effect != null)
            m_effect.Render(g);

        // The bag, shop and skill modes draw their own panels and skip the info panel and floating
        // numbers.
        if (m_ctrl == CTRL_BAG || m_ctrl == CTRL_SHOP || m_ctrl == CTRL_SKILL) {
        } else {

            CTool.drawRectEx(g, m_UIAnime, FRAME_OTHER, UI_TIP_NUM);
            drawSelCharacter(g);
            drawText(g);
        }
        switch (m_ctrl) {
        case CTRL_BAG:
            drawBagUI(g);
            break;
        case CTRL_GETITEM:
            drawGetItemUI(g);
            break;
        case CTRL_MENU:
            CTool.drawRectEx(g, m_MainMenu, FRAME_MAINMENU_OKCANCEL, COLLIDE_MAINMENU_NUM);
            m_MainMenu.Render(g, 240, 160);
            m_KillAnime.Render(g, m_KillAnime.m_X + 240, m_KillAnime.m_Y + 160);
            break;
        case CTRL_NOTE:// 当前人物控制
            break;
        case CTRL_SHOP:
            drawShopUI(g);
            break;
        case CTRL_SKILL:
            drawSkillUI(g);
            break;
        }
        m_count++;
    }

    /**
     * Draws the skill list with the tip bar, and for the highlighted skill, its cost icon and the
     * cost over the hero's current MP or anger.
     */
    private void drawSkillUI(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_OTHER, UI_TIP_NUM);
        drawTipBar(g);
        CTool.drawRectEx(g, m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_COLLIDE_SIZE);
        m_skillList.paint(g);
        CItem item = (CItem) m_skillList.m_object;
        short[] p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST,
                UI_SKILL_EXPEND_TIP);
        // Icon frame 1 marks an anger cost and frame 0 an MP cost, matching the get(5) or get(3)
        // value shown beside it.
        m_ExpendPic.DrawSprite(g, p1[0], p1[1],
                item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_ANGER ? 1 : 0);
        p1 = CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST,
                UI_SKILL_MP_TIP);
        StringBuffer sb = new StringBuffer();
        sb.append(item.m_Apply[CItem.SKILL_EXPEND]).append("/")
                .append(
                        m_control
                                .get(item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_ANGER ? 5
                                        : 3));
        CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), p1[0], p1[1]
                + (((p1[3] - CTool.m_smallNumPic1.m_ClipHeight) >> 1)), true);
    }

    private void drawBagUI(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_LIST, UI_BAG_COLLIDE_SIZE);
        m_ItemView.paint(g);
    }

    /**
     * Lays out the victory panel top to bottom: the experience line, one row per living fighter
     * with its name sprite and m_exp, the gold and fetch line, then the item list at the next y.
     */
    private void drawGetItemUI(Graphics g) {
        CTool.drawRectEx(g, m_UIAnime, FRAME_GETITEM, UI_GETITEM_COLLIDE_SIZE);
        g.setColor(CTool.m_COLOR_C);
        short[] p1 = CTool.getCollideInfo(m_UIAnime, FRAME_GETITEM,
                UI_GETITEM_TEXT);
        CTool.drawString(g, CTool.m_TextInfo[Info.TEXT_GETEXP], p1[0], p1[1]);
        p1[1] += Info.CHAR_HEIGHT;
        StringBuffer sb = new StringBuffer();
        // p1[1] is advanced as a running cursor, so each line's height must be added in drawing
        // order.
        for (int i = 0; i < m_fighterQueue.size(); i++) {
            Character c = (Character) m_fighterQueue.elementAt(i);
            if (c.m_dead)
                continue;
            m_NameImg.DrawSprite(g, p1[0], p1[1], c.getExPro(0));

            CTool.drawNumber(g, CTool.m_smallNumPic2, Integer.toString(m_exp),
                    p1[0] + m_NameImg.m_ClipWidth, p1[1]
                            + ((m_NameImg.m_ClipHeight - 7) >> 1), true);
            p1[1] += m_NameImg.m_ClipHeight;
        }
        CTool.drawString(g, CTool.m_TextInfo[Info.TEXT_FIGHT_AWARD], p1[0], p1[1]);
        p1[1] += Info.CHAR_HEIGHT;
        sb.append(m_gold).append("\\d ");
        if (m_fetch > 0)
            sb.append(m_fetch).append("\\e");
        CTool.drawString(g, sb.toString(), p1[0], p1[1]);

        p1[1] += Info.CHAR_HEIGHT;
        sb.delete(0, sb.length());
        if (m_goods.size() > 0) {
            m_getItemList.setY(p1[1]);
            m_getItemList.setRollY(p1[1]);
            m_getItemList.paint(g);
        }
    }

    /**
     * A tap on OK or cancel becomes fire or the right soft key; any other tap goes to the item
     * grid.
     */
    private void TouchBag(int x, int y) {
        for (int i = UI_BAG_OK; i < UI_BAG_COLLIDE_SIZE; i++) {
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime,
                    FRAME_BAG_LIST, i))) {
                CInput.SetKey((i == UI_BAG_OK) ? CInput.K_FIRE
                        : CInput.K_SOFT_RIGHT);
                return;
            }
        }
        m_ItemView.pointerPressed(x, y);
    }

    /**
     * Only taps inside the text box count: the list takes its own hits, and any other tap there
     * acts as fire.
     */
    private void TouchGetItem(int x, int y) {
        if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime,
                FRAME_GETITEM, UI_GETITEM_TEXT))) {
            if (m_getItemList.pointerPressed(x, y))
                return;
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime,
                    FRAME_GETITEM, UI_GETITEM_TEXT))) {
                CInput.SetKey(CInput.K_FIRE);
                return;
            }
        }
    }

    /**
     * Tapping one of the four command boxes in menu frame 1 highlights that command and fires it
     * at once.
     */
    private void TouchMenu(int x, int y) {
        for (int i = 0; i < 4; i++) {
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_MainMenu, 1, i))) {
                m_MainMenu.SetAnimation(i + MENU_ATTACK);
                m_KillAnime.SetAnimation(0);
                CInput.SetKey(CInput.K_FIRE);
                return;
            }
        }

        short[] array = CTool
                .getCollideInfo(m_KillAnime, 0, 0, false);

        // The kill button's box is stored relative to the animation, so it is moved by the menu's
        // reference point and the screen centre (240,160) before the hit test.
        array[0] += m_MainMenu.getFrameRefrencePointX(1, 0) + 240;
        array[1] += m_MainMenu.getFrameRefrencePointY(1, 0) + 160;
        if (CTool.isInRect(x, y, array)) {
            CInput.SetKey(CInput.K_FIRE);
            m_KillAnime.SetAnimation(1);
            m_MainMenu.SetAnimation(0);
        } else {
            // Outside both, the OK and cancel boxes map to the left and right soft keys.
            switch (CTool.checkInRect(m_MainMenu, x, y,
                    FRAME_MAINMENU_OKCANCEL, new byte[] {
                            COLLIDE_MAINMENU_OK, COLLIDE_MAINMENU_CANCEL})) {
            case COLLIDE_MAINMENU_OK:
                CInput.SetKey(CInput.K_SOFT_LEFT);
                break;
            case COLLIDE_MAINMENU_CANCEL:
                CInput.SetKey(CInput.K_SOFT_RIGHT);
                break;
            }
        }
    }

    /**
     * In list mode, the OK and cancel boxes become keys and other taps go to the list; in the
     * quantity dialog, each button becomes the key ctrlShop expects.
     */
    private void TouchShop(int x, int y) {
        if (!m_shopByNum) {
            int i;

            for (i = UI_SHOP_OK; i < UI_SHOP_COLLIDE_SIZE; i++) {
                if (CTool.isInRect(x, y, CTool.getCollideInfo(
                        m_UIAnime, FRAME_SHOP_LIST, i))) {
                    CInput.SetKey(i == UI_SHOP_OK ? CInput.K_FIRE
                            : CInput.K_SOFT_RIGHT);
                    return;
                }
            }
            m_ShopView.pointerPressed(x, y);
        } else {
            switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SHOP_BUY_NUM,
                    new byte[] {UI_SHOP_BUY_UP, UI_SHOP_BUY_DOWN, UI_SHOP_BUY_OK, UI_SHOP_BUY_CANCEL})) {
            case UI_SHOP_BUY_UP:
                CInput.SetKey(CInput.K_UP);
                break;
            case UI_SHOP_BUY_DOWN:
                CInput.SetKey(CInput.K_DOWN);
                break;
            case UI_SHOP_BUY_OK:
                CInput.SetKey(CInput.K_FIRE);
                break;
            case UI_SHOP_BUY_CANCEL:
                CInput.SetKey(CInput.K_SOFT_RIGHT);
                break;
            }
        }
    }

    /**
     * A tap on OK or cancel becomes fire or the right soft key; any other tap goes to the skill
     * list.
     */
    private void TouchSkill(int x, int y) {
        for (int i = UI_SKILL_OK; i < UI_SKILL_COLLIDE_SIZE; i++) {
            if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime,
                    FRAME_SKILL_LIST, i))) {
                CInput.SetKey(i == UI_SKILL_OK ? CInput.K_FIRE
                        : CInput.K_SOFT_RIGHT);
                return;
            }
        }
        m_skillList.pointerPressed(x, y);
    }
}
