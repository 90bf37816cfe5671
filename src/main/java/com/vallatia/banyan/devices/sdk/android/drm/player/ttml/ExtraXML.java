package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import org.xmlpull.v1.XmlPullParser;

/**
 * An element of the document's content: besides the XML attributes it carries timing, style and
 * region references and styling attributes. Metadata attributes are read by the subclasses.
 */
class ExtraXML extends XML
{
    static final String STYLING_NAMESPACE = "http://www.w3.org/ns/ttml#styling";

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected TTMAtribute ttmAtribute;    // nullable (null when no metadata attributes)
    protected TTSAtribute ttsAtribute;    // nullable (null when no styling attributes)
    protected String      begin;          // timing, nullable
    protected String      end;
    protected String      dur;
    protected String      timeContainer;  // "par" or "seq", nullable
    protected String      style;          // IDREFS, nullable
    protected String      region;         // IDREF, nullable

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    protected ExtraXML() { }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Must be called while the parser is on the element's start tag.
     */
    protected void parseExtraXML( XmlPullParser xpp )
    {
        parseXML( xpp );
        ttsAtribute   = (TTSAtribute) Util.getAttributeValues( xpp, STYLING_NAMESPACE );
        begin         = Util.getAttributeValue( xpp, "begin" );
        end           = Util.getAttributeValue( xpp, "end" );
        dur           = Util.getAttributeValue( xpp, "dur" );
        timeContainer = Util.getAttributeValue( xpp, "timeContainer" );
        style         = Util.getAttributeValue( xpp, "style" );
        region        = Util.getAttributeValue( xpp, "region" );
    }
}
