/*
 * Checked exception for record store failures, with an optional message, extended by the more
 * specific record store exceptions.
 */
package com.game.Engine;

public class RecordStoreException extends Exception{
	public RecordStoreException(String message){
		super(message);
	}
	public RecordStoreException(){
		super();
	}
}
