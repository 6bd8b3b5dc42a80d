/*
 * Checks what MainActivity shows at start: the empty text when there are no feeds, one row per
 * stored feed with readable names, and an alarm aimed at UpdaterReceiver. Feeds go into the
 * application's preferences through Utils before the activity is set up, so it finds them when it
 * builds its list.
 */
package fr.evbelia.jwpubsfeeder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Package-private and static so that SettingsActivityTest reads rows the same way.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEmptyTextWithoutFeeds() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
	}

	@Test
	public void listsStoredFeedsWithNamesFromArrays() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.addFeedToPreferences(context, new Feed("T", "http://h/f?rln=S&rmn=g&rfm=pdf", "/a", true));
		Utils.addFeedToPreferences(context, new Feed("F", "mwb", "epub", "/b/", false));
		Utils.addFeedToPreferences(context, new Feed("U", "http://h/f?rln=E&rmn=w", "/c/", false));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Row order isn't asserted, so the rows are joined and each expected line is searched for.
		String rows = "";
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows += text(row, R.id.magazine) + ";" + text(row, R.id.language) + ";"
					+ text(row, R.id.format) + ";" + text(row, R.id.destination) + "\n";
		}
		// The destination /a shows as /a/, and the URL's rln, rmn and rfm values appear as names;
		// feed U has no rfm, so its format cell is empty.
		assertEquals(true, rows.contains("Awake!;Español;PDF;/a/\n"));
		assertEquals(true, rows.contains("Meeting Workbook;Français;EPUB;/b/\n"));
		assertEquals(true, rows.contains("The Watchtower (study);English;;/c/\n"));
	}

	@Test
	public void startSchedulesTheUpdateAlarm() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Only the broadcast target is checked, not the alarm's times.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(UpdaterReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
