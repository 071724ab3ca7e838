/*
 * Random wandering for a sprite that switches between a walk in one direction and a standing
 * pause. control picks the next turn and step count, limiting a walk so it ends no more than
 * m_range tiles from the home point m_bx/m_by. updataPos then sets the per-frame offset for the
 * current turn only when canMove allows the next position.
 */
package com.dornefen.Other;

public class C_Auto extends Control
{
	public C_Auto(Instance manage)
	{
		super(manage);
	}// C_Auto

	public void control(CMySprite sprite)
	{
		// Turn 4 means standing: after a stand a random direction is picked, and after a walk the
		// sprite always stands.
		sprite.m_cturn = (byte) (sprite.m_cturn == 4 ? CTool.getRandom(4) : 4);
		sprite.m_move = true;
		sprite.m_cstep = (short) (CTool.getRandom(4) + 1);

		if (sprite.m_cturn == 4)
		{
			// A pause lasts twice the drawn step count.
			sprite.m_cstep <<= 1;
			sprite.setState((byte) 0);// set stand state
		}
		else
		{
			sprite.setTurn(sprite.m_cturn);
			int step = 0;
			if (sprite.m_cturn == 1 || sprite.m_cturn == 3)
			{
				// Overshoot in tiles past m_range; for example m_range 3, m_cx two tiles east of
				// m_bx, 3 steps right gives |32+48|/16 = 5, so step is -2 and m_cstep becomes 1.
				step = sprite.m_range - Math.abs((sprite.m_cx + (((sprite.m_cturn == 1) ? 1 : -1) * sprite.m_cstep * 16) - sprite.m_bx)) / 16;
			}
			else
			{
				step = sprite.m_range - Math.abs((sprite.m_cy + (((sprite.m_cturn == 2) ? 1 : -1) * sprite.m_cstep * 16) - sprite.m_by)) / 16;
			}

			if (step < 0)
				sprite.m_cstep += step;
		}
		// Frames per tile minus one; at speed 4 this is 3.
		sprite.m_count = (short) ((16 / sprite.m_cspeed) - 1);
	}

	public boolean updataPos(CMySprite sprite)
	{
		sprite.m_move = true;
		switch (sprite.m_cturn)
		{
		case 0:
			// Up and left test the position one speed ahead, while right and down test one whole
			// tile ahead.
			if (canMove(sprite, sprite.m_cx, sprite.m_cy - sprite.m_cspeed))
				sprite.m_ty = (short) -sprite.m_cspeed;
			break;
		case 1:
			if (canMove(sprite, sprite.m_cx + 16, sprite.m_cy))
				sprite.m_tx = sprite.m_cspeed;
			break;
		case 2:
			if (canMove(sprite, sprite.m_cx, sprite.m_cy + 16))
				sprite.m_ty = sprite.m_cspeed;
			break;
		case 3:
			if (canMove(sprite, sprite.m_cx - sprite.m_cspeed, sprite.m_cy))
				sprite.m_tx = (short) -sprite.m_cspeed;
			break;
		}
		return sprite.canmove();
	}// updatePos
}
