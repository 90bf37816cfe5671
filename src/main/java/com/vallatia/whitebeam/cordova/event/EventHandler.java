/*
 * Single shared Otto event bus; the private constructor makes getInstance the only access.
 */
package com.vallatia.whitebeam.cordova.event;

import com.squareup.otto.Bus;

public final class EventHandler extends Bus {


    private static final EventHandler INSTANCE = new EventHandler();

    private EventHandler() {

    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }


}
