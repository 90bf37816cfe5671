package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of every TTML element: the attributes of the XML namespace that any element may carry.
 */
class XML
{
    static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected String id;      // xml:id, nullable
    protected String lang;    // xml:lang, nullable
    protected String space;   // xml:space, nullable

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    protected XML() { }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Must be called while the parser is on the element's start tag.
     */
    protected void parseXML( XmlPullParser xpp )
    {
        id    = Util.getAttributeValue( xpp, "id", XML_NAMESPACE );
        lang  = Util.getAttributeValue( xpp, "lang", XML_NAMESPACE );
        space = Util.getAttributeValue( xpp, "space", XML_NAMESPACE );
    }
}
