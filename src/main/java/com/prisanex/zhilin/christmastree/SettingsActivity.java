/*
 * Shows the preference screen built from the settings resource and, while the activity exists,
 * raises the game's setting flag whenever a shared preference changes.
 */
package com.prisanex.zhilin.christmastree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings; every change makes the wallpaper rebuild its scene. */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Registered here and removed in onDestroy, so the listener lives only as long as the
		// screen; one left registered would keep raising the flag after the screen closes.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is ignored: a change to any preference raises the same flag.
		MyGdxGame.setOpenSetting(true);
	}
}
