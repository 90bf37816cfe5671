/*
 * Plain mutable holder for one playlist entry: its URL, whether it is an advert, its own
 * encryption key, whether cellular applies, and a file size; unset fields stay null, false or 0.
 */
package com.vallatia.whitebeam.cordova;

public class PlayItem {
    private String url;
    private boolean advert;
    private String encryption_key;
    private boolean cellular;
    /**
     * Held as a float; the code attaches no unit to it.
     */
    private float file_size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAdvert() {
        return advert;
    }

    public void setAdvert(boolean advert) {
        this.advert = advert;
    }

    public String getEncryption_key() {
        return encryption_key;
    }

    public void setEncryption_key(String encryption_key) {
        this.encryption_key = encryption_key;
    }

    public boolean isCellular() {
        return cellular;
    }

    public void setCellular(boolean cellular) {
        this.cellular = cellular;
    }

    public void setFile_size(float file_size) {
        this.file_size = file_size;
    }

    public float getFile_size(){
        return this.file_size;
    }
}
