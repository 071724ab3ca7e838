/*
 * Monster AI that chases the player once he is near and starts a battle on contact. When the
 * player is not nearby, it walks back and forth around a home point. control runs only while the
 * game delay count is zero and the monster is on screen. It builds a direction bit mask toward the
 * player with calculate, then maps it to a turn: 0 to 3 for straight moves and 4 to 7 for
 * diagonals. updataPos turns that into per-frame offsets, and diagonals move at half speed and
 * need both straight moves to be clear. After a battle the monster is hidden for MAX_DEATH_FRAME
 * updates.
 */
package com.dornefen.Other;

public class C_Chase extends Control
{
	/**
	 * Size of the contact square that starts a battle, placed one pixel inside the player's
	 * position.
	 */
	private static final int TEMP_AREA = 15;
	private static final int ATTACK_AREA = 80;
	/**
	 * 80 / 5 * 2 = 32, so the chase box runs from 32 pixels left of and above the player to 48
	 * pixels right of and below.
	 */
	private static final int ATTACK_POS = ATTACK_AREA / 5 * 2;
	static final byte TEMP_UP = 1;
	static final byte TEMP_DOWN = 2;
	static final byte TEMP_LEFT = 4;
	static final byte TEMP_RIGHT = 8;

	public C_Chase(Instance manage)
	{
		super(manage);
	}

	/**
	 * With ISSTEP true the x coordinates are compared and LEFT or RIGHT is ORed in, otherwise y
	 * gives UP or DOWN; an equal coordinate adds nothing, so two calls can build a diagonal mask.
	 */
	private int calculate(CMySprite sprite, int temp, boolean ISSTEP)
	{
		CMySprite player = m_Manager.m_Scene.m_Player;

		// 先左右后上下
		if (ISSTEP)
		{
			if (sprite.m_cx > player.m_cx)
				temp |= TEMP_LEFT;
			else if (sprite.m_cx < player.m_cx)
				temp |= TEMP_RIGHT;
		}
		else
		{
			if (sprite.m_cy > player.m_cy)
				temp |= TEMP_UP;
			else if (sprite.m_cy < player.m_cy)
				temp |= TEMP_DOWN;
		}
		return temp;
	}// calculate

	/**
	 * Passability tests for the four straight turns, matching those in C_Auto; any other turn
	 * value returns true.
	 */
	private boolean movecheck(CMySprite sprite, int TURN)
	{
		boolean movecheck = true;

		switch (TURN)
		{
		case 0:
			movecheck = canMove(sprite, sprite.m_cx, sprite.m_cy - sprite.m_cspeed);
			break;
		case 1:
			movecheck = canMove(sprite, sprite.m_cx + 16, sprite.m_cy);
			break;
		case 2:
			movecheck = canMove(sprite, sprite.m_cx, sprite.m_cy + 16);
			break;
		case 3:
			movecheck = canMove(sprite, sprite.m_cx - sprite.m_cspeed, sprite.m_cy);
			break;
		}

		return movecheck;
	}// movecheck

	public void control(CMySprite sprite)
	{
		if (m_Manager.m_GameApp.m_delaycount != 0)
			return;

		// While counting down after a battle the monster does nothing, and it becomes visible
		// again when the count reaches 0.
		if (sprite.m_death > 0)
		{
			sprite.m_death--;
			if (sprite.m_death == 0)
				sprite.m_visible = true;
			return;
		}

		int temp;
		CMySprite player = m_Manager.m_Scene.m_Player;

		// check in screen
		if (!CTool.IntersectRect(sprite.m_cx,
				sprite.m_cy - 16,
				16,
				32,
				m_Manager.m_Scene.m_Map.m_ViewProtX,
				m_Manager.m_Scene.m_Map.m_ViewProtY,
				480,
				320))
			return;

		// Only monsters overlapping the 480x320 view get here; they chase when the player is not
		// flying and the monster's tile meets the 80x80 box.
		if (!player.m_bFly && CTool.IntersectRect(sprite.m_cx,
				sprite.m_cy,
				16,
				16,
				player.m_cx - ATTACK_POS,
				player.m_cy - ATTACK_POS,
				ATTACK_AREA,
				ATTACK_AREA))
		{
			short[][] monsterList = m_Manager.m_Scene.m_monsterList;

			// Speed changes only when the chase begins: setSpeed(2), then m_cspeed is lowered by
			// one.
			if (!sprite.m_chase)
			{
				sprite.m_chase = true;
				sprite.setSpeed(2);
				sprite.m_cspeed--;
			}// if

			if (CTool.IntersectRect(sprite.m_cx,
					sprite.m_cy,
					16,
					16,
					player.m_cx + 1,
					player.m_cy + 1,
					TEMP_AREA,
					TEMP_AREA))
			{
				// battle
				int i, level = CTool.getRandom(100), growup = 0;
				// Weighted pick over the first column of each row; for example weights 50, 30, 20
				// with level 65 give growup 50 and then 80, so row 1 is chosen.
				for (i = 0; i < monsterList.length; i++)
				{
					growup += monsterList[i][0];
					if (level < growup)
					{
						break;
					}
				}
				short monster[] = monsterList[i];
				// The rest of the chosen row, after the weight, becomes string arguments appended
				// after the fixed match prefix in the queued command.
				String param[] = new String[monster.length - 1];
				for (i = 0; i < param.length; i++)
					param[i] = Integer.toString(monster[i + 1]);
				String match[] =
				{ "`70", "1", "1000", "1" };
				String script[] = new String[param.length + match.length];

				for (i = 0; i < match.length; i++)
					script[i] = match[i];
				for (i = 0; i < param.length; i++)
					script[i + match.length] = param[i];
				m_Manager.m_GameApp.AddCommand(script, true);
				sprite.m_death = Info.MAX_DEATH_FRAME;
				sprite.m_visible = false;
			}
			else
			{
				if (CTool.IntersectRect(sprite.m_cx,
						sprite.m_cy,
						16,
						16,
						player.m_cx - 16,
						player.m_cy - 16,
						32,
						32))
				{
					// Within one tile of the player both axes are combined, so the monster can
					// move diagonally.
					temp = calculate(sprite, 0, true);
					temp = calculate(sprite, temp, false);
				}
				else
				{
					temp = Math.abs(sprite.m_cx - player.m_cx);
					int delta = Math.abs(sprite.m_cy - player.m_cy);
					// Close distances on both axes give a diagonal, otherwise only the longer axis
					// is used; for example dx 40, dy 10, speed 2 differ by 30, so the move is
					// horizontal.
					if (Math.abs(temp - delta) < sprite.m_cspeed)
					{ // 二者走距离相差小于1个位置
						temp = calculate(sprite, 0, true);
						temp = calculate(sprite, temp, false);
					}
					else if (temp > delta)
					{ // 相差大于1个位置，先X轴走
						temp = calculate(sprite, 0, true);
					}
					else
					{ // 先Y轴走
						temp = calculate(sprite, 0, false);
					}
				}// else
				// move
				switch (temp)
				{
				case TEMP_LEFT:
					sprite.m_cturn = 3;
					break;
				case TEMP_RIGHT:
					sprite.m_cturn = 1;
					break;
				case TEMP_DOWN:
					sprite.m_cturn = 2;
					break;
				case TEMP_UP:
					sprite.m_cturn = 0;
					break;
				case (TEMP_LEFT | TEMP_UP):
					sprite.m_cturn = 4;
					break;
				case (TEMP_LEFT | TEMP_DOWN):
					sprite.m_cturn = 6;
					break;
				case (TEMP_RIGHT | TEMP_UP):
					sprite.m_cturn = 5;
					break;
				case (TEMP_RIGHT | TEMP_DOWN):
					sprite.m_cturn = 7;
					break;
				}// switch
			}// else
		}
		else
		{ // 不追杀
			boolean gone = false;

			// When the chase ends, the home point moves to where the monster stands and its speed
			// is reset, and the turn is forced to reverse.
			if (sprite.m_chase)
			{
				sprite.m_chase = false;

				sprite.m_bx = sprite.m_cx;
				sprite.m_by = sprite.m_cy;
				sprite.setSpeed(0);
				gone = true;
			}// chase changed

			// 超出范围
			if (Math.abs((sprite.m_cx - sprite.m_bx) / 16) > 0 || Math.abs((sprite.m_cy - sprite.m_by) / 16) > 0 || gone)
			{

				// (turn + 2) % 4 reverses straight turns and maps diagonals 4, 5, 6, 7 to 2, 3, 0,
				// 1.
				sprite.m_cturn = (byte) ((sprite.m_cturn + 2) % 4);
				sprite.setTurn(sprite.m_cturn);
			}
		}// else

		// Every update plans one step with no wait frames, so the choice is made again on the next
		// control call.
		sprite.m_move = true;
		sprite.m_cstep = 1;
		sprite.m_count = 0;
	}

	public boolean updataPos(CMySprite sprite)
	{
		sprite.m_move = true;

		// Diagonal speed is half rounded up: speed 3 gives 2 and speed 1 gives 1.
		int speed2 = (sprite.m_cspeed + 1) >> 1;

		switch (sprite.m_cturn)
		{
		case 0:
			if (movecheck(sprite, sprite.m_cturn))
				sprite.m_ty = (short) -sprite.m_cspeed;
			break;
		case 1:
			if (movecheck(sprite, sprite.m_cturn))
				sprite.m_tx = sprite.m_cspeed;
			break;
		case 2:
			if (movecheck(sprite, sprite.m_cturn))
				sprite.m_ty = sprite.m_cspeed;
			break;
		case 3:
			if (movecheck(sprite, sprite.m_cturn))
				sprite.m_tx = (short) -sprite.m_cspeed;
			break;
		case 4:
			// A diagonal needs the diagonal position and both straight moves to be clear,
			// otherwise no offset is set.
			if (canMove(sprite, sprite.m_cx - speed2, sprite.m_cy - speed2) && movecheck(sprite, 3) && movecheck(sprite,
					0))
			{
				sprite.m_tx = (short) -speed2;
				sprite.m_ty = (short) -speed2;
			}
			break;
		case 5:
			if (canMove(sprite, sprite.m_cx + 16, sprite.m_cy - speed2) && movecheck(sprite, 1) && movecheck(sprite,
					0))
			{
				sprite.m_tx = (short) speed2;
				sprite.m_ty = (short) -speed2;
			}
			break;
		case 6:
			if (canMove(sprite, sprite.m_cx - speed2, sprite.m_cy + 16) && movecheck(sprite, 3) && movecheck(sprite,
					2))
			{
				sprite.m_tx = (short) -speed2;
				sprite.m_ty = (short) speed2;
			}
			break;
		case 7:
			if (canMove(sprite, sprite.m_cx + 16, sprite.m_cy + 16) && movecheck(sprite, 1) && movecheck(sprite,
					2))
			{
				sprite.m_tx = (short) speed2;
				sprite.m_ty = (short) speed2;
			}
			break;
		}// switch
		return sprite.canmove();
	}// updatePos
}
