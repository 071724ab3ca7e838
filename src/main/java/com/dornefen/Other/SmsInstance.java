/*
 * Prepares EntryActivity before startup by setting charge type 1, and orientation 0 when
 * Instance.orientation holds the clockwise rotation.
 */
package com.dornefen.Other;

import com.velrizo.smsones.EntryActivity;
import com.velrizo.smsones.IInitSmsones;
import com.game.Engine.EngineParams;

public class SmsInstance extends IInitSmsones{

	@Override
	public void InitSmsones() {
		EntryActivity.setChargeType(1);
		if (Instance.orientation == EngineParams.EP_ROTATECLOCKWISE) {
			EntryActivity
					.setOrientation(0);// 横屏
		}
	}
	
}
