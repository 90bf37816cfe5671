/*
 * Static helpers that read attributes of the parser's current start tag. getAttributeValue finds
 * one value by name and/or namespace, and getAttributeValues gathers every attribute of a known
 * TTML namespace into a typed table. Both scan attributes in document order and only read from the
 * parser, never advancing it.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import org.xmlpull.v1.XmlPullParser;

class Util
{
    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    static String getAttributeValue( XmlPullParser xpp, String AtributeName ) {
        // With no namespace given, the first attribute with this name matches, whatever its
        // namespace.
        return getAttributeValue(xpp, AtributeName, null);
    }

    static String getAttributeValue( XmlPullParser xpp, String AtributeName, String AtributeNameSpace ) {
        String AtributeValue = null;
        String _AtributeName;
        String _AtributeNameSpace;

        // Returns the first match in attribute order. It returns null when nothing matches, when
        // the tag has no attributes, or when name and namespace are both null.
        int count = xpp.getAttributeCount();
        level1:
        for( int i=0; i<count; i++ ) {
            _AtributeName = xpp.getAttributeName(i);
            _AtributeNameSpace = xpp.getAttributeNamespace(i);
            if( AtributeName == null ) {                                 // "AtributeName==null" implies that an attribute must exist which has "AtributeNameSpace" as its NameSpace
                if( AtributeNameSpace == null ) break level1;
                if( (_AtributeNameSpace != null) && _AtributeNameSpace.equals(AtributeNameSpace) ) {
                    AtributeValue = xpp.getAttributeValue(i);
                    break level1;
                }
            } else {
                if( (_AtributeName != null) && _AtributeName.equals(AtributeName) ) {
                    // For example, asking for color in the styling namespace matches a color
                    // attribute in that namespace, or one whose namespace the parser reports as
                    // null, but not one in another namespace.
                    if( (AtributeNameSpace == null) || (_AtributeNameSpace == null) ) {  // a missing namespace on either side matches
                        AtributeValue = xpp.getAttributeValue(i);
                        break level1;
                    } else
                    if( _AtributeNameSpace.equals(AtributeNameSpace) ) {
                        AtributeValue = xpp.getAttributeValue(i);
                        break level1;
                    }
                }
            }
        }
        return AtributeValue;
    }

    static AtributeTable getAttributeValues( XmlPullParser xpp , String AtributeNameSpace ) {
        String _AtributeName;
        String _AtributeNameSpace;
        AtributeTable AtributeValues = null;

        // A null or unrecognised namespace gives null. The concrete table type chosen tells which
        // namespace the table holds, so callers cast to the matching subtype.
        if( AtributeNameSpace != null ) {

            // try additional selections based on namespace, if any
            // if none found return no attributes objects

            if( AtributeNameSpace.equals("http://www.w3.org/ns/ttml") ) {
                AtributeValues = new TTAtribute();
            }
            if( AtributeNameSpace.equals("http://www.w3.org/ns/ttml#metadata") ) {
                AtributeValues = new TTMAtribute();
            } else
            if( AtributeNameSpace.equals("http://www.w3.org/ns/ttml#styling") ) {
                AtributeValues = new TTSAtribute();
            }
            if( AtributeValues != null ) {
                int count = xpp.getAttributeCount();
                for( int i=0; i<count; i++ ) {
                    _AtributeName = xpp.getAttributeName(i);
                    _AtributeNameSpace = xpp.getAttributeNamespace(i);
                    if( _AtributeNameSpace.equals(AtributeNameSpace) )
                        AtributeValues.add( _AtributeName , xpp.getAttributeValue(i) );
                }
                // An empty table becomes null, so callers see null both when no attribute matches
                // and when the namespace is unsupported.
                if( AtributeValues.size() == 0 ) AtributeValues = null;
            }
        }
        return AtributeValues;
    }
}
