/*
 * Wraps the orientation sensor: start looks up the sensor and registers for UI-rate updates, and
 * each event whose heading moved by more than one degree is forwarded to the OnOrientationListener
 * set beforehand.
 */
package org.norveria.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MyOrientationListener implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private float lastAngle;
	// 指南针监听接口
	private OnOrientationListener listener;

	public MyOrientationListener(Context context) {
		this.context = context;
	}

	// 开始监听方向
	public void start() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 查一下是否存在指定的方向传感器
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		// Without the sensor nothing is registered and no callbacks ever arrive.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	// 停止监听方向
	public void stop() {
		// Only valid after start, which is where sensorManager is assigned.
		sensorManager.unregisterListener(MyOrientationListener.this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float angle = event.values[SensorManager.DATA_X];
			// lastAngle moves on every event, so slow drift can go unreported: from 10.0, readings
			// 10.8 then 11.5 differ by 0.8 and 0.7 and both are skipped.
			if (Math.abs(angle - lastAngle) > 1.0) {
				listener.onOrientationChanged(angle);
			}
			lastAngle = angle;
		}
	}

	// 设置指南针自定义事件监听器
	public void setOnOrientationListener(OnOrientationListener listener) {
		this.listener = listener;
	}

	// 指南针事件监听接口
	public interface OnOrientationListener {
		// 指南针方向变化回调
		void onOrientationChanged(float x);
	}

}
