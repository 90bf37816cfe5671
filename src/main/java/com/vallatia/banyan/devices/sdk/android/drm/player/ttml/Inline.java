package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An inline element of a paragraph. The subclass reads its own attributes and children.
 */
class Inline extends ExtraXML
{
    enum InlineType { BR }

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected InlineType inlineType;

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    /**
     * The parser must be on the element's start tag.
     */
    protected Inline( XmlPullParser xpp ) throws XmlPullParserException, IOException
    {
        xpp.require( XmlPullParser.START_TAG, null, null );
    }
}
