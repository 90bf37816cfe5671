/*
 * Keeps one map from item type to custom handler, shared through the single instance that
 * getInstance returns; handlers are added, looked up and removed by item type.
 */
package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

import java.util.HashMap;

/**
 * stores a list of custom handlers.
 */
public final class HandlerStore{
	private static final HandlerStore INSTANCE = new HandlerStore();

	/**
	 * Static and built on the first addHandler; until then getHandler returns null and
	 * removeHandler does nothing.
	 */
	private static HashMap<String,PIKSFactoryItemHandlerI> mHandlers = null;

	private HandlerStore(){

	}

	public static HandlerStore getInstance(){
		return INSTANCE;
	}

	public void addHandler(String itemType, PIKSFactoryItemHandlerI handler){
	    if (mHandlers == null) {
	        mHandlers = new HashMap<String, PIKSFactoryItemHandlerI>();
	    }
	    mHandlers.put(itemType, handler);
	}

	public void removeHandler(String itemType){
	    if (mHandlers != null) {
	        mHandlers.remove(itemType);
	    }
	}

	public PIKSFactoryItemHandlerI getHandler(String itemType){
	    if(mHandlers != null){
	        return mHandlers.get(itemType);
	    }
	    return null;
	}
}
