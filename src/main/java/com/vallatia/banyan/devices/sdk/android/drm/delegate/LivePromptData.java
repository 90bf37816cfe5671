/*
 * Serializable holder for a live prompt: a timeout interval, a message and button text, each read
 * and written through plain accessors. Its fields are package-visible, and any value not set keeps
 * its default of 0 or null.
 */
package com.vallatia.banyan.devices.sdk.android.drm.delegate;

import java.io.Serializable;

public class LivePromptData  implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
        int timeout_interval;
        String message;
        String button_text;

        public void setTimeout_interval(int timeout_interval) {
                this.timeout_interval = timeout_interval;
            }

        public void setMessage(String message) {
                this.message = message;
            }

        public void setButton_text(String button_text) {
                this.button_text = button_text;
            }

        public int getTimeout_interval() {
                return timeout_interval;
            }

        public String getMessage() {
                return message;
            }

        public String getButton_text() {
                return button_text;
            }
}
