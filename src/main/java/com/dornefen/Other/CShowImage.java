/*
 * Shows one image that either stays still or slides from a start point to a target. Both points
 * are first adjusted by '|'-separated anchor names. updata then moves the image by at most m_step
 * per axis each time the delay counter passes m_delay. While moving, the image keeps the game
 * app's StopCount raised, plus waitcount when pause is set. Over, reached on arrival or through
 * Release, lowers them once.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CShowImage {
    private String m_path;
    public short m_idx;
    private short m_srcX;
    private short m_srcY;
    private short m_tagX;
    private short m_tagY;
    private byte m_step;
    private byte m_delay;
    private byte m_curDelay;
    private boolean m_runing;

    private boolean m_pause;
    private boolean m_isStatic;

    public Image m_image;
    private short m_offsetx;
    private short m_offsety;

    /**
     * The image must load before analyseAnchor is called, because analyseAnchor reads its width
     * and height.
     */
    public CShowImage(int idx, String path, int tx, int ty, String strAnchor, int toffx, int toffy, String offanchor, boolean pause, int step, int spd)
    {
        m_idx = (short)idx;
        m_path = path;
        m_srcX = (short)tx;
        m_srcY = (short)ty;
        m_tagX = (short)toffx;
        m_tagY = (short)toffy;
        m_step = (byte)step;
        m_delay = (byte)spd;
        m_pause = pause;
        m_image = CResource.appendImage(path);
        int result[] = analyseAnchor(strAnchor, m_srcX, m_srcY);
        m_srcX = (short)result[0];
        m_srcY = (short)result[1];
        result = analyseAnchor(offanchor, m_tagX, m_tagY);
        m_tagX = (short)result[0];
        m_tagY = (short)result[1];

        // Equal start and target after anchoring make the image static: no counters are raised,
        // and updata does nothing.
        m_isStatic = m_srcX == m_tagX && m_srcY == m_tagY;//静态图片
        if(!m_isStatic){
            m_runing = true;
            // A moving image raises StopCount and a pausing moving one raises waitcount; Over
            // lowers them only while the image is still running.
            Instance.m_instance.m_GameApp.m_StopCount++;
        }
        if(m_pause && m_runing){
                Instance.m_instance.m_GameApp.m_waitcount++;
        }

    }
    /**
     * ORs together the anchor names matched by suffix, then shifts the point: by half the width
     * for HCENTER, otherwise by the full width for RIGHT, and by half the height for VCENTER,
     * otherwise by the full height for BOTTOM. Example: a 40-pixel-wide image anchored HCENTER at
     * left 100 gives 80.
     */
    private int[] analyseAnchor(String str, int left, int top)
    {
        Vector v = new Vector();
        byte anchor = 0;
        String strs[] = {"LEFT", "HCENTER","RIGHT", "TOP", "VCENTER", "BOTTOM"};
        int valueList[] = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT, Graphics.TOP, Graphics.VCENTER, Graphics.BOTTOM};
        CTool.splitString(str, '|', v);
        for(int i = 0 ; i < v.size(); i++){
            String attri = (String)v.elementAt(i);
            for(int j = 0; j < strs.length; j++){
                if(attri.endsWith(strs[j])){
                    anchor |= valueList[j];
                    break;
                }
            }
        }
        int result[] = new int[2];
        result[0] = left;
        result[1] = top;
        //HCENTER
        if((anchor & Graphics.HCENTER) != 0){
            result[0] -= (m_image.getWidth() >> 1);
        //RIGHT
        }else if ((anchor & Graphics.RIGHT) != 0) {
            result[0] -= (m_image.getWidth());
        }
        //VCENTER
        if((anchor & Graphics.VCENTER) != 0){
            result[1] -= (m_image.getHeight() >> 1);
        //BOTTOM
        }else if((anchor & Graphics.BOTTOM) != 0){
            result[1] -= (m_image.getHeight());
        }
        return result;
    }

    public void Over()
    {
        // The m_runing check turns any later call into a no-op, so the counters drop only once.
        if(m_runing){
            m_runing = false;
            if(m_pause){
                    Instance.m_instance.m_GameApp.m_waitcount--;
            }
            Instance.m_instance.m_GameApp.m_StopCount--;
        }
    }
    public void Release()
    {
        // An image removed before it arrives lowers its counters here.
        Over();
        CResource.removeImage(m_path);
        m_image =  null;
    }

    public void paint(Graphics g){
        g.setClip(0, 0, 480, 320);
        g.drawImage(this.m_image, this.m_srcX, this.m_srcY, 18);
    }
    /**
     * With m_delay 2 the image moves on every third call. Each axis moves the whole remaining
     * distance or m_step toward the target, whichever is smaller; going from 0 to 10 with step 4,
     * it passes 4, 8 and 10, then calls Over.
     */
    public void updata()
    {
        m_curDelay++;
        if(m_isStatic || !m_runing || m_curDelay <= m_delay)
            return;
        m_curDelay = 0;
        m_offsetx = (short)(m_tagX - m_srcX);
        if(Math.abs(m_offsetx) > m_step){
            m_offsetx = (short)(m_step * CTool.getSign(m_offsetx));
        }
        m_offsety = (short)(m_tagY - m_srcY);
        if(Math.abs(m_offsety) > m_step){
            m_offsety = (short)(m_step * CTool.getSign(m_offsety));
        }
        m_srcX += m_offsetx;
        m_srcY += m_offsety;
        if(m_srcX == m_tagX &&  m_srcY == m_tagY){
            Over();
        }
    }

}
