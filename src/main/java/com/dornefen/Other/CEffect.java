/*
 * Draws full-screen transition and overlay effects on a 480x320 area and, for types found by id in
 * CTool.m_effectEx, a field of moving sprite particles. The constructor picks the mode from the
 * type and sets up m_Jalousie (bar widths or an ARGB pixel buffer) or m_SpriteInfo. updata
 * advances m_CurProcess, the bar widths or the particles and sets m_IsOver when a finishing type
 * completes; Render draws the current state. A pausing effect raises two counters on the shared
 * game app at construction and lowers them in resume.
 */
package com.dornefen.Other;

import com.game.Engine.Graphics;

public class CEffect {
	public static final byte EFFECT_CLOSE = 0;
	public static final byte EFFECT_OPEN = 1;
	public static final byte EFFECT_ALPHA_COLSE = 2;
	public static final byte EFFECT_ALPHA_OPEE = 3;
	public static final byte EFFECT_COLOR = 4;
	public static final byte EFFECT_ALPHA_COLOR = 5;
	public static final byte EFFECT_WIDE = 6;
	public static final byte EFFECT_CLOSE_WIDE = 7;
	public static final byte EFFECT_GLINT = 8;
	/**
	 * Types greater than this are looked up by id in CTool.m_effectEx; for other types the lookup
	 * is skipped and m_paraStart stays 0.
	 */
	public static final byte EFFECT_LENGTH = 19;

	/**
	 * Particle motion kinds, read from the TYPE slot of an effect record and switched on in
	 * calculate.
	 */
	static final byte PARTICLE_TYPE_RAIN = 0;
	static final byte PARTICLE_TYPE_ADRIFT = 1;
	static final byte PARTICLE_TYPE_DEFOLIATE = 2;
	static final byte PARTICLE_TYPE_FLUTTER = 3;
	static final byte PAPTICLE_TYPE_FLOAT = 5;
	static final byte PARTICLE_TYPE_DECLINE = 4;

	/**
	 * Selectors telling calculate which particle value to pick. TYPE is instead an offset into an
	 * effect record and shares the value 5 with YCOUNT.
	 */
	static final byte X = 0;
	static final byte Y = 1;
	static final byte XSTEP = 2;
	static final byte YSTEP = 3;
	static final byte XCOUNT = 4;
	static final byte YCOUNT = 5;
	static final byte TYPE = 5;

	/**
	 * Offsets into a six-short effect record in CTool.m_effectEx: slot 0 is the effect id, then
	 * FRAME, IMAGE, DELAY (3), NUM (4) and TYPE (5).
	 */
	static final byte FRAME = 1;
	static final byte IMAGE = 2;
	static final byte NUM = 4;

	/**
	 * Column indexes into each m_SpriteInfo row; SPRITE_SIZE is the row length.
	 */
	public static final byte SPRITE_X = 0;
	public static final byte SPRITE_Y = 1;
	public static final byte SPRITE_XOFFSET = 2;
	public static final byte SPRITE_YOFFSET = 3;
	public static final byte SPRITE_FRAME = 4;
	public static final byte SPRITE_XCOUNT = 5;
	public static final byte SPRITE_YCOUNT = 6;
	public static final byte SPRITE_XCUR = 7;
	public static final byte SPRITE_YCUR = 8;
	public static final byte SPRITE_SIZE = 9;

	static final byte EFFECT_PARA_LEN = 6;

	/**
	 * Rows in each gradient band of pattern 9.
	 */
	public static final byte ALPHA_HEIGHT = 30;
	/**
	 * Slot pitch of the blind bars in pixels; a closing bar counts as full once its width passes
	 * this.
	 */
	public static final byte JALOUSIEWIDTH = 16;

	static final byte DELAY = 3;
	private byte m_Delay;
	private byte m_CurDelay;

	/**
	 * Added to m_CurProcess on each update of the alpha fades; with 15 a fade ends on the 18th
	 * update, when the value reaches 270.
	 */
	public byte m_alphalevel = 15;
	public boolean m_cover;
	public byte m_type;
	public boolean m_IsOver;
	public boolean m_IsPause;
	private int m_Color;
	private int m_Color2;
	/**
	 * Progress counter whose meaning depends on the type: fade alpha, letterbox height, bar
	 * stagger count, gradient offset or glint frame.
	 */
	private short m_CurProcess;
	/**
	 * Spawn area for particles; calculate picks positions within it. Defaults equal the screen
	 * size.
	 */
	private short m_birthX = 480;
	private short m_birthY = 320;
	private Instance m_Instance;
	public short m_index;
	public byte m_stage;
	public byte m_RandJalousie;
	/**
	 * Either one width per blind bar (patterns 0-8) or an ARGB pixel buffer (pattern 9 and the
	 * alpha types).
	 */
	public int m_Jalousie[];
	private short[][] m_SpriteInfo;
	private CBaseImage m_EffectSprite;
	/**
	 * Start index of this effect's record in CTool.m_effectEx.
	 */
	private short m_paraStart;

	public CEffect(byte stage, int index, int type, boolean cover,
			boolean isPause, int color, int color2) {
		// Records are EFFECT_PARA_LEN shorts long, so the search steps by six and compares each
		// record's first slot with the type; if none matches, m_paraStart stays 0.
		if (type > EFFECT_LENGTH) {
			for (int i = 0; i < CTool.m_effectEx.length; i += EFFECT_PARA_LEN) {
				if (CTool.m_effectEx[i] == type) {
					this.m_paraStart = (short) i;
					break;
				}
			}
		}
		this.m_stage = stage;
		this.m_type = (byte) type;
		this.m_cover = cover;
		this.m_Instance = Instance.m_instance;
		this.m_index = (short) index;
		this.m_IsPause = isPause;
		this.m_Color = color;
		this.m_Color2 = color2;
		switch (this.m_type) {
		case EFFECT_ALPHA_COLOR:
			// A 240x160 buffer of half-transparent colour that Render tiles four times; any
			// upper-byte bits in m_Color are ORed with the 0x80 alpha.
			this.m_Jalousie = new int[240 * 160];
			int color3 = 0x80 << 24 | this.m_Color;
			for (int k = this.m_Jalousie.length - 1; k > -1; k--) {
				m_Jalousie[k] = color3;
			}
			break;

		case EFFECT_ALPHA_COLSE:
		case EFFECT_ALPHA_OPEE:
			this.m_Jalousie = new int[240 * 160];
			// The opening fade must be opaque before its first Render: with m_CurProcess at 0,
			// updataAlpha sets alpha 0xFF.
			if (this.m_type == EFFECT_ALPHA_OPEE) {
				updataAlpha();
			}
			break;

		case EFFECT_COLOR:
		case EFFECT_GLINT:
			break;
		case EFFECT_CLOSE_WIDE:
			// The bars start at the height EFFECT_WIDE stops at and shrink to nothing.
			this.m_CurProcess = 50;
			break;
		case EFFECT_CLOSE:
		case EFFECT_OPEN:
			// Pattern for DrawJalousie and JalousieUpdata; 9 selects the gradient close, any other
			// value the bar array.
			this.m_RandJalousie = (byte) CTool.getRandom(10);
			if (this.m_RandJalousie == 9) {
				initAlpha();
			} else {
				// 480 / 16 + 1 gives 31 slots, enough for pattern 7. Closing bars start empty and
				// grow; opening bars start full at JALOUSIEWIDTH and shrink.
				this.m_Jalousie = new int[Math.max(480,
						320) / JALOUSIEWIDTH + 1];
				for (int i = 0; i < this.m_Jalousie.length; i++) {
					if (this.m_type == EFFECT_CLOSE) {
						this.m_Jalousie[i] = 0;
					} else {
						this.m_Jalousie[i] = JALOUSIEWIDTH;
					}
				}
			}
			break;
		default:
			// Particle effect: the record supplies the image number appended to the path, the
			// sprite index, the frame delay and the particle count.
			String path = "system/"
					+ CTool.m_effectEx[this.m_paraStart + IMAGE];
			short spriteindex = CTool.m_effectEx[this.m_paraStart + FRAME];
			short spritenum = CTool.m_effectEx[this.m_paraStart + NUM];
			this.m_Delay = (byte) CTool.m_effectEx[this.m_paraStart + DELAY];
			this.m_EffectSprite = new CBaseImage(path, -spriteindex, -1);
			this.m_SpriteInfo = new short[spritenum][SPRITE_SIZE];
			// Each particle starts on a random frame, so particles respawn at different times;
			// positions use the birth area current at construction, so a later setBirthPos only
			// affects respawns.
			for (int i = spritenum - 1; i > -1; i--) {
				ResetPostion(i);
				this.m_SpriteInfo[i][SPRITE_FRAME] = (short) CTool
						.getRandom(m_EffectSprite.m_FrameSequence.length);
				this.m_SpriteInfo[i][SPRITE_XCUR] = 0;
				this.m_SpriteInfo[i][SPRITE_XCOUNT] = calculate(XCOUNT);
				this.m_SpriteInfo[i][SPRITE_YCUR] = 0;
				this.m_SpriteInfo[i][SPRITE_YCOUNT] = calculate(YCOUNT);
			}
			break;
		}
		// A pausing effect raises both game-app counters here and resume lowers them; within this
		// class only EFFECT_WIDE calls resume by itself.
		if (this.m_IsPause) {
			this.m_Instance.m_GameApp.m_StopCount++;
			this.m_Instance.m_GameApp.m_waitcount++;
		}
	}

	/**
	 * Rerolls the spawn position and per-update step of one particle; the XCUR/XCOUNT and
	 * YCUR/YCOUNT pairs are left as they are.
	 */
	private void ResetPostion(int index) {
		this.m_SpriteInfo[index][SPRITE_X] = calculate(X);
		this.m_SpriteInfo[index][SPRITE_Y] = calculate(Y);
		this.m_SpriteInfo[index][SPRITE_XOFFSET] = calculate(XSTEP);
		this.m_SpriteInfo[index][SPRITE_YOFFSET] = calculate(YSTEP);
	}

	/**
	 * Returns one random particle value, chosen by index, under the motion rules of the record's
	 * particle type; a type outside the switch yields 0.
	 */
	private short calculate(int index) {
		int ret = 0;
		switch (CTool.m_effectEx[this.m_paraStart + TYPE]) {
		// 雨
		case PARTICLE_TYPE_RAIN:
			switch (index) {
			case X:
				ret = CTool.getRandom(this.m_birthX);
				break;
			case Y:
				ret = CTool.getRandom(this.m_birthY);
				break;
			case XSTEP:
				ret = -CTool.getRandom(3) + 1;
				break;
			case YSTEP:
				// Rain falls 10 plus a small random amount each update; counts of 0 keep both
				// steps until the particle respawns.
				ret = CTool.getRandom(2) + 10;
				break;
			case XCOUNT:
			case YCOUNT:
				ret = 0;
				break;
			}
			break;
		case PARTICLE_TYPE_ADRIFT:
			switch (index) {
			case X:
				ret = CTool.getRandom(this.m_birthX);
				break;
			case Y:
				ret = CTool.getRandom(this.m_birthY);
				break;
			case XSTEP:
				// nextInt() can be negative and Java's % keeps the dividend's sign, so this yields
				// -2 to 2 and the particle can drift either way.
				ret = CTool.m_Random.nextInt() % 3;
				break;
			case YSTEP:
				ret = CTool.getRandom(2) + 1;
				break;
			case XCOUNT:
				// The x step is rerolled every XCOUNT updates, while a YCOUNT of 0 keeps the fall
				// speed fixed.
				ret = CTool.getRandom(4) + 4;
				break;
			case YCOUNT:
				ret = 0;
				break;
			}
			break;
		case PARTICLE_TYPE_DEFOLIATE:
			switch (index) {
			case X:
				ret = CTool.getRandom(this.m_birthX);
				break;
			case Y:
				// Spawns in the top quarter: with the default 320, y is drawn from 320 >> 2 = 80.
				ret = CTool.getRandom(this.m_birthY >> 2);
				break;
			case XSTEP:
				// -3 to 3 by the same signed remainder; both counts are nonzero here, so both
				// steps are rerolled.
				ret = CTool.m_Random.nextInt() % 4;
				break;
			case YSTEP:
				ret = CTool.getRandom(3) + 1;
				break;
			case XCOUNT:
				ret = CTool.getRandom(8) + 4;
				break;
			case YCOUNT:
				ret = CTool.getRandom(8) + 4;
				break;
			}
			break;
		case PARTICLE_TYPE_FLUTTER:
			switch (index) {
			case X:
				// Spawns in the lower-right quarter of the birth area (x from 240, y from 160 by
				// default); both steps are negative, so particles move up and left.
				ret = (this.m_birthX >> 1) + CTool.getRandom((this.m_birthX >> 1));
				break;
			case Y:
				ret = (this.m_birthY >> 1)
						+ CTool.getRandom((this.m_birthY >> 1));
				break;
			case XSTEP:
			case YSTEP:
				ret = -(CTool.getRandom(3) + 1);
				break;
			case XCOUNT:
			case YCOUNT:
				ret = 0;
				break;
			}
			break;
		case PARTICLE_TYPE_DECLINE:
			switch (index) {
			case X:
				ret = CTool.getRandom(this.m_birthX);
				break;
			case Y:
				// Bottom quarter: (320 >> 2) * 3 = 240 plus a random part of 80.
				ret = ((this.m_birthY >> 2) * 3)
						+ CTool.getRandom((this.m_birthY >> 2));
				break;
			case XSTEP:
				ret = 0;
				break;
			case YSTEP:
				ret = -CTool.getRandom(2) + 1;
				break;
			case XCOUNT:
			case YCOUNT:
				ret = 0;
				break;
			}
			break;
		case PAPTICLE_TYPE_FLOAT:
			switch (index) {
			case X:
				ret = CTool.getRandom(this.m_birthX);
				break;
			case Y:
				ret = ((this.m_birthY >> 2) * 3)
						+ CTool.getRandom((this.m_birthY >> 2));
				break;
			case XSTEP:
				ret = 0;
				break;
			case YSTEP:
				// Shares the bottom-quarter spawn but the vertical step is always negative, so
				// particles rise.
				ret = (CTool.getRandom(2) + 1) * -1;
				break;
			case XCOUNT:
			case YCOUNT:
				ret = 0;
				break;
			}
			break;

		default:
			break;
		}
		// In stage 2, positions are stored in map coordinates (view origin added here) and Render
		// subtracts the view origin again. Only the position picks are shifted.
		if (this.m_stage == 2) {
			if (index == X) {
				ret += this.m_Instance.m_Scene.m_Map.m_ViewProtX;
			}
			if (index == Y) {
				ret += this.m_Instance.m_Scene.m_Map.m_ViewProtY;
			}
		}
		return (short) ret;
	}

	/**
	 * Number of bars a pattern draws and updates: 11 or 16 slots cover half the height (176 >=
	 * 160) or half the width (256 >= 240) for patterns mirrored from two sides, 30 spans the
	 * width, 7 uses all 31 slots. Unlisted values, 9 among them, give 0.
	 */
	private int getJalousieSize() {
		int size = 0;
		switch (this.m_RandJalousie) {
		case 0:
			size = 11;
			break;
		case 1:
			size = 16;
			break;
		case 2:
			size = 11;
			break;
		case 3:
			size = 16;
			break;
		case 4:
			size = 30;
			break;
		case 5:
			size = 30;
			break;
		case 6:
			size = 30;
			break;
		case 7:
			size = Math.max(480, 320)
					/ JALOUSIEWIDTH + 1;
			break;
		case 8:
			size = 11;
			break;
		}
		return size;
	}

	private void initAlpha() {
		// 上下两段渐变,各ALPHA_HEIGHT行
		this.m_Jalousie = new int[ALPHA_HEIGHT * 2 * 480];
		// Row 0 has alpha 0xFF, falling by 8 per row to 23 at row 29; rows 30-59 rise from 0 by 8
		// to 232. The RGB bits stay zero.
		for (int i = 0; i < this.m_Jalousie.length; i++) {
			int height = i / 480;
			this.m_Jalousie[i] = ((height < ALPHA_HEIGHT) ? (0xFF - (height * 8)) : ((height - ALPHA_HEIGHT) * 8)) << 24;
		}
	}

	/**
	 * Fills every pixel with m_Color at an alpha taken from m_CurProcess: rising with it when
	 * closing, falling from 0xFF when opening. Example: closing at 60 gives alpha 60.
	 */
	private void updataAlpha() {
		int alpha = this.m_CurProcess;
		int need = 0;
		if (this.m_type == EFFECT_ALPHA_OPEE) {
			need = 0xFF - alpha;
		} else {
			need = alpha;
		}
		int color = need << 24 | this.m_Color;
		for (int i = this.m_Jalousie.length - 1; i > -1; i--) {
			this.m_Jalousie[i] = color;
		}
	}

	/**
	 * Draws the current bar widths for the chosen pattern in m_Color. Closing bars grow from one
	 * edge of their 16-pixel slot; opening bars shrink toward one edge.
	 */
	public void DrawJalousie(Graphics g) {
		g.setColor(this.m_Color);
		int step = -4;
		boolean isClose = (this.m_type == EFFECT_CLOSE ? true : false);

		int size = getJalousieSize();
		switch (this.m_RandJalousie) {
		// 横
		case 0:
			// 从中间开始
			if (isClose) {
				for (int i = 0; i < size; i++) {
					// The upper bar ends at 160 - i*16 and grows upward, the lower starts at 160 +
					// i*16 and grows down; inner bars start first, so the screen fills from the
					// middle outward.
					g.fillRect(0, (320 >> 1) - ((i * JALOUSIEWIDTH) + this.m_Jalousie[i]), 480, this.m_Jalousie[i]);
					g.fillRect(0, ((320 >> 1) + (i * JALOUSIEWIDTH)), 480, this.m_Jalousie[i]);
				}
				break;
			}
			for (int i = 0; i < size; i++) {
				// Bar i sits at the bottom of slot i from the top and at the top of slot i from
				// the bottom; slot 0 shrinks first, so the screen clears from the edges inward.
				g.fillRect(0, i * JALOUSIEWIDTH + JALOUSIEWIDTH - this.m_Jalousie[i],
						480, this.m_Jalousie[i]);
				// 第一格开始变
				g.fillRect(0, 320 - (i + 1) * JALOUSIEWIDTH
						, 480, this.m_Jalousie[i]);
			}
			break;
		
		// 横
		case 2:
			// 从上开始
			if (isClose) {
				// Bars grow from the top and bottom edges toward the middle, outer slots first.
				for (int i = 0; i < size; i++) {
					g.fillRect(0, i * JALOUSIEWIDTH, 480,
							this.m_Jalousie[i]);
					// 第一格开始变
					g.fillRect(0, 320 - i * JALOUSIEWIDTH - this.m_Jalousie[i]
							, 480, this.m_Jalousie[i]);
				}
				break;
			}
			for (int i = 0; i < size; i++) {

				// Bar 0 sits beside the middle line and shrinks first, so the screen clears from
				// the middle outward.
				g.fillRect(
						0, (320 >> 1) - (i + 1) * JALOUSIEWIDTH
						, 480, this.m_Jalousie[i]);
				g.fillRect(
						0, (320 >> 1) + i * JALOUSIEWIDTH + JALOUSIEWIDTH - this.m_Jalousie[i]
								, 480, this.m_Jalousie[i]);

			}
			break;
		// 竖
		case 1:

			// 从中间开始
			if (isClose) {
				// Column form of pattern 0, with 16 slots covering the 240-pixel half width.
				for (int i = 0; i < size; i++) {
					g.fillRect(
							(480 >> 1) - ((i * JALOUSIEWIDTH) + this.m_Jalousie[i])
							, 0, this.m_Jalousie[i], 320);
					g.fillRect(
							(480 >> 1) + (i * JALOUSIEWIDTH)
							, 0, this.m_Jalousie[i], 320);
				}
				break;
			}
			for (int i = 0; i < size; i++) {

				g.fillRect(i * JALOUSIEWIDTH + JALOUSIEWIDTH - this.m_Jalousie[i], 0,
				// 第一格开始变
						this.m_Jalousie[i], 320);
				g.fillRect(480 - (i + 1) * JALOUSIEWIDTH, 0,
						this.m_Jalousie[i], 320);

			}
			break;
		// 竖
		case 3:
			// 从左开始
			if (isClose) {
				// Column form of pattern 2, closing from the left and right edges inward.
				for (int i = 0; i < size; i++) {

					g.fillRect(i * JALOUSIEWIDTH, 0, this.m_Jalousie[i], 320);
					// 第一格开始变
					g.fillRect(480 - i * JALOUSIEWIDTH - this.m_Jalousie[i],
							0, this.m_Jalousie[i], 320);
				}
				break;
			}
			for (int i = 0; i < size; i++) {

				g.fillRect((480 >> 1) - (i + 1) * JALOUSIEWIDTH, 0,
						this.m_Jalousie[i], 320);
				g.fillRect((480 >> 1) + i * JALOUSIEWIDTH + JALOUSIEWIDTH - this.m_Jalousie[i], 0,
						this.m_Jalousie[i], 320);

			}
			break;
		// 横竖
		case 8:
			// 从上(左)中开始
			if (isClose) {
				for (int i = 0; i < size; i++) {
					g.fillRect(0, i * JALOUSIEWIDTH, 480,
							this.m_Jalousie[i]);
					// 第一格开始变
					g.fillRect(0, 320 - i * JALOUSIEWIDTH - this.m_Jalousie[i], 480, this.m_Jalousie[i]);
					// step is -4, so i - step is i + 4: the vertical bars sit four slots further
					// along than the horizontal bar of the same index.
					if (i >= -4) {
						g.fillRect((i - step) * JALOUSIEWIDTH, 0,
								this.m_Jalousie[i], 320);
						g.fillRect((480 - (i - step) * JALOUSIEWIDTH - this.m_Jalousie[i]), 0,
								this.m_Jalousie[i], 320);
					}
				}
				break;
			}
			for (int i = 0; i < size; i++) {
				g.fillRect(0, (320 >> 1) - (i + 1)* JALOUSIEWIDTH, 480,
						this.m_Jalousie[i]);
				g.fillRect(
						0,
						(320 >> 1) + (i * JALOUSIEWIDTH + JALOUSIEWIDTH) - this.m_Jalousie[i], 480,
						this.m_Jalousie[i]);

				if (i >= -4) {
					// In the opening form the vertical widths also come from slot i + 4, so they
					// follow a different bar's timing from the horizontal ones.
					g.fillRect((480 >> 1) - (i - step + 1) * JALOUSIEWIDTH,
							0, this.m_Jalousie[i
							        - step], 320);
					g
							.fillRect(
									(480 >> 1)
											+ (i - step) * JALOUSIEWIDTH
											+ JALOUSIEWIDTH
											- this.m_Jalousie[i - step],
											0,
											this.m_Jalousie[i - step],
											320);
				}

			}
			break;

			
		case 4:
			// 21 rows cover 336 pixels, past the 320 height; every row uses bar 1's width, which
			// matches the rest because pattern 4 changes all bars together.
			for (int i = 0; i < 21; i++) {
				g.fillRect(0, i * JALOUSIEWIDTH, 480, this.m_Jalousie[1]);
			}
			for (int i = 0; i < size; i++) {
				g.fillRect(i * JALOUSIEWIDTH, 0, this.m_Jalousie[i],
						320);
			}
			break;
		case 5:
			// A 30 by 21 grid of squares sized by each column's bar width, so squares appear
			// column by column as bars start in turn.
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < 21; j++) {
					g.fillRect(i * JALOUSIEWIDTH, j * JALOUSIEWIDTH,
							this.m_Jalousie[i], this.m_Jalousie[i]);
				}
			}
			break;
		case 6:

			// 从左开始
			if (isClose) {
				for (int i = 0; i < size; i++) {
					g.fillRect(i * JALOUSIEWIDTH, 0, this.m_Jalousie[i],
							320);
				}
				break;
			}
			for (int i = 0; i < size; i++) {
				// 第一格开始变
				g.fillRect(JALOUSIEWIDTH * (size - i - 1), 0, this.m_Jalousie[i],
						320);
			}
			break;
		case 7:
			// 百叶窗,先竖排,后横排
			for (int i = 0; i < size; i++) {
				g.fillRect(i * JALOUSIEWIDTH, 0, this.m_Jalousie[i],
						320);
			}
			for (int i = 0; i < size; i++) {
				g.fillRect(0, i * JALOUSIEWIDTH, 480,
						this.m_Jalousie[i]);
			}
			break;
		// 上下渐变合拢
		case 9:
			// temp is how far each side has closed: growing with m_CurProcess when closing,
			// starting at 160 and falling when opening.
			int temp = 0;
			if (isClose) {
				temp = this.m_CurProcess;
			} else {
				temp = 320 / 2 - this.m_CurProcess;
			}
			// Solid fills cover only what lies beyond the 30-row gradients; e.g. at temp 100 the
			// top fill is rows 0-69, its gradient 70-99, the bottom gradient 220-249 and the
			// bottom fill 250-319.
			if (temp > ALPHA_HEIGHT) {
				g.fillRect(0, 0, 480, temp - ALPHA_HEIGHT);
				g.fillRect(0, 320 - temp + ALPHA_HEIGHT, 480, temp - ALPHA_HEIGHT);
			}
			int alphahei = ALPHA_HEIGHT;
			g
					.drawRGB(m_Jalousie, 0, 480, 0, temp
							- alphahei, 480, alphahei, true);
			// Reads from offset ALPHA_HEIGHT * 480, the second band, which turns opaque toward the
			// bottom fill.
			g
					.drawRGB(
							m_Jalousie,
							ALPHA_HEIGHT * 480,
							480,
							0,
							320 - temp,
							480, alphahei, true);
			break;
		}
	}

	/**
	 * Advances one step and returns true when complete: every bar past JALOUSIEWIDTH when closing,
	 * every bar at 0 when opening, or the gradients met. Bar i moves only once m_CurProcess
	 * exceeds i, staggering starts by one update per slot.
	 */
	public boolean JalousieUpdata() {
		boolean all_full = true;
		if (this.m_RandJalousie == 9) {
			// Checked before the += 4, so true comes on the 49th update, when m_CurProcess is
			// already 192.
			if (this.m_CurProcess < (320 >> 1) + ALPHA_HEIGHT) {
				all_full = false;
			}
			this.m_CurProcess += 4;
		} else {
			int size = getJalousieSize();
			if (this.m_type == EFFECT_CLOSE) {
				for (int i = 0; i < size; i++) {
					// Pattern 4 skips the stagger so all bars grow together. A bar grows by 2
					// while at most 16, stopping at 18; e.g. with size 11 the last bar starts on
					// update 12 and the call returns true on update 20.
					if (this.m_RandJalousie == 4
							|| i < this.m_CurProcess
							&& this.m_Jalousie[i] <= JALOUSIEWIDTH) {
						this.m_Jalousie[i] += 2;
					}
					if (this.m_Jalousie[i] <= JALOUSIEWIDTH) {
						all_full = false;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					if (this.m_RandJalousie == 4
							|| (i < this.m_CurProcess && this.m_Jalousie[i] > 0)) {
						// Opening bars drop by 2 from 16 to 0, eight steps each.
						this.m_Jalousie[i] -= 2;
					}
					if (this.m_Jalousie[i] > 0) {
						all_full = false;
					}
				}
			}
			this.m_CurProcess ++;
		}
		return all_full;
	}

	/**
	 * Frees the particle sprite and clears the field, so a second call does nothing; non-particle
	 * types hold no sprite.
	 */
	public void Release() {
		if (this.m_EffectSprite != null) {
			this.m_EffectSprite.Release();
			this.m_EffectSprite = null;
		}
	}

	public void Render(Graphics g) {
		g.setClip(0, 0, 480, 320);
		switch (this.m_type) {
		case EFFECT_CLOSE:
		case EFFECT_OPEN:
			DrawJalousie(g);
			break;
		case EFFECT_ALPHA_COLSE:
		case EFFECT_ALPHA_OPEE:
		case EFFECT_ALPHA_COLOR:
			// The alpha buffers are 240x160, so the same pixels are drawn into each quarter of the
			// screen with scan length 240.
			short[][] pos = { { 0, 0 },
					{ 480 / 2, 0 },
					{ 0, 320 / 2 },
					{ 480 / 2, 320 / 2 } };
			for (int i = pos.length - 1; i > -1; i--) {
				g.drawRGB(m_Jalousie, 0, 480 / 2, pos[i][0],
						pos[i][1], 480 / 2, 320 / 2,
						true);
			}
			break;
		case EFFECT_COLOR:
			g.setColor(this.m_Color);
			g.fillRect(0, 0, 480, 320);
			break;
		case EFFECT_WIDE:
			g.setColor(this.m_Color);
			// Letterbox bars of m_CurProcess rows at top and bottom, at most 50 each.
			g.fillRect(0, 0, 480, this.m_CurProcess);
			g.fillRect(0, 320 - this.m_CurProcess, 480, this.m_CurProcess);
			break;
		case EFFECT_CLOSE_WIDE:
			g.setColor(this.m_Color);
			g.fillRect(0, 0, 480, this.m_CurProcess);
			g.fillRect(0, 320 - this.m_CurProcess, 480,
					this.m_CurProcess);
			break;
		case EFFECT_GLINT:
			// Even counts draw m_Color, so the first frame uses it.
			int color = 0;
			// 两种颜色逐帧交替,-1表示不画
			if (this.m_CurProcess % 2 == 0) {
				color = this.m_Color;
			} else {
				color = this.m_Color2;
			}
			if (color != -1) {
				g.setColor(color);
				g.fillRect(0, 0, 480, 320);
			}
			break;
		default:
			if (this.m_stage == 2) {
				for (int i = 0; i < this.m_SpriteInfo.length; i++) {
					this.m_EffectSprite.DrawSprite(g,
							this.m_SpriteInfo[i][SPRITE_X]
									- this.m_Instance.m_Scene.m_Map.m_ViewProtX,
							this.m_SpriteInfo[i][SPRITE_Y]
									- this.m_Instance.m_Scene.m_Map.m_ViewProtY,
							this.m_SpriteInfo[i][SPRITE_FRAME]);
				}
			} else {
				for (int i = 0; i < this.m_SpriteInfo.length; i++) {
					this.m_EffectSprite.DrawSprite(g,
							this.m_SpriteInfo[i][SPRITE_X],
							this.m_SpriteInfo[i][SPRITE_Y],
							this.m_SpriteInfo[i][SPRITE_FRAME]);
				}
			}
			break;
		}
	}

	/**
	 * Lowers the two counters the constructor raised for a pausing effect.
	 */
	public void resume() {
		if (this.m_IsPause) {
			this.m_Instance.m_GameApp.m_StopCount--;
			this.m_Instance.m_GameApp.m_waitcount--;
		}
	}

	/**
	 * Sets the spawn area for later calculate calls; values are cast to short.
	 */
	public void setBirthPos(int x, int y) {
		this.m_birthX = (short) x;
		this.m_birthY = (short) y;
	}

	/**
	 * Advances one update for the current type and sets m_IsOver where the type finishes;
	 * EFFECT_COLOR, EFFECT_ALPHA_COLOR and EFFECT_WIDE never set it.
	 */
	public void updata() {
		
		switch (this.m_type) {
		case EFFECT_CLOSE:
		case EFFECT_OPEN:
			this.m_IsOver = JalousieUpdata();
			break;
		case EFFECT_ALPHA_COLSE:
		case EFFECT_ALPHA_OPEE:
			// The buffer is refilled before m_CurProcess rises, so the last fill uses 255 and the
			// same update, reaching 270, ends the fade.
			updataAlpha();
			this.m_CurProcess += this.m_alphalevel;
			if (this.m_CurProcess > 0xFF) {
				this.m_IsOver = true;
			}
			break;
		case EFFECT_ALPHA_COLOR:
		case EFFECT_COLOR:
			break;
		case EFFECT_WIDE:
			if (this.m_CurProcess < 50) {
				this.m_CurProcess++;
				// The bars stop growing at 50, so resume runs only once.
				if (this.m_IsPause && this.m_CurProcess == 50) {
					this.resume();
				}
			}
			break;
		case EFFECT_CLOSE_WIDE:
			// Counts 50 down to 0 over 50 updates and reports done on the next.
			if (this.m_CurProcess > 0) {
				this.m_CurProcess--;
			} else {
				this.m_IsOver = true;
			}
			break;
		case EFFECT_GLINT:
			this.m_CurProcess++;
			// Ends on the 11th update, the colours having alternated each one.
			if (this.m_CurProcess > 10) {
				this.m_IsOver = true;
			}
			break;
		default:
			// m_CurDelay is one counter shared by all particles: every m_Delay + 1 updates, each
			// particle steps to its next frame.
			boolean step = ++this.m_CurDelay > this.m_Delay;
			if (step)
				this.m_CurDelay = 0;
			for (int i = 0; i < this.m_SpriteInfo.length; i++) {
				// Positions move by their step every update, independent of the frame delay.
				this.m_SpriteInfo[i][SPRITE_X] += this.m_SpriteInfo[i][SPRITE_XOFFSET];
				this.m_SpriteInfo[i][SPRITE_Y] += this.m_SpriteInfo[i][SPRITE_YOFFSET];

				if (step) {
					this.m_SpriteInfo[i][SPRITE_FRAME]++;
					// Wrapping past the last frame respawns the particle with a new position and
					// step, so each particle lives for one pass of its frames.
					if (this.m_SpriteInfo[i][SPRITE_FRAME] > this.m_EffectSprite.m_FrameSequence.length - 1) {
						this.m_SpriteInfo[i][SPRITE_FRAME] = 0;
						ResetPostion(i);
					}
				}

				// A count of 0 means the step is never rerolled; otherwise XCUR counts up and the
				// step is rerolled every XCOUNT updates, e.g. every 6 for a count of 6.
				if (this.m_SpriteInfo[i][SPRITE_XCOUNT] != 0) {

					this.m_SpriteInfo[i][SPRITE_XCUR]++;
					if (this.m_SpriteInfo[i][SPRITE_XCUR] >= this.m_SpriteInfo[i][SPRITE_XCOUNT]) {
						this.m_SpriteInfo[i][SPRITE_XCUR] = 0;
						this.m_SpriteInfo[i][SPRITE_XOFFSET] = calculate(XSTEP);
					}

				}
				if (this.m_SpriteInfo[i][SPRITE_YCOUNT] != 0) {
					this.m_SpriteInfo[i][SPRITE_YCUR]++;
					if (this.m_SpriteInfo[i][SPRITE_YCUR] >= this.m_SpriteInfo[i][SPRITE_YCOUNT]) {
						this.m_SpriteInfo[i][SPRITE_YCUR] = 0;
						this.m_SpriteInfo[i][SPRITE_YOFFSET] = calculate(YSTEP);
					}
				}

			}
			break;
		}
	}
}
