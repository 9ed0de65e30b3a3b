package com.prisanex.zhilin.christmastree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android system and its GL thread: binds the wallpaper service, attaches an engine and a
 * surface, draws frames through libGDX's renderer on a GL10 that draws nothing, delivers touches, sensor events
 * and page offsets, and reports what the screen holds. Run alone it shows the wallpaper:
 * mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/** libGDX 0.9.9 ships its natives for x86 only; without them nothing can be drawn. */
	static final boolean NATIVES = System.getProperty("os.arch").matches("amd64|x86.*|i.86");

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					((IntBuffer) args[1]).put(0, 1); // a texture name, so that textures can be disposed
				}
				return method.getReturnType() == boolean.class ? false
						: method.getReturnType() == int.class ? 0 : method.getReturnType() == String.class ? "" : null;
			});
	Wallpaper service;
	WallpaperService.Engine engine;
	SensorManager sensors;
	AndroidGraphicsLiveWallpaper graphics;

	WallpaperHost start(int width, int height) {
		GdxNativesLoader.disableNativesLoading = !NATIVES;
		service = Robolectric.setupService(Wallpaper.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		graphics = (AndroidGraphicsLiveWallpaper) service.getLiveWallpaper().getGraphics();
		graphics.onSurfaceCreated(gl, null);
		resize(width, height);
		visible(true);
		return this;
	}

	void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		if (NATIVES) {
			graphics.onSurfaceChanged(gl, width, height);
		}
	}

	/** The system reports the visibility; a resume waits for the GL thread's next frame, drawn here. */
	void visible(boolean visible) {
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		Thread system = new Thread(() -> engine.onVisibilityChanged(visible));
		system.start();
		while (system.isAlive()) {
			frames(1);
		}
	}

	/** Draws frames at about 60 a second. */
	WallpaperHost frames(int count) {
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			graphics.onDrawFrame(gl);
		}
		return this;
	}

	void touch(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void tilt(float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0}).build());
	}

	void scroll(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, 0, 0);
	}

	MyGdxGame game() {
		return (MyGdxGame) service.getLiveWallpaper().getApplicationListener();
	}

	Stage stage() {
		return (Stage) Gdx.input.getInputProcessor();
	}

	/** The background's group, the six stars' groups and the overlay's group, in drawing order. */
	Group layer(int index) {
		return (Group) stage().getActors().get(index);
	}

	String screen() {
		StringBuilder lit = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			lit.append(layer(i).getChildren().get(0).isVisible() ? " " + i : "");
		}
		return "background " + describe(layer(0)) + ", overlay " + describe(layer(7)) + ", stars lit:" + lit
				+ ", fireworks " + describe(game().particlelistYanHua) + ", fires " + describe(game().particlelistHuo);
	}

	private static String describe(Group group) {
		Actor image = group.getChildren().get(0);
		return (int) image.getWidth() + "x" + (int) image.getHeight() + " at (" + (int) group.getX() + ", " + (int) group.getY() + ")";
	}

	private static String describe(List<ParticleEffect> effects) {
		StringBuilder text = new StringBuilder("[");
		for (ParticleEffect effect : effects) {
			text.append(" (" + (int) effect.getEmitters().get(0).getX() + ", " + (int) effect.getEmitters().get(0).getY() + ")");
		}
		return text + " ]";
	}

	@Test
	public void show() {
		start(480, 800);
		for (int i = 0; i < 10; i++) {
			frames(30);
			System.out.println(screen());
		}
	}
}
