/*
 * Maps a feed's language code to the integer sent as the "LANG" extra when UpdaterReceiver asks
 * another app to annotate a downloaded PDF. Matches are exact and case-sensitive, and an unlisted
 * code yields 2.
 */
package fr.evbelia.jwpubsfeeder;

public class UtilsBible {

	/**
	 * A null language throws NullPointerException, since equals is called on it.
	 */
	public static int getLangFromFeed(Feed feed) {

		// The default is the same value that "E" maps to, so "E" and any unlisted code give the
		// same result.
		int langCode = 2;
		// The chain is checked top to bottom and the first match wins.
		if (feed.getLanguage().equals("AF")) {
			langCode = 36;
		} else if (feed.getLanguage().equals("AN")) {
			langCode = 45;
		} else if (feed.getLanguage().equals("CV")) {
			langCode = 19;
		} else if (feed.getLanguage().equals("B")) {
			langCode = 23;
		} else if (feed.getLanguage().equals("D")) {
			langCode = 50;
		} else if (feed.getLanguage().equals("X")) {
			langCode = 4;
		} else if (feed.getLanguage().equals("ST")) {
			langCode = 37;
		} else if (feed.getLanguage().equals("E")) {
			// Kept explicit even though it matches the default.
			langCode = 2;
		} else if (feed.getLanguage().equals("S")) {
			langCode = 3;
		} else if (feed.getLanguage().equals("F")) {
			langCode = 1;
		} else if (feed.getLanguage().equals("C")) {
			langCode = 42;
		} else if (feed.getLanguage().equals("IL")) {
			langCode = 44;
		} else if (feed.getLanguage().equals("IN")) {
			langCode = 29;
		} else if (feed.getLanguage().equals("I")) {
			langCode = 6;
		} else if (feed.getLanguage().equals("SW")) {
			langCode = 51;
		} else if (feed.getLanguage().equals("CR")) {
			langCode = 18;
		} else if (feed.getLanguage().equals("LI")) {
			langCode = 38;
		} else if (feed.getLanguage().equals("H")) {
			langCode = 10;
		} else if (feed.getLanguage().equals("MG")) {
			langCode = 39;
		} else if (feed.getLanguage().equals("O")) {
			langCode = 28;
		} else if (feed.getLanguage().equals("N")) {
			langCode = 30;
		} else if (feed.getLanguage().equals("P")) {
			langCode = 16;
		} else if (feed.getLanguage().equals("T")) {
			langCode = 5;
		} else if (feed.getLanguage().equals("TPO")) {
			langCode = 26;
		} else if (feed.getLanguage().equals("M")) {
			langCode = 9;
		} else if (feed.getLanguage().equals("AL")) {
			langCode = 27;
		} else if (feed.getLanguage().equals("V")) {
			langCode = 17;
		} else if (feed.getLanguage().equals("SV")) {
			langCode = 14;
		} else if (feed.getLanguage().equals("Z")) {
			langCode = 31;
		} else if (feed.getLanguage().equals("TG")) {
			langCode = 8;
		} else if (feed.getLanguage().equals("TK")) {
			langCode = 33;
		} else if (feed.getLanguage().equals("TW")) {
			langCode = 48;
		} else if (feed.getLanguage().equals("VT")) {
			langCode = 32;
		} else if (feed.getLanguage().equals("YR")) {
			langCode = 49;
		} else if (feed.getLanguage().equals("G")) {
			langCode = 7;
		} else if (feed.getLanguage().equals("BL")) {
			langCode = 21;
		} else if (feed.getLanguage().equals("KZ")) {
			langCode = 43;
		} else if (feed.getLanguage().equals("AZ")) {
			langCode = 35;
		} else if (feed.getLanguage().equals("U")) {
			langCode = 12;
		} else if (feed.getLanguage().equals("SB")) {
			langCode = 20;
		} else if (feed.getLanguage().equals("K")) {
			langCode = 11;
		} else if (feed.getLanguage().equals("REA")) {
			langCode = 25;
		} else if (feed.getLanguage().equals("A")) {
			langCode = 24;
		} else if (feed.getLanguage().equals("AM")) {
			langCode = 40;
		} else if (feed.getLanguage().equals("HI")) {
			langCode = 47;
		} else if (feed.getLanguage().equals("CB")) {
			langCode = 34;
		} else if (feed.getLanguage().equals("KO")) {
			langCode = 15;
		} else if (feed.getLanguage().equals("J")) {
			langCode = 22;
		} else if (feed.getLanguage().equals("CHM-CHS")) {
			// "CHM-CHS" is compared as a whole, so it does not fall through to "CHS" or "CH".
			langCode = 41;
		} else if (feed.getLanguage().equals("CHS")) {
			langCode = 13;
		} else if (feed.getLanguage().equals("CH")) {
			langCode = 46;
		}

		// Exactly one value is returned, either from the first matching branch or the default.
		return langCode;
	}

}
