package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Metadata extends XML {      // <metadata>

    static enum MetaDataType { TOP, ACTOR, AGENT, COPYRIGHT, DESC, NAME, TITLE };

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected MetaDataType   type;

    protected TTSAtribute    ttsAtribute;   // nullable (null when no styling attributes)
    protected PCDATA         content;   //nullable

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors/creators
    ///////////////////////////////////////////////////////////////////////////
    protected Metadata() { }

    /**
     * Expects the parser on the element's start tag; for non-TOP types it advances exactly one
     * event, and callers resume scanning from there.
     */
    private void parseMetadata(XmlPullParser xpp, MetaDataType aType ) throws XmlPullParserException, IOException
    {
        parseXML( xpp );
        ttsAtribute   = (TTSAtribute)Util.getAttributeValues( xpp, ExtraXML.STYLING_NAMESPACE );

        type = aType;

        // For <title>Intro</title>, next() yields TEXT, so content wraps "Intro" and the parser is
        // left on that text; for <title/>, next() yields the END_TAG, content stays null and the
        // end tag has already been consumed.
        if( (MetaDataType.TOP != type) ) {      // metadata element contains children, not content
            int eventType = xpp.next();
            if( eventType == XmlPullParser.TEXT) {
                content = new PCDATA( xpp.getText() );
            }
        }
    }


    public static Metadata parse( XmlPullParser xpp ) throws XmlPullParserException, IOException
    {
        Metadata metadata = new Metadata();
        String tagName = xpp.getName();
        if( tagName != null ) {
            if( tagName.equals("metadata") ) {
                metadata.parseMetadata( xpp, MetaDataType.TOP );
            } else
            if( tagName.equals("agent") ) {
                metadata = Agent.parse( xpp );
                return metadata;
            } else
            if( tagName.equals("copyright") ) {
                metadata.parseMetadata( xpp, MetaDataType.COPYRIGHT);
                return metadata;
            } else
            if( tagName.equals("desc") ) {
                metadata.parseMetadata( xpp, MetaDataType.DESC);
                return metadata;
            } else
            if( tagName.equals("title") ) {
                metadata.parseMetadata( xpp, MetaDataType.TITLE);
                return metadata;
            }
        }
        // A null or unrecognised tag name gives a Metadata with null type, no attributes and no
        // content, and the parser is not moved.
        return metadata;
    }


    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isMetaData( String tagName ) {
        // Lists the tags that Features and Set hand to parse; metadata itself is not listed, so
        // those scanners never pass it. tagName must be non-null.
        return (
                  tagName.equals("agent") ||
                  tagName.equals("copyright") ||
                  tagName.equals("desc") ||
                  tagName.equals("title")
               );
    }

    ///////////////////////////////////////////////////////////////////////////
    // accessors
    ///////////////////////////////////////////////////////////////////////////
    public TTSAtribute getTtsAtribute()  { return ttsAtribute; }
    public MetaDataType getType()        { return type; }

    public PCDATA getContent() { return content; }
}
