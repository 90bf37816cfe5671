/*
 * Derives a streaming technology label from a media URL, defaulting to "und". The label comes from
 * the file extension, or from a last path segment of "Manifest", which is read as smooth
 * streaming. The class also flags URLs as DRM by excluding four plain formats.
 */
package com.vallatia.whitebeam.cordova.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class TechStringUtil {

    public static String getVideoTech(String url){
        String res = "und";
        if (url != null && url.length()>0) {
            // File is used only to take the text after the last separator. MimeTypeMap then drops
            // any query or fragment, so a name of index.m3u8?x=1 gives "m3u8".
            File file = new File(url);
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (fileExtension != null && fileExtension.length() > 0) {
                res = getTechFromExtension(fileExtension);
            } else if(checkLastPart(url,"Manifest")){
                res = "smooth";
            }
        }

        return res;
    }

    private static String getTechFromExtension(String fileExtension) {
        String res = "und";
        // These four formats are returned as their own extension. Any other extension apart from
        // mpd and ism gives "und".
        if (fileExtension.equals("mp4") || fileExtension.equals("3gp") || fileExtension.equals("mkv") || fileExtension.equals("m3u8")) {
            res = fileExtension;
        } else if (fileExtension.equals("mpd")) {
            res = "dash";
        } else if (fileExtension.equals("ism")) {
            res = "smooth";
        }
        return res;
    }


    private static boolean checkLastPart(String url, String part) {
        boolean result = false;
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            // When the path has no slash, lastIndexOf gives -1, so the whole path is compared.
            String lastPart = path.substring(path.lastIndexOf('/') + 1);
            if (lastPart.equalsIgnoreCase(part)) {
                result = true;
            }
        } catch (IndexOutOfBoundsException e1) {
            e1.printStackTrace();
        } catch (URISyntaxException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    public static boolean isDRMContent(String url){
        boolean res = false;
        File file = new File(url);
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // This returns true for any URL starting with "http" whose extension is not one of the
        // four plain formats. That includes an empty extension, so .mpd and .ism streams over http
        // count as DRM.
        if(!fileExtension.equals("mp4") && !fileExtension.equals("3gp")
                && !fileExtension.equals("mkv") && !fileExtension.equals("m3u8") && url.startsWith("http")){
            res = true;
        }
        return res;
    }

}
