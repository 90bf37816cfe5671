package com.vallatia.mediaplayer.android.core.notification;

import java.util.HashMap;

/**
 * An event of the player posted on the {@link EventHandler}: its result, its type, a description,
 * on error a numeric code with its text, and a string map of data (e.g. "startFrom", "time",
 * "device_id_hash").
 */
public class PlayerEvent {

    private Result result;

    private Type eventType;

    private String description;

    private int errorCode;

    private String errorDesc;

    /**
     * Null until setData is called.
     */
    private HashMap<String, String> data;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Type getEventType() {
        return eventType;
    }

    public void setEventType(Type eventType) {
        this.eventType = eventType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public enum Result {
        OK,
        ERROR
    }

    public enum Type {
        HEARTBEAT
    }
}
