/*
 * Listens to the accelerometer through one shared instance, which registers on creation, is
 * unregistered by Release or hideNotify and is registered again by showNotify. At most once per
 * 100 ms, onSensorChanged truncates the three axis readings to whole numbers and stores them as
 * the last position. From the change in their sum it estimates a speed, and a fast enough change
 * records the shake time. Callers poll getPointXYZ and getShakeTime rather than receiving events.
 */
package com.game.Engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//传感器控制类
public class SensorMsg implements SensorEventListener {
	public static final int TYPE_AXIS = 0;// 取点数据为轴的坐标
	public static final int TYPE_DATA = 1;// 取点数据为传感器的返回数据
	private static final int SHAKE_THRESHOLD = 1000;
	private static SensorMsg m_instance = null;
	private int dataType = SensorMsg.TYPE_AXIS;
	private float x;
	private float y;
	private float z;
	private long lastUpdate;
	private long lastShakeTime = 0L;
	private SensorManager sensorMgr;
	private Sensor sensor;
	private float last_pos[] = new float[] { 0, 0, 0 };

	private SensorMsg() {
		if (sensorMgr == null) {
			sensorMgr = (SensorManager) Midlet.instance
					.getSystemService(Context.SENSOR_SERVICE); // 获取传感器管理器的实例
		}
		if (sensor == null) {
			sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度传感器
			sensorMgr.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void Release() {
		if (m_instance != null) {
			m_instance.sensorMgr.unregisterListener(m_instance);
			m_instance.sensorMgr = null;
			m_instance.sensor = null;
			m_instance.last_pos = null;
			m_instance.lastShakeTime = 0;
			m_instance = null;
		}
	}

	public static SensorMsg getInstance() {
		return SensorMsg.getInstance(SensorMsg.TYPE_DATA);
	}

	/**
	 * dataType is applied only when the instance is first created; later calls leave it unchanged.
	 */
	public static SensorMsg getInstance(int dataType) {
		if (m_instance == null) {
			m_instance = new SensorMsg();
			m_instance.dataType = dataType;
		}
		return m_instance;
	}

	static void hideNotify() {
		// 取消注册
		if (m_instance != null) {
			m_instance.sensorMgr.unregisterListener(m_instance);
		}
	}

	static void showNotify() {
		// 注册
		if (m_instance != null) {
			m_instance.sensorMgr.registerListener(m_instance, m_instance.sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Returns the same array each time, which the next accepted sensor update overwrites in place.
	 */
	public float[] getPointXYZ() {
		return last_pos;
	}

	public long getShakeTime() {
		return lastShakeTime;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int arg1) {
		// 精度改变时调用
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		long curTime = System.currentTimeMillis();
		// Readings within 100 ms of the last accepted one are dropped, which also keeps diffTime
		// above zero for the division below.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			switch (dataType) {
			case TYPE_AXIS:
				x = (int) event.values[0];
				y = (int) event.values[1];
				z = (int) event.values[2];
				break;
			case TYPE_DATA:
				x = (int) event.values[0];
				y = (int) event.values[1];
				z = (int) event.values[2];
				break;

			default:
				break;
			}
			// Speed is the absolute change in x+y+z, times 10000, divided by the elapsed
			// milliseconds; a change of 20 over 150 ms gives 20*10000/150 = 1333, above the
			// threshold of 1000.
			long speed = (long) Math
					.abs(x + y + z - last_pos[0] - last_pos[1] - last_pos[2])
					* 10000L / diffTime;
			if (speed > SHAKE_THRESHOLD) {
				// Fast readings within 1000 ms of the last recorded shake leave lastShakeTime
				// unchanged, so a continuous shake moves it at most once per second.
				if ((curTime - lastShakeTime) > 1000) {
					lastShakeTime = curTime;
				}
			}
			last_pos[0] = x;
			last_pos[1] = y;
			last_pos[2] = z;

		}
	}
}
