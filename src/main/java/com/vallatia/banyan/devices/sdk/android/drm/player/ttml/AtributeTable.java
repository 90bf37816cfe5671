package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

import java.util.Hashtable;

/**
 * Attributes of one namespace, by local name.
 */
@SuppressWarnings("serial")
class AtributeTable extends Hashtable<String, String>
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    protected AtributeTable() { }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * A name given twice keeps its last value.
     */
    void add( String AtributeName, String AtributeValue )
    {
        put( AtributeName, AtributeValue );
    }
}
