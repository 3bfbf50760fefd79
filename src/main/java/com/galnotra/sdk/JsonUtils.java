/*
 * Compares two JSON objects shallowly by key count and by each value's string form.
 */
package com.galnotra.sdk;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * Two nulls or the same object are equal, and one null is not. Values are compared as strings,
     * so 1 and "1" match and nested objects match only by text; any read error gives false.
     */
    public static boolean isJsonEqual(JSONObject a, JSONObject b) {
        if (a == b) {
            return true;
        }
        if ((a == null) || (b == null)) {
            return false;
        }
        if (a.length() != b.length()) {
            return false;
        }
        Iterator<String> keyA = a.keys();
        while (keyA.hasNext()) {
            String current = keyA.next();
            try {
                if (!b.has(current) || !a.getString(current).equals(b.getString(current))) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
