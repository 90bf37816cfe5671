/*
 * Parses a TTML extension element. It reads the value attribute and then the generic XML
 * attributes. It keeps any text that immediately follows the start tag as content.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Extension extends XML
{
	enum ExtensionValue {  OPTIONAL, REQUIRED, USE  }

	protected ExtensionValue extensionValue;
	protected PCDATA content;

	private Extension()
	{
	}

	public void parseExtension(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		// Only "optional", "required" and "use" are mapped. Any other value, or no value
		// attribute, leaves extensionValue null.
		String vString = Util.getAttributeValue(xpp, "value", null);
		
		if (vString != null)
		{
	    if (vString.equals("optional"))
	    {
	    	extensionValue = ExtensionValue.OPTIONAL;
	    } 
	    else if(vString.equals("required"))
	    {
	    	extensionValue = ExtensionValue.REQUIRED;
	    }
	    else if(vString.equals("use"))
	    {
	    	extensionValue = ExtensionValue.USE;
	    }	
		}
    
    parseXML(xpp);
    
    // Consumes one event. Content is set only if that event is text. For example, a child element
    // or an empty element leaves content null.
    if (xpp.next() == XmlPullParser.TEXT)
    {
    	content = new PCDATA(xpp.getText());
    }
	}
	
	public static Extension parse(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		Extension extension = new Extension();
		
		extension.parseExtension(xpp);
		
		return extension;
	}
	
	public ExtensionValue getExtensionValue()
	{
		return extensionValue;
	}
	
	public PCDATA getContent()
	{
		return content;
	}
}
