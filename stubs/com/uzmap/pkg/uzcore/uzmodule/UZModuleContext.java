package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context (a host program, served nowhere): the JS
 * parameters of one jsmethod call, and the replies the module sends back, kept in order so the
 * host can print them.
 */
public class UZModuleContext {
    private final JSONObject params;
    /** Each reply as {"success": ret} or {"error": err}. */
    public final List<JSONObject> replies = new ArrayList<JSONObject>();

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public synchronized void success(JSONObject ret, boolean delete) {
        replies.add(reply("success", ret));
    }

    public synchronized void error(JSONObject ret, JSONObject err, boolean delete) {
        replies.add(reply("error", err));
    }

    private static JSONObject reply(String kind, JSONObject value) {
        JSONObject reply = new JSONObject();
        try {
            reply.put(kind, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }
}
