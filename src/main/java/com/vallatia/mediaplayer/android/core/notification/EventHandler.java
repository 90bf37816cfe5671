/*
 * A single process-wide Otto Bus, built at class load; the private constructor forces callers
 * through getInstance.
 */
package com.vallatia.mediaplayer.android.core.notification;

import com.squareup.otto.Bus;

public final class EventHandler extends Bus {

    private static final EventHandler INSTANCE = new EventHandler();

    private EventHandler() { }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

}
