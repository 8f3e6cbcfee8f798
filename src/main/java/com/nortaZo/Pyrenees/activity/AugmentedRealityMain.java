/*
 * Builds the marker set from the starting intent, then stacks a camera preview and a transparent
 * overlay in one frame. onResume opens the camera and listens to the accelerometer and
 * magnetometer, and onPause undoes both, so the camera is held only while the activity is in
 * front. Each sensor event keeps the latest reading of its kind. Once both kinds exist, it turns
 * them into the azimuth the camera faces and redraws the overlay. The overlay places each marker
 * by its bearing from MainActivity.currentLocation through screenX.
 */
package com.nortaZo.Pyrenees.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.nortaZo.Pyrenees.data.ARData;
import com.nortaZo.Pyrenees.data.LocalDataSource;
import com.nortaZo.Pyrenees.ui.Marker;

import java.text.DecimalFormat;

/**
 * The camera preview with the names of the peaks that lie in its view drawn over it. The markers
 * are the subarea's, one point's, or all, as the starting intent says.
 */
public class AugmentedRealityMain extends ActionBarActivity implements SensorEventListener, SurfaceHolder.Callback {

	public static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.activity.AugmentedRealityMain";
	private SensorManager sensorManager;
	private Camera camera;
	/**
	 * Horizontal field of view in degrees, read from the camera on each resume; screenX spreads it
	 * across the overlay's width.
	 */
	private float viewAngle;
	/**
	 * Degrees from -180 to 180, as getOrientation's radians give; 0 until both sensors have
	 * reported.
	 */
	private float azimuth = 0;
	/**
	 * Latest readings, each null until its sensor first reports; both are needed before any
	 * azimuth is worked out.
	 */
	private float[] gravity = null;
	private float[] geomagnetic = null;
	private View overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LocalDataSource localData = new LocalDataSource(getApplicationContext(), getResources());
		// Missing extras give -1; a start with no subarea extra shows every point, as the tests
		// check.
		localData.setSubareaId(intent.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
		localData.setPointId(intent.getLongExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME, -1L));
		// Only this intent's markers: ARData still holds the ones of the AR view opened before.
		ARData.removeMarkers();
		ARData.addMarkers(localData.getMarkers());

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		overlay = new Overlay(this);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(preview);
		frame.addView(overlay);
		setContentView(frame);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		// Opened here rather than in onCreate so that onPause can release it every time;
		// surfaceCreated then binds the preview to it.
		camera = Camera.open();
		viewAngle = camera.getParameters().getHorizontalViewAngle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure here, a null camera included, is only logged: the screen has no preview,
			// but the markers still draw.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(LOG_CAT_TAG_NAME, "No camera preview: " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copied so that the kept reading does not change with the event's array.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		// Built on every event, but nothing is redrawn until both kinds of reading exist and
		// getRotationMatrix accepts them.
		float[] rotation = new float[9];
		if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			// The camera looks along the phone's -Z axis: remap it to Y, whose bearing getOrientation gives.
			float[] cameraRotation = new float[9];
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraRotation);
			float[] orientation = new float[3];
			SensorManager.getOrientation(cameraRotation, orientation);
			// orientation[0] is in radians from -π to π, so azimuth runs from -180 to 180 degrees;
			// screenX copes with either sign.
			azimuth = (float) Math.toDegrees(orientation[0]);
			overlay.invalidate();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Where a marker at this compass bearing is drawn on a view of the given width that looks
	 * towards azimuth with viewAngle degrees across, or NaN when it lies outside the view.
	 */
	static float screenX(float bearing, float azimuth, float viewAngle, int width) {
		// Java's % keeps the dividend's sign, so the +540 before the second % brings any
		// difference into 0..360, and the -180 then brings it into -180..180. For bearing 350 and
		// azimuth 10: 340 % 360 is 340, plus 540 is 880, % 360 is 160, minus 180 is -20.
		float offset = ((bearing - azimuth) % 360 + 540) % 360 - 180;
		// An offset of exactly half the angle stays in view and lands on an edge.
		if (Math.abs(offset) > viewAngle / 2) {
			return Float.NaN;
		}
		// The edges of the view angle map to 0 and width. With offset -20, viewAngle 60 and width
		// 600, x = 300 - 200 = 100.
		return width / 2f + offset / viewAngle * width;
	}

	private class Overlay extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final DecimalFormat km = new DecimalFormat("#####.#");

		Overlay(Context context) {
			super(context);
			paint.setTextSize(36);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Shared static position; until MainActivity has one, nothing is drawn.
			Location here = MainActivity.currentLocation;
			if (here == null) {
				return;
			}
			for (Marker m : ARData.getMarkers()) {
				float x = screenX(here.bearingTo(m.getPhysicalLocation()), azimuth, viewAngle, getWidth());
				if (Float.isNaN(x)) {
					continue;
				}
				paint.setColor(m.getColor());
				// A 12 px dot on the vertical centre, with the label 24 px above it.
				canvas.drawCircle(x, getHeight() / 2f, 12, paint);
				// Metres divided by 1000, with at most one decimal and no trailing zero: 11234 m
				// reads 11.2km, and 10000 m reads 10km.
				canvas.drawText(m.getName() + " (" + km.format(here.distanceTo(m.getPhysicalLocation()) / 1000) + "km)",
						x, getHeight() / 2f - 24, paint);
			}
		}
	}
}
