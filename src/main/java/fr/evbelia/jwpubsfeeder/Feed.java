/*
 * Describes one download feed: a title, a source URL, a destination that always ends in "/", an
 * auto-complete flag, and the language, magazine and format codes. The five-argument constructor
 * builds the URL from those codes. The four-argument one takes a finished URL and leaves the codes
 * unset until extractAdditional reads them from the URL's query. toString and valueOf turn a feed
 * into a pipe-separated string and back; that string is the form kept in preferences and passed in
 * intent extras.
 */
package fr.evbelia.jwpubsfeeder;

import android.net.Uri;

import java.io.Serializable;

public class Feed implements Serializable {
	private String title;
	/**
	 * Defaults to "rss". Only the magazine "mwb" or a URL containing "json" switches it to "json",
	 * and the type picks the URL template.
	 */
	private String type = "rss";
	private String url;
	private String destination;
	private boolean autoComplete;
	private String language;
	private String magazine;
	private String format;
	
	public Feed(String language, String magazine, String format, String destination, boolean autocomplete){
		// type must be set before createUrl runs, because createUrl chooses its template from it.
		if (magazine.equals("mwb"))
			type = "json";
		this.language = language;
		this.magazine = magazine;
		this.format = format;
		this.destination = destination;
		this.autoComplete = autocomplete;
		this.url = createUrl();
		this.title = createTitle();
		if (!this.destination.endsWith("/")) {
			this.destination += "/";
		}
	}
	
	/**
	 * language, magazine and format stay null here; valueOf fills them in through
	 * extractAdditional.
	 */
	public Feed(String title, String url, String destination, boolean autoComplete){
		this.title = title;
		this.url = url;
		this.destination = destination;
		this.autoComplete = autoComplete;
		if (!this.destination.endsWith("/")) {
			this.destination += "/";
		}
	}

	public String getLanguage() {
		return language;
	}

	public String getFormat() {
		return format;
	}

	public String getMagazine() {
		return magazine;
	}

	private String createTitle() {
		return "new title";
	}

	private String createUrl() {
		String url = "";
		if(type.equals("rss")) {
			url =  "https://apps.jw.org/S_RSSMEDIAMAG?rln=" + language + "&rmn=" + magazine + "&rfm=" + format + "&rpf=&rpe=";
		} else if (type.equals("json")) {
			// The %ISSUEDATE% placeholder is left as literal text in the returned URL.
			url = "https://www.jw.org/apps/GETPUBMEDIALINKS?issue=%ISSUEDATE%&output=json&pub=" + magazine + "&fileformat=" + format + "&alllangs=0&langwritten=" + language+ "&txtCMSLang=" + language;
		}
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	@Override
	public String toString() {
		// Auto-complete feeds are stored with 4 fields, the others with 7 (see valueOf)
		return title + "|" + url + "|" + destination + "|" + (autoComplete?"1":"0|" + language + "|" + magazine + "|" + format);
	}

	public boolean isAutoComplete() {
		return autoComplete;
	}

	/**
	 * Any field count other than 4 gives a feed with autoComplete false. Fields after the third
	 * are ignored, because extractAdditional recovers the codes from the URL. For example,
	 * "T|U|D/|0|S|w|pdf" splits into 7 parts and gives a feed without auto-complete.
	 */
	public static Feed valueOf(String value) {
		Feed feed;
		String[] vals = value.split("\\|");
		if (vals.length == 4) {
			feed =  new Feed(vals[0], vals[1], vals[2], vals[3].equals("1"));
			feed = Feed.extractAdditional(feed);
		} else {
			feed = new Feed(vals[0], vals[1], vals[2], false);
			feed = Feed.extractAdditional(feed);
		}
		return feed;
	}
	
	private static Feed extractAdditional(Feed feed) {
		// The JSON template contains "output=json", so those URLs are read through pub,
		// langwritten and fileformat. Any other URL uses rln, rmn and rfm; for example,
		// "?rln=S&rmn=w&rfm=pdf" gives language S, magazine w and format pdf.
		if (feed.url.contains("json")) {
			feed.type = "json";
			Uri uri = Uri.parse(feed.url);
			feed.language = uri.getQueryParameter("langwritten");
			feed.magazine = uri.getQueryParameter("pub");
			feed.format = uri.getQueryParameter("fileformat");
		} else {
			Uri uri = Uri.parse(feed.url);
			feed.language = uri.getQueryParameter("rln");
			feed.magazine = uri.getQueryParameter("rmn");
			feed.format = uri.getQueryParameter("rfm");
		}
		return feed;
	}

	public String getType() {
		return this.type;
	}
}
