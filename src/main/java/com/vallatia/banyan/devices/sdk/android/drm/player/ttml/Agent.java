package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An agent metadata item (person, character, group, organization or other): its type attribute,
 * its name children and the agent its actor child refers to.
 */
class Agent extends Metadata {      // <agent>

    ///////////////////////////////////////////////////////////////////////////
    // member declarations
    ///////////////////////////////////////////////////////////////////////////
    protected String           agentType;   // nullable
    protected Vector<Metadata> nameTable;   // nullable until the first name child
    protected Metadata         actor;       // nullable; its content is the agent it refers to

    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors/creators
    ///////////////////////////////////////////////////////////////////////////
    private Agent() { }

    /**
     * Expects the parser on the agent start tag, and returns with it on the matching end tag or at
     * end of document.
     */
    public static Agent parse( XmlPullParser xpp ) throws XmlPullParserException, IOException
    {
        Agent agent = new Agent();
        agent.type = MetaDataType.AGENT;

        String startName = xpp.getName();
        agent.parseXML( xpp );
        agent.ttsAtribute = (TTSAtribute)Util.getAttributeValues( xpp, ExtraXML.STYLING_NAMESPACE );
        agent.agentType = Util.getAttributeValue( xpp, "type" );

        int eventType = xpp.next();
        while( eventType != XmlPullParser.END_DOCUMENT ) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xpp.getName();
                if( "name".equals(tagName) ) {
                    Metadata name = new Metadata();
                    name.parseXML( xpp );
                    name.type = MetaDataType.NAME;
                    if( xpp.next() == XmlPullParser.TEXT ) {
                        name.content = new PCDATA( xpp.getText() );
                    }
                    if( agent.nameTable == null ) agent.nameTable = new Vector<Metadata>();
                    agent.nameTable.add( name );
                } else
                if( "actor".equals(tagName) ) {
                    agent.actor = new Metadata();
                    agent.actor.parseXML( xpp );
                    agent.actor.type = MetaDataType.ACTOR;
                    String reference = Util.getAttributeValue( xpp, "agent" );
                    if( reference != null ) agent.actor.content = new PCDATA( reference );
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if( startName != null && startName.equals(xpp.getName()) ) break;  // found end tag
            }
            eventType = xpp.next();
        }
        return agent;
    }
}
