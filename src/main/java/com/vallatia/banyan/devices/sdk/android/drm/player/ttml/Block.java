package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A block of the body. Div is the only block this package reads, so any other element is not a
 * block here and is passed over by the caller.
 */
abstract class Block extends ExtraXML
{
    enum BlockType { DIV }

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected BlockType         blockType;
    protected Vector<Metadata>  metadataTable;    // nullable until the first metadata child
    protected Vector<Animation> animationTable;   // nullable until the first animation child

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    protected Block() { }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isBlock( String name )
    {
        return name.equals("div");
    }

    /**
     * Expects the parser on the start tag of an element that isBlock accepts, and returns with the
     * parser on its end tag.
     */
    public static Block parse( XmlPullParser xpp ) throws XmlPullParserException, IOException
    {
        String name = xpp.getName();
        if( !isBlock(name) ) {
            throw new XmlPullParserException( "Not a block: " + name, xpp, null );
        }
        return new Div( xpp );
    }
}
