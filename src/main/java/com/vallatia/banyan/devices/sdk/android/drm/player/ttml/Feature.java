package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One feature of a features element: whether the document needs it, and its designation.
 */
class Feature extends XML
{
	enum FeatureValue {  OPTIONAL, REQUIRED, USE  }

	protected FeatureValue featureValue;
	protected PCDATA content;

	private Feature()
	{
	}

	public void parseFeature(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		String vString = Util.getAttributeValue(xpp, "value", null);

		// A missing or unrecognised value leaves featureValue null.
		if (vString != null)
		{
	    if (vString.equals("optional"))
	    {
	    	featureValue = FeatureValue.OPTIONAL;
	    }
	    else if(vString.equals("required"))
	    {
	    	featureValue = FeatureValue.REQUIRED;
	    }
	    else if(vString.equals("use"))
	    {
	    	featureValue = FeatureValue.USE;
	    }
		}

    parseXML(xpp);

    // The designation is the text directly after the start tag.
    if (xpp.next() == XmlPullParser.TEXT)
    {
    	content = new PCDATA(xpp.getText());
    }
	}

	public static Feature parse(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		Feature feature = new Feature();

		feature.parseFeature(xpp);

		return feature;
	}
}
