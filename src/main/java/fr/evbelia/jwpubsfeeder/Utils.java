/*
 * Static helpers shared by the app. They manage the feed list kept in shared preferences under
 * "Feeds" as Feed.toString strings, and the single-feed keys. They also cover file names, file
 * checks and reading a stream into text. Each feed-list change reads the stored set, builds a new
 * one and commits it, because the set returned by getStringSet must not be modified.
 */
package fr.evbelia.jwpubsfeeder;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
	
	/**
	 * Returns the part after the last '/'; "a/b/c.pdf" gives "c.pdf", and since split drops
	 * trailing empty strings, "a/b/" gives "b".
	 */
	static String extractFilename(String url) {
		String[] parts = url.split("\\/");
		return parts[parts.length - 1];
	}

	/**
	 * A file that exists but cannot be read counts as missing, so it is downloaded again.
	 */
	static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists() && file.canRead();
	}

	
	/**
	 * List order follows the set's iteration order, which is not fixed.
	 */
	static List<Feed> getFeedsFromPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
		Set<String> feeds = settings.getStringSet("Feeds",
				new HashSet<String>());
		List<Feed> list = new ArrayList<Feed>();
		for (String string : feeds) {
			list.add(Feed.valueOf(string));
		}
		return list;

	}
	
	/**
	 * Writes one feed's fields under separate keys; commit writes synchronously.
	 */
	static void setOneFeedToPreferences(Context context, Feed feed) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("language_pref", feed.getLanguage());
		editor.putString("magazine_pref", feed.getMagazine());
		editor.putString("format_pref", feed.getFormat());
		editor.putString("folder_pref", feed.getDestination());
		editor.putBoolean("autocomplete_pref", feed.isAutoComplete());

		editor.commit();
	}
	
	static Feed getOneFeedFromPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
		// Missing keys give null, except format "" and autocomplete false.
		Feed feed = new Feed(
				settings.getString("language_pref", null),
				settings.getString("magazine_pref", null),
				settings.getString("format_pref", ""),
				settings.getString("folder_pref", null),
				settings.getBoolean("autocomplete_pref", false));
		
		return feed;
		
		
	}
	
	/**
	 * Adding a feed whose string is already stored changes nothing, since the set holds each
	 * string once.
	 */
	static void addFeedToPreferences(Context context, Feed feed) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
		
		Set<String> feeds = new HashSet<String>( settings.getStringSet("Feeds",
				new HashSet<String>()));
		feeds.add(feed.toString());
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet("Feeds", feeds);
		editor.commit();

	}
	
	/**
	 * Existing feeds are kept; only new strings are added.
	 */
	public static void setFeeds(Context context, List<Feed> feedsToAdd) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
		
		Set<String> feeds = new HashSet<String>( settings.getStringSet("Feeds",
				new HashSet<String>()));
		
		for (Feed feed : feedsToAdd) {
			feeds.add(feed.toString());
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet("Feeds", feeds);
		editor.commit();

	}
	
	/**
	 * Decodes UTF-8 in chunks of bufferSize chars until end of stream; bufferSize must be
	 * positive, and closing the reader closes the stream.
	 */
	public static String slurp(final InputStream is, final int bufferSize)
	{
	  final char[] buffer = new char[bufferSize];
	  final StringBuilder out = new StringBuilder();
	  try {
	    final Reader in = new InputStreamReader(is, "UTF-8");
	    try {
	      for (;;) {
	        int rsz = in.read(buffer, 0, buffer.length);
	        if (rsz < 0)
	          break;
	        out.append(buffer, 0, rsz);
	      }
	    }
	    finally {
	      in.close();
	    }
	  }
	  catch (UnsupportedEncodingException ex) {
	  }
	  catch (IOException ex) {
	  }
	  return out.toString();
	}

	/**
	 * Removes every stored string that is a prefix of feedToRemove's string, not only an equal
	 * one.
	 */
	public static void deleteFeedFromPreferences(Context context, Feed feedToRemove) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREF_JW_PUBS_FEEDER, Context.MODE_PRIVATE);
		
		Set<String> feeds = settings.getStringSet("Feeds",
				new HashSet<String>());
		Set<String> newfeeds = new HashSet<String>();
		for (String string : feeds) {
			if(!feedToRemove.toString().startsWith(string)){
				newfeeds.add(string);
			}
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet("Feeds", newfeeds);
		editor.commit();
	
		
	}

	public static int getNetworkChoice(Context context) {
		// Always returns ANY regardless of stored settings.
		return UpdaterReceiver.ANY;
		
	}
	
}
