/*
 * Emulates a record store on SQLite: each store is a table named by an underscore plus the store
 * name inside one database file, rms.db, in the app's files folder, and a master table rms lists
 * those table names. init opens the database, creates the master table when missing and then opens
 * or creates the store's table, whose rows hold an integer primary key id and a binary value.
 * Instance methods need the open connection and throw RecordStoreNotOpenException once
 * closeRecordStore has run. The static methods open and close their own connection to the same
 * file.
 */
package com.game.Engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

public class RecordStore {
	public static final int AUTHMODE_ANY = 0;
	public static final int AUTHMODE_PRIVATE = 1;
	/**
	 * Folder holding rms.db; init sets it on each open and the static methods read it.
	 */
	private static String s_sDataPath = null;
	private static final String DATA_NAME = "rms.db";
	private static final String TABLE = "rms";
	private static final String TABLE_NAME = "name";
	private static final String ID = "id";
	private static final String VALUE = "value";
	private String m_sRmsName = null;	//存储的名称
	private SQLiteDatabase m_oData = null;
	
	private RecordStore(Context context,String recordStoreName,boolean createIfNecessary) throws Exception{
		init(context, recordStoreName, createIfNecessary);
	}
	private RecordStore(String recordStoreName,boolean createIfNecessary) throws Exception{
		init(Midlet.instance, recordStoreName, createIfNecessary);
	}
	
	private static void createDir() {
		// The static methods may run before any store is opened; they use the folder init picks.
		if(s_sDataPath == null)
			s_sDataPath = Midlet.instance != null ? Midlet.instance.getFilesDir().getPath() : "data";
		// Only the last folder level is created, since mkdir does not make missing parents.
		File file = new File(s_sDataPath);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	/**
	 * Drops the store's table and removes its name from the master table, so the name "save" drops
	 * table _save. Any failure, including a store that does not exist, is reported as
	 * RecordStoreNotFoundException.
	 */
	public synchronized static void deleteRecordStore(String paramString) throws RecordStoreException{
		//首先要删除对应的表
		SQLiteDatabase data = null;
		createDir();
		try {
			String databasePath = s_sDataPath + "/" + DATA_NAME;
			data = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			String tableName = "_" + paramString;
			data.execSQL("DROP TABLE " + tableName);
			data.execSQL("DELETE FROM " + TABLE + " WHERE " + TABLE_NAME + "=?", new Object[]{tableName});
		} catch (Exception e) {
			throw new RecordStoreNotFoundException();
		}finally
		{
			if(data != null)
				data.close();
		}
	}

	/**
	 * Takes the folder from the context, or the relative path data without one, then prefixes the
	 * store name with an underscore to form the table name.
	 */
	private void init(Context context,String recordStoreName,boolean createIfNecessary) throws Exception{
		if(context != null)
			s_sDataPath = context.getFilesDir().getPath();
		else
			s_sDataPath = "data";
		String tableName = "_" + recordStoreName;
		if(tableName == null || tableName.length() <= 0)
			throw new RecordStoreException();
		createDir();
		
		try {
			String databasePath =s_sDataPath + "/" +DATA_NAME;
			m_oData = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		} catch (Exception e) {
		}
		// Errors from openOrCreateDatabase are swallowed above, so a null connection here is the
		// only sign the open failed.
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		else
			m_sRmsName = tableName;
		//首先查询主表
		try {
			// Querying the master table serves as an existence test: an exception means it is
			// missing, and it gets created.
			m_oData.rawQuery("SELECT * FROM " + TABLE, null).close();
		} catch (Exception e) {
			//没有该表的话，这里创建
			m_oData.execSQL("CREATE TABLE " + TABLE + " (" + TABLE_NAME + " TEXT)");
		}
		//判断m_sRmsName是否存在
		try {
			m_oData.rawQuery("SELECT * FROM " + m_sRmsName, null).close();
		} catch (Exception e) {
			// Without createIfNecessary the connection is closed before throwing, so no connection
			// stays open for a missing store.
			if(!createIfNecessary){
				m_oData.close();
				throw new RecordStoreNotFoundException();
			}else{
				// Registering the new table in the master table is what lets listRecordStores
				// return it.
				m_oData.execSQL("CREATE TABLE " + m_sRmsName + " (" + ID + " INTEGER PRIMARY KEY,"+VALUE+" COLLATE BINARY)");
				m_oData.execSQL("INSERT INTO "+ TABLE +"(" +TABLE_NAME+") VALUES(?)", new Object[]{m_sRmsName});
			}
		}
		
	}

	/**
	 * Reads each name from the master table and strips the leading underscore; returns null, not
	 * an empty array, when no store is listed.
	 */
	public static synchronized String[] listRecordStores() throws Exception{
		SQLiteDatabase data = null;
		createDir();
		String []ret = null;
		Cursor cursor = null;
		try {
			String databasePath = s_sDataPath + "/" + DATA_NAME;
			data = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			cursor = data.rawQuery("SELECT * FROM " + TABLE, null);
			if(cursor.getCount() > 0){
				ret = new String[cursor.getCount()];
				int count = 0;					
				if (cursor.moveToFirst()) {
					do {
						ret[count ++] = cursor.getString(cursor.getColumnIndex(TABLE_NAME)).substring(1);	
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(data != null){
				data.close();
			}if(cursor != null){
				cursor.close();
			}
		}
		return ret;
	}

	public static synchronized RecordStore openRecordStore(Context context,String recordStoreName,boolean createIfNecessary) throws Exception{
		return new RecordStore(context, recordStoreName, createIfNecessary);
	}

	public static synchronized RecordStore openRecordStore(String recordStoreName,String vendorName,String suiteName){
		return null;
	}

	public static synchronized RecordStore openRecordStore(String recordStoreName,boolean createIfNecessary) throws Exception{
		return new RecordStore(recordStoreName, createIfNecessary);
	}
			
	public static synchronized RecordStore openRecordStore(String recordStoreName,boolean createIfNecessary,int authmode,boolean writeable){
		return null;
	}


	/**
	 * When only part of data is used, numBytes bytes starting at offset are copied out first.
	 * After the insert, the id of the last row returned by a full table query is taken as the new
	 * record's id. A negative offset or non-positive length returns -1 without inserting.
	 */
	public synchronized int addRecord(byte data[],int offset,int numBytes) throws Exception{
		int ret = -1;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		if(offset < 0 || numBytes <= 0)
			return ret;
		byte []temp = null;
		if(offset == 0 && numBytes == data.length){
			temp = data;
			if(temp == null)
				temp = new byte[]{0};
		}else{
			temp = new byte[numBytes];
			for(int i = 0; i < numBytes; i ++){
				temp[i] = data[offset + i];
			}
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(VALUE, temp);
		try {
			m_oData.insert(m_sRmsName, null, contentValues);
			Cursor cursor = m_oData.rawQuery("SELECT * FROM " + m_sRmsName, null);
			cursor.moveToLast();
			ret = cursor.getInt(cursor.getColumnIndex(ID));
			cursor.close();
			contentValues.clear();			//清除
		} catch (Exception e) {
			throw new RecordStoreException();
		}
		return ret;
	}

	/**
	 * Clearing the field makes a second call do nothing and makes later instance calls throw
	 * RecordStoreNotOpenException.
	 */
	public synchronized void closeRecordStore() throws RecordStoreException{
		if(m_oData != null){		//存在的话要断开 并且设置为空
			m_oData.close();
			m_oData = null;
		}
	}

	public synchronized void deleteRecord(int recordId) throws Exception{
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		try {
			m_oData.execSQL("DELETE FROM " + m_sRmsName + " WHERE " + ID + "=" + recordId);
		} catch (Exception e) {
			throw new RecordStoreException();
		}
	}

	@Override
	public void finalize() throws Throwable{
		try {
			closeRecordStore();
		} catch (Exception e) {
		}
		super.finalize();
	}

	public String getName(){
		return m_sRmsName;
	}
	
	/**
	 * Derives the next id as the last returned row's id plus one, so a last id of 7 gives 8; an
	 * empty table gives 1 and a query failure gives 0.
	 */
	public synchronized int getNextRecordID() throws Exception{
		int ret = 0;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		try {
			Cursor cursor = m_oData.rawQuery("SELECT * FROM " + m_sRmsName, null);
			if(cursor.moveToLast()){
				ret = cursor.getInt(cursor.getColumnIndex(ID)) + 1;
				cursor.close();
			}
			else {
				cursor.close();
				ret = 1;
			}
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}

	public synchronized int getNumRecords() throws Exception{
		int ret = 0;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		else {
			try {
				Cursor cursor = m_oData.rawQuery("SELECT * FROM " + m_sRmsName, null);
				ret = cursor.getCount();
				cursor.close();
			} catch (Exception e) {
				throw new RecordStoreException();
			}
		}
		return ret;
	}

	/**
	 * Copies the record, starting at offset, into buffer from its index 0, up to the smaller of
	 * the buffer length and the bytes remaining. For example, a 10-byte record, offset 4 and an
	 * 8-byte buffer copy 6 bytes. The return value is 0 whatever was copied.
	 */
	public synchronized int getRecord(int recordNum,byte []buffer,int offset) throws Exception{
		if(buffer == null){
			throw new RecordStoreNotOpenException();
		}
		if(offset < 0){
			throw new ArrayIndexOutOfBoundsException();
		}
		byte[] data = getRecord(recordNum);
		if(data == null)
			throw new InvalidRecordIDException();
		int length = buffer.length > (data.length - offset) ? (data.length - offset) : buffer.length;
		for(int i = 0; i < length; i ++){
			buffer[i] = data[offset + i];
		}
		return 0;
	}

	/**
	 * Ids must be positive; a missing id returns null rather than throwing.
	 */
	public synchronized byte[] getRecord(int recordId) throws Exception{
		byte []ret = null;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		if(recordId <= 0)
			throw new InvalidRecordIDException();
		else {
			try {
				Cursor cursor = m_oData.rawQuery("SELECT * FROM " + m_sRmsName + " WHERE " + ID + "=" + recordId, null);
				if (cursor.moveToFirst()) {
					ret =  cursor.getBlob(cursor.getColumnIndex(VALUE));
				}
				cursor.close();
			} catch (Exception e) {
				throw new RecordStoreException();
			}
		}
		return ret;
	}

	/**
	 * A missing record yields size 0.
	 */
	public synchronized int getRecordSize(int recordId) throws Exception{
		int size = 0;
		byte []ret = getRecord(recordId);
		if(ret != null){
			size = ret.length;
		}
		return size;
	}

	/**
	 * Reports the length of the whole shared database file, which covers every store rather than
	 * only this store's table.
	 */
	public synchronized long getSize() throws Exception{
		long ret = 0L;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		else {
			String databasePath =s_sDataPath + "/" +DATA_NAME;
			File file = new File(databasePath);
			ret = file.length();
		}
		return ret;
	}


	public synchronized long getSizeAvailable() throws Exception{
		long ret = 0L;
		if(m_oData == null)
			throw new RecordStoreNotOpenException();
		else{
			ret = m_oData.getMaximumSize();
		}
		return ret;
	}

	public int getVersion(){
		if(m_oData != null)
		return m_oData.getVersion();
		return -1;
	}


	/**
	 * Stores bytes offset through offset+numBytes-1 as the record's new value. An update matching
	 * no row reports 0 changed rows and raises RecordStoreNotOpenException, as bad arguments do.
	 */
	public synchronized void setRecord(int recordId,byte[]newData,int offset,int numBytes) throws Exception{
		if(m_oData == null || newData == null || offset < 0 || numBytes <= 0)
			throw new RecordStoreNotOpenException();
		ContentValues contentValues = new ContentValues();
		contentValues.put(VALUE, Arrays.copyOfRange(newData, offset, offset + numBytes));
		int effect = m_oData.update(m_sRmsName, contentValues, ID + "=" + recordId, null);
		contentValues.clear();
		if(effect <= 0){
			throw new RecordStoreNotOpenException();
		}
	}
}
