/*
 * Subtype of RecordStoreException that RecordStore throws when a store's table is missing or
 * cannot be dropped.
 */
package com.game.Engine;

public class RecordStoreNotFoundException extends RecordStoreException{
	public RecordStoreNotFoundException(String message){
		super(message);
	}
	public RecordStoreNotFoundException(){
		super();
	}
}
