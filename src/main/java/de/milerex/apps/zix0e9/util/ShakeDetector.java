/*
 * Detects a shake gesture from accelerometer readings and notifies a listener. Each reading
 * updates a low-pass gravity estimate, and the largest remaining axis value is compared against
 * the shake threshold. init must run before start and stop, because it obtains the sensor manager
 * that both use.
 */
package de.milerex.apps.zix0e9.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	
	/**
	 * 1.  set the shake listener (even after start)
	 * 2.  init
	 * 3.  start
	 * 4.  stop
	 */   
	
	public interface ShakeListener
	{
		public void onShake();
	}
	
	private SensorManager sensorManager;
	private ShakeListener listener;
	
	private Sensor accelerometer;
	private int shakeCount;      // counter for consecutive shakes
	private long lastShakeTime;  // time the current series of shakes started
	
	/**
	 * Per-axis gravity estimate starting at zero, so early readings count mostly as gravity until
	 * the filter settles.
	 */
	private float[] gravity = new float[3];
	
	public void init (Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void start () {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onAccuracyChanged (Sensor sensor, int accuracy) {
		// nothing
	}
	
	public void stop () {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged (SensorEvent event) {
		float delta = -1;
		delta = computeDelta(event);
		// an acceleration of at least 6 counts as a shake; 3 shakes within 750 ms notify the listener
		
		if (delta >= 6) {
			// The first shake of a series starts the 750 ms window.
			if (shakeCount == 0) {
				shakeCount++;
				lastShakeTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastShakeTime < 750) {
				shakeCount++;
				if (shakeCount >= 3 && listener != null) {
					listener.onShake();
					// The count is reset after notifying, so the next notification needs three new
					// shakes.
					reset();
				}
			} else {
				// A shake after the window has closed starts a new series and counts as its first
				// shake.
				reset();
				shakeCount++;
			}
		}
	}
	
	private float computeDelta (SensorEvent event)
	{
		float xa, ya, za, max;
		gravity[0] = lowPass(event.values[0], 0);
		gravity[1] = lowPass(event.values[1], 1);
		gravity[2] = lowPass(event.values[2], 2);
		
		xa = event.values[0] - gravity[0];
		ya = event.values[1] - gravity[1];
		za = event.values[2] - gravity[2];
		
		// Signed values are compared, so the result is the largest component; for example, (-8, 2,
		// 1) gives 2.
		max = Math.max(xa, ya);
		max = Math.max(max, za);
		
		return max;
	}
	
	private void reset () {
		shakeCount = 0;
		lastShakeTime = System.currentTimeMillis();
	}
	
	public void setListener (ShakeListener listener) {
		this.listener = listener;
	}
	
	private float lowPass (float current, int index) {
		// Keeps 80% of the old estimate and adds 20% of the new reading; for example, an old value
		// of 0 and a reading of 10 give 2.
		return gravity[index] * 0.8f + current * (1 - 0.8f);
	}
}
