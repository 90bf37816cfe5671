/*
 * Attribute table type that Util.getAttributeValues creates and fills for the TTML core namespace.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

@SuppressWarnings("serial")
class TTAtribute extends AtributeTable
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    public TTAtribute() { }
}
