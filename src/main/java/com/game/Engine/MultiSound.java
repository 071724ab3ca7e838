/*
 * Keeps several sounds alive at once, each a CSound keyed by an integer id in one static list used
 * by the singleton. load creates or replaces the entry for an id, play starts or resumes it, stop
 * halts it while keeping it listed, and ReleaseAt or ReleaseAll stop and drop entries. Each lookup
 * goes through findSnd, so calls on an id with no entry do nothing.
 */
package com.game.Engine;

import java.util.Vector;

// 作用： 可以循环播放多个背景音
public class MultiSound {
	private static MultiSound m_SoundManager = null;
	private static Vector m_vector = new Vector();
	private SndInfo m_sndInfo;
	private MultiSound(){
		
	}
	/**
	 * state records whether play has started this sound before: 0 until the first play, then 1, so
	 * later plays resume with rePlay2 instead of starting with play2.
	 */
	class SndInfo {
		public CSound m_sound;
		public int state; //0: 初始化 1： 已经初始化过
		public int m_id;
	}
	
	public static void ReleaseAll(){
		for(int i = 0;i < m_vector.size();i++){
			SndInfo snd = (SndInfo)m_vector.elementAt(i);
			snd.m_sound.stopSoundAndReset();
			snd.m_sound = null;
		}
		m_vector.removeAllElements();
	}
	/**
	 * Linear scan returning the first entry whose id matches, or null.
	 */
	private SndInfo findSnd(int id){
		if(m_vector != null){
			for(int i = 0;i < m_vector.size();i++){
				SndInfo snd = (SndInfo)m_vector.elementAt(i);
				if(snd.m_id == id){
					return snd;
				}
			}
			return null;
		}
		return null;
	}
	
	public static MultiSound getInstance()
	{
		if(m_SoundManager==null)
			m_SoundManager = new MultiSound();
		return m_SoundManager;
	}
	public void ReleaseAt(int id){
		SndInfo snd = findSnd(id);
		if(snd == null){
			return;
		}
		snd.m_sound.stopSoundAndReset();
		m_vector.remove(snd);
	}
	
	public void SetVolume(int id, float vol){
		SndInfo snd = findSnd(id);
		if(snd != null && snd.m_sound.isPlay()){
			snd.m_sound.SetVolume(vol);
		}
	}
	
	public boolean checkId(int id){
		SndInfo snd = findSnd(id);
		if(snd != null){
			return true;
		}
		return false;
	}
	
	public boolean isPlaying(int id){
		SndInfo snd = findSnd(id);
		if(snd != null && snd.m_sound.isPlay()){
			return true;
		}
		else
		return false;
	}
	
	/**
	 * An existing entry for the id is stopped and removed first, so each id has at most one entry
	 * after load.
	 */
	public void load(int id,String fileName){
		SndInfo sndi = findSnd(id);
		if(sndi != null)
		{
			ReleaseAt(id);
		}
		m_sndInfo = new SndInfo();
		m_sndInfo.m_sound = new CSound();
		m_sndInfo.m_id = id;
		m_sndInfo.state = 0;
		m_sndInfo.m_sound.load(fileName);
		if(m_vector == null){
			m_vector = new Vector();
		}
		m_vector.add(m_sndInfo);
	}
	public void play(int id,int loop){
		SndInfo snd = findSnd(id);
		if(snd != null && !snd.m_sound.isPlay())
		{
			if(snd.state == 0){
				snd.m_sound.play2(loop);
				snd.state = 1;
			}
			else{
				snd.m_sound.rePlay2();
			}
		}
	}
	public void stop(int id){
		SndInfo snd = findSnd(id);
		if(snd != null && snd.m_sound.isPlay()){
			snd.m_sound.stopSound();
		}
	}
}
