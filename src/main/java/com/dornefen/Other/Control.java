/*
 * Moves a sprite one step per update. update ends a running step once m_count drops below zero,
 * fires a pending trigger, and asks control for new steps when none remain. It then lets updataPos
 * compute this step's m_tx/m_ty and adds them to m_cx/m_cy. Subclasses override control to supply
 * steps and moved to react when a step ends.
 */
package com.dornefen.Other;

public class Control {
	public boolean update(CMySprite self) {
		boolean changed = false;
		boolean bMove = false;
		if (self.m_move) {
			self.m_count--;
			if (self.m_count < 0) {
				self.m_tx = self.m_ty = 0;
				self.m_move = false;
				moved(self);
			} else if (self.m_cturn != 10)
				bMove = true;

		}

		if (!self.m_move) {
			// A trigger takes the whole call: no steps are read, and false is returned.
			if (self.m_trigger) {
				doTrigger(self);
				self.m_trigger = false;
				return changed;
			}

			// -1 means no facing is saved. doTrigger saves one, so the sprite turns back on the
			// update after it triggers.
			if (self.m_lt != -1) {
				self.setTurn(self.m_lt);
				self.m_lt = -1;
			}

			self.m_ty = self.m_tx = 0;
			if (self.m_cstep < 1)
				control(self);

			if (self.m_cstep > 0) {
				bMove = updataPos(self);
				if (bMove) {
					self.m_move = true;
					self.m_cstep--;
				}
			}
		}
		self.setState(bMove ? (byte) 1 : (byte) 0);
		// A blocked step still sets state 1 but leaves the position unchanged.
		if (bMove && (self.m_tx != 0 || self.m_ty != 0)) {
			self.m_cx += self.m_tx;
			self.m_cy += self.m_ty;
			changed = true;
		}
		return changed;
	}

	public boolean canMove(CMySprite self, int x, int y) {
		CMap map = m_Manager.m_Scene.m_Map;// 需要用到，所以引用过来
		if (x < 0 || x >= map.m_Width || y < 0 || y >= map.m_Height)
			return false;
		if ((!self.m_free && !self.m_bFly)
				&& map.isCollide(self.m_cx, self.m_cy, x, y, true))
			return false;
		return true;
	}

	// 这里的检测规则是相交就算碰撞，(随后再判断无法通过方向不一样的情况)
	public boolean updataPos(CMySprite self) {
		boolean bMove = true;
		int i = 0;
		byte collide = 0;
		// When moving left or up, the first step lands on a multiple of speed: cx 37 at speed 4
		// gives a 1-pixel step, while cx 36 gives a full 4.
		short stepx = (short) (self.m_cx % self.m_cspeed);
		short stepy = (short) (self.m_cy % self.m_cspeed);
		if (stepx == 0)
			stepx = self.m_cspeed;
		if (stepy == 0)
			stepy = self.m_cspeed;
		switch (self.m_cturn) {
		case 3:
		case 1:
			i = self.m_cturn == 3 ? (self.m_cx - stepx)
					: (self.m_cx + 16 - 1 + stepx);
			// Bits 1 and 2 mark the two leading corners of the 16-pixel box as free. Bit 4 marks a
			// box that is off the 16 grid across the direction of motion.
			if (canMove(self, i, self.m_cy))
				collide = 1;
			if (canMove(self, i, self.m_cy + 16 - 1))
				collide |= 2;
			if ((self.m_cy % 16) != 0)
				collide |= 4; // 可能卡住
			break;
		case 0:
		case 2:
			i = self.m_cturn == 0 ? (self.m_cy - stepy)
					: (self.m_cy + 16 - 1 + stepy);
			if (canMove(self, self.m_cx, i))
				collide = 1;
			if (canMove(self, self.m_cx + 16 - 1, i))
				collide |= 2;
			if ((self.m_cx % 16) != 0)
				collide |= 4;
			break;
		case 4:
			self.m_tx = self.m_ctx;
			self.m_ty = self.m_cty;
			break;
		default:
			break;
		}

		if (self.canmove()) {
			boolean bSingle = false;
			if ((collide & 3) != 0) {
				if ((collide & 3) == 3)
					bSingle = true;
				// bX is set when the first probed corner is free. With only one corner free and
				// the box off the grid, the sprite slides sideways toward the free corner instead
				// of advancing.
				boolean bX = (collide & 1) == 1 ? true : false;
				boolean bF = (collide & 4) == 4 ? true : false;
				// 这里以左上角为锚点
				switch (self.m_cturn) {
				case 0:
				case 2:
					if (bSingle)
						// 两点都可通过
						self.m_ty = (short) ( (self.m_cturn 
									!= 0 ? 1 : -1) * stepy);
					else if (bF) // 局部碰撞
						self.m_tx = (short) ((bX == false ? 1 : -1) * stepx);
					break;
				case 1:
				case 3:
					if (bSingle)
						self.m_tx = (short) ((self.m_cturn 
									!= 3 ? 1 : -1) * stepx);
					else if (bF) // 局部碰撞
						self.m_ty = (short) ((bX == false ? 1 : -1) * stepy);
					break;
				default:
					break;
				}
			}
		} else
			bMove = false;

		return bMove;
	}

	/*
	 * CMySprite self, 要操作的角色
	 */
	public void control(CMySprite self) {
	};

	public void moved(CMySprite self) {
	};

	public void doTrigger(CMySprite self) {
		self.m_lt = self.m_turn;
		self.setTurn(self.m_tt);
		m_Manager.m_GameApp.AddCommand(self.m_action, false);
	}

	public Instance m_Manager;

	public Control(Instance manager) {
		m_Manager = manager;
	}
}
