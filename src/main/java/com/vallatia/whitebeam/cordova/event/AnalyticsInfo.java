/*
 * Pairs one AnalyticsConfiguration with one EventInfo. Both are created with the holder, so the
 * getters return non-null objects unless a setter is given null.
 */
package com.vallatia.whitebeam.cordova.event;

public class AnalyticsInfo {


    private AnalyticsConfiguration analyticsConfig = new AnalyticsConfiguration();

    private EventInfo eventInfo = new EventInfo();


    public AnalyticsConfiguration getAnalyticsConfig() {
        return analyticsConfig;
    }

    public void setAnalyticsConfig(AnalyticsConfiguration analyticsConfig) {
        this.analyticsConfig = analyticsConfig;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }


}
