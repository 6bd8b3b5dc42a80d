/*
 * On each broadcast this receiver checks the network, reads the configured feeds from shared
 * preferences, and fetches each feed's listing. An "rss" feed is fetched once; any other type is
 * fetched as JSON for the current month and the next three. Entries whose file is not yet in the
 * feed's destination folder are each handed to a background DownloadFileAsync task. The fields
 * context and res are set in onReceive before update runs, and every later step reads them. The
 * fields currentFile, lastProgress and lastNotifDate are shared by all download tasks of one
 * receiver instance. Every notification uses id 1, so each one replaces the one before.
 */
package fr.evbelia.jwpubsfeeder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class UpdaterReceiver extends BroadcastReceiver {
	/**
	 * Network-choice values; Utils.getNetworkChoice always returns ANY.
	 */
	public static final int WIFI = 1; // Wi-Fi corresponds to the value = 1
	public static final int ANY = 0; // Any connection (Wi-Fi, 3G or whatever)
										// correspond to value = 0
	public static int sPref = ANY; // Whether there is a Wi-Fi connection or
									// not. Default to be ANY (Yes for any type
									// of connection)
	private Context context;
	/**
	 * Set in onReceive; update, checkForNew and the download tasks all read context and res, so
	 * update must not be called before onReceive.
	 */
	private Resources res;
	/**
	 * One parser instance is shared by every RSS task started from this receiver.
	 */
	JWRssParser rssParser = new JWRssParser();

	/**
	 * Each download task overwrites this when it starts writing its file, and the progress and
	 * success notifications show whatever value it holds at that moment.
	 */
	private String currentFile = "";
	/**
	 * Shared throttle state for progress notifications across all tasks; lastNotifDate starts at
	 * construction, so no progress notice appears in the first 2 seconds.
	 */
	private String lastProgress = "";
	private Date lastNotifDate = new Date();

	@Override
	public void onReceive(Context context, Intent intent) {

		// isOnline and isWifi read this.context, so it must be stored before update runs.
		this.context = context;
		this.res = context.getResources();

		update();

	}

	public void update() {

		// isOnline requires a connected active network, while isWifi checks only its type, so both
		// are needed for a connected Wi-Fi network.
		if (isOnline()) {

			// Read the configured feeds from preferences
			SharedPreferences settings = context.getSharedPreferences(
					MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
			// Mobile data is used only when "download_on_data" is true; with the default false,
			// downloads happen only on Wi-Fi.
			if (isWifi()
					|| settings.getBoolean("download_on_data", false)) {

				// Each string is a Feed written with toString by Utils and rebuilt here with
				// Feed.valueOf.
				Set<String> feeds = settings.getStringSet("Feeds",
						new HashSet<String>());
				for (String conf : feeds) {
					final Feed feed = Feed.valueOf(conf);

					Log.i("jwpubsfeeder", "Searching for new content on " + feed.getUrl());

					if (feed.getType().equals("rss")) {
						// Runs on the main thread after the fetch; a parse error is logged and
						// leaves entries null, so nothing is downloaded for this feed.
						new DownloadXmlTask(feed.getDestination()) {
							@Override
							protected void onPostExecute(InputStream result) {

								List<Entry> entries = null;
								try {
									entries = rssParser.parse(result);
								} catch (XmlPullParserException e) {
									Log.e("jwpubsfeeder", e.toString());
									
								} catch (IOException e) {
									Log.e("jwpubsfeeder", e.toString());
								}
								if (entries != null) {
									List<Entry> toDownload = checkForNew(
											entries, this.getOutputDir());
									// download !
									downloadAndSaveList(toDownload, feed);
								}

							}
						}.execute(feed.getUrl());

					} else {

						// Look up the current issue and the next three months
						for (int i = 0; i < 4; i++) {
							// Calendar.add carries into the year, so from December, i = 1 gives
							// January of the next year as "yyyyMM".
							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MONTH, i);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM"); 
							String issueDate = sdf.format(cal.getTime()); 
							Log.d("JSON", issueDate);
							// Four independent tasks run, one per month; each swaps %ISSUEDATE% in
							// the feed URL for its month.
							new DownloadJsonTask(feed.getDestination()) {

								@Override
								protected void onPostExecute(InputStream result) {
									if (result != null) {

										List<Entry> entries = null;
										try {
											// Any parser exception is logged and that month yields
											// no entries.
											entries = new JWJsonParser().parse(result,
													feed.getLanguage(),
													feed.getFormat());
											
										} catch (Exception e) {
											Log.e("jwpubsfeeder", e.toString());
										}
										if (entries != null) {
											List<Entry> toDownload = checkForNew(
													entries,
													this.getOutputDir());
											// download !
											downloadAndSaveList(toDownload, feed);

										}
									}
								}
							}.execute(feed.getUrl().replace("%ISSUEDATE%", issueDate));
						}

					}
				}

			}
		}
	}

	/**
	 * Every entry gets its own task, all started at once; the feed travels as its string form and
	 * is rebuilt inside the task.
	 */
	private void downloadAndSaveList(List<Entry> items, Feed feed) {

		for (Entry item : items) {
			Log.i("jwpubsfeeder", "Downloading : " + item.link);
			new DownloadFileAsync().execute(item.link, feed.toString());
		}
	}

	/**
	 * The path is outputDir plus the file name with no separator added, so outputDir must end with
	 * one: "/dir/" and "a/b/c.pdf" give "/dir/c.pdf".
	 */
	private List<Entry> checkForNew(List<Entry> items, String outputDir) {

		List<Entry> news = new ArrayList<Entry>();
		for (Entry item : items) {

			String filename = Utils.extractFilename(item.link);
			String path = outputDir + filename;
			if (!Utils.fileExists(path)) {
				news.add(item);

			}

		}
		if (news.size() > 0) {

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this.context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(res.getString(R.string.app_name))
					.setContentText(news.size() + " new magazine(s) to download.")
					.setAutoCancel(true);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 1 is shared with the progress and success notifications, so this one is replaced
			// by the next.
			mNotificationManager.notify(1, mBuilder.build());
		}
		return news;

	}

	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public boolean isWifi() {
		ConnectivityManager connMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Takes two parameters, the file URL and the feed string; outputFile stays null when the
	 * download fails, which tells onPostExecute to do nothing.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private String outputFile;
		private Feed feed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection conexion = null;
			try {

				URL url = new URL(aurl[0]);
				conexion = (HttpURLConnection) url.openConnection();
				conexion.connect();
				// Parsed inside the try, so a bad feed string is handled like a download error.
				feed = Feed.valueOf(aurl[1]);

				String filename = Utils.extractFilename(aurl[0]);
				// Built the same way as in checkForNew, so the next check finds this file and
				// skips it.
				outputFile = feed.getDestination() + filename;

				currentFile = Utils.extractFilename(outputFile);

				// getContentLength returns -1 when the length is unknown; then no progress is
				// published.
				int lenghtOfFile = conexion.getContentLength();
				Log.d("jwpubsfeeder", "Lenght of file: " + lenghtOfFile);
				input = conexion.getInputStream();
				File out = new File(outputFile);
								
				output = new FileOutputStream(out);
				byte data[] = new byte[4096];
				long total = 0;
				while ((count = input.read(data)) != -1) {

					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					if (lenghtOfFile > 0) {
						// The long total keeps total * 100 from overflowing; 2048 of 8192 bytes
						// gives "25".
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}

			} catch (Exception e) {
				Log.e("jwpubsfeeder", e.toString());
				e.printStackTrace();
				// A partial file would pass for a downloaded one at the next check, and no success
				// may be shown for it.
				if (outputFile != null) {
					new File(outputFile).delete();
					outputFile = null;
				}
				// doInBackground runs on a worker thread, so the Toast is posted to the main
				// looper.
				Handler h = new Handler(context.getMainLooper());
				h.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, R.string.download_failed,
								Toast.LENGTH_LONG).show();
					}
				});

			} finally {
				
				try {
					if (output != null)
						output.close();
					if (input != null)
							input.close();
				} catch (IOException ignored) {
				}

				if (conexion != null)
					conexion.disconnect();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			Log.d("jwpubsfeeder", progress[0]);

			// The same percentage twice in a row gives no new notification.
			if (progress[0].equals(lastProgress)) {
				return;
			}
			
			Date now = new Date();
			long elapsed = now.getTime()-lastNotifDate.getTime();
			// For example, a new percentage 1500 ms after the last notice is dropped.
			if(elapsed<2000){
				// notify at most once every 2 seconds
				return;			
			}

			lastNotifDate = new Date();
			lastProgress = progress[0];
			// display notification

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(res.getString(R.string.app_name))
					.setContentText(
							currentFile + " "
									+ res.getString(R.string.downloading)
									+ " (" + lastProgress + "%).")
					.setAutoCancel(true);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, mBuilder.build());

		}

		@Override
		protected void onPostExecute(String unused) {

			// the download failed
			if (outputFile == null) {
				return;
			}
			// "pdf" is matched anywhere in the lowercased path, so a folder name containing it
			// also counts; the file and a language code from UtilsBible go to whatever app handles
			// the custom action.
			if (feed.isAutoComplete()
					&& outputFile.toLowerCase().contains("pdf")) {

				Intent intent = new Intent();
				intent.setAction("com.evbelia.ANNOTATE_BIBLE_REF");
				intent.setDataAndType(Uri.fromFile(new File(outputFile)),
						"application/pdf");
				// Needed to start an activity from a receiver's Context, which is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("LANG", UtilsBible.getLangFromFeed(feed));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// si l'intent n'existe pas
				}
			}

			// Tapping the success notice opens the file in any PDF viewer; FLAG_ONE_SHOT lets the
			// PendingIntent be used only once.
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.fromFile(new File(outputFile)),
					"application/pdf");
			PendingIntent outIntent = PendingIntent.getActivity(context, 0, viewIntent,
					PendingIntent.FLAG_ONE_SHOT);

			// display notification

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(res.getString(R.string.app_name))
					.setContentIntent(outIntent)
					.setContentText(
							currentFile + " "
									+ res.getString(R.string.download_success))
					.setAutoCancel(true);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, mBuilder.build());
		}
	}
}
