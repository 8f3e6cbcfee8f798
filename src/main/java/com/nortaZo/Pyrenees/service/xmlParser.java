/*
 * Reads a URL's whole body as UTF-8 text, parses that text into a DOM document and pulls single
 * element values out of it. The two loading steps report failure by returning null rather than by
 * throwing.
 */
package com.nortaZo.Pyrenees.service;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the points web service's XML and reads it with the DOM parser.
 */
public class xmlParser {

	private static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.service.xmlParser";

	/**
	 * Returns null when the server can't be had, so the caller's next step throws
	 * NullPointerException, which DownloadPointsService catches as "offline".
	 */
	public String getXmlFromUrl(String url) {
		StringBuilder xml = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line ends with \n, the last one included, whatever line ends the server
				// sent.
				xml.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			Log.d(LOG_CAT_TAG_NAME, "No answer from " + url + ": " + e);
			return null;
		}
		return xml.toString();
	}

	/**
	 * Null, or text that does not parse, gives null, so the caller's next step throws
	 * NullPointerException as with getXmlFromUrl.
	 */
	public Document getDomElement(String xml) {
		try {
			// new StringReader(null) already throws NullPointerException, which the catch below
			// also turns into null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e(LOG_CAT_TAG_NAME, "Not XML: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The text of the first element named tag inside item.
	 */
	public String getValue(Element item, String tag) {
		// Searches all descendants in document order, not only direct children; with no such
		// element, item(0) is null and this throws NullPointerException.
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}
}
