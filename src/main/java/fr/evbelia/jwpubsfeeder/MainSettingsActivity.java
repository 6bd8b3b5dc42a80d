package fr.evbelia.jwpubsfeeder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings, kept in the same preferences as the feeds: download_on_data lets
 * UpdaterReceiver fetch on a connection other than Wi-Fi.
 */
public class MainSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(MainActivity.PREF_JW_PUBS_FEEDER);
		addPreferencesFromResource(R.xml.main_settings);
	}
}
