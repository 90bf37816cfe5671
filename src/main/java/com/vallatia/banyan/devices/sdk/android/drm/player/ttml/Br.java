/*
 * Parses a TTML br element. It records the element name, then reads events until the matching end
 * tag. Along the way it gathers metadata and set-animation children into lists. Each list is
 * created only when its first child appears, so it stays null when there are none.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Br extends Inline
{
	protected Vector<Metadata> metadataTable;
	protected Vector<Animation> animationTable;

	protected Br(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		super(xpp);
		
		inlineType = InlineType.BR;
		
		String name;
		// Saved so the loop can stop at the end tag with this name.
		String startName = xpp.getName();
		
		parseExtraXML(xpp);
		
		// Reads the attributes in the TTML metadata namespace.
		ttmAtribute = (TTMAtribute) Util.getAttributeValues ( xpp, "http://www.w3.org/ns/ttml#metadata");
		
		Metadata metadata;
		Animation animation;
		
    // The loop also stops at END_DOCUMENT when no matching end tag arrives, and the constructor
    // then returns normally.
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
            	
            	metadata = Metadata.parse(xpp);
							if (metadataTable != null && metadata != null)
	            {
	              metadataTable.add(metadata);
	            }
            }
            else if (Animation.isAnimation(name))
            {
            	if (animationTable == null)
            	{
            		animationTable = new Vector<Animation>();
            	}
            	
            	// Animation.parse always returns a new Set, so the null check below never skips
            	// one.
            	animation = Animation.parse(xpp);
							if (animationTable != null && animation != null)
	            {
	              animationTable.add(animation);
	            }
            }
          }
          break;
        case XmlPullParser.END_TAG :
        	name = xpp.getName();
        	// Stops at the first end tag whose name matches, leaving the parser on that tag.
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
	
	public Vector<Metadata> getMetadataTable()
	{
		return metadataTable;
	}
	
	public Vector<Animation> getAnimationTable()
	{
		return animationTable;
	}
}
