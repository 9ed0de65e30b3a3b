/*
 * Live wallpaper service that starts the libGDX game and publishes device state in static fields:
 * the accelerometer's x and y, the page offset, whether the surface is tall, and the context,
 * package name and preferences. onCreateApplication fills the context, preferences and sensor
 * fields before initialize hands the game to libGDX. The engine subclass records each offset and
 * surface change before passing it on to libGDX's engine, and pauses the game once no engine is
 * visible.
 */
package com.prisanex.zhilin.christmastree;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class Wallpaper extends AndroidLiveWallpaperService {
	static SharedPreferences pref;
	static Context mC;
	static String pkName;
	/**
	 * True when the surface is taller than wide; set on every surface change.
	 */
	static boolean screenStag;
	/**
	 * Last accelerometer reading along the device's x and y axes; the z value is dropped.
	 */
	static float x;
	static float y;
	/**
	 * Last horizontal page offset, from 0 at the first page to 1 at the last.
	 */
	static float paramFloat;
	static SensorManager mSensorManager;
	static Sensor mSensor;
	/**
	 * A single static instance, so the same object can be registered and later looked up or
	 * removed.
	 */
	static SensorEventListener lsn = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			x = event.values[0];
			y = event.values[1];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		mC = this;
		pkName = getPackageName();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// libGDX calls no resume() on the first start, so the listener is registered here.
		mSensorManager.registerListener(lsn, mSensor, SensorManager.SENSOR_DELAY_GAME);

		MyGdxGame game = new MyGdxGame();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = game.needsGL20();
		// The touch fire needs the system to hand touches to the wallpaper.
		config.getTouchEventsForLiveWallpaper = true;
		initialize(game, config);
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends AndroidWallpaperEngine {
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// With xOffsetStep 0.25 there are five pages, so the middle page reports 0.5.
			paramFloat = xOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// A 480x800 surface gives true, 800x480 gives false, and a square surface counts as
			// not tall.
			screenStag = height > width;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onPause() {
			super.onPause();
			// libGDX never calls the listener's pause() for a live wallpaper.
			if (visibleEngines == 0) {
				app.getApplicationListener().pause();
			}
		}
	}
}
