// Stand-in for OneSignal's OSNotificationOpenResult: an opened push, carrying the push's data (post_id, url).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final JSONObject additionalData;

    public OSNotificationOpenResult(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
