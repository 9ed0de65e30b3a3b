/*
 * Robolectric tests of the settings screen. The first checks the four preferences and their
 * defaults, then that a write after destroy no longer raises the game's flag. The second runs a
 * wallpaper through WallpaperHost, changes preferences through the screen and checks that they
 * reach Wallpaper.pref, raise the flag and change the background drawn on the next frame.
 */
package com.prisanex.zhilin.christmastree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Test
	public void screenShowsTheFourSettingsAndStopsListeningWhenDestroyed() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());
		assertEquals("1", ((ListPreference) activity.findPreference("bg")).getValue());
		assertEquals("1000", ((ListPreference) activity.findPreference("Big_Xmas")).getValue());
		assertEquals("500", ((ListPreference) activity.findPreference("Small_Xmas")).getValue());
		assertTrue(((CheckBoxPreference) activity.findPreference("Gravity")).isChecked());
		controller.destroy();
		// Cleared after destroy, so a listener still registered would show up as true in the
		// assertion below.
		MyGdxGame.setOpenSetting(false);
		// commit writes at once, so any registered listener has run before the flag is checked.
		activity.getPreferenceManager().getSharedPreferences().edit().putString("bg", "2").commit();
		assertFalse(MyGdxGame.openSetting);
	}

	@Test
	public void choicesThereRebuildTheRunningWallpaper() {
		// Skips rather than fails where the natives cannot be loaded.
		assumeTrue("libGDX 0.9.9 has natives for x86 only", WallpaperHost.NATIVES);
		WallpaperHost host = new WallpaperHost().start(480, 800).frames(1);
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		((ListPreference) activity.findPreference("bg")).setValue("2");
		assertEquals("2", Wallpaper.pref.getString("bg", "1"));
		assertTrue(MyGdxGame.openSetting);
		host.frames(1);
		// Background 2 is 880x880 centred on 480x800: x = (480 - 880) / 2 = -200, y = (800 - 880)
		// / 2 = -40.
		WallpaperTest.assertLayer(host.layer(0), 880, 880, -200, -40);
		((CheckBoxPreference) activity.findPreference("Gravity")).setChecked(false);
		host.scroll(1);
		host.frames(1);
		// With gravity off the layer follows the page offset: offset 1 gives x = -1 * (880 - 480)
		// = -400, and y becomes 0.
		WallpaperTest.assertLayer(host.layer(0), 880, 880, -400, 0);
	}
}
