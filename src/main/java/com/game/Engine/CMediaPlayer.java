/*
 * Stores a media file name and, on play, starts CMediaPlayerActivity from the Midlet instance,
 * passing the name and the time as string extras LOAD and PLAY.
 */
package com.game.Engine;

import android.content.Intent;
import android.os.Bundle;

public class CMediaPlayer 
{
    private String filename;

	public void load(String filename) 
	{
		this.filename = filename;
	}

	public void play(int time) 
	{
    	Intent intent = new Intent();
        intent.setClass(Midlet.instance, CMediaPlayerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("LOAD", filename);
        bundle.putString("PLAY", String.valueOf(time));
        intent.putExtras(bundle);
        Midlet.instance.startActivityForResult(intent, 0);
	}
}
