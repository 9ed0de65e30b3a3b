/*
 * Drives the wallpaper through WallpaperHost and checks the scene it builds: the size and position
 * of the background and overlay layers for each background and orientation, texture reuse on
 * turning, the stars' blinking, the fireworks' placement and end, fire at the touch point, the
 * background easing against tilt, page scrolling with gravity off, and the sensor listener across
 * pause and resume. Settings are committed before start so they are in place when the wallpaper
 * starts.
 */
package com.prisanex.zhilin.christmastree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final WallpaperHost host = new WallpaperHost();

	@Before
	public void drawingNeedsNatives() {
		// Runs before each test, so every test here is skipped rather than failed where the
		// natives cannot be loaded.
		assumeTrue("libGDX 0.9.9 has natives for x86 only", WallpaperHost.NATIVES);
	}

	static SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * Checks the first child image's size and the group's position, each within half a pixel.
	 */
	static void assertLayer(Group layer, float width, float height, float x, float y) {
		Actor image = layer.getChildren().get(0);
		assertEquals(width, image.getWidth(), 0.5f);
		assertEquals(height, image.getHeight(), 0.5f);
		assertEquals(x, layer.getX(), 0.5f);
		assertEquals(y, layer.getY(), 0.5f);
	}

	@Test
	public void chosenBackgroundFillsThePortraitSurface() {
		settings().putString("bg", "2").commit();
		host.start(480, 800).frames(1);
		// Background 2 is 880x880 on a 480x800 surface: x = (480 - 880) / 2 = -200 and y = (800 -
		// 880) / 2 = -40; the overlay at layer 7 matches.
		assertLayer(host.layer(0), 880, 880, -200, -40);
		assertLayer(host.layer(7), 880, 880, -200, -40);
	}

	@Test
	public void sceneFitsToHeightWhenTallAndToWidthAfterTurningWide() {
		host.start(480, 800).frames(1);
		// The default image is 440x880: scaled to a height of 880, x = (480 - 440) / 2 = 20 and y
		// = (800 - 880) / 2 = -40.
		assertLayer(host.layer(0), 440, 880, 20, -40);
		assertLayer(host.layer(3), 440, 880, 20, -40);
		// Counted before the turn; an equal count after it shows that resizing adds no managed
		// textures.
		int textures = Texture.getNumManagedTextures();
		host.resize(800, 480);
		host.frames(1);
		assertEquals(textures, Texture.getNumManagedTextures());
		// Turned to 800x480 the image fits to a width of 880, so it is 1760 high: x = (800 - 880)
		// / 2 = -40 and y = (480 - 1760) / 2 = -640.
		assertLayer(host.layer(0), 880, 1760, -40, -640);
		assertLayer(host.layer(7), 880, 1760, -40, -640);
	}

	@Test
	public void bothStarTriosStep() throws InterruptedException {
		host.start(480, 800);
		Set<Integer> lit = new HashSet<>();
		// Polls every 50 ms, up to 200 times (about 10 s), stopping once each of the six stars has
		// been seen visible at least once.
		for (int i = 0; i < 200 && lit.size() < 6; i++) {
			Thread.sleep(50);
			for (int star = 1; star <= 6; star++) {
				if (host.layer(star).getChildren().get(0).isVisible()) {
					lit.add(star);
				}
			}
		}
		assertEquals(6, lit.size());
	}

	@Test
	public void fourFireworksBurstInTheUpperHalfAndEnd() {
		host.start(480, 800).frames(1);
		assertEquals(4, host.game().particlelistYanHua.size());
		for (ParticleEffect firework : host.game().particlelistYanHua) {
			ParticleEmitter emitter = firework.getEmitters().get(0);
			assertTrue(emitter.getX() >= 0 && emitter.getX() <= 480);
			// libGDX's y runs up from the bottom, so 400 to 800 is the upper half of an 800-high
			// surface.
			assertTrue(emitter.getY() >= 400 && emitter.getY() <= 800);
		}
		// 200 frames of at least 16 ms each is over 3 s.
		host.frames(200);
		assertTrue(host.game().particlelistYanHua.isEmpty());
	}

	@Test
	public void touchStartsAFireAtTheTouchPoint() {
		host.start(480, 800).frames(1);
		host.touch(100, 200);
		host.frames(1);
		ParticleEmitter fire = host.game().particlelistHuo.get(0).getEmitters().get(0);
		assertEquals(100, fire.getX(), 0);
		// The touch is in screen coordinates, with y down from the top, and the fire is placed in
		// libGDX's upward y: 800 - 200 = 600.
		assertEquals(600, fire.getY(), 0);
	}

	@Test
	public void backgroundEasesAgainstTheTilt() {
		host.start(480, 800).frames(1);
		host.tilt(2, 0);
		host.frames(60);
		assertEquals(2, host.game().getGravity().x, 0);
		// The layer moves against the tilt: from x 20 by 2 * 0.0125 * 440 = 11 pixels, to 9.
		assertLayer(host.layer(0), 440, 880, 20 - 2 * 0.0125f * 440, -40);
	}

	@Test
	public void withGravityOffBackgroundFollowsThePageOffset() {
		settings().putString("bg", "2").putBoolean("Gravity", false).commit();
		host.start(480, 800).frames(1);
		host.scroll(0.5f);
		host.frames(1);
		// Offset 0.5 gives x = -0.5 * (880 - 480) = -200, and y is 0 instead of the centred -40.
		assertLayer(host.layer(0), 880, 880, -200, 0);
		assertLayer(host.layer(7), 880, 880, -200, 0);
	}

	@Test
	public void pauseStopsTheSensorAndResumeAfterDisposeRebuilds() {
		host.start(480, 800).frames(1);
		assertTrue(shadowOf(host.sensors).hasListener(Wallpaper.lsn));
		host.visible(false);
		// Hiding the only engine pauses the game, which removes the listener.
		assertFalse(shadowOf(host.sensors).hasListener(Wallpaper.lsn));
		Stage disposed = host.stage();
		host.game().dispose();
		host.visible(true);
		assertTrue(shadowOf(host.sensors).hasListener(Wallpaper.lsn));
		// Compared by identity: after dispose, becoming visible again must build a new Stage and
		// register the listener again.
		assertNotSame(disposed, host.stage());
	}
}
