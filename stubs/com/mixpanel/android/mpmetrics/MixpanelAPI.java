/*
 * Stand-in for the Mixpanel analytics client, which is served only as an AAR and sends to an
 * outside service. It keeps the super properties and the events tracked, and sends nothing.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MixpanelAPI {

    private static MixpanelAPI instance;

    private final List<JSONObject> superProperties = new ArrayList<JSONObject>();
    private final List<String> events = new ArrayList<String>();

    /**
     * Context and token are ignored: one shared instance, unlike Mixpanel, which keeps one per
     * token.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        if (instance == null) {
            instance = new MixpanelAPI();
        }
        return instance;
    }

    public void registerSuperProperties(JSONObject properties) {
        superProperties.add(properties);
    }

    public void track(String event, JSONObject properties) {
        events.add(event);
    }

    /** Nothing is sent: the events tracked are kept. */
    public void flush() {
    }
}
