/*
 * Turns an RSS document into one Entry per <item>, in document order, and closes the input stream
 * however parsing ends. Title, description and link are read only between an item's tags, so the
 * channel's own title and link never reach an entry.
 */
package fr.evbelia.jwpubsfeeder;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the <item>s of an RSS feed into Entry objects from their title, description and link.
 */
public class JWRssParser {

	public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
		// Null is what DownloadXmlTask gives for a failed fetch, so it ends here as an IOException
		// instead of reaching setInput.
		if (in == null) {
			throw new IOException("No feed content to parse");
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			List<Entry> entries = new ArrayList<Entry>();
			String title = null, summary = null, link = null;
			boolean inItem = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						inItem = true;
						// Each item starts clean, so a missing field stays null instead of
						// carrying over; for example <item><title>a</title><link> u </link></item>
						// gives title a, summary null and link u.
						title = summary = link = null;
					} else if (inItem && name.equals("title")) {
						title = parser.nextText();
					} else if (inItem && name.equals("description")) {
						summary = parser.nextText();
					} else if (inItem && name.equals("link")) {
						link = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					inItem = false;
					entries.add(new Entry(title, summary, link));
				}
			}
			return entries;
		} finally {
			in.close();
		}
	}
}
