package fr.evbelia.jwpubsfeeder;

/**
 * Fetches a JSON media listing the same way as DownloadXmlTask; null tells that the month asked
 * for is not published yet.
 */
public class DownloadJsonTask extends DownloadXmlTask {

	public DownloadJsonTask(String outputDir) {
		super(outputDir);
	}
}
