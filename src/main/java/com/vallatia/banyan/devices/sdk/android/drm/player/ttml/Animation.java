/*
 * TTML animation element; only "set" is recognised, and it is parsed as a Set.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Animation extends ExtraXML
{

	protected Animation()
	{
	}

	// FIXME - Implementation

	public void parseAnimation(XmlPullParser xpp)
	{
		
	}	
	
	public static Animation parse(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		// Each call builds a Set from the parser's current element.
		return new Set(xpp);
	}
	
	public static boolean isAnimation(String name)
	{
		return name.equals("set");
	}
}
