/*
 * Sends a text message as an SMS through the default SmsManager, to the number held in this
 * connection.
 */
package com.game.Engine;

import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class MessageConnection 
{
	public static final String BINARY_MESSAGE = "binary";
	public static final String TEXT_MESSAGE = "text";
	protected String number;
	
	public void close()
	{
		
	}
	
	/**
	 * The type argument is ignored, so every call returns a new TextMessage.
	 */
	public TextMessage newMessage(String type)
	{
		return new TextMessage();
	}
	
	 public void send(TextMessage textmessage)throws Exception
	 {
		 SmsManager smsmanager=SmsManager.getDefault();
        
		 // Throws before anything is sent unless the SIM reports the ready state.
		 if(Midlet.getSimState()!=TelephonyManager.SIM_STATE_READY)
		 {
			 throw new Exception("sim  card Exception");
		 }
		 smsmanager.sendTextMessage(number, null, textmessage._text, null, null);
	 }
}
