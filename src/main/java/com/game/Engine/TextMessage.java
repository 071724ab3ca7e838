/*
 * Holds one text payload, set through setPayloadText and kept in a field subclasses can read.
 */
package com.game.Engine;

public class TextMessage {
	protected String _text;
	public void setPayloadText(String data){
		this._text = data;
	}
}
