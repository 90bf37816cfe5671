/*
 * Returns only the common parameters for an ad-complete event, with no keys of its own added.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics.config;

import com.vallatia.whitebeam.cordova.event.PlayerEvent;

import java.util.HashMap;

public class ADVAdCompleteOptionGenerator extends CommonEventOptionGenerator {
    @Override
    public HashMap<String, String> getOptions(PlayerEvent event) {
        return getCommonOptions(event);
    }
}
