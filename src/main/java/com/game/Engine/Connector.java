/*
 * Creates a MessageConnection for a number and keeps that number in static _number.
 */
package com.game.Engine;

public class Connector {
	
	protected static String _number;
    
	
	public static MessageConnection open(String number){
		MessageConnection connection = new MessageConnection();
		
		_number = number;
		
		connection.number = _number;
		
		return connection;
	}
}
