/*
 * Checks a manifest item of type "PlayReadyContent": it must carry a String "kid" option that is
 * not empty, and a "licenceURL" option that java.net.URL accepts. A failed check throws a
 * PIKSException with the matching PIKSPRException code and message, carrying the manifest. Items
 * of any other type are not checked, and the method returns true whenever it returns.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;

import java.net.MalformedURLException;
import java.net.URL;

public class PlayReadyItemValidator {

    public static boolean validateItem(ManifestRequest manifest, ManifestItem item) throws PIKSException {
        if ("PlayReadyContent".equals(item.getType())) {
            try {

                // A missing options map is reported as an invalid kid, because the kid check comes
                // first.
                if (item.getOptions() == null)
                    throw new PIKSException(PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID_MSG, PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID, manifest, null);

                // A kid stored as a non-String value throws ClassCastException, which the catch
                // below turns into the same invalid-kid error.
                String kid = (String) item.getOptions().get("kid");

                if (kid == null || kid.isEmpty()) {
                    throw new PIKSException(PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID_MSG, PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID, manifest, null);
                }

            } catch (ClassCastException e){
                e.printStackTrace();
                throw new PIKSException(PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID_MSG, PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_KID, manifest, null);
            }

            try {

                // The option key is spelled "licenceURL". The URL object is thrown away, so only
                // whether the value parses is checked.
                String licenseURL = (String) item.getOptions().get("licenceURL");
                new URL(licenseURL);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new PIKSException(PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL_MSG, PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL, manifest, null);
            } catch (ClassCastException e) {
                e.printStackTrace();
                throw new PIKSException(PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL_MSG, PIKSPRException.INVALID_MANIFEST_PLAY_READY_INVALID_LICENSEURL, manifest, null);
            }
        }
        // Reached for valid PlayReady items and for items of any other type.
        return true;
    }
}
