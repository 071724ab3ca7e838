/*
 * Starts the game on the engine and runs the loading screen. Init must run first: it configures
 * the engine, sets up a 480 by 320 back buffer scaled to the device, and builds the quit dialog,
 * then registers CGameApp and CTitle and makes CGameApp active. m_instance points at the most
 * recently constructed instance. The loading screen is a three-call cycle: loadingstart builds its
 * image, animations, effect and tip layout; loading draws one frame per call while the cycle is
 * open; loadingend frees it all. reset swaps in a fresh CGameApp, and system and exit events go to
 * EntryActivity or the quit dialog.
 */
package com.dornefen.Other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velrizo.smsones.EntryActivity;
import com.velrizo.smsones.ExitCallback;
import com.game.Engine.EngineParams;
import com.game.Engine.Graphics;
import com.game.Engine.IInstance;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

public class Instance extends IInstance implements ExitCallback {
	public static boolean m_EnableContinue = false;
	public static int orientation = EngineParams.EP_ROTATECLOCKWISE;
	public static int TelephonyType = -1;
	public boolean m_IsEndCreate = true;
	public Manager m_manager;
	public byte m_CurProcess;
	public S_Fight m_Fight;
	public CTitle m_Title;
	public CGameApp m_GameApp;
	public CSceneManager m_Scene;
	public static Instance m_instance = null;

	private boolean m_LoadOver, m_LoadIng;
	private CAnimation m_loadAnime, m_LightPoint;
	private Image m_loadingImg;
	private byte m_randstr;
	private CEffect m_loadingEffect;
	private short m_TipPos[];
	public int saveSoundStatus;// 用来存放是否有声音
	private Activity midletActivity = null;
	private AlertDialog.Builder m_QuitAlertDialog = null;

	// --------------------------
	public Instance() {
		m_instance = this;
	}

	@Override
	public void Init(Manager m_manager) {
		this.m_manager = m_manager;
		// TelephonyType holds -1 only until Init stores the charge type read from EntryActivity.
		TelephonyType = EntryActivity.getChargeType(Midlet.instance);
		// 初始化引擎
		EngineParams ep = new EngineParams();
		ep.cpid = 0;
		ep.gameid = 0;
		ep.gamekey = null;
		ep.appname_id = Midlet.instance.getResources().getIdentifier(
				"app_name", "string", Midlet.instance.getPackageName());
		ep.appicon_id = Midlet.instance.getResources().getIdentifier("icon",
				"drawable", Midlet.instance.getPackageName());
		ep.entry = EntryActivity.class;
		ep.property = orientation;

		m_manager.InitEngine(ep);
		Charge20.getInitstance();
		fastQuitInit();

		// ----------------------------------
		m_manager.setSingleBufferOn(480, 320);// 设置backbuffer
		m_manager.setFPS(Info.FRAMES_PER_SECOND); // 设置FPS
		m_manager.setDefaultFontSize(20);// 设置默认的字体大小
		// /设置viewport
		float scaleX = (float) m_manager.getPhysicalResolutionWidth() / 480;
		float scaleY = (float) m_manager.getPhysicalResolutionHeight() / 320;
		m_manager.setViewPortSize(480, 320, false);
		m_manager.setViewPortPos(0, 0);
		m_manager.setScaleSize(scaleX, scaleY);
		m_manager.OptimizerBitmap(true);
		// ------------GAME init--------------------------------------------
		m_GameApp = new CGameApp();
		m_Title = new CTitle();
		m_manager.addUI(m_GameApp);
		m_manager.addUI(m_Title);
		// 读取游戏配置档
		m_GameApp.ReadIni();
		m_manager.changeActiveUI(m_GameApp);
	}

	@Override
	public void Release(Manager m_manager) {

	}

	@Override
	public void SmsonesExitGame(int exitType) {
		// Exit type 1 quits at once and 3 is ignored. Any other value shows the dialog built by
		// fastQuitInit, so this relies on Init having run.
		switch (exitType) {
		case 1:
			Midlet.exit();
			break;
		case 3:// 不做处理
			break;
		default:
			m_QuitAlertDialog.show();
			break;
		}
	}

	@Override
	public void SysEvent(int eventType, int arg) {
		// Only event types 1, 2 and 4 are forwarded, and any other type does nothing.
		switch (eventType) {
		case 1:
			EntryActivity.Pause(Midlet.instance);
			break;
		case 2:
			EntryActivity.Resume(Midlet.instance);
			break;
		case 4:
			EntryActivity.Release(this);
			break;
		}
	}

	public void fastQuitInit() {
		// The builder is created once and reused, so every later show uses the same title, message
		// and buttons.
		if (m_QuitAlertDialog == null) {
			m_QuitAlertDialog = new AlertDialog.Builder(Manager.m_midp);
			m_QuitAlertDialog.setTitle("警告");
			m_QuitAlertDialog.setMessage("是否退出游戏？");
			m_QuitAlertDialog.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Midlet.exit();
						}
					});
			m_QuitAlertDialog.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public int getChargeStatus() {
		return 1;
	}

	// -------------------------------------
	public boolean loading(Graphics g) {
		// Nothing is drawn until loadingstart has finished, because it sets m_LoadOver last. Until
		// then callers get false and can skip the frame.
		if (!m_LoadOver) {
			return false;
		}
		// m_CurProcess is a byte that climbs by 3 per frame, and the displayed tempval is capped
		// at 100. The clamp at the end holds the counter at 105, so it never exceeds 108 or wraps
		// past 127. From 0, it reads 99 after 33 frames and 102 (shown as 100) on the 34th, then
		// settles at 105.
		m_CurProcess += 3;
		byte tempval = this.m_CurProcess;
		if (m_CurProcess > 100) {
			tempval = 100;
		}
		g.setClip(0, 0, 480, 320);
		g.setColor(0);
		g.fillRect(0, 0, 480, 320);
		// 背景
		CTool.drawRectEx(g, m_loadAnime, 0, 3);
		// 提示信息
		short col[] = CTool.getCollideInfo(m_loadAnime, 0, 0);
		CTool.drawString(g, CTool.m_TipString[m_randstr], col[0], col[1],
				col[2], col[3], m_TipPos);
		// %
		col = CTool.getCollideInfo(m_loadAnime, 0, 1);
		g.setClip(col[0], col[1], col[2], col[3]);
		String pro = tempval + "%";
		CTool.drawString(g, pro, col[0] + ((col[2] - CTool.getStringWidth(pro))
				>> 1), col[1]);
		// 进度条
		col = CTool.getCollideInfo(m_loadAnime, 0, 2);
		// The bar image is 100 pixels of track plus two equal side caps. With a 120-pixel image,
		// imgW_Side is 10, and at 40% the first clip shows the leftmost 50 pixels, the filled
		// part.
		int imgW_Side = (m_loadingImg.getWidth() - 100) >> 1;
		g.setClip(col[0], col[1], imgW_Side + tempval, col[3]);
		g.drawImage(m_loadingImg, col[0], col[1], 18);

		// The second clip is a window imgW_Side wide just past the fill, and the image is drawn
		// again further right into it, so the right cap follows the fill edge. The light point is
		// then drawn at that edge, half-way down the bar.
		g.setClip(col[0] + imgW_Side + tempval, col[1], imgW_Side, col[3]);
		g.drawImage(m_loadingImg, col[0] + (imgW_Side << 1) + tempval, col[1],
				20);
		g.setClip(0, 0, 480, 320);
		m_LightPoint.Render(g, col[0] + imgW_Side + tempval, col[1]
				+ (col[3] >> 1));
		m_LightPoint.Update(true);

		m_loadingEffect.Render(g);
		m_loadingEffect.updata();

		if (this.m_CurProcess > 105) {
			this.m_CurProcess = 105;
		}
		return true;
	}

	public void loadingend() {
		// The m_LoadIng guard makes a second call, or a call with no prior loadingstart, do
		// nothing.
		if (m_LoadIng) {
			m_LoadIng = false;
			// loading() draws nothing until the next loadingstart has built its resources again.
			m_LoadOver = false;
			if (m_loadingImg != null) {
				// This key matches the one appendImage used in loadingstart.
				CResource.removeImage("system/25");
				m_loadingImg = null;
			}
			if (m_loadAnime != null) {
				m_loadAnime.Release();
				m_loadAnime = null;
			}
			if (m_loadingEffect != null) {
				m_loadingEffect.Release();
				m_loadingEffect = null;
			}
			if (m_LightPoint != null) {
				m_LightPoint.Release();
				m_LightPoint = null;
			}
			m_TipPos = null;
		}
	}

	public void loadingstart() {
		// The call is ignored while a cycle is already open, so resources are never built twice
		// without a loadingend between.
		if (!m_LoadIng) {
			m_LoadIng = true;
			m_CurProcess = 0;
			// m_LoadOver stays false until every resource and m_TipPos exist, so loading cannot
			// draw half-built state.
			m_LoadOver = false;
			m_loadingImg = CResource.appendImage("system/25");
			m_loadAnime = new CAnimation();
			m_loadAnime.CreateAnime("905");
			m_LightPoint = new CAnimation();
			m_LightPoint.CreateAnime("16");
			m_loadingEffect = new CEffect((byte) -1, 0,
					m_loadAnime.getCollidesType(0, 0), true, false, 0, 0);

			// The tip is picked once per loading cycle, so it stays the same while the bar fills.
			m_randstr = (byte) CTool.getRandom(CTool.m_TipString.length);
			short col[] = CTool.getCollideInfo(m_loadAnime, 0, 0);
			CIntStack dateail = CTool.calculateWidth(CTool.m_TipString[m_randstr],
					col[2]);
			// 每行提示文字的居中偏移
			m_TipPos = new short[dateail.size()];
			for (int i = 0; i < m_TipPos.length; i++) {
				// Each offset is half the spare width: a 200-pixel box and a 150-pixel line give
				// 25.
				m_TipPos[i] = (short) ((col[2] - dateail.at(i)) >> 1);
			}
			m_LoadOver = true;
		}
	}

	@Override
	public void paint(Graphics v_gr) {

	}

	public void reset() {
		try {
			// The old CGameApp is removed from the manager before its replacement is added and
			// activated, and m_Title stays registered.
			m_manager.resetAll();
			m_manager.RemoveUI(m_GameApp);
			System.gc();
			m_GameApp = new CGameApp();
			m_manager.addUI(m_GameApp);
			m_manager.changeActiveUI(m_GameApp);
		} catch (Exception e) {
		}
	}

}
