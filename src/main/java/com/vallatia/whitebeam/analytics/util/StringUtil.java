package com.vallatia.whitebeam.analytics.util;

import java.util.Map;

/**
 * Util class for Strings
 */
public class StringUtil {

    /**
     * Builds "eventIdentifier?k1=v1&k2=v2" in the map's iteration order, with no encoding of keys
     * or values. An empty map gives "eventIdentifier?". A null value is written as "null".
     */
    public static String getFormattedBody(String eventIdentifier, Map<String, String> data){

        String parameters = "";

        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            parameters = addFieldToUrlForm(parameters, key, value);
        }

        return eventIdentifier + "?"+ parameters;
    }

    /**
     * Adds a key=value to an string to form a form url and it returns new string.
     * If urlForm already had parameters, the new parameter will be added with an '&'
     */
    private static String addFieldToUrlForm(String urlForm, String key, String value){
        String result = urlForm;
        if(result.length() > 0){
            result +="&";
        }
        return result + key + "=" + value;
    }
}
