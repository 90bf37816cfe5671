package com.vallatia.whitebeam.cordova.pikselanalytics;

/**
 * The startMonitoring argument of the page: platform and tenant sent with the bootstrap request,
 * and the bootstrap URL
 */
public class InitializationParams {

    private String platform;
    private String tenant;
    private String bootstrap;

    public String getPlatform() {
        return platform;
    }

    public String getTenant() {
        return tenant;
    }

    public String getBootstrap() {
        return bootstrap;
    }
}
