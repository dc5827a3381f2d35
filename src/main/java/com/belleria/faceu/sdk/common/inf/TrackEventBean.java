/*
 * Builds one tracking event as a JSON object. Each setter stores a string under the field's
 * snake_case key, and toJSONObject returns that same object rather than a copy, so later setter
 * calls still change it.
 */
package com.belleria.faceu.sdk.common.inf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking event; the fields left unset are not uploaded.
 */
public class TrackEventBean {
    private final JSONObject event = new JSONObject();

    private void set(String name, String value) {
        try {
            // A null value removes the key instead of storing it, as JSONObject.put does for null.
            event.put(name, value);
        } catch (JSONException e) {
            // The checked JSONException becomes an unchecked one, so the public setters need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    public void setEvent_name(String event_name) {
        set("event_name", event_name);
    }

    public void setEvent_start_time(String event_start_time) {
        set("event_start_time", event_start_time);
    }

    public void setEvent_end_time(String event_end_time) {
        set("event_end_time", event_end_time);
    }

    public void setEvent_status(String event_status) {
        set("event_status", event_status);
    }

    public void setEvent_error_code(String event_error_code) {
        set("event_error_code", event_error_code);
    }

    public void setEvent_error_message(String event_error_message) {
        set("event_error_message", event_error_message);
    }

    public JSONObject toJSONObject() {
        return event;
    }
}
