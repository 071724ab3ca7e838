/*
 * Drives the player's sprite from CInput. Arrow keys set the turn and a one-step move, fire
 * triggers the nearby NPC, and number or soft keys fire the events bound in m_KeyEventID. A
 * backward step runs when m_backward is 1. moved runs after a step has ended: it checks floor
 * events and keeps track of the nearby NPC, whose face icon is shown.
 */
package com.dornefen.Other;

//用户操作控制器
public class C_Manual extends Control
{
	public C_Manual(Instance manage)
	{
		super(manage);
	}

	public void control(CMySprite sprite)
	{
		// No input is read while a trigger or wait is running, the scene is locked to a position,
		// or a delay is counting.
		if (sprite.m_trigger || m_Manager.m_GameApp.m_waittrigger || m_Manager.m_Scene.m_lockToPostion || m_Manager.m_GameApp.m_delaycount != 0) return;

		// A backward step reverses the turn for one full tile, 16 / speed frames (4 at speed 4).
		// The wait count stays raised until a later call finds the step count at zero and returns
		// m_backward to 0.
		if (sprite.m_backward == 1)
		{
			sprite.m_cturn = (byte) ((sprite.m_cturn + 2) % 4);
			sprite.m_backward = 2;
			sprite.m_cstep = (short) (16 / sprite.m_cspeed);
			m_Manager.m_GameApp.m_waitcount++;
		}
		else if (sprite.m_backward != 2)
		{
			if (!sprite.m_visible) return;
			
			sprite.m_cstep = 1;
			m_Manager.m_GameApp.m_virKey.setVisible(true);
			
			switch (CInput.getKeyState())
			{
			case CInput.K_LEFT:
				sprite.m_cturn = 3;
				break;

			case CInput.K_DOWN:
				sprite.m_cturn = 2;
				break;

			case CInput.K_RIGHT:
				sprite.m_cturn = 1;
				break;

			case CInput.K_UP:
				sprite.m_cturn = 0;
				break;

			case CInput.K_FIRE:
				if (sprite.m_oldNpcIdx != -1)
				{
					// The NPC is passed the reverse of the player's turn.
					m_Manager.m_GameApp.triggerSprite(sprite.m_oldNpcIdx, (sprite.m_cturn + 2) % 4);
					CInput.Clear();
				}
				sprite.m_cstep = 0;
				break;
			case CInput.K_NUM1:
			case CInput.K_NUM3:
			case CInput.K_NUM7:
			case CInput.K_NUM9:
			case CInput.K_SOFT_LEFT:
			case CInput.K_SOFT_RIGHT:
			{
				int keys[]=
				{ CInput.K_NUM1, CInput.K_NUM3, CInput.K_NUM7, CInput.K_NUM9, CInput.K_SOFT_LEFT, CInput.K_SOFT_RIGHT };
				// Counts down from index 5, or from 3 when the menu is off so the soft keys are
				// skipped; index i selects m_KeyEventID[i], and -1 means no event is bound.
				for (int i = keys.length - (m_Manager.m_GameApp.m_enableMenu ? 0 : 2); i-- != 0;)
				{
					if (CInput.getKeyState() == keys[i])
					{
						byte eventId = m_Manager.m_GameApp.m_KeyEventID[i];
						if (eventId != -1)
							m_Manager.m_GameApp.TriggerEvent(eventId);
						break;
					}
				}
				sprite.m_cstep = 0;
				CInput.Clear();
			}
				break;
			default:
				sprite.m_cstep = 0;
				break;
			}
			// 角色移动
			sprite.m_count = 0;
		}// 非后退

		if (sprite.m_cstep == 0)
		{
			if (sprite.m_backward == 2)
			{
				m_Manager.m_GameApp.m_waitcount--;
				sprite.m_backward = 0;
			}
		}
		else
		{
			// During a backward step setTurn is skipped, so the facing is not changed.
			if (sprite.m_backward == 0) sprite.setTurn(sprite.m_cturn);
			sprite.m_still = false;
		}
	}

	//检查triger中的npc是否改变
	public void moved(CMySprite sprite)
	{
		// control clears m_still whenever a move starts, so this runs once per completed move.
		if (!sprite.m_still)
		{
			sprite.m_still = true;
			// 检查地板事件
			if (m_Manager.m_GameApp.checkPlaceEvent(sprite.m_cx, sprite.m_cy))
			{
				sprite.setState((byte) 0);// set stand state
			}

			CMySprite npc = m_Manager.m_GameApp.checkNpc(sprite);
			short oldIdx = -1;
			if (npc != null)
			{
				// A new NPC in range shows its face icon, and the previous index is kept so its
				// icon can be hidden.
				if (npc.m_index != sprite.m_oldNpcIdx)
				{
					oldIdx = sprite.m_oldNpcIdx;
					sprite.m_oldNpcIdx = npc.m_index;
					npc.setFaceVisible(true);
					npc.m_face.SetAnimation(1);
				}
			}
			else
			{
				// 不在范围内
				if (sprite.m_oldNpcIdx != -1)
				{
					oldIdx = sprite.m_oldNpcIdx;
					sprite.m_oldNpcIdx = -1;
				}
			}
			// The NPC that went out of range, or was replaced, has its face icon hidden.
			if (oldIdx != -1)
			{
				CMySprite oldnpc = m_Manager.m_Scene.ByIndexGetRole(oldIdx);
				if (oldnpc != null) oldnpc.setFaceVisible(false);
			}
		}
	}

}
