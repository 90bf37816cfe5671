/*
 * Attribute table type that Util.getAttributeValues creates and fills for the TTML metadata
 * namespace.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.ttml;

@SuppressWarnings("serial")
class TTMAtribute extends AtributeTable
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors/destructors
    ///////////////////////////////////////////////////////////////////////////
    public TTMAtribute() { }
}
