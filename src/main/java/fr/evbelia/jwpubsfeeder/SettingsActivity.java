/*
 * Screen of one feed, on the preferences that MainActivity prepared: cleared for a new feed,
 * written by Utils.setOneFeedToPreferences for a tapped one. Save stores the feed that the
 * preferences describe, in place of the feed the screen was opened with; Delete removes that one.
 */
package fr.evbelia.jwpubsfeeder;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * The feed the screen was opened with, or null for a new feed.
	 */
	private Feed openedFeed;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(MainActivity.PREF_JW_PUBS_FEEDER);
		// Read before the screen writes its defaults into the cleared keys of a new feed.
		if (getPreferenceManager().getSharedPreferences().contains("magazine_pref")) {
			openedFeed = Utils.getOneFeedFromPreferences(this);
		}
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		menu.findItem(R.id.action_delete).setVisible(openedFeed != null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			if (openedFeed != null)
				Utils.deleteFeedFromPreferences(this, openedFeed);
			Utils.addFeedToPreferences(this, Utils.getOneFeedFromPreferences(this));
			finish();
			return true;
		case R.id.action_delete:
			Utils.deleteFeedFromPreferences(this, openedFeed);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
