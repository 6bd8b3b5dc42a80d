package fr.evbelia.jwpubsfeeder;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the whole body of a feed URL in the background and hands it to onPostExecute as an
 * in-memory stream, or null when the fetch fails (an HTTP error status included). Callers
 * override onPostExecute and read the stream there, on the main thread.
 */
public class DownloadXmlTask extends AsyncTask<String, Void, InputStream> {
	private String outputDir;

	public DownloadXmlTask(String outputDir) {
		this.outputDir = outputDir;
	}

	public String getOutputDir() {
		return outputDir;
	}

	@Override
	protected InputStream doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return new ByteArrayInputStream(body.toByteArray());
		} catch (IOException e) {
			Log.e("jwpubsfeeder", "Can not fetch " + urls[0] + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
