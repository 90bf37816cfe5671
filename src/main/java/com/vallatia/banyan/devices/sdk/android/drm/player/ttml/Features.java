package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Features extends XML {

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected      Vector<Metadata> metadataTable;
    protected      Vector<Feature>  featureTable;

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors/creators
    ///////////////////////////////////////////////////////////////////////////
    // private use only
    private Features() { } 

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    public void parseFeatures(XmlPullParser xpp ) throws XmlPullParserException, IOException
    {
        // Remembered so the loop can stop at the end tag with the same name; a nested element
        // sharing that name would end the scan early.
        String startName = xpp.getName();

        parseXML( xpp );

        // Subtrees are not skipped: other start tags are passed over but their children are still
        // visited, so a metadata or feature element nested at any depth is collected.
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
                    } else
                    if( tagName.equals("feature") ) {
                        if( featureTable == null ) featureTable = new Vector<Feature>();
                        Feature feature = Feature.parse(xpp);
                        // Feature.parse may return null, in which case nothing is added.
                        if( feature != null && featureTable != null ) {
                            featureTable.add( feature );
                        }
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

        return;
    }

    public static Features parse( XmlPullParser xpp ) throws XmlPullParserException, IOException {
        Features features = new Features();
        features.parseFeatures( xpp );
        return features;
    }


    ///////////////////////////////////////////////////////////////////////////
    // accessors
    ///////////////////////////////////////////////////////////////////////////
    public Vector<Metadata> getMetadataTable() { return metadataTable; }
    public Vector<Feature>  getFeatureTable()  { return featureTable; }
}
