package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class PlayReadyItemValidator {

    /**
     * Only items typed "PlayReadyContent" are checked; every other type passes. The method returns
     * true or throws, never false.
     */
    public static boolean validateItem(ManifestRequest manifest, ManifestItem item) throws PIKSException {
        if ("PlayReadyContent".equals(item.getType())) {
            try {

                // A missing options map, a missing or empty "kid", or a non-String "kid" all give
                // code 110.
                if (item.getOptions() == null)
                    throw new PIKSException("Kid cannot be empty", 110, manifest, null);

                String kid = (String) item.getOptions().get("kid");

                if (kid == null || kid.isEmpty()) {
                    throw new PIKSException("Kid cannot be empty", 110, manifest, null);
                }

            } catch (ClassCastException e){
                e.printStackTrace();
                throw new PIKSException("Kid cannot be empty", 110, manifest, null);
            }

            try {

                // The key is spelled "licenceURL" and must match the manifest. A value that is not
                // a String, or that does not parse as a URL, gives code 111.
                String licenseURL = (String) item.getOptions().get("licenceURL");
                new URL(licenseURL);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new PIKSException("Wrong url", 111, manifest, null);
            } catch (ClassCastException e) {
                e.printStackTrace();
                throw new PIKSException("Wrong url", 111, manifest, null);
            }
        }
        return true;
    }
}
