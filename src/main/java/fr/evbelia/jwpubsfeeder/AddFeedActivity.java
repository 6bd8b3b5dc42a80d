/*
 * Lets the user enter a feed URL and an output directory, check them, and save the result as a
 * Feed. Test downloads the URL, keeps its first title in titleFromXml, and enables Add only when
 * the directory is writable. Add builds a Feed from the fields and that title, stores it through
 * Utils, and returns to MainActivity. A FEED extra switches the screen to edit mode: the form is
 * prefilled and Delete is enabled. Editing either field turns Add off again, so every save follows
 * a fresh test.
 */
package fr.evbelia.jwpubsfeeder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

public class AddFeedActivity extends Activity {

	EditText url;
	EditText outputDir;
	Button add;
	Button delete;
	CheckBox autoComplete;
	/**
	 * Title from the last successful test. The test callback writes it and the Add handler reads
	 * it. It is cleared when the URL field loses focus, so an old title is not paired with a new
	 * URL.
	 */
	private String titleFromXml = "";
	/**
	 * Set only when a FEED extra is present; this is the feed the Delete handler removes.
	 */
	private Feed currentFeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_feed);

		Intent intent = getIntent();
		Button test = findViewById(R.id.test);
		
		add = findViewById(R.id.add);
		delete = findViewById(R.id.delete);
		url = findViewById(R.id.url);
		outputDir = findViewById(R.id.outputDir);
		autoComplete = findViewById(R.id.autocomplete);
		
		// The extra holds the pipe-separated text from Feed.toString, for example "T|U|D/|1" for
		// an auto-complete feed, and Feed.valueOf parses it back.
		String feed = intent.getStringExtra("FEED"); 
		if (feed != null) {
			currentFeed = Feed.valueOf(feed);
			url.setText(currentFeed.getUrl());
			outputDir.setText(currentFeed.getDestination());
			titleFromXml = currentFeed.getTitle();
			if (currentFeed.isAutoComplete()) {
				autoComplete.setChecked(true);
			}
			// In edit mode the auto-complete box is enabled only for URLs containing "pdf";
			// otherwise it keeps its layout state.
			if (currentFeed.getUrl().contains("pdf"))
				autoComplete.setEnabled(true);
			delete.setEnabled(true);
		}
		
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				testRssUrl(url.getText().toString());
			}

		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.deleteFeedFromPreferences(AddFeedActivity.this, currentFeed);
				Intent addIntent = new Intent(AddFeedActivity.this, MainActivity.class);
				startActivity(addIntent);
			}

		});
		url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the URL field voids the previous test: Add is disabled and the title is
				// wiped until Test runs again.
				if (!hasFocus) {
					add.setEnabled(false);
					((TextView) findViewById(R.id.title)).setText("");
					titleFromXml = "";
				}
			}
		});
		outputDir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The directory must be checked again by the next test, so Add is disabled;
				// titleFromXml is kept because the URL has not changed.
				if(!hasFocus) {
					add.setEnabled(false);
					((TextView) findViewById(R.id.title)).setText("");
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Takes the title from titleFromXml, not from the label, because the label can
				// carry the write-warning suffix.
				Feed feed = new Feed(titleFromXml, url.getText().toString(), outputDir.getText().toString(),autoComplete.isChecked());
				Utils.addFeedToPreferences(AddFeedActivity.this, feed);
				Intent addIntent = new Intent(AddFeedActivity.this, MainActivity.class);
				startActivity(addIntent);
			}

		});

	}

	/**
	 * Downloads the URL and, when a stream arrives, reads it with Utils.slurp and extracts the
	 * title. It normalizes the directory field and enables Add only if the title is non-empty and
	 * the directory is writable.
	 */
	private void testRssUrl(String url) {

		new DownloadXmlTask("") {

			@Override
			protected void onPostExecute(InputStream result) {
				if (result != null) {
					String xml = Utils.slurp(result, 1024);
					// 7 is the length of "<title>". For example, "<channel><title>Feed A</title>"
					// gives "Feed A"; an answer without both tags gives "", which keeps Add off.
					int start = xml.indexOf("<title>");
					int end = xml.indexOf("</title>", start + 7);
					xml = (start < 0 || end < 0) ? "" : xml.substring(start + 7, end);

					TextView title = findViewById(R.id.title);
					EditText destination = findViewById(R.id.outputDir);
					String outputDir = destination.getText().toString();
					outputDir = outputDir.trim();
					// Adds a trailing slash and writes the value back to the field, so
					// "/sdcard/Books" becomes "/sdcard/Books/", matching how Feed stores
					// destinations.
					if (!outputDir.endsWith("/")) {
						outputDir += "/";
					}
					destination.setText(outputDir);
					if (!"".equals(xml)) {

						title.setText(xml);
						titleFromXml = xml;
						// Add is enabled only for an existing, writable directory; otherwise the
						// label gets a warning and Add is not enabled.
						if (new File(outputDir).isDirectory() && new File(outputDir).canWrite()) {
							add.setEnabled(true);
							if (AddFeedActivity.this.url.getText().toString().contains("pdf")) {
								autoComplete.setEnabled(true);
							} else {
								autoComplete.setEnabled(false);
								autoComplete.setChecked(false);
							}
						} else {
							title.setText(title.getText() + " Can not write into destination dir.");
						}

					}

				}
			}

		}.execute(url);

	}

}
