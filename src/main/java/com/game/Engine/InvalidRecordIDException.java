/*
 * Record-store error for a record ID that the store rejects.
 */
package com.game.Engine;

public class InvalidRecordIDException extends RecordStoreException
{
	public InvalidRecordIDException()
	{
		super();
	}

	public InvalidRecordIDException(String Message)
	{
		super(Message);
	}
}
