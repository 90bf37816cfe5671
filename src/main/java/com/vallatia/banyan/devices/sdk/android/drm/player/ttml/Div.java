/*
 * Parses a TTML div element until its matching end tag. Metadata, set-animation and block children
 * are each collected into a list. A list is created only when its first child of that kind
 * appears. Nested blocks go back through Block.parse, so a div inside a div is parsed recursively.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Div extends Block
{
	protected Vector<Block> blockTable;
	
	public Div(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		// No explicit super call here, so the element name and attributes are read only by the
		// steps below.
		blockType = BlockType.DIV;
		
		String name;
		String startName = xpp.getName();
		
		parseExtraXML(xpp);
		
		ttmAtribute = (TTMAtribute) Util.getAttributeValues(xpp, "http://www.w3.org/ns/ttml#metadata");
		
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
          	// Adds whatever Metadata.parse returns, null included.
          	metadataTable.add(metadata);
          }
          else if (Animation.isAnimation(name))
          {
          	if (animationTable == null)
          	{
          		animationTable = new Vector<Animation>();
          	}
          	
          	Animation animation = Animation.parse(xpp);
          	animationTable.add(animation);
          }
          else if (Block.isBlock(name))
          {
          	if (blockTable == null)
          	{
          		blockTable = new Vector<Block>();
          	}
          	
          	// Recursion point: Block.parse reads the whole child element before this loop resumes.
          	Block div = Block.parse(xpp);
          	blockTable.add(div);
          }
        }
        break;
        case XmlPullParser.END_TAG :
        	name = xpp.getName();
        	// A nested child with the same name is consumed by its own parse, so this matches only
        	// this element's end tag.
        	if (name != null && name.equals(startName))
        	{
        		return;
        	}
        	break;

        default :
          break;
      }
    }
	}
	
	public Vector<Block> getBlockTable()
	{
		return blockTable;
	}
}
