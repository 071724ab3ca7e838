/*
 * Reads one .sp2 or .sp3 sprite file into the three tables CAnimation uses, in stream order: tile
 * rectangles, frame records, then actions. The type argument picks the file extension and whether
 * each collision box and reference point carries its own type short. Records are flat arrays
 * indexed by CAnimation's constants, so the layouts written here and CAnimation's getters must
 * change together. On any exception the stream is closed and the fields keep whatever was filled
 * before the failure.
 */
package com.dornefen.Other;

import com.game.Engine.Manager;

import java.io.DataInputStream;
import java.io.InputStream;

public class CAnimationData {
	public short[] m_TileData;
	public short[][] m_FrameData;
	public short[][] m_Action;
	
	public CAnimationData(String name,int type) {
		InputStream is = null;
		try {
			int sp3;
			DataInputStream dis;
			// Bit 1 of type decides the format: type 2 (ANIME_SP2) gives sp3 = 0 and ".sp2", type
			// 0 gives sp3 = 1 and ".sp3".
			sp3 = (type & 0x02) >> 1 ^ 0x01;
			StringBuffer buffer = new StringBuffer();
			buffer.append("/sprite/").append(name).append(
					sp3 != 0 ? ".sp3" : ".sp2");
			
			is = Manager.getResourceAsStream(buffer.toString());
			dis = new DataInputStream(is);
			
			// An int and two bytes of file header are read and dropped.
			dis.readInt();
			dis.readByte();
			dis.readByte();
			
			int tileCount = dis.readInt(); 			// 第四断包含的内容：组图区
			// Four shorts per tile, so 10 tiles take 40 entries.
			m_TileData = new short[tileCount << 2];
			for (int i = 0; i < tileCount; i++) {
				m_TileData[(i << 2) + 0] = dis.readShort(); 	//读取组图在图片中的x轴坐标
				m_TileData[(i << 2) + 1] = dis.readShort(); 	//读取组图在图片中的y轴坐标
				m_TileData[(i << 2) + 2] = dis.readShort(); 	//读取组图的宽度
				m_TileData[(i << 2) + 3] = dis.readShort(); 	//读取组图的高度  
			}
			
			int frameCount = dis.readInt();
			m_FrameData = new short[frameCount][];

			for (int frame = 0; frame < frameCount; frame++) {
				int frameTileCount = dis.readInt();
				int collisionCount = dis.readInt();
				int referencePoints = dis.readInt();
				// With 2 tiles, 1 collision box and 2 reference points, the row holds 8 + 8 + 5 +
				// 6 = 27 shorts.
				int frameLength = (CAnimation.FRAME_HEADER_SIZE)
						+ (frameTileCount << 2) + (collisionCount * 5) + (referencePoints * 3);
				int dataOffset = CAnimation.FRAME_HEADER_SIZE;
				m_FrameData[frame] = new short[frameLength];
				m_FrameData[frame][CAnimation.FRAME_DATA_LENGTH] = (short) frameLength;
				m_FrameData[frame][CAnimation.FRAME_TILE_COUNT_BIT] = (short) frameTileCount;
				m_FrameData[frame][CAnimation.FRAME_COLLISION_COUNT_BIT] = (short) collisionCount;
				m_FrameData[frame][CAnimation.FRAME_REFERENCE_POINT_COUNT_BIT] = (short) referencePoints;
				m_FrameData[frame][CAnimation.FRAME_TOP_POS_BIT] = dis.readShort();
				m_FrameData[frame][CAnimation.FRAME_BOTTOM_POS_BIT] = dis.readShort();
				m_FrameData[frame][CAnimation.FRAME_LEFT_POS_BIT] = dis.readShort();
				m_FrameData[frame][CAnimation.FRAME_RIGHT_POS_BIT] = dis.readShort();

				for (int j = 0; j < frameTileCount; j++) {
					m_FrameData[frame][dataOffset] = dis.readShort();
					m_FrameData[frame][dataOffset + 1] = dis.readShort();
					m_FrameData[frame][dataOffset + 2] = dis.readShort();
					m_FrameData[frame][dataOffset + 3] = dis.readShort();
									
					dataOffset += 4;
				}

				for (int j = 0; j < collisionCount; j++) {
					// In sp2 files no type is stored, so the slot is set to 0 and keeps the same
					// offsets as sp3.
					m_FrameData[frame][dataOffset] = sp3 != 0
							? dis.readShort() : (short) 0;
					m_FrameData[frame][dataOffset + 1] = dis.readShort();
					m_FrameData[frame][dataOffset + 2] = dis.readShort();
					m_FrameData[frame][dataOffset + 3] = dis.readShort();
					m_FrameData[frame][dataOffset + 4] = dis.readShort();
					
					dataOffset += 5;
				}
				
				for (int k = 0; k < referencePoints; k++) {
					m_FrameData[frame][dataOffset] = sp3 != 0
							? dis.readShort() : (short) 0;
					m_FrameData[frame][dataOffset + 1] = dis.readShort();
					m_FrameData[frame][dataOffset + 2] = dis.readShort();
					
					dataOffset += 3;
				}
			}

			// The count is narrowed to a byte, so values from 128 up wrap around. A negative
			// result makes the array allocation throw, which the catch below handles.
			byte maxAction = (byte) dis.readInt();

			m_Action = new short[maxAction][];

			for (int i = 0; i < maxAction; i++) {
				int actionFrameCount = dis.readInt();
				int actionToAction = dis.readByte();
				int dataOffset = CAnimation.ACTION_HEADER_SIZE;
				// Three steps make a row of 4 + 6 = 10 shorts.
				int actionLength = CAnimation.ACTION_HEADER_SIZE + (actionFrameCount << 1);
				m_Action[i] = new short[actionLength];
				m_Action[i][0] = (short) actionLength;
				m_Action[i][CAnimation.ACTION_SEQUENCE_LENGTH_BIT] = (short) actionFrameCount;
				m_Action[i][CAnimation.ACTION_SEQUENCE_DELAY_BIT] = (short) actionToAction;
				m_Action[i][CAnimation.ACTION_TRANSFORM_BIT] = (short) dis.readInt();

				for (int j = 0; j < actionFrameCount; j++) {
					m_Action[i][dataOffset] = dis.readShort();
					m_Action[i][dataOffset + 1] = dis.readShort();
					
					dataOffset += 2;
				}
			}
			dis.close();
		} catch (Exception e) {
			// The stream of a file that opened is closed on this path too.
			try {
				if (is != null)
					is.close();
			} catch (Exception e1) {
			}
		}
	}
}
