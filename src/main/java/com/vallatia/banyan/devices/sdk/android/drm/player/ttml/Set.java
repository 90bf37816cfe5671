package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Set extends Animation  // <set>
{
    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected Vector<Metadata> metadataTable;

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    protected Set( XmlPullParser xpp ) throws XmlPullParserException, IOException {

        String startName = xpp.getName();

        parseExtraXML( xpp );

        // The first event is read before the do-while, so the END_DOCUMENT branch inside only runs
        // when the input ends right after the start tag.
        int eventType = xpp.next();
        do {
            if (eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
            } else if (eventType == XmlPullParser.TEXT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                String tagName = xpp.getName();
                if (tagName != null) {
                    if( Metadata.isMetaData(tagName) ) {
                        if( metadataTable == null ) metadataTable = new Vector<Metadata>();
                        Metadata metadata = Metadata.parse(xpp);
                        metadataTable.add(metadata);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tagName = xpp.getName();
                if( tagName != null ) {
                    if(  tagName.equals(startName)  ) break;  // found end tag
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                // should not be reached
                break;
            }
            eventType = xpp.next();
        } while( eventType != XmlPullParser.END_DOCUMENT );
    }

    ///////////////////////////////////////////////////////////////////////////
    // accessors
    ///////////////////////////////////////////////////////////////////////////
    public Vector<Metadata> getMetadataTable()  { return metadataTable; }
}
