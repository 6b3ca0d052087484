/*
 * Settings screen built from the podcast_prefs XML that shows the chosen entry of each list
 * preference as its summary and keeps that summary current while the screen is in the foreground.
 * getDefaultPlayMode lets the rest of the app read the DEFAULT_PLAY_MODE choice. Start and stop
 * are reported to ActivityTracker.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;

	/**
	 * Falls back to STREAM when nothing is stored. A stored value that names no PlayMode constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		
		PlayMode playMode = PlayMode.STREAM;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (prefs != null) {
			playMode = PlayMode.valueOf(prefs.getString("DEFAULT_PLAY_MODE",
					PlayMode.STREAM.name()));
		}

		return playMode;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);

		final ActionBar actionbar = getSupportActionBar();

		if (actionbar != null) {
			ActionBarHelper.setupActionBar(actionbar, true, null);
			ActionBarHelper.setTitle(actionbar, getString(R.string.app_name));
			actionbar.setHomeButtonEnabled(false);
		}

		// The cast holds only if the XML declares DEFAULT_PLAY_MODE as a ListPreference; onResume
		// uses this field without a null check.
		playModePreference = (ListPreference) getPreferenceScreen()
				.findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getEntry is null when the stored value matches no entry in the list; the summary is
		// then empty.
		playModePreference.setSummary(playModePreference.getEntry());
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (sharedPreferences != null) {
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered again by onResume.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Null for a key with no preference on this screen, and instanceof then skips it.
		final Preference preference = findPreference(key);

		if (preference instanceof ListPreference) {
			final ListPreference listPreference = (ListPreference) preference;
			listPreference.setSummary(listPreference.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with the call in onStop, so the tracker sees every start matched by a stop.
		ActivityTracker.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ActivityTracker.onStop(this);
	}
}
