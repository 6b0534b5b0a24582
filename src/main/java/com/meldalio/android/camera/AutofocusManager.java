/*
 * Runs the camera's autofocus for a CameraView and asks for focus again when the device moves. The
 * constructor registers an accelerometer listener and at once starts a focus request. onAutoFocus
 * stores the result in the view's focused flag and retries on failure. On success it takes the
 * picture that the view deferred while it waited for focus. onSensorChanged compares readings
 * taken at least 200 ms apart and calls start again once the device has shifted while focused.
 * start, stop and onAutoFocus all lock this object, and stop must be called to unregister the
 * listener and cancel focusing.
 */
package com.meldalio.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.meldalio.android.util.MLog;

/**
 * Manages focusing of a camera.
 */
final class AutofocusManager implements Camera.AutoFocusCallback, SensorEventListener {
	
	private static final String TAG = AutofocusManager.class.getSimpleName();
	private boolean posChanged = false;
	/**
	 * Holds the accelerometer reading and time of the last compared sample; the first event sets
	 * them and each check updates them.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastCheck;
	
	private static final long AUTO_FOCUS_INTERVAL_MS = 500L;
	
	/**
	 * stop clears this flag; AutoFocusTask restarts focusing only while it is set.
	 */
	private boolean active;
	private final Camera camera;
	private CameraView view;
	private AsyncTask<?, ?, ?> outstandingTask;
	private Context context;
	private SensorManager sensorManager;
	private boolean sensorInitialized = false;
	
	AutofocusManager(CameraView view, Context context, Camera camera) {
		MLog.v(TAG, "ctor");
		this.view = view;
		this.camera = camera;
		this.context = context;
		
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        		SensorManager.SENSOR_DELAY_NORMAL);
		
		start();
	}
	
	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {

		MLog.v(TAG, "onAutoFocus: success:" + success);
		MLog.v(TAG, "\tactive:" + active);
		
		// CameraView.takeAPicture reads this flag to decide between shooting now and deferring the
		// shot.
		view.focused = success;
		if ( success ) {
			if(view.waitForFocus) {
				MLog.v(TAG, "onAutoFocus - view.waitForFocus:" + view.waitForFocus);
				view.takeAPictureUsingSavedCallbacks();
			}
		} else {
			// A failed focus is retried at once, so the cycle goes on until it succeeds or stop is
			// called.
			start();
		}
	}
	
	synchronized void start() {
		
		MLog.v(TAG, "start");
		
		
		active = true;
		try {
			// A lens that has already locked focus is cancelled first, so the new request starts
			// fresh after the device moves.
			if(view.focused) {
				view.focused = false;
				camera.cancelAutoFocus();
			}
			camera.autoFocus(this);
			
		} catch (RuntimeException re) {
			MLog.w(TAG, "Unexpected exception while focusing, " + re.getMessage());
		}
	}
	
	synchronized void stop() {
		MLog.v(TAG, "stop");
		
		sensorManager.unregisterListener(this);
		
		try {
			camera.cancelAutoFocus();
		} catch (RuntimeException re) {
			MLog.w(TAG, "Unexpected exception while cancelling focusing, " + re.getMessage());
		}
		if (outstandingTask != null) {
			outstandingTask.cancel(true);
			outstandingTask = null;
		}
		active = false;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		long time = System.currentTimeMillis();
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		//init
		if(!sensorInitialized) {
			lastX = x;
			lastY = y;
			lastZ = z;
			lastCheck = time;
			sensorInitialized = true;
		}
		
		// Samples closer than 200 ms to the last check are dropped, so each delta compares
		// readings at least that far apart.
		if (time - lastCheck < 200L) {
			return;
		}
		
		// refocus when the device has moved noticeably
		if(view.focused) {
			float deltaX = Math.abs(lastX - x);
			float deltaY = Math.abs(lastY - y);
			float deltaZ = Math.abs(lastZ - z);
			
			// For example, lastX 0.1 and x 0.7 give deltaX 0.6, which is above the 0.5 threshold,
			// so focusing restarts.
			if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
				MLog.v(TAG, "   deltaX:" + deltaX + ", deltaY:" + deltaY + ", deltaZ:" + deltaZ);
				MLog.v(TAG, "calling start()");
				start();
			}
		}
		
		lastX = x;
		lastY = y;
		lastZ = z;
		lastCheck = time;
	}
	
	
	/**
	 * Waits AUTO_FOCUS_INTERVAL_MS in the background, then restarts focusing under the manager's
	 * lock unless stop has cleared active.
	 */
	private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... voids) {
			try {
				Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
			} catch (InterruptedException e) {
				// continue
			}
			synchronized (AutofocusManager.this) {
				if (active) {
					start();
				}
			}
			return null;
		}
	}
	
}
