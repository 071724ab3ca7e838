/*
 * Holds one on-screen character: its animation, optional task icon and emote, position, and the
 * movement fields a Control object drives through update. renewState picks the animation from
 * state, facing and flight, and the state and turn setters call it, so m_animation must exist
 * before setState or setTurn runs; the constructor therefore calls setAnimation first. fly reads
 * the scene's map, and canmove reads the scene's player.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;

//
// 精灵的基类：有具体使用
// 包括动画指针，npc指针，控制指针
//
public class CMySprite {

	public static final byte HERO = 0;

	public static final byte NPC = 1;

	public static final byte MONSTER = 2;

	public static final byte SPRITE = 3;

	/**
	 * A switch shared by every sprite; when it is false, update sets each sprite standing instead
	 * of running its controller.
	 */
	public static boolean m_cancontrol = true;

	public CAnimation m_animation;

	public CBaseImage m_TaskSprite;

	public byte m_TaskState;

	public CAnimation m_face;

	public boolean m_bFly;

	public byte m_backward;

	public short m_bx;

	public short m_by;

	public boolean m_chase;

	public short m_count;

	public byte m_cspeed;

	public short m_cstep;

	public byte m_cturn;

	public short m_ctx;

	public short m_cty;

	public short m_cx;

	public short m_cy;

	public short m_death;

	public boolean m_free;

	public byte m_lt;

	public boolean m_move;

	public boolean m_over;

	public CQueue m_serial;

	public byte m_spriteheight;

	public byte m_state;

	public boolean m_still;

	public boolean m_trigger;

	public byte m_tt;

	public byte m_turn;

	public short m_tx;

	public short m_ty;

	public boolean m_visible = true;

	public boolean m_auto = true;

	public boolean m_bControl = true;

	public short m_oldNpcIdx = -1;

	public byte m_SpriteType; // 类型

	public short m_index;

	public String m_name;

	public byte m_range;

	public Object[] m_action;

	public boolean m_oldVisible;

	private Control m_control;

	//
	// 构造函数
	//
	public CMySprite(int spriteidx, int type, String spritename,
			byte state, byte speed, String anim, Control control,
			CQueue serial, byte range, Object[] action, int auto) {

		m_SpriteType = (byte) type;
		m_index = (short) spriteidx;
		m_name = spritename;

		setSpeed(speed);
		setAnimation(anim);
		setState(state);
		setControl(control);
		setSerial(serial);

		m_range = range;
		m_action = action;
		m_control = control; 
	}

	//
	// 释放资源
	//
	public void Release() {
		// m_animation is released without a check, so it must still exist; the task icon and the
		// emote are optional.
		m_animation.Release();
		m_animation = null;

		if (m_TaskSprite != null) {
			m_TaskSprite.Release();
			m_TaskSprite = null;
		}

		if (m_face != null) {
			m_face.Release();
			m_face = null;
		}
	}

	//
	// 绘制
	//
	public void Render(Graphics g, int offsetx, int offsety) {
		
		if (m_visible && m_animation != null) {
			
			m_animation.Render(g, m_cx - offsetx,
						m_cy - offsety);
			
			if (m_TaskSprite != null) {
				if (m_SpriteType == NPC) { // 只有NPC才显示任务信息
					m_TaskSprite.DrawSprite(g, m_cx - offsetx,
							m_cy - offsety - m_spriteheight,
							m_TaskState - 1);
				}
			}
			
			if (m_face != null && m_face.m_Visible) {

				m_face.Render(g, m_cx - offsetx, m_cy - offsety
						- m_spriteheight); // 画表情
			}
		}
	}

	//
	// 判断下一步是否会与主角重叠
	//
	public boolean canmove() {
		// The hero (index 0), free sprites and monsters are not stopped; other sprites refuse a
		// step whose 16x16 box at the next position would overlap the visible player.
		if (this.m_index != 0 && this.m_free == false
				&& this.m_SpriteType != CMySprite.MONSTER) {
			CMySprite hero = Instance.m_instance.m_Scene.m_Player;
			if (hero.m_visible) {
				return !CTool.IntersectRect(hero.m_cx, hero.m_cy, 16, 16,
						this.m_cx + this.m_tx, this.m_cy + this.m_ty, 16, 16);
			}
		}
		return true;
	}

	//
	// 设置飞行状态，落地前检查四角地形
	//
	public void fly(boolean fly) {
		if (m_bFly != fly) {
			// Taking off is always allowed; landing checks the four corners of the 16x16 box and
			// keeps flying if any corner is 255 or two neighbouring corners differ by more than 1.
			if (!fly) {
				CSceneManager scene = Instance.m_instance.m_Scene;
				int[] pos = new int[8];
				pos[0] = this.m_cx;
				pos[1] = this.m_cy;
				pos[2] = this.m_cx + (16 - 1);
				pos[3] = this.m_cy;
				pos[4] = this.m_cx;
				pos[5] = this.m_cy + (16 - 1);
				pos[6] = this.m_cx + (16 - 1);
				pos[7] = this.m_cy + (16 - 1);
				int[] t = new int[4];
				for (int i = 0; i < 4; i++) {
					t[i] = scene.m_Map.getCollide(pos[i << 1],
							pos[(i << 1) + 1], true);
					if (t[i] == 255) {
						return;
					}
				}
				if ((Math.abs(t[0] - t[1]) > 1) || (Math.abs(t[0] - t[2]) > 1)
						|| (Math.abs(t[3] - t[1]) > 1)
						|| (Math.abs(t[3] - t[2]) > 1)) {
					return;
				}
			}
			m_bFly = fly;
			renewState();
		}
	}

	public Control getControl() {
		return m_control;
	}
	
	//
	// 取得方向
	//
	public byte getTurn() {
		return m_turn;
	}

	//
	// 刷新动画
	//
	public void renewState() {
		if (m_state == Info.STAGE_NOANI) {
			
		} else {
			// Animations are laid out MAX_TURN per state, with the flying set 8 further on; if no
			// flying animation exists, the ground one is used.
			int num = m_state * Info.MAX_TURN + m_turn;
			int animation_index = num + (m_bFly ? 8 : 0);

			if (!m_animation.SetAnimation(animation_index)) {
				m_animation.SetAnimation(num);
			}

			// The frame height positions the task icon and emote above the sprite.
			m_spriteheight = (byte) m_animation.getFrameHeight(m_animation
					.getSequenceFrame());
		}
	}

	//
	// 设置动画对象
	//
	public void setAnimation(String player) {

			m_animation = new CAnimation();
			m_animation.CreateAnime(player);

			renewState();
	}

	//
	// 设置控制对象
	//
	public void setControl(Control control) {
		m_control = control;
		m_cstep = 0;
	}

	//
	// 设置表情动画
	//
	public void setFaceVisible(boolean res) {
		if (res == true) {
			if (m_face == null) {
				m_face = new CAnimation();
				m_face.CreateAnime("6");
			}
		} else if (m_face != null) {
			m_face.Release();
			m_face = null;
		}
	}

	//
	// 设置位置
	//
	public void setPos(int x, int y, byte t) {

		m_bx = m_cx = (short) x;
		m_by = m_cy = (short) y;
		m_move = false;
		m_lt = -1;
		m_still = true;
		// A turn outside 0..MAX_TURN-1, such as -1, leaves the facing unchanged, while m_cturn
		// still stores the value.
		m_cturn = (byte) t;
		setTurn((byte) t);
	}

	//
	// 设置动作序列
	//
	public void setSerial(CQueue serial) {
		m_serial = serial;
		m_over = false;
		m_move = false;
		m_count = 0;
	}

	//
	// 设置行走速度
	//
	public void setSpeed(int s) {
		// Speed index 0..4 maps to 1, 2, 4, 8 or 16; any other index throws.
		m_cspeed = (new byte[] { 1, 2, 4, 8, 16 })[s];
	}

	//
	// 设置状态
	//
	public void setState(byte state) {
		// Unchanged or out-of-range states are ignored, so renewState runs only on a real change.
		if (state != m_state && state >= 0 && state < Info.MAX_STAGE) {
			m_state = state;
			renewState();
		}
	}

	//
	// 设置任务状态，在头顶显示
	//
	public void setTaskState(byte taskstate) {

		// The icon is created when the task state becomes non-zero and released at zero; Render
		// draws frame state-1 of it.
		if (m_TaskState != taskstate) {
			m_TaskState = taskstate;

			if (m_TaskSprite != null) {
				if (m_TaskState == 0) {
					m_TaskSprite.Release();
					m_TaskSprite = null;
				}
			} else {

				if (m_TaskState != 0)
					m_TaskSprite = new CBaseImage("system/24", -3, -1);
			}
		}
	}

	//
	// 设置方向
	//
	public void setTurn(byte turn) {
		if (turn != this.m_turn && turn >= 0 && turn < Info.MAX_TURN) {
			this.m_turn = turn;
			renewState();
		}
	}

	//
	// 控制角色参数
	//
	public void trigger(int n) {
		m_trigger = true;
		m_tt = (byte) n;
	}

	//
	// 控制角色刷新
	//
	public void update() {
		// The controller runs only for sprites with an index when control is enabled both globally
		// and for this sprite; otherwise the sprite is held in the stand state.
		if ((m_index != -1) && m_cancontrol && m_bControl == true
				&& m_control != null) {
			m_control.update(this);
		} else {
			setState(Info.STAGE_STAND);
		}
		
		if (m_animation != null) {
			
			m_animation.Update(true);

			if (m_face != null) {
				if (m_face.m_Visible) {
					m_face.Update(true);
				}
			}
		}
	}
}
