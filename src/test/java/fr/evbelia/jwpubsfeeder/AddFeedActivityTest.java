/*
 * Drives AddFeedActivity against the local server in TestSupport. Each test types a URL and a
 * folder, presses Test and runs the fetch to its end. It then checks the title shown and whether
 * Add and auto-complete are enabled. Utils reads back what Add and Delete stored.
 */
package fr.evbelia.jwpubsfeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFeedActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final TestSupport support;

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server and pages; pages
	 * are keyed by path plus query because the handler looks up the raw request URI.
	 */
	public AddFeedActivityTest() throws Exception {
		support = new TestSupport();
		support.pages.put("/rss?rln=E&rmn=w&rfm=pdf", "<rss><channel><title>Feed A</title></channel></rss>".getBytes());
		support.pages.put("/rss?rln=E&rmn=w&rfm=epub", "<rss><channel><title>Feed B</title></channel></rss>".getBytes());
	}

	@After
	public void tearDown() {
		support.stop();
	}

	/**
	 * settle runs the fetch the click started and delivers its result on the main thread, so the
	 * returned screen is final.
	 */
	private AddFeedActivity test(Intent intent, String url, String folder) {
		AddFeedActivity screen = Robolectric.buildActivity(AddFeedActivity.class, intent).setup().get();
		screen.url.setText(url);
		screen.outputDir.setText(folder);
		screen.findViewById(R.id.test).performClick();
		support.settle();
		return screen;
	}

	private String title(AddFeedActivity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The expected string holds the folder with a slash appended, and it ends with E, w and pdf,
	 * the rln, rmn and rfm values of the URL; after Add, MainActivity is started.
	 */
	@Test
	public void testThenAddStoresTheFeed() {
		String url = support.url("/rss?rln=E&rmn=w&rfm=pdf");
		AddFeedActivity screen = test(new Intent(), url, tmp.getRoot().getPath());
		assertEquals("Feed A", title(screen));
		assertTrue(screen.add.isEnabled());
		assertTrue(screen.autoComplete.isEnabled());
		screen.add.performClick();
		List<Feed> feeds = Utils.getFeedsFromPreferences(screen);
		assertEquals(1, feeds.size());
		assertEquals("Feed A|" + url + "|" + tmp.getRoot().getPath() + "/|0|E|w|pdf", feeds.get(0).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With rfm=epub the feed can still be added, but auto-complete stays off.
	 */
	@Test
	public void autoCompleteIsOnlyForPdf() {
		AddFeedActivity screen = test(new Intent(), support.url("/rss?rln=E&rmn=w&rfm=epub"), tmp.getRoot().getPath());
		assertTrue(screen.add.isEnabled());
		assertFalse(screen.autoComplete.isEnabled());
	}

	/**
	 * A folder that can't be written adds a message to the title and keeps Add off, even though
	 * the feed answered.
	 */
	@Test
	public void folderThatIsNotWritableKeepsAddOff() {
		AddFeedActivity screen = test(new Intent(), support.url("/rss?rln=E&rmn=w&rfm=pdf"), "/no/such/dir");
		assertEquals("Feed A Can not write into destination dir.", title(screen));
		assertFalse(screen.add.isEnabled());
	}

	/**
	 * A page that answers but carries no title leaves Add disabled.
	 */
	@Test
	public void answerWithoutTitleKeepsAddOff() {
		support.pages.put("/json", "{\"files\":{}}".getBytes());
		AddFeedActivity screen = test(new Intent(), support.url("/json"), tmp.getRoot().getPath());
		assertFalse(screen.add.isEnabled());
	}

	/**
	 * The toString of a Feed, passed as the FEED extra, fills the fields. A separate activity
	 * serves only as the Context for storing the feed first, so Delete has something to remove.
	 */
	@Test
	public void feedExtraPrefillsAndDeleteRemovesIt() {
		Feed feed = new Feed("T", "http://h/f?rln=S&rmn=g&rfm=pdf", "/a/", true);
		AddFeedActivity other = Robolectric.setupActivity(AddFeedActivity.class);
		Utils.addFeedToPreferences(other, feed);
		AddFeedActivity screen = Robolectric.buildActivity(AddFeedActivity.class,
				new Intent().putExtra("FEED", feed.toString())).setup().get();
		assertEquals("http://h/f?rln=S&rmn=g&rfm=pdf", screen.url.getText().toString());
		assertEquals("/a/", screen.outputDir.getText().toString());
		assertTrue(screen.autoComplete.isChecked());
		screen.delete.performClick();
		assertTrue(Utils.getFeedsFromPreferences(screen).isEmpty());
	}
}
