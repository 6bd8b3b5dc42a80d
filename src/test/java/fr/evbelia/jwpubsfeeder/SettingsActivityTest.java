/*
 * Adds, edits and deletes a feed through MainActivity and the SettingsActivity it starts, checking
 * MainActivity's list after each step. It also checks the checkbox in MainSettingsActivity.
 * MainActivity is kept as a controller so that it can be paused and resumed.
 */
package fr.evbelia.jwpubsfeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

	private ListView list() {
		return (ListView) main.get().findViewById(R.id.listView1);
	}

	/** Opens the screen that MainActivity started, lets it change, then picks a menu item. */
	@SuppressWarnings("deprecation")
	private SettingsActivity settings(String magazine, int menuItem) {
		// The screen is built from the intent MainActivity really started, so it sees the
		// preferences MainActivity prepared for a new or a tapped feed.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		if (magazine != null)
			((ListPreference) screen.findPreference("magazine_pref")).setValue(magazine);
		shadowOf(screen).clickMenuItem(menuItem);
		assertTrue(screen.isFinishing());
		// Pausing and resuming MainActivity makes its list show what the screen saved or deleted
		// before the rows are read.
		main.pause().resume();
		return screen;
	}

	private String magazineOfRow() {
		// Exactly one row is expected, so saving an edited feed, for example g changed to wp, must
		// replace it and not add a second.
		assertEquals(1, list().getAdapter().getCount());
		return MainActivityTest.text(list().getAdapter().getView(0, null, list()), R.id.magazine);
	}

	@Test
	public void addEditAndDeleteAFeed() {
		shadowOf(main.get()).clickMenuItem(R.id.action_add);
		settings("g", R.id.action_save);
		assertEquals("Awake!", magazineOfRow());

		shadowOf(list()).performItemClick(0);
		settings("wp", R.id.action_save);
		assertEquals("The Watchtower (public)", magazineOfRow());

		shadowOf(list()).performItemClick(0);
		settings(null, R.id.action_delete);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_text).getVisibility());
	}

	/**
	 * A new feed starts from cleared preferences, so the screen has no opened feed and hides
	 * Delete; a tapped row opens a stored feed, and Delete shows.
	 */
	@Test
	public void deleteIsOfferedOnlyForAStoredFeed() {
		shadowOf(main.get()).clickMenuItem(R.id.action_add);
		SettingsActivity screen = settings(null, R.id.action_save);
		assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_delete).isVisible());
		shadowOf(list()).performItemClick(0);
		screen = settings(null, R.id.action_save);
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_delete).isVisible());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsCheckBoxAllowsMobileData() {
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		MainSettingsActivity screen = Robolectric.buildActivity(MainSettingsActivity.class, started).setup().get();
		// Clicks the first preference, which the test takes to be the download_on_data checkbox,
		// off at first; it is written to the same named preferences as the feeds.
		screen.getListView().performItemClick(null, 0, 0);
		assertTrue(main.get().getSharedPreferences(MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE)
				.getBoolean("download_on_data", false));
	}
}
