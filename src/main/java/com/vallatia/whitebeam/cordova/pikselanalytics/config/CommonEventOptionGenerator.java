/*
 * Base for the per-event generators: each subclass's getOptions first calls getCommonOptions for a
 * fresh map of shared keys, then adds its own. Platform, tenant, player id and timestamp live on
 * the instance and are read at each call, so they must be set before getOptions, or those keys map
 * to null, which HashMap accepts.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public abstract class CommonEventOptionGenerator {
    private String platform;
    private String tenant;
    private String playerId;
    /**
     * Has a setter but no getter; it is read only inside getCommonOptions.
     */
    private String timeStamp;

    public abstract HashMap<String, String> getOptions(PlayerEvent event);

    protected HashMap<String, String> getCommonOptions(PlayerEvent event){

        // A new map on each call, so a caller can change the result without affecting later calls.
        HashMap<String,String> options = new HashMap<String,String>();
        //Common params
        options.put(EventParam.PLATFORM.getShortId(),platform);
        options.put(EventParam.TENANT.getShortId(),tenant);
        options.put(EventParam.ASSET_TYPE.getShortId(),"vod"); //TODO : get asset types from UI inputs
        options.put(EventParam.ASSET_ID.getShortId(),"123456"); //TODO : get asset ID
        // The only common value read from the event itself; the rest come from fields or fixed
        // strings.
        options.put(EventParam.STREAM_TECH.getShortId(),event.getData().get(PlayerEvent.DataType.VIDEO_SHOWN_TECH.getId()));
        options.put(EventParam.BEACON_MODEL.getShortId(),"PikselAndroidPlayerBeacon");
        options.put(EventParam.BEACON_VERSION.getShortId(),"1.0.0");
        options.put(EventParam.PLAYER_ID.getShortId(),playerId);
        options.put(EventParam.TIMESTAMP.getShortId(),timeStamp);
        return options;
    }

    public String getPlatform(){
        return platform;
    }

    public String getTenant(){
        return tenant;
    }

    public String getPlayerId(){
        return playerId;
    }

    public void setPlatform(String platform){
        this.platform=platform;
    }

    public void setTenant(String tenant){
        this.tenant=tenant;
    }

    public void setPlayerId(String playerId){
        this.playerId=playerId;
    }


    public void setTimeStamp(String timeStamp){
        this.timeStamp=timeStamp;
    }
}
