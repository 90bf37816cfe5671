/*
 * Holds a bootstrap response: a timestamp in milliseconds, a player id, a validity period in
 * seconds, a playback window and a list of collectors. isValid compares the current clock with the
 * stored timestamp. getDefault builds a fallback instance stamped with the current time and one
 * collector.
 */
package com.vallatia.whitebeam.analytics.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent the body of a bootstrap request response
 */
public class Bootstrap {

    private long timestamp;
    private String playerid;
    private long validity;
    private long playbackwindow;
    private List<Collector> collectors;

    /**
     *
     * @return boolean indicating if the bootstrap response is still valid
     */
    public boolean isValid(){
        long currentTimeStamp = System.currentTimeMillis();
        long diff = currentTimeStamp - this.timestamp;
        // validity is in seconds while the timestamps are in milliseconds, hence the times 1000.
        // For example, timestamp 1000 and validity 300 stay valid until the clock reaches 301000,
        // with equality still counting as valid.
        return diff <= this.validity * 1000;
    }


    public static Bootstrap getDefault(){
        Bootstrap bootstrap = new Bootstrap();
        // Stamping with the current time makes the default valid for the next 300 seconds.
        bootstrap.setTimestamp(System.currentTimeMillis());
        // The id is distinct only per millisecond of creation.
        bootstrap.setPlayerid("AndroidRamdonId" + System.currentTimeMillis() );
        bootstrap.setValidity(300);
        bootstrap.setPlaybackwindow(9);

        List<String> events = new ArrayList<>();
        // The collector's event list is the single entry "*".
        events.add("*");

        Collector collector = new Collector();
        collector.setUrl("http://eventcollector.analytics.example/beaconevents");
        collector.setEvents(events);
        collector.setInterval(9);

        List<Collector> collectors = new ArrayList<>();
        collectors.add(collector);
        bootstrap.setCollectors(collectors);

        return bootstrap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlayerid() {
        return playerid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public List<Collector> getCollectors() {
        return collectors;
    }

    public void setCollectors(List<Collector> collectors) {
        this.collectors = collectors;
    }

    public long getValidity() {
        return validity;
    }

    public void setValidity(long validity) {
        this.validity = validity;
    }

    public long getPlaybackwindow() {
        return playbackwindow;
    }

    public void setPlaybackwindow(long playbackwindow) {
        this.playbackwindow = playbackwindow;
    }
}
