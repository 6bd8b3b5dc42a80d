/*
 * Turns a JSON media listing into Entry objects. parse reads the whole stream as UTF-8 text and
 * closes it. readJson then walks files, then the language code, then the format code, and makes
 * one Entry per array element from its title and file.url.
 */
package fr.evbelia.jwpubsfeeder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JWJsonParser {
	private String lang;
	private String format;

	public List<Entry> parse(InputStream in, String lang, String format) throws JSONException, IOException {
		// Upper-cased because they are used directly as JSON keys; for example, lang "e" and
		// format "pdf" select files.E.PDF.
		this.lang = lang.toUpperCase();
		this.format = format.toUpperCase();
	    try {
	        String json = "";
	        String inputLine;
	        BufferedReader bin = new BufferedReader(new InputStreamReader(in, "utf-8"));
	        while ((inputLine = bin.readLine()) != null) {
	                // Lines are joined with no separator; line breaks are only whitespace between
	                // JSON tokens, so parsing is unaffected.
	                json = json + inputLine;

	        }
	        in.close();
	        return readJson(json);
	    } finally {
	        if (in != null) {
	            in.close();
	        }
	    }
	    
	}

	private List<Entry> readJson(String json) throws JSONException {
		List<Entry> entries = new ArrayList<Entry>();
		// Each lookup uses get plus a cast, so a missing key throws JSONException instead of
		// returning an empty list.
		JSONObject obj = (JSONObject) new JSONObject(json).get("files") ;
		JSONObject lang = (JSONObject) obj.get(this.lang);
		JSONArray array = (JSONArray) lang.get(this.format);
		for(int i = 0; i < array.length(); i++) {
			JSONObject jsonEntry = array.getJSONObject(i);
			String url = (String) ((JSONObject) jsonEntry.get("file")).get("url");
			entries.add(new Entry((String)jsonEntry.get("title"), null, url));
		}
		return entries;
	}
}
