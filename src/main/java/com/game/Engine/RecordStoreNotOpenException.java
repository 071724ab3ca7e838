/*
 * Subtype of RecordStoreException that RecordStore throws for a closed connection and for several
 * rejected arguments.
 */
package com.game.Engine;

public class RecordStoreNotOpenException extends RecordStoreException{
	public RecordStoreNotOpenException(String message){
		super(message);
	}
	public RecordStoreNotOpenException(){
		super();
	}
}
