/*
 * Stand-in for MobPush's MobPushUtils: a push that launches the app carries its data as string
 * extras of the launch intent; they are read into one JSON object of the array.
 */
package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushUtils {
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return new JSONArray().put(data);
    }
}
