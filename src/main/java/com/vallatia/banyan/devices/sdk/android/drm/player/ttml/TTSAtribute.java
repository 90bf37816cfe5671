/*
 * Attribute table type that Util.getAttributeValues creates and fills for the TTML styling
 * namespace; Metadata keeps one.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

@SuppressWarnings("serial")
class TTSAtribute extends AtributeTable
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    public TTSAtribute() { }
}
