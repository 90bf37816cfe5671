// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the factory
// behind PlayReadySuperFactory. It owns the licence store (the context's shared preferences, so
// licences outlive the process) and the licence server of each key id whose content header a player
// has read.
package com.microsoft.playready2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayReadyFactory implements IPlayReadyFactory {

    private final SharedPreferences licenses;
    private final Map<String, String> licenseServers = new ConcurrentHashMap<>();

    PlayReadyFactory(Context context) {
        this.licenses = context.getSharedPreferences("com.microsoft.playready2.licenses", Context.MODE_PRIVATE);
    }

    @Override
    public PRMediaPlayer createPRMediaPlayer() {
        return new PRMediaPlayer(this);
    }

    @Override
    public ILicenseAcquirer createLicenseAcquirer() {
        return new LicenseAcquirerImpl(this);
    }

    void putLicense(String keyId64, byte[] license) {
        licenses.edit().putString(keyId64, Base64.encodeToString(license, Base64.NO_WRAP)).commit();
    }

    boolean hasLicense(String keyId64) {
        return licenses.contains(keyId64);
    }

    void removeLicense(String keyId64) {
        licenses.edit().remove(keyId64).commit();
    }

    void setLicenseServer(String keyId64, String licenseServerUrl) {
        if (licenseServerUrl != null) {
            licenseServers.put(keyId64, licenseServerUrl);
        }
    }

    /**
     * The LA_URL of the content header that named this key id, or null if no player has read one.
     */
    String getLicenseServer(String keyId64) {
        return licenseServers.get(keyId64);
    }
}
