package fr.evbelia.jwpubsfeeder;

/**
 * One publication of a feed: its title, its summary (null for the JSON listings) and the link of
 * its file.
 */
public class Entry {
	public final String title;
	public final String summary;
	public final String link;

	public Entry(String title, String summary, String link) {
		this.title = title;
		this.summary = summary;
		this.link = link;
	}
}
