/*
 * Acquires a PlayReady license for a key id from a given server URL and reports the result
 * asynchronously through a LicenseAdquisitionCallback. getLicense chooses between two matching
 * paths by API level: one built on the com.microsoft.playready library, the other on
 * com.microsoft.playready2. Each path builds a factory, a license acquirer and a custom
 * acquisition plugin around the HTTP delegate. It overrides the server URL, optionally sets
 * challenge custom data, starts acquisition for the key id and listens for completion. The license
 * bytes kept by the plugin then decide between success and a LICENSE_EMPTY error.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.microsoft.playready.ILicenseAcquirer;
import com.microsoft.playready.ILicenseAcquirerListener;
import com.microsoft.playready.ILicenseAcquisitionTask;
import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.PlayReadySuperFactory;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;

import java.net.MalformedURLException;

public class PlayReadyHelper {
    public void getLicense(final Context context, PIKSDownloadHttpDelegate httpDelegate, String licenseServerUrl, String keyId, String challengeCustomData, final LicenseAdquisitionCallback callback) {
        // These debug logs use an empty tag and include the key id and custom data as given.
        Log.d("", "Getting license getLicenseV2. licenseServerUrl:" + licenseServerUrl);
        Log.d("", "Getting license getLicenseV2. keyId:" + keyId);
        Log.d("", "Getting license getLicenseV2. challengeCustomData:" + challengeCustomData);

        // The API split matches PIKSPlayReadyItem.deleteLicense, so a license is fetched and
        // deleted through the same library generation.
        switch (android.os.Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                getLicenseV1(context, httpDelegate, licenseServerUrl, keyId, challengeCustomData, callback);
                break;
            default:
                getLicenseV2(context, httpDelegate, licenseServerUrl, keyId, challengeCustomData, callback);
                break;
        }
    }


    /**
     * Uses the original PlayReady library with CustomLicenseAcquisitionPluginV1, which performs
     * its requests through the supplied HTTP delegate.
     */
    private void getLicenseV1(Context context, PIKSDownloadHttpDelegate httpDelegate, String licenseServerUrl, String keyId, String challengeCustomData, final LicenseAdquisitionCallback callback) {
        IPlayReadyFactory prFactory = PlayReadySuperFactory.createFactory(context);
        try {
            ILicenseAcquirer la = prFactory.createLicenseAcquirer();
            final CustomLicenseAcquisitionPluginV1 laPlugin = new CustomLicenseAcquisitionPluginV1(httpDelegate);
            // The plugin is configured fully before it is attached to the acquirer and acquisition
            // starts.
            laPlugin.setLicenseServerUriOverride(licenseServerUrl);

            // A null custom data value leaves the plugin's challenge custom data untouched.
            if (challengeCustomData != null) {
                laPlugin.setChallengeCustomData(challengeCustomData);
            }
            la.setLicenseAcquisitionPlugin(laPlugin);
            ILicenseAcquisitionTask task = la.acquireLicense(keyId);
            task.addLicenseAcquirerListener(new ILicenseAcquirerListener() {

                @Override
                public void onAcquireLicenseCompleted(ILicenseAcquisitionTask completedTask) {
                    // The result comes from the plugin's stored license copy, not from
                    // completedTask; a null or zero-length copy counts as failure.
                    if (laPlugin.getmLicenseCopy() != null && laPlugin.getmLicenseCopy().length != 0) { // If license is not null nor empty
                        callback.onSucess(laPlugin.getmLicenseCopy());
                    } else {
                        callback.onError(new PIKSException(PIKSPRException.LICENSE_EMPTY_MSG, PIKSPRException.LICENSE_EMPTY, null, null));
                    }
                }
            });

        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            // A MalformedURLException raised anywhere during setup is reported as
            // ITEM_URL_DOES_NOT_EXIST with the exception's message.
            callback.onError(new PIKSException(e.getMessage(), PIKSException.ITEM_URL_DOES_NOT_EXIST, null, null));
        }

    }


    /**
     * Same sequence as getLicenseV1, using the playready2 types and
     * CustomLicenseAcquisitionPluginV2.
     */
    private void getLicenseV2(Context context, PIKSDownloadHttpDelegate httpDelegate, String licenseServerUrl, String keyId, String challengeCustomData, final LicenseAdquisitionCallback callback) {
        com.microsoft.playready2.IPlayReadyFactory prFactory = com.microsoft.playready2.PlayReadySuperFactory.createFactory(context);
        try {
            com.microsoft.playready2.ILicenseAcquirer la = prFactory.createLicenseAcquirer();
            final CustomLicenseAcquisitionPluginV2 laPlugin = new CustomLicenseAcquisitionPluginV2(httpDelegate);
            laPlugin.setLicenseServerUriOverride(licenseServerUrl);

            if (challengeCustomData != null) {
                laPlugin.setChallengeCustomData(challengeCustomData);
            }
            la.setLicenseAcquisitionPlugin(laPlugin);
            com.microsoft.playready2.ILicenseAcquisitionTask task = la.acquireLicense(keyId);
            task.addLicenseAcquirerListener(new com.microsoft.playready2.ILicenseAcquirerListener() {

                @Override
                public void onAcquireLicenseCompleted(com.microsoft.playready2.ILicenseAcquisitionTask completedTask) {

                    // The same non-null, non-empty check as the V1 path decides between onSucess
                    // and LICENSE_EMPTY.
                    if (laPlugin.getmLicenseCopy() != null && laPlugin.getmLicenseCopy().length != 0) { // If license is not null nor empty
                        callback.onSucess(laPlugin.getmLicenseCopy());
                    } else {
                        callback.onError(new PIKSException(PIKSPRException.LICENSE_EMPTY_MSG, PIKSPRException.LICENSE_EMPTY, null, null));
                    }
                }
            });

        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            // Setup URL errors are mapped to the same error code as in the V1 path.
            callback.onError(new PIKSException(e.getMessage(), PIKSException.ITEM_URL_DOES_NOT_EXIST, null, null));
        }

    }

}
