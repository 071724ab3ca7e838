/*
 * Draws an on-screen touch joystick with a direction pad on the left and fire and cancel buttons
 * at the lower right, and turns pointer events into key codes. The constructor sizes the circles
 * from four images when all of them load; otherwise it keeps default radii and draws filled
 * circles. It then anchors both buttons to the physical screen size. pointerEvent splits each
 * touch by screen half: on the left it moves the thumb circle and maps its angle to a direction;
 * on the right it hit-tests the buttons. _save_keypress holds the key currently reported, and
 * reset clears it along with the thumb position.
 */
package com.game.Engine;

public class VirtualKey extends JoystickInterface {

	private int RockerCircleX,RockerCircleY,RockerCircleR; // 방향키 
	private int m_FireKeyCircleX ,m_FireKeyCircleY,m_FireKeyCircleR; // 공격키
	private int m_CancelKeyCircleX ,m_CancelKeyCircleY,m_CancelKeyCircleR; // 캔슬키
	/**
	 * Thumb circle of the direction pad, kept as floats because getXY places it with trigonometry.
	 */
	private float SmallRockerCircleX,SmallRockerCircleY,SmallRockerCircleR;
	
	VirtualKey() {
		RockerCircleX = 100; RockerCircleY = 100;    RockerCircleR = 50;                   // 방향키	
		m_FireKeyCircleX = 150; m_FireKeyCircleY = 150; m_FireKeyCircleR = 50;           // 공격키
		m_CancelKeyCircleX = 200; m_CancelKeyCircleY = 150; m_CancelKeyCircleR = 50;  // 캔슬키
		
		SmallRockerCircleX = 100; SmallRockerCircleY = 100; 	SmallRockerCircleR = 20;

		// 원래 반지름은 이미지와 상관없이 기본값을 유지한다
		_orgCircleR = RockerCircleR;

		// The radii are copied from image widths only after all four loads succeed, so a failure
		// keeps every default radius and leaves im null.
		im = new Image[4];
		try {
			im[0] = Image.createImage("vkey.png"); // 방향키 외각 
			im[1] = Image.createImage("vkey1.png"); // 방향키 내각 
			im[2] = Image.createImage("vokkey.png"); // 공격키
			im[3] = Image.createImage("vcancelKey.png"); // 캔슬키				
 
			int rockerR  = im[0].getWidth()/2;       // 외각 원의 반지름
			float smallR  = im[1].getWidth()/2;      // 내각 원의 반지름
			int fireR = im[2].getWidth() >> 1;
			int cancelR = im[3].getWidth() >> 1;

			RockerCircleR = rockerR;
			SmallRockerCircleR = smallR;
			m_FireKeyCircleR = fireR;
			m_CancelKeyCircleR = cancelR;
		} catch (Exception e) {
			// 이미지가 없으면 기본 크기의 원으로 그린다
			im = null;
		}
		
		// 실제 조작 키 
		// 공격키 1 
		int pw = Midlet.m_Manager.getPhysicalResolutionWidth();
		int ph = Midlet.m_Manager.getPhysicalResolutionHeight();
		
		
		// With 50-pixel radii on a 480x320 screen, the fire key centre is (420, 120) and the
		// cancel key centre is (420, 220), so the two are stacked at the bottom right.
		m_FireKeyCircleX = pw - (m_FireKeyCircleR + 10);
		m_FireKeyCircleY = ph - (m_FireKeyCircleR*2 + m_CancelKeyCircleR*2);
		
		// 캔슬키 1 
		m_CancelKeyCircleX =  pw - (m_CancelKeyCircleR + 10);
		m_CancelKeyCircleY =  ph - m_CancelKeyCircleR*2;

	}
    /**
     * Moves the pad, the thumb and the rest point together, so a later reset returns the thumb to
     * the new spot.
     */
    private void MovePos(int x, int y) {
		RockerCircleX = x; RockerCircleY = y;
		SmallRockerCircleX = x; SmallRockerCircleY = y; 
		_orgCircleX = x; _orgCircleY=y;
    }	
	/**
	 * Returns radians in [-pi, pi]: acos gives the size of the angle from the x offset, and the y
	 * comparison gives its sign; since screen y grows downward, (0,0) to (0,10) gives pi/2, which
	 * is down.
	 */
	public static double getAngle(float x1, float y1, float x2, float y2) {
		float temp;
		temp = x2 - x1;
		temp /= (float)Math.sqrt(Math.pow(temp,2) + Math.pow(y1 - y2, 2));
		temp = (float)Math.acos(temp);
		if(y2 < y1) {
			temp =  -temp;
		}
		return temp;
	} 
	/**
	 * Puts the thumb on the circle of radius r around (x0, y0) at angle w.
	 */
	private void getXY(float x0, float y0, float r, double w) { 
		SmallRockerCircleX = (float)(r * Math.cos( w)) + x0;
		SmallRockerCircleY = (float)(r * Math.sin( w)) + y0; 
	}	
	@Override
	public int getHeight() {
		// Returns the larger of the two radii, not a diameter.
		if(_orgCircleR < RockerCircleR) return RockerCircleR;
		return _orgCircleR;
	}
 
	@Override
	public int getWidth() {
		if(_orgCircleR < RockerCircleR) return RockerCircleR;
		return _orgCircleR;
	}
	
	@Override
	public boolean isInRange(int x, int y) {
		if(m_VisibleEvery) return false;
		if(m_isVisible) return false;
		
		// Compares squared distances; with radii 50 and 20, a touch counts as in range when it is
		// under 70 pixels from the pad centre.
		float distance = (float)(Math.pow(RockerCircleX - x, 2) + Math.pow(RockerCircleY - y, 2));
		if (distance >= Math.pow(RockerCircleR + SmallRockerCircleR, 2)) return false;        

		return true;
	}
 
	@Override
	public void paint(Graphics g) {
		if(isVisible())return;
		if(getView() == 0)  return;
		
		try {
			g.setClip(0, 0, Midlet.m_Manager.getPhysicalResolutionWidth(), Midlet.m_Manager.getPhysicalResolutionHeight());
			
			if(im == null) {
				if(getDirView() == true) {
					g.setColorARGB(0x70, 0xFF, 0xFF, 0xFF);
					g. fillCircle(RockerCircleX, RockerCircleY, RockerCircleR);        
					g.setColor(0x70,0xFF,0,0);
					g. fillCircle((int)SmallRockerCircleX, (int)SmallRockerCircleY,(int)SmallRockerCircleR);                        
				}
				if(getOKView() == true) g.fillCircle(m_FireKeyCircleX, m_FireKeyCircleY, m_FireKeyCircleR );
				if(getCancelView() == true) g.fillCircle(m_CancelKeyCircleX, m_CancelKeyCircleY, m_CancelKeyCircleR );
			} else {			
				if(getDirView() == true) { // 방향키는 원기준 
					// Images are centred on the circle centre; the button images are offset by
					// their radius, which equals half the image width when images are loaded.
					g.drawImage(im[0], RockerCircleX - (im[0].getWidth()/2), RockerCircleY - (im[0].getHeight()/2));
					g.drawImage(im[1], (int)SmallRockerCircleX - (im[1].getWidth()/2), (int)SmallRockerCircleY - (im[1].getHeight()/2));        				
				}
				if(getOKView() == true) g.drawImage(im[2], m_FireKeyCircleX - m_FireKeyCircleR, m_FireKeyCircleY -m_FireKeyCircleR);
				if(getCancelView() == true) g.drawImage(im[3], m_CancelKeyCircleX - m_CancelKeyCircleR, m_CancelKeyCircleY - m_CancelKeyCircleR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public int pointerEvent(int px, int py, int action, int id) {
		boolean is_up = false;
		
		// 가상    키패드가 없다.
		if(getView() == 0) return 0; 
		
		// 아무것도 안그릴만한 상태
		if(isVisible()) return 0;
		
		// Snapshot of the key held before this event, so that each branch reports only changes.
		int saved_now = _save_keypress;
		// 1. 화면의 미드 포인트로 터치 포인트를 판별한다.		
		// 2. 영역에 따라서 세분화한다. (내부인지, 외부인지, 누른건지, 땐건지)		
		if (px < (Midlet.m_Manager.getPhysicalResolutionWidth() >> 1)) {
			if((getView() & SHOW_KEY_DIR) == 0) return 0; // 방향패드가 없는데.. 
			
			// 왼쪽, 방향키영역 					
			double angle = 0;
			// A drag sets is_up to true and a release sets it to false; a press only re-centres
			// the pad when allowed and reports nothing; any other action value keeps is_up false
			// and is handled like a release.
			switch(action) {
				case POINTTYPE_MOVE: // 드래그
					is_up = true; break;
				case POINTTYPE_RELEASE: // 뗌
					is_up = false; break;
				case POINTTYPE_PRESSED: // 누름
					if(getCanMove() == true) {
						MovePos(px,py);
					}
					return 0;
			}
				
			double range;
			boolean is_in = false;
			
			range = (float)(Math.pow(RockerCircleX - px, 2) + Math.pow(RockerCircleY - py, 2));
				
			// Between R+10 and R+smallR+5 the thumb is clamped to the rim; farther out it is
			// treated as a release. With R=50 and smallR=20 this means 60 to 75 pixels clamps, and
			// beyond 75 releases.
			if(range >= Math.pow(RockerCircleR + 10 , 2)) {            	
				if (range <= Math.pow(SmallRockerCircleR + RockerCircleR + 5, 2)) {
					angle = getAngle(RockerCircleX, RockerCircleY, px, py);
					getXY(RockerCircleX, RockerCircleY, RockerCircleR, angle);
					is_in = true;
				} else {
					is_up = false;
					_save_keypress = -_save_keypress;
				}
			} else {
				// Near the centre, a touch on the resting thumb with no anchor yet only records
				// the anchor and reports nothing.
				range = Math.pow(_orgCircleX - px, 2) + Math.pow(_orgCircleY - py, 2);		            	
				if (range < Math.pow(SmallRockerCircleR,2)) {
					if(_moveX == -1 || _moveY == -1) {
						_moveX = px; _moveY = py;				            		
						return 0;
					} 
				}
			}
			
			if(is_up == true) {
				// The direction is recomputed only on the first drag or after a move of 10 or more
				// pixels on either axis.
				if((_moveX == -1 && _moveY == -1) || Math.abs(_moveX - px) >= 10 || Math.abs(_moveY - py) >= 10) {
					if(is_in == false) {
						SmallRockerCircleX = px; 					
						SmallRockerCircleY = py;
						angle = getAngle(RockerCircleX, RockerCircleY, px, py);
					} 				        
					
					// Converts to degrees in [0, 360); for example -pi/2 becomes -90, then 270,
					// which maps to UP.
					double ra = 180.0 * (angle / Math.PI);
					
					if (ra < 0) ra += 360;
					
					if (ra > 315 && ra <=360) _save_keypress = Framework.RIGHT;
					else if(ra >= 0 && ra < 45) _save_keypress = Framework.RIGHT;
					else if (ra >= 45  && ra <= 135) _save_keypress = Framework.DOWN;
					else if (ra > 135 && ra <= 225 ) _save_keypress = Framework.LEFT;
					else if(ra > 225 && ra <= 315) _save_keypress = Framework.UP;
										
					_moveX = px; _moveY = py;
					// A new key is returned only when it differs from the snapshot; otherwise
					// control falls through to return 0.
					if(_save_keypress != 0) {
						if(saved_now != _save_keypress) return _save_keypress;
					}
						
				} else {
					if(saved_now != _save_keypress) return _save_keypress;
				}

			} else {
				if(is_up == false) {
					// Reports the key that was held once and then clears it, so the caller learns
					// which direction ended.
					saved_now = _save_keypress;
					reset();
					return saved_now;
				}
			}		        
		} else {
			// 오른쪽, 공격키영역
			
			switch(action) {
				case POINTTYPE_MOVE: // 드래그
					break;
				// Returns the button key held before this event and clears it.
				case POINTTYPE_RELEASE: { // 뗌
					int id1 = saved_now;
					_save_keypress = 0; 
					return id1;					
				}
				case POINTTYPE_PRESSED: { // 누름
					boolean isIn = false;
					// Fire is tested first and cancel only if fire missed; a press that hits
					// neither leaves _save_keypress unchanged.
					if((getView() & SHOW_KEY_OK) != 0) {
						
						double dist =  Math.pow(m_FireKeyCircleX - px, 2) + Math.pow(m_FireKeyCircleY - py, 2);
						if(dist <= Math.pow(m_FireKeyCircleR, 2)) { 
							isIn = true;
							_save_keypress = Framework.FIRE; 
						}
					}
					if(isIn == false && (getView() & SHOW_KEY_CANCEL) != 0) {								
						double dist =  Math.pow(m_CancelKeyCircleX - px, 2) + Math.pow(m_CancelKeyCircleY - py, 2);
						if(dist <= Math.pow(m_CancelKeyCircleR, 2)) { 
							isIn = true;
							_save_keypress = Framework.K_KEYSOFT2; 
						}
					}
					if(_save_keypress != 0) {
						if(saved_now != _save_keypress) return _save_keypress;
					}
					break;
				}
				
				
			}
								
		}
		
		// 0 means no key change to report.
		return 0; 
	}

	@Override
	public void reset() {
		SmallRockerCircleX = _orgCircleX; SmallRockerCircleY = _orgCircleY;
		_moveX = _moveY = -1;
		_save_keypress = 0;
	}

    // 가상 조이스틱용 방향패드, 공격, 캔슬키 (키조작 내부)
	@Override
	public void setPos(int x, int y, int w) {
		// The thumb radius defaults to 30; when images are loaded, both radii and the rest radius
		// come from image widths instead of w.
		RockerCircleX = x; RockerCircleY = y; RockerCircleR = w;
		SmallRockerCircleX = x; SmallRockerCircleY = y; SmallRockerCircleR = 30;
		
		_orgCircleX = x; _orgCircleY= y;
		
		_orgCircleR = w;
		
		if(im != null) {
			RockerCircleR  = im[0].getWidth()/2;       // 외각 원의 반지름
			SmallRockerCircleR  = im[1].getWidth()/2;  // 내각 원의 반지름
			_orgCircleR  = RockerCircleR;
		}				
	}

	private int _orgCircleX;
	private int _orgCircleY;
	private int _orgCircleR;
    /**
     * Key code currently reported as held; 0 means none.
     */
    private int _save_keypress = 0;
	
	/**
	 * Position where the direction was last evaluated; -1 means no anchor.
	 */
	private int _moveX = -1;
	private int _moveY = -1;
	private Image[] im = null;
}
