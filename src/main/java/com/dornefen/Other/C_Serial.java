/*
 * Runs a sprite's movement script: control pulls command arrays from m_serial, maps the first
 * string to a command index and passes it to call_opera. Instant commands return true, so the next
 * command is read in the same call. Move and wait commands set m_cstep/m_count and return false,
 * so Control.update plays out those steps before it calls control again. The over command ends
 * reading by setting m_over.
 */
package com.dornefen.Other;

public class C_Serial extends Control implements CScript
{

	public C_Serial(Instance manager)
	{
		super(manager);
	}

	private boolean call_opera(int index, String[] serial ,CMySprite self)
	{
		boolean next = true;
		switch (index)
		{
		case trigger:											//设置指令
			m_Manager.m_GameApp.TriggerEvent(Integer.parseInt(serial[1]));
			break;
		case speed:										//设置速度
			self.setSpeed(Integer.parseInt(serial[1]));
			break;
		case CONTINUE:										//延时
			m_Manager.m_GameApp.m_waitcount--;
			break;
		case wait:										//原地等待
			self.m_cturn = 10;
			self.m_cstep = 1;
			// The delay in frames is the argument times 16 divided by speed, multiplied first so
			// that small values survive: 2 at speed 4 gives 8. m_cturn 10 makes updataPos produce
			// no motion while Control.update counts m_count down.
			self.m_count = (short)(Integer.parseInt(serial[1]) * 16 / self.m_cspeed);
			next = false;
			break;
		case xmove:										//移动到指定坐标，一段一段的移动，所以如果有碰撞，则会终止
		case xmoveto:
		{
			int step = Integer.parseInt(serial[1]);
			// xmoveto turns the target x into a delta, so the relative and absolute forms share
			// this code. In updataPos, turn 1 moves right and 3 moves left. A delta of -37 at
			// speed 4 gives 9 steps, and the remainder is dropped.
			if (index == xmoveto) step -= self.m_cx;
			if (step > 0) self.m_cturn = 1;
			else self.m_cturn = 3;
			if (self.m_auto) self.setTurn(self.m_cturn);
			self.m_cstep = (short)(Math.abs(step  / self.m_cspeed));
			self.m_count = 0;
			next = false;
			break;
		}
		case ymove:										//移动到指定坐标，一段一段的移动，所以如果有碰撞，则会终止
		case ymoveto:
		{
			int step = Integer.parseInt(serial[1]);
			if (index == ymoveto) step -= self.m_cy;
			if (step > 0) self.m_cturn = 2;
			else self.m_cturn = 0;
			if (self.m_auto) self.setTurn(self.m_cturn);
			self.m_cstep = (short)(Math.abs(step  / self.m_cspeed));
			self.m_count = 0;
			next = false;
			break;
		}
		case turn:
			self.setTurn((byte)Integer.parseInt(serial[1]));
			break;
		case state:										//设置状态
			self.setState((byte)Integer.parseInt(serial[1]));
			break;
		case auto:										//自动转向开关
			self.m_auto = Integer.parseInt(serial[1]) == 1 ? true : false;
			break;
		case free:										//自由移动开关，无视碰撞
			self.m_free = Integer.parseInt(serial[1]) == 1 ? true : false;
			break;
		case pause:
			m_Manager.m_GameApp.m_waitcount++;
			break;
		case action:
			self.trigger(self.m_cturn);
			break;
		case over:
			self.m_cturn = self.getTurn();
			self.m_over = true;
			break;
		case xymove:										//移动到指定坐标，一段一段的移动，所以如果有碰撞，则会终止
			{
				int x = Integer.parseInt(serial[1]);
				int xspace = x - self.m_cx;
				int y = Integer.parseInt(serial[2]);
				int yspace = y - self.m_cy;
				int speed = 1;
				// Diagonal moves, and moves much wider than they are tall, use half the sprite
				// speed rounded up (speed 4 gives 2, speed 5 gives 3); other moves go 1 per step
				// on the short axis.
				if (Math.abs(xspace) == Math.abs(yspace) || Math.abs(xspace) - Math.abs(yspace) > 32) speed = (self.m_cspeed + 1) >> 1;
				int i = 3;
				boolean bHori = false;
				if (Math.abs(xspace) == Math.abs(yspace))
				{
					self.m_ctx = (short)(CTool.getSign(xspace) * speed);
					self.m_cty = (short)(CTool.getSign(yspace) * speed);
					if (Integer.parseInt(serial[3]) == 0) bHori = true;
				}
				else if (Math.abs(xspace) < Math.abs(yspace))
				{
					self.m_ctx = (short)(CTool.getSign(xspace) * speed);
					// The long axis gets the larger delta so both axes finish together: dx 10 and
					// dy 40 at speed 1 give ctx 1, cty 4 and 10 steps.
					self.m_cty = (short)(yspace / Math.max(1, Math.abs(xspace) / speed));
				}
				else
				{
					bHori = true;
					self.m_cty = (short)(CTool.getSign(yspace) * speed);
					self.m_ctx = (short)(xspace / Math.max(1, Math.abs(yspace) / speed));
				}
				self.m_cturn = 4;
				if (self.m_auto)
				{
					if (bHori)
					{
						if (xspace >= 0) i = 1;
					}
					else
					{
						i = yspace < 0 ? 0 : 2;
					}
					self.setTurn((byte)i);
				}
				// Steps are counted along x, so the y delta per step must already be scaled to
				// match; a move with no x delta takes its steps along y.
				self.m_cstep = (short)(self.m_ctx != 0 ? Math.abs(xspace  / self.m_ctx) : Math.abs(yspace / Math.max(1, Math.abs(self.m_cty))));
				self.m_count = 0;
				next = false;
				break;
			}
		default:
			next = false;
			break;
		}
		return (next == true);
	}
	//内部操作管理
	public void control(CMySprite self)
	{
		int index;
		while (self.m_serial != null && !self.m_over)
		{
			String serial[] = (String[])self.m_serial.get();
			index = CTool.getIndex(serial[0]);
			//连续操作
			if (index == -1)	continue;
			if ( !call_opera(index, serial, self)) break;
		}
	}
}
