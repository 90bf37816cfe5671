package com.vallatia.whitebeam.analytics.response;

import java.util.List;

/**
 * Represent a collector of a bootstrap request response: where events are posted and which event
 * types it takes
 */
public class Collector {

    private String url;
    private List<String> events;
    private long interval;

    /**
     *
     * @param eventIdentifier short identifier of an event type
     * @return boolean indicating if the collector takes events of that type; "*" takes every type
     */
    public boolean isEventTypeAllowed(String eventIdentifier){
        return events != null && (events.contains("*") || events.contains(eventIdentifier));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
