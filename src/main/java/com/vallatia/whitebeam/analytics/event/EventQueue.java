/*
 * Collects events in arrival order and picks out the ones a given Collector accepts. It can shift
 * every event's timestamp and join a chosen list into one plain-text request body. A typical
 * sequence is add, then getAllowedEventsForCollector, then getRequestBodyFromAllEvents on that
 * result, then empty. The events list is shared, mutable state, exposed directly by getEvents and
 * the package-visible field.
 */
package com.vallatia.whitebeam.analytics.event;

import com.vallatia.whitebeam.analytics.response.Collector;
import com.vallatia.whitebeam.analytics.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Represents an event queue
 */
public class EventQueue {

    List<Event> events = new ArrayList<>();

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Each event becomes one line and lines are joined with a newline, none before the first. For
     * example, two events give "a?x=1\nb?y=2". An empty list gives an empty body.
     */
    public RequestBody getRequestBodyFromAllEvents(List<Event> eventList){

        String stringBodyForAllEvents = "";

        for(Event event: eventList){
            if(stringBodyForAllEvents.length() > 0){
                stringBodyForAllEvents +="\n";
            }

            stringBodyForAllEvents += StringUtil.getFormattedBody(event.getEventType().getEventIdentifier(), event.getOptions());
        }

        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), stringBodyForAllEvents);
    }

    /**
     * Return the list of events that can be send to the specified {@link Collector}
     */
    public List<Event> getAllowedEventsForCollector(Collector collector){
        List<Event> eventListResult = new ArrayList<>();

        // The result keeps queue order, and the queue itself is not changed.
        for(Event event: events){
            if(collector.isEventTypeAllowed(event.getEventType().getEventIdentifier())){
                eventListResult.add(event);
            }
        }
        return eventListResult;
    }

    /**
     * Adds an ofset to all timestamps
     */
    public void addOffsetToTimeStamp(long tsOffset){
        for(Event event: events){
            event.addOffsetToTimeStamp(tsOffset);
        }
    }
    public void add(Event event) {
        events.add(event);
    }

    public void empty() {
        events.clear();
    }
}
