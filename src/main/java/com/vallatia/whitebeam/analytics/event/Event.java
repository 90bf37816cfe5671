package com.vallatia.whitebeam.analytics.event;

import com.vallatia.whitebeam.analytics.config.EventParam;
import com.vallatia.whitebeam.analytics.config.EventType;

import java.util.Map;

/**
 *
 * Represent an event with its type and its options
 */
public class Event {

    private EventType eventType;
    private Map<String, String> options;

    public Event(EventType eventType, Map<String, String> options) {
        this.eventType = eventType;
        this.options = options;
    }

    /**
     * Adds an offset to the timestamp value
     * @param tsOffset timestamp offset
     */
    public void addOffsetToTimeStamp(long tsOffset){
        // Events without options are left unchanged. Otherwise the timestamp entry must hold a
        // base-10 long, or Long.parseLong throws. A stored "1000" with offset 250 becomes "1250".
        if(options != null) {
            long baseTimeStamp = Long.parseLong(options.get(EventParam.TIMESTAMP.getShortId()));
            options.put(EventParam.TIMESTAMP.getShortId(), Long.toString(baseTimeStamp+tsOffset));
        }
    }

    public EventType getEventType() {
        return eventType;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
