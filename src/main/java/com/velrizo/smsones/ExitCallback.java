package com.velrizo.smsones;

/**
 * Implemented by the game to be asked to exit: 1 exits now, 3 does nothing, any other value asks
 * the player first.
 */
public interface ExitCallback
{
	void SmsonesExitGame(int exitType);
}
