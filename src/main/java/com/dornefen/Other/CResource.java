/*
 * Static registry of game resources shared by the whole program. Images and animations are cached
 * by path with a reference count: each append raises the count and each remove lowers it, and the
 * entry is dropped at zero. Item, property, event and task tables are loaded once from binary
 * files through CTool. The goods table holds the items the player owns. save and load methods
 * write and restore goods, events and tasks on Data streams. Images come from a CPngDecoder
 * bundle, from a slice of a packed data file located by the index that loadImageIndex builds, or
 * from a plain .png file.
 */
package com.dornefen.Other;

import com.game.Engine.Image;
import com.game.Engine.Manager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CResource {
	//精灵ID
	public static final byte SPRITE_ID   = 0;
	//场景索引 
	public static final byte SCENE_INDEX = 1;
	
	private static byte PNGHEAD[]    ={ -119,80,78,71,13,10,26,10 };
	private static byte IEND[]       ={ 0,0,0,0,73,69,78,68,-82,66,96,-126 }; 
	
	/**
	 * A lookup key whose hashcode field is overwritten before each lookup. Entries are stored
	 * under new CHashCode objects, because this instance changes on every lookup.
	 */
	private static CHashCode m_Hashcode   	  =new CHashCode();
	private static Hashtable m_ImageTable     =new Hashtable();
	private static Hashtable m_AnimationTable =new Hashtable();
	private static Hashtable m_ItemTable      =new Hashtable();
	private static Hashtable m_PropertyTable  =new Hashtable();
	public  static Hashtable m_goodstable     =new Hashtable();
	private static CEvent[]  m_EventTable     =null;
	private static Hashtable controltable =new Hashtable();//全局控件(不轻易销毁)
	public 	static CTask[]  m_TaskTable;
	/**
	 * Holds (id, end offset) pairs for each directory. m_OffsetLen[j] is where directory j's pairs
	 * begin, and m_PathName[j] is that directory's name.
	 */
	private static int[]    m_ImageIndex=null;
	private static int[]    m_OffsetLen =null;
	private static String[] m_PathName  =null;

	public static CAnimationData appendSp3Anime(String strPath){
		return appendAnime(strPath,0);
	}	
	public static CAnimationData appendSp2Anime(String strPath){
		return appendAnime(strPath,2);
	}	

	/**
	 * Each entry is {data, Integer count}. A repeat call returns the cached instance and ignores
	 * iType.
	 */
	private static CAnimationData appendAnime(String strPath,int iType){
		Object Obj[];
		if( m_AnimationTable.containsKey(strPath)  ){
			Obj =(Object[])m_AnimationTable.get(strPath);
			Obj[1] =new Integer(((Integer)Obj[1]).intValue()+1);
		}
		else
			m_AnimationTable.put(strPath,Obj=new Object[]{new CAnimationData(strPath,iType),new Integer(1)});
		return	(CAnimationData)Obj[0];
	}

	//取得动画
	public static CAnimation getAnime(String strPath){
		// Throws NullPointerException if strPath was never appended.
		return	( (CAnimation)(((Object[])m_AnimationTable.get(strPath)) [0]) );
	}
	//销毁精灵
	public static void removeAnime(String strPath){
		Object Obj[] =(Object[])m_AnimationTable.get(strPath);
		if( Obj!=null ){
			int iCount=((Integer)Obj[1]).intValue()-1;
			if( iCount==0 )
				m_AnimationTable.remove(strPath);
			else
				Obj[1] =new Integer(iCount);
		}
	}
	//得到全局控件
	public static Control getControl(String strName){
		return (Control)controltable.get(strName);
	}
	//将控件变成全局控件
	public static void appendControl(String strName,Control control){
		// The first control registered under a name is kept, and later ones are ignored.
		if( !controltable.containsKey(strName) )
			controltable.put(strName,control);
	}

	//注册到图片集合
	public static Image appendImage(String strPath){
		return	(Image)appendImage(strPath,false);
	}
	public static Object appendImage(String strPath,boolean isimageset){
		//资源索引没有创建,就不从dat读取
		if(isimageset&&m_ImageIndex==null)
			isimageset=false;
		Object Obj[];
		if( !m_ImageTable.containsKey(strPath)  ){
			Obj =new Object[2];
			boolean bfind=false;
			try{
				//尝试从dat里面读取图片
				if( isimageset ){
					// This yields an Image[], which is why the cache and the return type are
					// Object.
					Image i[] =CPngDecoder.CreateImage("/" + strPath + ".dat");
					if(i!=null){
						Obj[0] =i;
						bfind=true;
					}
				}
				if( !bfind ){
					//不使用dat图片
					if(m_ImageIndex!=null){
						int id =0;
						String path ="/";
						// "role/12" gives path "/role/" and id 12, while "12" gives path "/" and
						// id 12. A non-numeric id throws, and the outer catch turns that into a
						// null return.
						int pos  =strPath.indexOf('/');
						if( pos!=-1 ){
							path +=strPath.substring(0,pos+1);
							id =Integer.parseInt(strPath.substring(pos+1,strPath.length()));
						}
						else{
							id =Integer.parseInt(strPath);
						}
						int index =-1;
						for(int j=0;j<m_PathName.length;j++){
							if( m_PathName[j].endsWith(path) ){
								index =j;
								break;
							}
						}
						if( index!=-1 ){
							int length  =0;
							int offset  =0;
							int tmpstart=m_OffsetLen[index];
							int tmpend  =index<m_OffsetLen.length-1?m_OffsetLen[index+1]:m_ImageIndex.length;
							for( int m=tmpstart;m<tmpend;m+=2 ){
								if( m_ImageIndex[m]==id ){
									bfind =true;
									// Each pair stores where its image ends, so an image starts
									// where the previous one ends, and the first image starts at
									// 0. With pairs (5,300),(9,750), id 9 gives offset 300 and
									// length 450.
									if( m==tmpstart ){
										length  =m_ImageIndex[m+1];
									}
									else{
										length  =m_ImageIndex[m+1]-m_ImageIndex[m-1];
										offset  =m_ImageIndex[m-1];
									}
									break;
								}
							}
							path =CTool.ReplaceStr(path+".data", "/", "@");
							path ="/"+path;
							if( bfind ){
								InputStream stream =Manager.getResourceAsStream(path);
								try{
									// skipBytes and readFully go on until all bytes are
									// skipped or read, where one skip or read may stop short.
									DataInputStream dis =new DataInputStream(stream);
									dis.skipBytes(offset);
									// The stored slice lacks the 8-byte header and the 12-byte
									// tail, so the data is read into the middle of the buffer and
									// both are copied around it.
									byte[] buf =new byte[ 12+8+length ];
									dis.readFully(buf, 8, length);
									System.arraycopy(PNGHEAD, 0, buf,0 , PNGHEAD.length);
									System.arraycopy(IEND   , 0, buf,buf.length-IEND.length , IEND.length);
									Obj[0] =Image.createImage(buf, 0, buf.length);
								}finally{
									stream.close();
								}
							}
						}
					}else
						Obj[0] =Image.createImage("/" + strPath + ".png");
				}
				// Falls back to a plain .png when neither the bundle nor the index produced an
				// image.
				if( Obj[0]==null )
					Obj[0] =Image.createImage("/" + strPath + ".png");
				if( Obj[0]!=null )
					Obj[1] =new Integer(1);

			}catch( Exception e){
				return null;
			}
			// Failed loads are not cached, so the next call tries again.
			if( Obj[0]!=null )
				m_ImageTable.put(strPath,Obj);
		}	else {
			Obj =(Object[])m_ImageTable.get(strPath);
			Obj[1] =new Integer(((Integer)Obj[1]).intValue()+1);
		}
		return	Obj[0];
	}
	
	//取得已注册的图片
	public static Object getImage(String strPath,boolean isimageset){
		// isimageset is not used, and an unregistered path throws NullPointerException.
		return	(((Object[])m_ImageTable.get(strPath)) [0]);
	}

	//销毁图片
	public static void removeImage(String strPath){
		Object Obj[] =(Object[])m_ImageTable.get(strPath);
		if( Obj!=null ){
			int iCount=((Integer)Obj[1]).intValue()-1;
			if( iCount==0 )
				m_ImageTable.remove(strPath);
			else
				Obj[1] =new Integer(iCount);
		}
	}
	
	//从物品表中找物品
	public static CItem getItemFromGoods(int id){
		m_Hashcode.hashcode =id;
		return ((CItem)m_goodstable.get(m_Hashcode));
	}	
	
	//从物品表中找物品
	public static boolean findGoods(int id,int count){
		// Only owned items are in m_goodstable, so unowned ids give false.
		m_Hashcode.hashcode =id;
		return (m_goodstable.containsKey(m_Hashcode))&&
		       ( ((CItem)m_goodstable.get(m_Hashcode)).m_Count>=count );
	}	
	
	//从ID找物品
	public static CItem getItem(int id){
		m_Hashcode.hashcode =id;
		return ((CItem)m_ItemTable.get(m_Hashcode));
	}	

	public static CEvent getEvent(int id){
		for(int i=0;i<m_EventTable.length;i++){
			if(m_EventTable[i].m_Index==id)
				return m_EventTable[i];
		}
		return null;
	}
	
	//从ID找性质
	public static CProperty getProperty(int id){
		m_Hashcode.hashcode =id;
		return ((CProperty)m_PropertyTable.get(m_Hashcode));
	}	
	//从魔法表中读取魔法
	public static void getMagicVector(CIntStack s,Vector o){
		o.removeAllElements();
		for( int i=0;i<s.size();i++ ){
			// The stack is read up to its first non-positive id, and ids with no item are skipped.
			if( s.at(i)<=0 )
				break;
			CItem item =getItem(s.at(i));
			if( item!=null ) 
				o.addElement(item);
		}
	}
	
	//从物品表中读取同一类物品
	public static void getGoodsVector(short[] kinds,Vector o){
		o.removeAllElements();
		CItem item; 
		Enumeration enumeration =m_goodstable.elements();
		while( enumeration.hasMoreElements() ){
			item =(CItem)enumeration.nextElement();
			for(int i=0;i<kinds.length;i++){
				// Only items with unequipped copies count, and the break keeps an item from being
				// added twice when it matches several kinds.
				if( item.m_Kind==kinds[i]&&item.m_Count-item.m_Equip>0 ){
					o.addElement(item);
					break;
				}
			}
		}
	}
	
	public static void loadItem(){
		// The table is loaded only once, and later calls return at once.
		if( m_ItemTable.size()!=0 )
			return;
		CTool.OpenFile("/bin/ItemInfo.bin");
		int  count = CTool.readShort();
		for( int i=0;i<count;i++){
			short  idx  =CTool.readShort();
			byte  kind  =CTool.ReadByte(); 
			String name =CTool.readUTF();  
			String intro=CTool.readUTF();  
			int      val =CTool.readInt();
			short[] pro =CTool.readShortArray();
			short[] effect =CTool.readShortArray();
			m_ItemTable.put(new CHashCode(idx), new CItem(idx,kind, name,intro,val,pro,effect));
		}
		CTool.CloseFile();
	}
	public static void loadProperty(){
		if( m_PropertyTable.size()!=0 )
			return;
		CTool.OpenFile("/bin/property.bin");
		int   size =  CTool.readShort();	
		for( int i=0;i<size;i++){
			short     idx  =  CTool.readShort();
			String    name =  CTool.readUTF();
			int[]     pro  =  CTool.readIntArray();
			short[]   ef   =  CTool.readShortArray();
			short[]   magic=  CTool.readShortArray();
			short[]   item =  CTool.readShortArray();
			m_PropertyTable.put(
					new CHashCode(idx), new CProperty(idx,name,pro,ef,magic,item) 
			);
		}
		CTool.CloseFile();
	}
	public static void loadEventTable(){
		CTool.OpenFile( "/bin/event.bin" );
		int count  =CTool.readShort();
		// Unlike loadItem, this replaces the event table on every call.
		m_EventTable=new CEvent[count];
		for( int i=0;i<count;i++){
			short  id=CTool.readShort();	
			byte  key=CTool.ReadByte();	
			byte   is=CTool.ReadByte();	
			byte  isf=CTool.ReadByte();	
			String co=isf==1?CTool.readUTF():null;
			// Bytes are read in the order key, is, isf but are passed as is, key.
			m_EventTable[i]= new CEvent(id,is,key,isf,co);
		}
		CTool.CloseFile();
	}	
    
	public static void loadImageIndex(){
		String Path ="/idx.bin";
		if( !CTool.OpenFile(Path) )
			return;
		// A signed byte, so more than 127 directories would make a negative array size.
		byte ucount =CTool.ReadByte();
		m_PathName =new String[ucount];
		m_OffsetLen =new int[ucount];
		int tmpLength=0;
		for( int j=0;j<ucount;j++){
			m_PathName[j]   =CTool.readUTF();
			// The file stores pair counts. Doubling turns them into int slots, and the running sum
			// turns them into start positions. Counts 3 and 5 give m_OffsetLen {0,6} and 16 slots.
			m_OffsetLen[j]  =CTool.readShort()<<1;
			int tmp=tmpLength;
			tmpLength +=m_OffsetLen[j];
			m_OffsetLen[j] =tmp;
		} 
		m_ImageIndex =new int[tmpLength]; 
		for( int j=0;j<tmpLength;j++){
			m_ImageIndex[j] =CTool.readInt();
		} 
		CTool.CloseFile();
	}
	
	/**
	 * Reads the layout saveTask writes. Records for unknown task ids are still consumed, so the
	 * stream stays aligned.
	 */
	public static void readTask(DataInputStream inputStream) throws Exception{
		 int count =inputStream.readShort();
		 int temp,npc,tempstyle;
		 byte state,tempstate;
		 CTask t;
		 for(int i=0;i<count;i++){
			 temp  =inputStream.readShort();
			 state =inputStream.readByte(); 
			 t     =getTask(temp);
			 if( t!=null )
				 t.m_state =state;
			 //NPC集合长度
			 temp      =inputStream.readByte();
			 for( int j=0;j<temp;j++){
				 npc       =inputStream.readShort();
				 tempstate =inputStream.readByte();
				 tempstyle =inputStream.readShort();
				 if( t!=null &&t.m_NpcInfo!=null){
				    for(int m=0;m<t.m_NpcInfo.length;m++){
				    	// An NPC entry is matched on both its id and its style, and only its state
				    	// is updated.
				    	if( t.m_NpcInfo[m][0]==npc &&t.m_NpcInfo[m][1]==tempstyle ){
				    		t.m_NpcInfo[m][2] =tempstate;
				    	}
				    }
				 }
			 }
		 }
	}
	
	public static void saveEvent(DataOutputStream outputStream)throws Exception {
		// m_EventTable must be loaded first, or this throws NullPointerException.
		outputStream.writeInt(m_EventTable.length);
		for(int i=0;i<m_EventTable.length;i++){
		    outputStream.writeShort(m_EventTable[i].m_Index);
		    outputStream.writeByte(m_EventTable[i].m_State);
		}
	}	
	public static void loadEvent(DataInputStream inputStream) throws Exception {
		int count =inputStream.readInt();
		for(int i=0;i<count;i++){
			m_EventTable[i].m_Index=inputStream.readShort();
			byte v =inputStream.readByte();
			// Only bit 0 of the saved state is restored, replacing the current one. m_EventTable
			// must already hold at least count events.
			m_EventTable[i].m_State =(byte)((m_EventTable[i].m_State&~1)|(v&1));
		}
	}
	public static void LoadTask(){
		CTool.OpenFile("/bin/task.bin");
		int     count =CTool.readShort();
		m_TaskTable   =new CTask[count];
		CHashCode code=null;
		for( int i=0;i<count;i++){
			//任务ID
			code        =new CHashCode(CTool.readShort());
			m_TaskTable[i]              =new CTask();
			m_TaskTable[i].m_ID         =(short)code.hashcode;
			m_TaskTable[i].m_state      =CTool.ReadByte();  
			m_TaskTable[i].m_IsMaster   =CTool.ReadByte()!=0?true:false;
			//任务简介
			m_TaskTable[i].m_Intro      =CTool.readUTF();  
			//任务描述
			m_TaskTable[i].m_Depic      =CTool.readUTF();    
			//任务奖励
			m_TaskTable[i].m_Award      =CTool.readUTF(); 
			//npc集合长度
			int length	=CTool.readShort();
			// Tasks without NPCs keep a null m_NpcInfo, which saveTask writes as a count of 0.
			if(length>0){
				m_TaskTable[i].m_NpcInfo=new short[length][3];
				for(int j=0;j<length;j++){
					m_TaskTable[i].m_NpcInfo[j][0]=CTool.readShort();
					m_TaskTable[i].m_NpcInfo[j][1]=CTool.readShort();
					//NPC 状态
					m_TaskTable[i].m_NpcInfo[j][2]=CTool.readShort();
				}
			}
		}
		CTool.CloseFile();
	}
	
	public static CTask getTask(int id){
		for( int i=0;i<m_TaskTable.length;i++){
			if( m_TaskTable[i].m_ID==id )
				return m_TaskTable[i];
		}
		return null;
	}
	
	//保存任务
	public static void saveTask(DataOutputStream outputStream)throws Exception {
		outputStream.writeShort(m_TaskTable.length);
		CTask task =null;
		for( int i=0;i<m_TaskTable.length;i++){
			task =m_TaskTable[i];
			outputStream.writeShort(task.m_ID);
		    outputStream.writeByte(task.m_state);
		    if( task.m_NpcInfo!=null ){
		       // The NPC count is written as one byte, matching the readByte in readTask.
		       outputStream.writeByte(task.m_NpcInfo.length);
		       for( int j=0;j<task.m_NpcInfo.length;j++){
		    	   outputStream.writeShort(task.m_NpcInfo[j][0]);
		    	   outputStream.writeByte(task.m_NpcInfo[j][2]);
		    	   outputStream.writeShort(task.m_NpcInfo[j][1]);
		       }
		    }else{
		       outputStream.writeByte(0);
		    }
		}
	}	
	
	//设置物品数量,达到上限99时返回true
	public static boolean setGoods(int id,int cnt){
		 boolean full =false; 
		 m_Hashcode.hashcode =id;
		 CItem p =getItem(id);
		 if( p!=null ){
			 // A new item enters the goods table with its counters reset. For example, cnt 3 on an
			 // unowned id gives count 3, and cnt -5 on count 3 clamps to 0 and removes the item.
			 if( (!m_goodstable.containsKey(m_Hashcode))&&cnt>0 ){
				 p.m_Count =0;
				 p.m_Equip =0;
				 m_goodstable.put(new CHashCode(id),p);
			 }
			 p.m_Count +=cnt;
			 if( p.m_Count<1 ){
				 p.m_Count=0;
				 m_goodstable.remove(m_Hashcode);			
			 }
			 // Reaching the Info.MAX_ITEM cap clamps the count and returns true.
			 if(p.m_Count>=Info.MAX_ITEM){
				 p.m_Count=Info.MAX_ITEM;
				 full =true;
			 }	
		 }
		 return full;
	 }
	//保存物品
	public static void saveGoods(DataOutputStream outputStream)throws Exception {
		outputStream.writeInt(m_goodstable.size());
		CItem goods;
		Enumeration enumeration =m_goodstable.elements();
		while( enumeration.hasMoreElements() ){
			goods=(CItem)enumeration.nextElement();
			outputStream.writeInt(goods.m_Index);	
			// Count and equip are written as single bytes.
			outputStream.writeByte(goods.m_Count);
			outputStream.writeByte(goods.m_Equip);
		}
	}	
	
	//读取物品,与saveGoods相反
	public static void loadGoods(DataInputStream inputStream)throws Exception {
		// Items not in the save are left with no count, as setGoods leaves them.
		Enumeration enumeration =m_ItemTable.elements();
		// Resets every item before the restore.
		while( enumeration.hasMoreElements() )
			((CItem)enumeration.nextElement()).m_Count =0;
		m_goodstable.clear();
		int count =inputStream.readInt();
		CItem goods;
		for(int i=0;i<count;i++){
			// Every saved id must exist in m_ItemTable, so loadItem must run first, or this throws
			// NullPointerException.
			goods =getItem(inputStream.readInt());
			goods.m_Count =inputStream.readByte();
			goods.m_Equip =inputStream.readByte();
			m_goodstable.put(new CHashCode(goods.m_Index),goods);
		}
	}
	
	//未完全更新完的事件删除掉
	public static void ReleaseNoForeverEvent(){
		for(int i=0;i<m_EventTable.length;i++){
			// Clears the command of each event that is not marked forever, and keeps the event
			// itself in the table.
			if( !m_EventTable[i].GetEventIsForever() )
				m_EventTable[i].m_Command =null;
		}
	}
}
