/*
 * Static font metrics that forward to the engine: fixed default sizes from Manager, text widths
 * from Framework; setFont does nothing.
 */
package com.game.Engine;

public class Font {
	public static int getHeight() {
		return Manager.deffonth;
	}
	
	public static int getWidth(){
		return Manager.deffontw;
	}

	public static void setFont(Font font) {

	}

	public static int stringWidth(String string) {
		return Framework.stringWidth(string);
	}
	
	public static int charWidth(char ch) {
		return Framework.charWidth(ch);
	}
}
