/*
 * Runs the feed check from end to end against a local server. Feeds are stored through Utils,
 * MainActivity's refresh item starts the check, and TestSupport runs fetches and downloads round
 * by round. The tests check the paths asked for, the files in a temporary folder, notification 1,
 * toasts and the activity started after a PDF download. Before each test, Wi-Fi is made the
 * connected network.
 */
package fr.evbelia.jwpubsfeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdaterReceiverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TestSupport support;
	private Application app;
	private String dest;

	@Before
	public void setUp() throws Exception {
		support = new TestSupport();
		app = RuntimeEnvironment.getApplication();
		dest = tmp.getRoot().getPath() + "/";
		TestSupport.network(app, ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		support.stop();
	}

	/**
	 * Each item's link points to /files/<name> on the local server, while the channel's own title
	 * and link lie outside every item.
	 */
	private String rss(String... files) {
		String items = "";
		for (String file : files) {
			items += "<item><title>" + file + "</title><description>d</description><link>"
					+ support.url("/files/" + file) + "</link></item>";
		}
		return "<?xml version=\"1.0\"?><rss><channel><title>Feed</title><link>http://h/</link>" + items
				+ "</channel></rss>";
	}

	private void serve(String path, String body) {
		support.pages.put(path, body.getBytes());
	}

	/**
	 * Uses a fresh MainActivity for each refresh; settle runs every round, both the feed fetches
	 * and the downloads they start, until no task is left.
	 */
	private void refresh() {
		shadowOf(Robolectric.setupActivity(MainActivity.class)).clickMenuItem(R.id.action_refresh);
		support.settle();
	}

	private String notice() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void refreshDownloadsNewFilesOfAnRssFeed() throws Exception {
		serve("/rss?rln=E&rmn=w&rfm=pdf", rss("w_E_1.pdf", "w_E_2.pdf"));
		serve("/files/w_E_1.pdf", "one");
		serve("/files/w_E_2.pdf", "two");
		Utils.addFeedToPreferences(app, new Feed("T", support.url("/rss?rln=E&rmn=w&rfm=pdf"), dest, false));

		// Two steps: the first runs the feed fetch, and the second delivers its result and runs
		// the downloads it started. The count of new files is therefore checked before the
		// download results are delivered.
		shadowOf(Robolectric.setupActivity(MainActivity.class)).clickMenuItem(R.id.action_refresh);
		support.step();
		support.step();
		assertEquals("2 new magazine(s) to download.", notice());
		support.settle();
		assertEquals("one", new String(Files.readAllBytes(new File(dest, "w_E_1.pdf").toPath())));
		assertEquals("two", new String(Files.readAllBytes(new File(dest, "w_E_2.pdf").toPath())));
		assertTrue(notice().endsWith(app.getString(R.string.download_success)));

		// With w_E_1.pdf still on disk only w_E_2.pdf is asked for again, so a file already in the
		// destination isn't downloaded.
		new File(dest, "w_E_2.pdf").delete();
		support.asked.clear();
		refresh();
		assertFalse(support.asked.contains("/files/w_E_1.pdf"));
		assertTrue(support.asked.contains("/files/w_E_2.pdf"));
		assertTrue(new File(dest, "w_E_2.pdf").exists());
	}

	@Test
	public void unreachableOrMalformedFeedsAreSkipped() throws Exception {
		serve("/bad?rln=E&rmn=g&rfm=pdf", "<rss><channel><item><title>x");
		serve("/rss?rln=E&rmn=w&rfm=pdf", rss("w_E_1.pdf"));
		serve("/files/w_E_1.pdf", "one");
		// A isn't served and answers 404, and B stops inside an unclosed title; only C's single
		// file may end up in the folder.
		Utils.addFeedToPreferences(app, new Feed("A", support.url("/gone?rln=E&rmn=wp&rfm=pdf"), dest, false));
		Utils.addFeedToPreferences(app, new Feed("B", support.url("/bad?rln=E&rmn=g&rfm=pdf"), dest, false));
		Utils.addFeedToPreferences(app, new Feed("C", support.url("/rss?rln=E&rmn=w&rfm=pdf"), dest, false));
		refresh();
		assertEquals(1, tmp.getRoot().list().length);
		assertTrue(new File(dest, "w_E_1.pdf").exists());
	}

	@Test
	public void jsonFeedAsksFourMonthsAndSkipsUnpublishedOnes() throws Exception {
		SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String query = "&output=json&pub=mwb&fileformat=pdf&langwritten=F";
		// The current month lists one PDF in language F, while next month's listing lacks F.
		serve("/json?issue=" + month.format(Calendar.getInstance().getTime()) + query,
				"{\"files\":{\"F\":{\"PDF\":[{\"title\":\"mwb\",\"file\":{\"url\":\""
						+ support.url("/files/mwb_F.pdf") + "\"}}]}}}");
		// A listing without the feed's language is skipped like a month not published.
		serve("/json?issue=" + month.format(next.getTime()) + query, "{\"files\":{\"E\":{}}}");
		serve("/files/mwb_F.pdf", "workbook");
		Utils.addFeedToPreferences(app, new Feed("J", support.url("/json?issue=%ISSUEDATE%" + query), dest, false));
		refresh();
		// Five requests: four monthly listings with %ISSUEDATE% replaced, the unserved ones
		// answering 404, plus the one file.
		assertEquals(5, support.asked.size());
		assertEquals("workbook", new String(Files.readAllBytes(new File(dest, "mwb_F.pdf").toPath())));
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void mobileDataNeedsTheSettingAndOfflineFetchesNothing() throws Exception {
		serve("/rss?rln=E&rmn=w&rfm=pdf", rss("w_E_1.pdf"));
		serve("/files/w_E_1.pdf", "one");
		Utils.addFeedToPreferences(app, new Feed("T", support.url("/rss?rln=E&rmn=w&rfm=pdf"), dest, false));
		// On mobile data without download_on_data, not even the feed is asked for.
		TestSupport.network(app, ConnectivityManager.TYPE_MOBILE);
		refresh();
		assertTrue(support.asked.isEmpty());

		app.getSharedPreferences(MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE).edit()
				.putBoolean("download_on_data", true).commit();
		// With the setting on but no active network nothing is asked for either; only mobile data
		// plus the setting downloads.
		TestSupport.network(app, -1);
		refresh();
		assertTrue(support.asked.isEmpty());

		TestSupport.network(app, ConnectivityManager.TYPE_MOBILE);
		refresh();
		assertTrue(new File(dest, "w_E_1.pdf").exists());
	}

	@Test
	public void autoCompletePdfStartsBibleAnnotation() throws Exception {
		serve("/rss?rln=S&rmn=w&rfm=pdf", rss("w_S_1.pdf"));
		serve("/files/w_S_1.pdf", "uno");
		Utils.addFeedToPreferences(app, new Feed("T", support.url("/rss?rln=S&rmn=w&rfm=pdf"), dest, true));
		refresh();
		// Once an auto-complete feed's PDF is saved, an activity is started with the annotate
		// action, the file's Uri and a LANG extra; 3 is the value the test expects for this feed.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.evbelia.ANNOTATE_BIBLE_REF", started.getAction());
		assertEquals(Uri.fromFile(new File(dest, "w_S_1.pdf")), started.getData());
		assertEquals(3, started.getIntExtra("LANG", 0));
	}

	@Test
	public void brokenDownloadLeavesNoFileAndNoSuccess() throws Exception {
		serve("/rss?rln=S&rmn=w&rfm=pdf", rss("w_S_1.pdf"));
		serve("/files/w_S_1.pdf", "uno");
		// The server sends the body with no declared length and then drops the connection, so the
		// client gets the bytes but never the end of the body.
		support.cut.add("/files/w_S_1.pdf");
		Utils.addFeedToPreferences(app, new Feed("T", support.url("/rss?rln=S&rmn=w&rfm=pdf"), dest, true));
		refresh();
		// The failure shows a toast, leaves no partial file and starts no activity, while the
		// notification still counts one file.
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dest, "w_S_1.pdf").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("1 new magazine(s) to download.", notice());
	}

	@Test
	public void eachBibleLanguageGetsItsOwnCode() {
		// CHM-CHS and CHS must give different codes, so the compound code has to be told apart
		// from CHS alone.
		assertEquals(5, UtilsBible.getLangFromFeed(new Feed("T", "w", "pdf", dest, true)));
		assertEquals(26, UtilsBible.getLangFromFeed(new Feed("TPO", "w", "pdf", dest, true)));
		assertEquals(41, UtilsBible.getLangFromFeed(new Feed("CHM-CHS", "w", "pdf", dest, true)));
		assertEquals(13, UtilsBible.getLangFromFeed(new Feed("CHS", "w", "pdf", dest, true)));
	}
}
