/*
 * Registers one waking alarm that broadcasts to UpdaterReceiver about an hour from now, then about
 * every twelve hours.
 */
package fr.evbelia.jwpubsfeeder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the repeating broadcast that makes UpdaterReceiver check the feeds.
 */
public class Updater {

	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, UpdaterReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		// An alarm with an equal PendingIntent replaces any earlier one instead of adding another.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HALF_DAY, pi);
	}
}
