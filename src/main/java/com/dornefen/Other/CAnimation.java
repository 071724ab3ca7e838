/*
 * Plays and draws frame-based sprite animations whose tile, frame and action tables come from
 * CAnimationData through CResource. CreateAnime loads the tables, then CreateImg fetches either
 * one atlas image or an array with one image per tile; Release gives both back to CResource. An
 * action is a list of (frame number, delay) steps: SetAnimation picks one, Update moves
 * m_CurrentFrame through it by delay and loop count, and Render maps the current step to a frame
 * and draws that frame's tiles. The remaining getters read the collision boxes and reference
 * points packed after each frame's tiles.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

public class CAnimation {
	
	public static final byte ANIME_SP2 = 2;
	public static final byte ACTION_HEADER_SIZE = 4; // 帧序列的属性数据
	public static final byte ACTION_SEQUENCE_LENGTH_BIT = 1;
	public static final byte ACTION_SEQUENCE_DELAY_BIT = 2;
	public static final byte ACTION_TRANSFORM_BIT = 3;
	
	public static final byte FRAME_HEADER_SIZE = 8;
	public static final byte FRAME_DATA_LENGTH = 0;
	public static final byte FRAME_TILE_COUNT_BIT = 1;
	public static final byte FRAME_COLLISION_COUNT_BIT = 2;
	public static final byte FRAME_REFERENCE_POINT_COUNT_BIT = 3;
	public static final byte FRAME_TOP_POS_BIT = 4;
	public static final byte FRAME_BOTTOM_POS_BIT = 5;
	public static final byte FRAME_LEFT_POS_BIT = 6;
	public static final byte FRAME_RIGHT_POS_BIT = 7;
	
	public static final byte TRANS_NONE = 0;
	public static final byte TRANS_MIRROR = 2; // 水平镜像
	public static final byte TRANS_ROT180 = 3;
	public static final byte TRANS_MIRROR_ROT180 = 1; // 垂直镜像
	public static final byte TRANS_MIRROR_ROT270 = 4; // 镜像后旋转270度
	public static final byte TRANS_ROT270 = 6; // 旋转270度
	public static final byte TRANS_MIRROR_ROT90 = 7; // 镜像后旋转90度
	public static final byte TRANS_ROT90 = 5; // 旋转90度
	
	
	/**
	 * This bit is set in the transforms 4 to 7, the 90 and 270 degree variants, where a tile's
	 * on-screen width and height swap.
	 */
	private static final int INVERTED_AXES = 4;
	
	/**
	 * Four shorts per tile: x and y in the atlas, then width and height, so tile n starts at index
	 * n*4.
	 */
	public short[] m_TileData;
	/**
	 * One row per frame: an 8-short header (row length, tile, collision and reference-point
	 * counts, then top, bottom, left, right), then 4 shorts per tile (tile index, x offset, y
	 * offset, transform), 5 per collision box (type, x, y, width, height) and 3 per reference
	 * point (type, x, y).
	 */
	public short[][] m_FrameData;
	/**
	 * One row per action: 4 header shorts (row length, step count, a byte value from the file,
	 * transform), then one (frame number, delay) pair per step.
	 */
	public short[][] m_Action;
	
	public String m_AnimeName;
	public boolean m_IsStop;
	public boolean m_Visible = true;
	public boolean m_Transform;
	
	public short m_X;
	public short m_Y;
	
	public short m_CurrentFrame;
	public short m_CurrentAction;
	
	/**
	 * Ticks spent on the current step; Update compares it with that step's delay.
	 */
	private short m_FrameDelay;
	/**
	 * Loops to play before stopping, where -1 means endless; m_CurLoopNum counts the loops already
	 * finished.
	 */
	private short m_LoopNum;
	private short m_CurLoopNum;
	
	public String m_ImgName;
	protected boolean m_UseImgScrap;
	protected Image[] m_Image;
	
	public void setCurrentFrame(int frame){
		m_CurrentFrame = (short) frame;
	}
	
	public void setCurrentDelay(int delay){
		m_FrameDelay = (short) delay;
	}
	
	public boolean CreateAnime(String animeName){
		m_AnimeName = animeName;
		// Names strictly between 500 and 1000 load through appendSp3Anime and all other names
		// through appendSp2Anime. The name must be numeric, or parseInt throws
		// NumberFormatException.
		boolean isSp2 = Integer.parseInt(animeName) > 500
				&& Integer.parseInt(animeName) < 1000;
		isSp2 = !isSp2;
		CAnimationData anime = isSp2 ? CResource.appendSp2Anime(animeName)
				: CResource.appendSp3Anime(animeName);
		
		m_Action = anime.m_Action;
		m_TileData = anime.m_TileData;
		m_FrameData = anime.m_FrameData;
		
		int index = Integer.parseInt(m_AnimeName);
		short[][] nameTable = CTool.m_Sp2ImageName;
		m_ImgName = null;
		if (nameTable != null) {
			// Each name-table row holds an image number followed by the anime numbers that share
			// it. The break leaves only the inner loop, so if several rows list the index, the
			// last of them sets the name.
			for (short i = 0; i < nameTable.length; i++) {
				for (int j = 1; j < nameTable[i].length; j++) {
					if (nameTable[i][j] == index) {
						m_ImgName = Integer.toString(nameTable[i][0]);
						break;
					}
				}
			}
		}
		// With no table match the image takes the anime's own name, so "12" becomes "sprite/12".
		if (m_ImgName == null) {
			m_ImgName = animeName;
		}
		m_ImgName = "sprite/" + m_ImgName;
		CreateImg();
		return true;
	}
	
	public void CreateImg(){
		// appendImage gives either one atlas Image or, when the result is not an Image, an array
		// with one image per tile index; drawFrame branches on m_UseImgScrap to match.
		Object obj = CResource.appendImage(m_ImgName, true);
		m_UseImgScrap = !(obj instanceof Image);
		
		if (m_UseImgScrap) {
			m_Image = (Image[]) obj;
		} else {
			m_Image = new Image[1];
			m_Image[0] = (Image) obj;
		}
	}
	
	public void ReSet(){
		m_CurrentFrame = 0;
		m_FrameDelay = 0;
	}
	
	/**
	 * Afterwards the tables and images are null, so Render or Update fail until CreateAnime runs
	 * again. After ReleaseImg alone, CreateImg restores the images.
	 */
	public void Release(){
		CResource.removeAnime(m_AnimeName);
		m_TileData = null;
		m_FrameData = null;
		m_Action = null;
		ReleaseImg();
	}
	
	public void ReleaseImg(){
		CResource.removeImage(m_ImgName);
		m_Image = null;
	}
	
	public short getAniFrameQueue(int action) {
		return m_Action[action][ACTION_SEQUENCE_LENGTH_BIT];
	} // 获取动画的总帧数
	
	public short getFrameCount() { // 获取动画的总帧数
		return (short) m_FrameData.length;
	}
	
	public short getFrameCollisionCount(int frame) {
		return m_FrameData[frame][FRAME_COLLISION_COUNT_BIT];
	} // 当前帧的碰撞对象数
	
	public int getCurrentFrameCollisionCount() {
		return getFrameCollisionCount(getSequenceFrame(m_CurrentAction,
				m_CurrentFrame));
	}
	
	public short getFrameRefrenceCount(int frame) {
		return m_FrameData[frame][FRAME_REFERENCE_POINT_COUNT_BIT];
	} // 当前帧参考点数
	
	public int getCurrentFrameRefrencePointCount() {
		return getFrameRefrenceCount(getSequenceFrame(m_CurrentAction,
				m_CurrentFrame));
	}
	
	public short getFrameRefrencePoint(int frame, int type, int index) {
		// Reference points follow the tiles (4 shorts each) and the collision boxes (5 each). With
		// 2 tiles and 1 box, the Y of point 1 is at 8 + 8 + 5 + 1*3 + 2 = 26.
		return m_FrameData[frame][FRAME_HEADER_SIZE + (m_FrameData[frame][FRAME_TILE_COUNT_BIT] << 2)
				+ (m_FrameData[frame][FRAME_COLLISION_COUNT_BIT] * 5) + type * 3 + index];
	} // 获取当前帧的参考点
	
	public short getFrameRefrencePointX(int frame, int type) {
		return getFrameRefrencePoint(frame, type, 1);
	} // 当前帧参考点X坐标
	
	public short getFrameRefrencePointX(int type) {
		return getFrameRefrencePointX(getSequenceFrame(m_CurrentAction,
				m_CurrentFrame), type);
	}
	
	public short getFrameRefrencePointY(int frame, int type) {
		return getFrameRefrencePoint(frame, type, 2);
	} // 当前帧参考点Y坐标
	
	public short getFrameRefrencePointY(int type) {
		return getFrameRefrencePointY(getSequenceFrame(m_CurrentAction,
				m_CurrentFrame), type);
	}
	
	public short getFrameRefrencePointType(int frame, int type) {
		return getFrameRefrencePoint(frame, type, 0);
	} // 获取当前帧参考点的类型
	
	public short getCollides(int frame, int type, int index) {
		// Here type selects which collision box is read; boxes start right after the tiles. With 3
		// tiles, the width of box 1 is at 8 + 12 + 5 + 3 = 28.
		return m_FrameData[frame][FRAME_HEADER_SIZE + (m_FrameData[frame][FRAME_TILE_COUNT_BIT] << 2)
				+ (type * 5) + index];
	} // 当前帧碰撞对象的属性数据
	
	public short getCollidesType(int frame, int type) {
		return getCollides(frame, type, 0);
	} // 获取当前帧碰撞对象的类型
	
	public short getCollidesX(int frame, int type) {
		return getCollides(frame, type, 1);
	} // 获取当前帧碰撞对象X坐标
	
	public short getCollidesY(int frame, int type) {
		return getCollides(frame, type, 2);
	} // 获取当前帧碰撞对象Y坐标
	
	public short getCollidesWidth(int frame, int type) {
		return getCollides(frame, type, 3);
	} // 获取当前帧碰撞对象宽度
	
	public short getCollidesHeight(int frame, int type) {
		return getCollides(frame, type, 4);
	} // 获取当前帧碰撞对象高度
	
	public short getFrameY(int frame) {
		return m_FrameData[frame][FRAME_TOP_POS_BIT];
	} // 获取当前帧顶部到图片坐标的距离
	
	public short getFrameX(int frame) {
		return m_FrameData[frame][FRAME_LEFT_POS_BIT];
	} // 获取当前帧左部到图片坐标的距离
	
	public short getFrameHeight(int frame) {
		// Top -40 and bottom 0 give a height of 40.
		return (short) ((m_FrameData[frame][FRAME_BOTTOM_POS_BIT]) - (m_FrameData[frame][FRAME_TOP_POS_BIT]));
	} // 获取当前帧的高度
	
	public short getFrameWidth(int frame) {
		return (short) ((m_FrameData[frame][FRAME_RIGHT_POS_BIT]) - (m_FrameData[frame][FRAME_LEFT_POS_BIT]));
	} // 获取当前帧的宽度
	

	public void setLoop(int loopNum){
		m_CurLoopNum = 0;
		m_LoopNum = (short) loopNum;
		m_IsStop = false;
	} // 设定循环次数
	
	public short getFrameDelay(int action, int index) {
		// Steps are pairs after the 4-short header, so step 2 has its frame number at 8 and its
		// delay at 9.
		return m_Action[action][index * 2 + ACTION_HEADER_SIZE + 1];
	} // 获取当前帧的延迟

	public short getSequenceFrame(int action, int index){
		return m_Action[action][index * 2 + ACTION_HEADER_SIZE];
		
	} // 根据动画和总帧数索引值，返回当前帧的编号
	
	public short getSequenceLength(int action){
		return m_Action[action][ACTION_SEQUENCE_LENGTH_BIT];
		
	} // 根据动画总帧数索引值，返回动画的总帧号
	
	public short getTransform(int action) {
		return m_Action[action][ACTION_TRANSFORM_BIT];
	} // 获取转化方式
	
	public short getSequenceFrame() {
		return getSequenceFrame(m_CurrentAction, m_CurrentFrame);
	} // 获取当前帧的帧号
	
	public boolean SetAnimation(int action) {
		// An out-of-range action returns false and changes nothing. A valid one restarts at step 0
		// with endless looping.
		if (action > -1 && action < m_Action.length) {
			m_CurrentAction = (byte) action;
			ReSet();
			setLoop(-1);
			return true;
		}
		return false;
	}
	
	public boolean Update(boolean autoAdd) {
		if (m_IsStop) {
			return false;
		} else {
			// The increment is the left operand, so it runs even when autoAdd is false. A false
			// autoAdd then advances one step per call; otherwise a delay of 3 advances on every
			// third call.
			if (++m_FrameDelay >= getFrameDelay(m_CurrentAction, m_CurrentFrame)
					|| (autoAdd == false)) {
				m_FrameDelay = 0;
				if (++m_CurrentFrame >= (getSequenceLength(m_CurrentAction))) {
					// After setLoop(2), the first pass ends with m_CurLoopNum 1 and the action
					// restarts; the second ends at 2 and stops. Counts of -1 and 0 both take the
					// else branch and repeat.
					if (m_LoopNum != -1 && m_CurLoopNum < m_LoopNum) {
						m_CurLoopNum++;
						
						if (m_CurLoopNum >= m_LoopNum) {
							// Stepping back leaves the action on its last step, so
							// getSequenceFrame still reads a valid pair while stopped.
							m_CurrentFrame--;
							m_IsStop = true;
						} else {
							m_CurrentFrame = 0;
						}
					} else {
						m_CurrentFrame = 0;
					}
					
				}
				// True means the step moved or the action just stopped; false means still waiting,
				// or already stopped.
				return true;
				
			} else {
				return false;
			}
		}
	}
	
	public static void drawRegion(Graphics g,Image src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public void Render(Graphics g) {
		Render(g, m_X, m_Y);
	}
	
	public void Render(Graphics g, int x, int y){
		if (m_Visible) {
			int frame = getSequenceFrame(m_CurrentAction, m_CurrentFrame);
			drawFrame(g, frame, x, y);
		}
	}
	
	public void drawFrame(Graphics g, int frame, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int arrayOffer = FRAME_HEADER_SIZE;
		short tileCount = m_FrameData[frame][FRAME_TILE_COUNT_BIT];
		for (int t = 0; t < tileCount; t++) {
			short tileIndex = m_FrameData[frame][arrayOffer + 0];
			int paintX = x + m_FrameData[frame][arrayOffer + 1];
			int paintY = y + m_FrameData[frame][arrayOffer + 2];
			short width = m_TileData[(tileIndex << 2) + 2];
			short height = m_TileData[(tileIndex << 2) + 3];
			short tempWidth = width;
			short tempHeight = height;
			short transform = m_FrameData[frame][arrayOffer + 3];
			// The XOR swap exchanges the two sizes without a temporary, so a 16x32 tile under a 90
			// or 270 degree transform is tested and clipped as 32x16, while the source region
			// keeps 16x32.
			if ((transform & INVERTED_AXES) != 0) {
				tempWidth ^= tempHeight;
				tempHeight ^= tempWidth;
				tempWidth ^= tempHeight;
			}
			// Tiles wholly outside the current clip are not drawn.
			if (CTool.IntersectRect(paintX, paintY, tempWidth, tempHeight,
					clipX, clipY, clipW, clipH)) {
				if (m_UseImgScrap) {
					// Each tile has its own image here, so the region starts at 0,0.
					CAnimation.drawRegion(g, m_Image[tileIndex], 0, 0, width, height,
							transform, paintX, paintY, 18);
				} else {
					// The clip is narrowed to the tile's on-screen box for the atlas draw, then
					// reset to the saved clip before the next tile.
					g.clipRect(paintX, paintY, tempWidth, tempHeight);
					CAnimation.drawRegion(
							g,
							m_Image[0], 
							m_TileData[(tileIndex << 2) + 0],
							m_TileData[(tileIndex << 2) + 1], 
							width, 
							height,
							transform, 
							paintX, 
							paintY, 
							18);
					g.setClip(clipX, clipY, clipW, clipH);
				}
			}
			// Moves on to the next 4-short tile record of the frame.
			arrayOffer += 4;
		}
	}
}
