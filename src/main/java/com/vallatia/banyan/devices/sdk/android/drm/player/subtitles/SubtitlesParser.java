/*
 * Turns a subtitles XML stream into Subtitle objects in document order. parse walks every
 * pull-parser event and hands each "subtitle" start tag to readSubtitle, which fills one object
 * from that tag's attributes through attribute. Elements with other names are passed over wherever
 * they sit, so the nesting around the subtitle tags does not matter.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a subtitles file: one "subtitle" element per image, with the attributes of
 * {@link Subtitle}, e.g.
 * {@code <subtitles><subtitle source="s1.png" start="1.0" end="3.5" x="100" y="480" width="520" height="60"/></subtitles>}.
 */
public class SubtitlesParser {

	private static final String SUBTITLE = "subtitle";

	/**
	 * A missing number, or one that is not a number, ends parsing with an XmlPullParserException.
	 */
	public List<Subtitle> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, getName gives the raw tag name, so a prefixed "x:subtitle" does not
		// match, and attributes are looked up with a null namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(in, null);

		List<Subtitle> subtitles = new ArrayList<Subtitle>();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && SUBTITLE.equals(parser.getName())) {
				subtitles.add(readSubtitle(parser));
			}
			eventType = parser.next();
		}
		return subtitles;
	}

	private Subtitle readSubtitle(XmlPullParser parser) throws XmlPullParserException {
		Subtitle subtitle = new Subtitle();
		// source is optional: a missing attribute leaves it null, while each numeric attribute is
		// required.
		subtitle.source = parser.getAttributeValue(null, "source");
		try {
			subtitle.start = Double.parseDouble(attribute(parser, "start"));
			subtitle.end = Double.parseDouble(attribute(parser, "end"));
			subtitle.x = Integer.parseInt(attribute(parser, "x"));
			subtitle.y = Integer.parseInt(attribute(parser, "y"));
			subtitle.width = Integer.parseInt(attribute(parser, "width"));
			subtitle.height = Integer.parseInt(attribute(parser, "height"));
		} catch (NumberFormatException e) {
			// Callers then handle a single exception type; the parser is passed so the message
			// carries its position.
			throw new XmlPullParserException("Bad subtitle number: " + e.getMessage(), parser, e);
		}
		return subtitle;
	}

	private String attribute(XmlPullParser parser, String name) throws XmlPullParserException {
		String value = parser.getAttributeValue(null, name);
		if (value == null) {
			throw new XmlPullParserException("Subtitle without " + name, parser, null);
		}
		// Trimming matters for the integers: Integer.parseInt rejects " 480 ", while
		// Double.parseDouble already ignores surrounding spaces.
		return value.trim();
	}
}
