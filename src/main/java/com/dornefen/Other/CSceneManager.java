/*
 * Keeps the current scene's sprites, trigger regions, private events and map, and drives them each
 * frame. loadScene reads a scene file in a fixed order, either rebuilding or skipping the region
 * and event records depending on whether the scene index changed, then places the player and
 * queues the scene's start commands. Process updates and depth-sorts sprites, moves the view
 * toward a locked point or after the centre role, and advances overlay images; paint draws map,
 * sprites and images in that order. lockPosition raises the game app's StopCount and waitcount,
 * and Process lowers them when the view reaches the locked point.
 */
package com.dornefen.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;

import java.util.Vector;

public class CSceneManager extends Framework {
    /**
     * Scene-local events searched by getEvent; cleared only when a different scene index is
     * loaded.
     */
    public Vector m_PrivateEventVec = new Vector();
    /**
     * Every sprite in the scene, in draw order: ReSortRoleManager reorders it each frame and paint
     * draws in index order, so later entries are drawn over earlier ones.
     */
    public Vector m_SpriteManager = new Vector();
    /**
     * Trigger regions tested by CheckEventRegion; kept, and re-enabled, when the same scene is
     * loaded again.
     */
    public Vector m_CollideVec = new Vector();
    /**
     * NPC subset of m_SpriteManager, rebuilt by updataNPCVec.
     */
    public Vector m_NpcVec = new Vector();
    public short m_CollideIndex = -1;	//当前碰撞对象ID，避免多次运行同一碰撞命令
    /**
     * -1 makes paint render the map; any other value is used as a fill colour instead of the map.
     */
    public int m_HideMapColor = -1;
    /**
     * Starts at -1, so the first loadScene with a non-negative index counts as a new scene.
     */
    public int m_SceneIndex = -1;
    /**
     * Target point and per-call step for the view lock set by lockPosition and used by
     * centerToPosition.
     */
    public short m_lockStep;
    public short m_lockToX;
    public short m_lockToY;
    /**
     * Must be set by createPlayer before loadScene, which dereferences it without a null check.
     */
    public CMySprite m_Player;
    /**
     * Role the view follows in Process; set to null by lockPosition while a position lock runs.
     */
    public CMySprite m_CenterRole;
    /**
     * Moves the view one step toward (m_lockToX, m_lockToY) and returns true only when it was
     * already there. The axis with the larger offset moves first until both offsets are equal in
     * size, then both move together by up to m_lockStep. Example with step 8 and offsets x=20,
     * y=15: the difference 5 is below 8, so X moves 5, leaving 15 and 15; the next calls move both
     * by 8, then by 7; the call after that returns true.
     */
    private boolean centerToPosition()
    {
      boolean finish = false;
      int xOffset = m_Map.m_ViewProtX - m_lockToX;
      int yOffset = m_Map.m_ViewProtY - m_lockToY;
      if((xOffset == 0) && (yOffset == 0)){
        finish = true;
      }else{
        // When both offsets are equal in size, both branches run and the two axes move in the same
        // call.
        if(Math.abs(xOffset) >= Math.abs(yOffset)){
          int subResult = Math.abs(Math.abs(xOffset) - Math.abs(yOffset));
          if(subResult > 0 && subResult < m_lockStep){
            m_Map.m_ViewProtX += -(CTool.getSign(xOffset) * subResult);
          }else{
            m_Map.m_ViewProtX += (-(Math.abs(xOffset) > m_lockStep?
                    (CTool.getSign(xOffset) * m_lockStep):xOffset));
          }
        }
        if(Math.abs(xOffset) <= Math.abs(yOffset)){
          int subResult = Math.abs(Math.abs(xOffset) - Math.abs(yOffset));
          if(subResult > 0 && subResult < m_lockStep){
            m_Map.m_ViewProtY += -(CTool.getSign(yOffset) * subResult);
          }else{
            m_Map.m_ViewProtY += (-(Math.abs(yOffset) > m_lockStep?
                    (CTool.getSign(yOffset) * m_lockStep):yOffset));
          }
        }
      }
      return finish;
    }
    /**
     * Removes only the matching region nearest the end of the list; other regions with the same
     * index stay.
     */
    public void ByIDDeleteCollide(int index)
    {
      for(int i = m_CollideVec.size() - 1; i > -1; i--){
        if(((Collide)(m_CollideVec.elementAt(i))).m_Index == index){
          m_CollideVec.removeElementAt(i);
          break;
        }
      }
    }
    /**
     * 根据ID，在全局精灵队列中查找角色
     */
    public CMySprite ByIndexGetRole(int index)
    {
        CMySprite sprite = null;
        // Scans from the end, so the last matching sprite wins; index -1 never matches, and null
        // comes back when nothing matches.
        for(int i = m_SpriteManager.size() - 1; i > -1; i--){
            sprite = ((CMySprite)m_SpriteManager.elementAt(i));
            if(sprite.m_index != -1 && sprite.m_index == index){
                break;
            }
            sprite = null;
        }
        return sprite;
    }
    /**
     * Returns the command of the enabled region hit by the 16 by 16 box at (checkX, checkY),
     * searching from the end of m_CollideVec. Type 0 needs the box, inset by one pixel, to lie
     * wholly inside; type 1 needs any overlap; type 2 needs the box centre at +8; other types
     * never hit. A call that hits nothing resets m_CollideIndex, so a region fires again on its
     * next entry.
     */
    public String[][] CheckEventRegion(int checkX, int checkY)
    {
      for(int i = m_CollideVec.size() - 1; i > -1; i--){
        Collide col = (Collide)m_CollideVec.elementAt(i);
        if(col.m_Cantrigger){
          boolean result = false;
          switch (col.m_Type) {
            case 0:
              //判断矩形的两个对角是否都在区域中
              result = CTool.isInRect(checkX + 1, checkY + 1, col.m_Left, col.m_Top, col.m_Width, col.m_Height)
                      && CTool.isInRect(checkX + 16 - 1, checkY + 16 - 1, col.m_Left, col.m_Top, col.m_Width, col.m_Height);
              break;
            case 1:
              result = CTool.IntersectRect(checkX, checkY, 16, 16, col.m_Left, col.m_Top, col.m_Width, col.m_Height);
              break;
            case 2:
              result = CTool.isInRect(checkX + 8, checkY + 8, col.m_Left, col.m_Top, col.m_Width, col.m_Height);
              break;
          }
          if(result){
            //以免过多次触发同一事件，仅运行一次
            if(col.m_Index != m_CollideIndex){
              m_CollideIndex = col.m_Index;
              return col.m_Command;
            }else{
              // Still being inside the last-fired region ends the search here, so regions earlier
              // in the list are not tested on this call.
              return null;
            }
          }
        }
      }
      m_CollideIndex = -1;
      return null;
    }
    public void CreateResource(){
        
    }

  /**
   * Releases and removes the last sprite whose m_index matches; nothing happens if none matches.
   */
  public void DeleteUnit(int index)
  {
    for(int i = m_SpriteManager.size() - 1; i > -1; i--){
      CMySprite sprite = (CMySprite)m_SpriteManager.elementAt(i);
      if(index == sprite.m_index){
        sprite.Release();
        m_SpriteManager.removeElementAt(i);
        break;
      }
    }
  }

  /**
   * Shows the virtual keys only while a message box choice list exists. Sprite updates, sorting
   * and view movement run only while the scene is shown; overlay images advance either way.
   */
  public void Process() {
    Instance.m_instance.m_GameApp.m_virKey.setVisible(Instance.m_instance.m_GameApp.m_MsgBox.m_choiceList != null);
    if(m_ShowScene){
        for(int i = m_SpriteManager.size() - 1; i > -1; i--){
            ((CMySprite)m_SpriteManager.elementAt(i)).update();
        }
        //如果精灵队列的顺序需要改变，重新排序
        ReSortRoleManager();
        //视角移动处理
        if(m_lockToPostion){
            boolean result = centerToPosition();
            // Ends the lock and undoes the two counter increments made by lockPosition.
            if(result){
                m_lockToPostion = false;
                Instance.m_instance.m_GameApp.m_waitcount--;
                Instance.m_instance.m_GameApp.m_StopCount--;
            }
        }else if(m_CenterRole != null){
            //渲染中心移动
            m_Map.RectifyView(m_CenterRole.m_cx, m_CenterRole.m_cy);
        }
        m_Map.Process();
    }
    if(m_showImgVec != null){
      for(int i = m_showImgVec.size() - 1; i > -1; i--){
        ((CShowImage)m_showImgVec.elementAt(i)).updata();
      }
    }
  }

  /**
   * Exchange sort over all pairs: non-flying sprites come before flying ones, and within the same
   * layer the smaller m_cy comes first. On equal m_cy, a sprite with m_index 0 at the earlier slot
   * is swapped behind its partner. Since paint draws in list order, later sprites appear on top.
   */
  public void ReSortRoleManager()
  {
    int count = m_SpriteManager.size();
    for(int i = 0; i < count - 1; i++){
      for(int j = i + 1; j < count; j++){
        CMySprite obja = (CMySprite)(m_SpriteManager.elementAt(i)),
                objb = (CMySprite)(m_SpriteManager.elementAt(j));
                boolean change = false;
                //FLY的角色在后面，同层的Y坐标最大的在后面
                if(obja.m_bFly && objb.m_bFly == false)
                  change = true;
                else if((obja.m_bFly && objb.m_bFly) || (obja.m_bFly == false && objb.m_bFly == false)){
                  if(obja.m_cy > objb.m_cy || (obja.m_cy == objb.m_cy && obja.m_index == 0))
                      change = true;
                }
                if(change){
                  m_SpriteManager.setElementAt(objb, i);
                  m_SpriteManager.setElementAt(obja, j);
                }
      }
    }
  }

  public void ReleaseResource(){
        
  }

  /**
   * Applies task states to this scene's sprites: each m_NpcInfo row holds a sprite index, a scene
   * index and a state; rows for other scenes or for sprites not found are skipped.
   */
  void UpDataRoleState()
  {
    CTask arr[] = CResource.m_TaskTable;
    for(int i = 0, count = arr.length; i < count; i++){
      if(arr[i].m_NpcInfo != null){
        int infoLen = arr[i].m_NpcInfo.length;
        for(int j = 0; j < infoLen; j++){
          if(arr[i].m_NpcInfo[j][1] == m_SceneIndex){
            CMySprite sprite = ByIndexGetRole(arr[i].m_NpcInfo[j][0]);
            if(sprite!= null){
              sprite.setTaskState((byte)arr[i].m_NpcInfo[j][2]);
            }
          }
        }
      }
    }
  }

  /**
   * Overlay images, or null when there are none; Process and paint both check for null.
   */
  public Vector m_showImgVec;

   /**
    * Releasing each image runs its Over, so a still-moving image lowers its counters before the
    * list is dropped.
    */
   public void clearShowImgVec()
   {
     if(m_showImgVec != null){
       for(int i = m_showImgVec.size() - 1; i > -1; i--){
         ((CShowImage)m_showImgVec.elementAt(i)).Release();
       }
       m_showImgVec = null;
     }
   }

   /**
    * Adds a sprite with no command queue and no check array, placed at (cx, cy) facing turn.
    */
   public void cmdAddSprite(byte index, byte type, String name, byte state,
           byte speed, String path, String cntName, byte movesteps,
           byte turn, int talkinfo, int cx, int cy)
  {
    CMySprite sprite = new CMySprite(index, type, name, state, speed, path, CResource.getControl(cntName),
            null, movesteps, null, talkinfo);
    sprite.setPos(cx, cy, turn);
    m_SpriteManager.addElement(sprite);
    // An NPC also goes into m_NpcVec; updataNPCVec later rebuilds that list from every sprite's
    // type.
    if(type == CMySprite.NPC){
      m_NpcVec.addElement(sprite);
    }
  }

  /**
   * Must run before loadScene; the new sprite is appended to m_SpriteManager, and
   * ReSortRoleManager later moves it into draw order.
   */
  public void createPlayer(String path, int ability)
  {
    // the new hero replaces the old one
    if(m_Player != null){
      m_Player.Release();
      m_SpriteManager.removeElement(m_Player);
    }
    m_Player = new CMySprite((byte)0, (byte)0, "", (byte)0, (byte)2, path, CResource.getControl("manual"),
            null, (byte)2, null, (byte)ability);
    m_SpriteManager.addElement(m_Player);
  }

  /**
   * Returns the last event in m_PrivateEventVec with the given index, or null.
   */
  public CEvent getEvent(int tigger)
  {
    CEvent rel = null;
    for(int i = m_PrivateEventVec.size() - 1; i > -1; i--){
      CEvent evt = (CEvent)m_PrivateEventVec.elementAt(i);
      if(evt.m_Index== tigger){
        rel = evt;
        break;
      }
    }
    return rel;
  }

    /**
     * Read from each scene file by loadScene.
     */
    public byte m_CanSave;
    public boolean m_OpenVibra;
    public byte m_SwaySpeed;
    //场景数据(地图，精灵)
    public boolean m_ShowScene;
    public CMap m_Map = new CMap();
    public short m_TriggerRectIndex[];
    //怪组列表
    public short m_monsterList[][];

    public short m_TargetPosX;
    public short m_TargetPosY;
    public short m_CurrentPosX;
    public short m_CurrentPosY;

  /**
   * Reads must follow the scene file's order exactly: base info, monster list, save flag and start
   * commands, sprites, regions, events. When the same scene is loaded again, the monster, region
   * and event data are skipped rather than read, so the stream stays aligned while the kept lists
   * survive. The file's sprites are rebuilt on every load.
   */
  public void loadScene(int sceneIndex, int plx, int ply, int dir)
  {
    Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
    // Taken before m_SceneIndex is overwritten on the next line.
    boolean isNewScene = sceneIndex != m_SceneIndex;
    m_SceneIndex = sceneIndex;
    // Until m_ShowScene is set true again, Process skips scene updates and paint fills with colour
    // 0.
    m_ShowScene = false;
    m_Player.m_visible = true;
    m_Player.setControl(CResource.getControl("manual"));
    m_HideMapColor = -1;
    clearShowImgVec();
    //切换场景应该释放除循环事件外的任何事件
    CResource.ReleaseNoForeverEvent();
    //切换到不同场景才清空事件与碰撞队列
    if(isNewScene){
      m_PrivateEventVec.removeAllElements();
      m_CollideVec.removeAllElements();
    }
    CTool.OpenFile(("/scene/" + m_SceneIndex) + ".sce");
    /***************************场景基础信息******************************/
      short picIndex = CTool.readShort();
      short mapIndex = CTool.readShort();
      StringBuffer path = new StringBuffer();
      path.append("/mapdata/").append(mapIndex).append(".map");
      String mapPath = path.toString();
      path.delete(0, path.length());
      boolean deleteByStyle = false;
      // True when no map path is stored yet or the new path does not end with the stored one; it
      // decides whether sprites with m_index -1 are kept.
      if(m_Map.m_MapPath == null || !mapPath.endsWith(m_Map.m_MapPath))
        deleteByStyle = true;
    /*******************资源注销****************/
      //场景模型类型为0(地图，玩家)的不清除
      for(int i = 0; i < m_SpriteManager.size(); ){
        CMySprite sprite = ((CMySprite)m_SpriteManager.elementAt(i));
        if(sprite.m_SpriteType == 0){//场景模型
          i++;
          continue;
        }else if(!deleteByStyle && sprite.m_index == -1){//玩家模型
          i++;
          continue;
        }
        // i advances only for kept sprites, because removing one shifts the next sprite into slot
        // i.
        sprite.Release();
        m_SpriteManager.removeElementAt(i);
      }
      System.gc();
    /*************怪组列表*************/
      if(isNewScene){
          // The string is split on '/' and ',' and each entry is parsed as a short; a null string
          // clears the list.
          String monsterStr = CTool.readUTF();
          if(monsterStr != null){
              String[][] arr = CTool.splitCommandString(monsterStr, '/', ',');
              m_monsterList = new short[arr.length][];
              for(int i = 0; i < arr.length; i++){
                  m_monsterList[i] = new short[arr[i].length];
                  for(int j = 0; j < arr[i].length; j++){
                      m_monsterList[i][j] = (short)Integer.parseInt(arr[i][j]);
                  }
              }
          }else{
              m_monsterList = null;
          }
      }else{
          //读到/n直接跳出
          CTool.skipUTF();
      }
      /*************场景基础信息****************/
          m_CanSave = CTool.ReadByte();
          // Scene start commands, queued only at the end, after the map and player are set up.
          String strArray[][] = CTool.ReadCommandArray();
      /*************TRIGGER****************/
      for(int i = CTool.ReadByte() - 1; i > -1; i--){
        // Each sprite record is read field by field in file order; the record count comes from the
        // byte read by the loop header.
        byte index = CTool.ReadByte();
        short x = CTool.readShort();
        short y = CTool.readShort();
        String check[][] = CTool.ReadCommandArray();
        byte type = CTool.ReadByte();
        String name = CTool.readUTF();
        byte turn = CTool.ReadByte();
        byte state = CTool.ReadByte();
          String path2 = CTool.readUTF();//资源图片

        String cmdArr[][] = CTool.ReadCommandArray();
        CQueue command = null;
        // A sprite with no command array gets a null queue.
        if(cmdArr != null){
          command = new CQueue();
          for(int j = 0; j < cmdArr.length; j++){
            command.push(cmdArr[j]);
          }
        }
        String cntName = CTool.readUTF();
        byte speed = CTool.ReadByte();
        byte movesteps = CTool.ReadByte();
        byte talksteps = CTool.ReadByte();
        // A monster always replaces the file's controller and step count with chase at one step.
        if(type == CMySprite.MONSTER){
            cntName = "chase";
            movesteps = 1;
        }
        CMySprite sprite = new CMySprite(index, type, name, state, speed, path2, CResource.getControl(cntName),
                    command, movesteps, check, talksteps);
        sprite.setPos(x, y, turn);
        m_SpriteManager.addElement(sprite);
      }
      byte triggerRegion = CTool.ReadByte();
      if(isNewScene){
        for(int i = triggerRegion - 1; i > -1; i--){
          Collide col = new Collide();
            // New regions start enabled.
            col.m_Cantrigger = true;
          col.m_Index = CTool.ReadByte();
          col.m_Type = CTool.ReadByte();
            col.m_Left = CTool.readShort();
            col.m_Top = CTool.readShort();
            col.m_Width = CTool.readShort();
            col.m_Height = CTool.readShort();
          col.m_Command = CTool.ReadCommandArray();
          m_CollideVec.addElement(col);
        }
      }else{
        // Each region record is 10 bytes (index and type bytes plus four shorts) and its command.
        for(int i = triggerRegion - 1; i > -1; i--){
          CTool.skip(10);
          CTool.skipUTF();
        }
        // Regions kept from the earlier visit are enabled again.
        for(int i = m_CollideVec.size() - 1; i > -1; i--){
            ((Collide)m_CollideVec.elementAt(i)).m_Cantrigger = true;
        }
      }
      /**************EVENT**************/
      byte event = CTool.ReadByte();
      if(isNewScene){
        for(int i = event - 1; i > -1; i--){
          byte sharetype = CTool.ReadByte();
          byte trigger = CTool.ReadByte();
          byte kind = CTool.ReadByte();
          String attri_str = CTool.readUTF();
          m_PrivateEventVec.addElement(new CEvent(sharetype, kind, trigger,(byte) 0, attri_str));
        }
      }else{
        // Each event is three bytes (share type, trigger and kind) and its string.
        for(int i = event - 1; i > -1; i--){
          CTool.skip(3);
          CTool.skipUTF();
        }
      }
    CTool.CloseFile();
    //缓存图片
    path.append("mappic/").append(picIndex);
    // path was emptied after mapPath was built and is reused here for the picture path.
    String mapPicPath = path.toString();
    m_Map.ReLoadMap(mapPicPath, mapPath);
    // Loading a scene returns the view to following the player.
    m_CenterRole = m_Player;
    m_Player.setPos(plx, ply, (byte)dir);
        // Runs after the file's sprites are added, so ByIndexGetRole can find them.
        UpDataRoleState();
        m_Map.RectifyView(plx, ply);
    m_Map.Reflush();
    // The start commands go to the game app last, once the map, view and player are ready.
    Instance.m_instance.m_GameApp.AddCommand(strArray, true);

    //更新NPC队列
    updataNPCVec();
  }
    /**
     * Clips to 0,0,480,320. When the scene is hidden the area is filled with colour 0, and only
     * overlay images are drawn. Sprites receive the view origin so that they are drawn relative to
     * the map.
     */
    public void paint(Graphics g){
        g.setClip(0, 0, 480, 320);
        if(this.m_ShowScene){
            if(this.m_HideMapColor == -1)
                m_Map.Render(g);
            else{
                g.setColor(this.m_HideMapColor);
                g.fillRect(0, 0, 480, 320);
            }
            int count = m_SpriteManager.size();
            for(int a=0;a<count;a++){
               ((CMySprite)m_SpriteManager.elementAt(a)).Render(g, m_Map.m_ViewProtX, m_Map.m_ViewProtY);
                }
        }else{
            g.setColor(0);
            g.fillRect(0, 0, 480, 320);
        }
        if(m_showImgVec != null){
            for(int i = 0; i < m_showImgVec.size(); i++){
                ((CShowImage)m_showImgVec.elementAt(i)).paint(g);
            }
        }
    }

    /**
     * A press inside the 480 by 320 area is tested against the UI animation: results 0 to 3 become
     * the left soft key, the right soft key, key 1 and key 9, and -1 is ignored.
     */
    public void pointerPressed(int inX, int inY) {
        if(CTool.isInRect(inX, inY, 0, 0, 480, 320)){
            // keyCmd holds 0 to 3 in order; slot 0 keeps its default value of 0.
            byte keyCmd[] = new byte[4];
            keyCmd[1] = 1;
            keyCmd[2] = 2;
            keyCmd[3] = 3;
            byte rel = CTool.checkInRect(Instance.m_instance.m_GameApp.m_UI.m_UIAnime, inX, inY, 36, keyCmd);
            if(rel != -1){
                switch(rel){
                    case 0:
                        CInput.SetKey(CInput.K_SOFT_LEFT);
                        break;
                    case 1:
                        CInput.SetKey(CInput.K_SOFT_RIGHT);
                        break;
                    case 2:
                        CInput.SetKey(CInput.K_NUM1);
                        break;
                    case 3:
                        CInput.SetKey(CInput.K_NUM9);
                        break;
                }
            }
        }
    }

  /**
   * Releases every sprite and the map; the sprite vector keeps its entries.
   */
  public void release() {
    for(int i = 0; i < m_SpriteManager.size(); i++){
        ((CMySprite)m_SpriteManager.elementAt(i)).Release();
    }
    m_Map.Release();
  }

   /**
    * A lock requested while another one runs is ignored. Clearing m_CenterRole hands the view to
    * centerToPosition in Process, and both counters stay raised until the target is reached.
    */
   public void lockPosition(int xpos, int ypos, int step)
   {
       //正在锁定坐标时忽略
       if(!m_lockToPostion){
           m_lockToPostion = true;
           m_lockToX = (short)xpos;
           m_lockToY = (short)ypos;
           m_lockStep = (short)step;
           m_CenterRole = null;
           Instance.m_instance.m_GameApp.m_StopCount++;
           Instance.m_instance.m_GameApp.m_waitcount++;
       }
   }
   public boolean m_lockToPostion;

  /**
   * Rebuilds the list from m_SpriteType, replacing any entries that cmdAddSprite added.
   */
  public void updataNPCVec() {
      this.m_NpcVec.removeAllElements();
      for(int i = 0; i < m_SpriteManager.size(); i++){
          CMySprite sprite = (CMySprite)m_SpriteManager.elementAt(i);
          if(sprite.m_SpriteType == CMySprite.NPC)
              this.m_NpcVec.addElement(sprite);
      }
  }
}
