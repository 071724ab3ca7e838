package com.game.Engine;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

/**
 * The MIDP-style canvas the engine draws on: a SurfaceView that Manager extends. Keys and touches
 * are left to Midlet, so nothing here consumes them.
 */
public class JCanvas extends SurfaceView {

	public JCanvas(Context context) {
		super(context);
	}

	/**
	 * Hook for results of activities started from the canvas; Manager overrides it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
