// Stand-in for the Google Cast SDK of Play services (com.google.android.gms.cast, not served): the
// receiver application running on a Cast device.
package com.google.android.gms.cast;

public final class ApplicationMetadata {

    private final String applicationId;
    private final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }
}
