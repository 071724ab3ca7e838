/*
 * Tests whether point (x3, y3) lies in the rectangle from (x1, y1) to (x2, y2), edges included.
 */
package com.game.Engine;

//制定矩形区域 判断坐标点是否在该区域内
public class Touch {
	public static boolean inRect(int x1,int y1,int x2,int y2,int x3,int y3)
	{
		if(x3>=x1&&y3>=y1&&x3<=x2&&y3<=y2){
			return true;
		}
		return false;
	}
}
