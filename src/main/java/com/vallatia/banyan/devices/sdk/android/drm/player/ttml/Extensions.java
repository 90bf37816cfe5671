/*
 * Parses a TTML extensions element. It reads its XML attributes and then scans events until the
 * end tag with the same name. Metadata children and feature children are collected into two lists.
 * Each list is created only when its first entry appears.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Extensions extends XML
{
	protected Vector<Metadata> metadataTable;
	protected Vector<Feature>  featureTable;

	private Extensions()
	{
	}

	public void parseExtensions(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		String name;
		String startName = xpp.getName();
		
		parseXML(xpp);

    // Reaching END_DOCUMENT ends the loop without error, so truncated input yields partial lists.
    for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next())
    {
    	switch (eventType)
    	{
      case XmlPullParser.START_TAG :
          name = xpp.getName();
          if (name != null)
          {
              if (Metadata.isMetaData(name))
              {
              	if (metadataTable == null)
              	{
              		metadataTable = new Vector<Metadata>();
              	}
              	
              	Metadata metadata = Metadata.parse(xpp);
	            	// Null results from Metadata.parse are stored too, unlike features below.
	            	metadataTable.add(metadata);
              }
              else if (name.equals("feature"))
              {
              	if (featureTable == null)
              	{
              		featureTable = new Vector<Feature>();
              	}
              	
              	Feature feature = Feature.parse(xpp);
              	if (feature != null && featureTable != null)
              	{
              		featureTable.add(feature);
              	}
              }
            }	
            break;
        case XmlPullParser.END_TAG :
        	name = xpp.getName();
        	// Nested children are consumed by their own parse calls, so this end tag belongs to
        	// this element.
        	if (name != null && name.equals (startName))
        	{
        		return;
        	}
        	break;

        default :
          break;
      }
    }
	}
	
	/**
	 * Builds an instance through the private constructor. The parser ends on the extensions end
	 * tag, or at the document end when that tag is missing.
	 */
	public static Extensions parse(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		Extensions extensions = new Extensions();
		
		extensions.parseExtensions(xpp);
		
		return extensions;
	}
	
	public Vector<Metadata> getMetadataTable()
	{
		return metadataTable;
	}
	
	public Vector<Feature> getFeatureTable()
	{
		return featureTable;
	}
}
