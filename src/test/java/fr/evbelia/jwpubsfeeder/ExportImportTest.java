/*
 * Exports the stored feeds into a backup folder on external storage and imports files from it, all
 * through MainActivity's menu and the file dialog it opens. choose and tap click list rows by
 * their labels. importObject writes a foreign serialized object and checks that the import refuses
 * it.
 */
package fr.evbelia.jwpubsfeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MainActivity main = Robolectric.setupActivity(MainActivity.class);
	private final File folder = new File(Environment.getExternalStorageDirectory(), "backup");

	{
		// The folder must exist before choose can tap it. The initializer creates it before each
		// test, since every test builds a new instance.
		folder.mkdirs();
	}

	/** Opens the dialog of a menu item, taps the backup folder, then taps the named entry. */
	private FileChooserDialog choose(int menuItem, String name) {
		shadowOf(main).clickMenuItem(menuItem);
		FileChooserDialog dialog = (FileChooserDialog) ShadowDialog.getLatestDialog();
		tap(dialog, "backup/");
		if (name != null)
			tap(dialog, name);
		return dialog;
	}

	private void tap(FileChooserDialog dialog, String name) {
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Labels are compared exactly, so a folder must be named with its trailing slash, as
			// the dialog lists it.
			if (list.getItemAtPosition(i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private int rows() {
		return ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount();
	}

	private void importObject(Serializable object) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "other.conf")));
		out.writeObject(object);
		out.close();
		choose(R.id.action_import, "other.conf");
		// A refused import shows the error toast and stores no feed.
		assertEquals("Error in import.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Utils.getFeedsFromPreferences(app).size());
	}

	@Test
	public void exportThenImportRestoresTheFeeds() {
		Utils.addFeedToPreferences(app, new Feed("E", "w", "pdf", "/a/", false));
		Utils.addFeedToPreferences(app, new Feed("T", "http://h/f?rln=S&rmn=g&rfm=epub", "/b/", true));
		// With no file named, the dialog stays on the backup folder. button1 hands that folder to
		// the listeners, and the export writes jw_pubs_feeder_feeds.conf into it.
		choose(R.id.action_export, null).findViewById(android.R.id.button1).performClick();
		assertTrue(new File(folder, "jw_pubs_feeder_feeds.conf").isFile());

		// Removing the Feeds key empties the stored list, so the two rows counted afterwards can
		// only come from the import.
		app.getSharedPreferences(MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE).edit().remove("Feeds").commit();
		choose(R.id.action_import, "jw_pubs_feeder_feeds.conf");
		assertEquals("File imported successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows());
	}

	/**
	 * A serialized HashMap is refused even though it reads back as a valid object.
	 */
	@Test
	public void importRejectsAnotherClass() throws Exception {
		importObject(new HashMap<String, String>());
	}

	/**
	 * A serialized String is refused too, even one shaped like fields joined by |.
	 */
	@Test
	public void importRejectsAnObjectThatIsNoList() throws Exception {
		importObject("E|w");
	}
}
