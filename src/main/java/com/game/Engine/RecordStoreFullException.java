/*
 * Subtype of RecordStoreException meaning the store is full, with the same two constructors.
 */
package com.game.Engine;

public class RecordStoreFullException extends RecordStoreException{
	public RecordStoreFullException(String message){
		super(message);
	}
	public RecordStoreFullException(){
		super();
	}
}
