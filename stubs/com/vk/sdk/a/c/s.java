// Stand-in for the VK SDK's VKList (obfuscated com.vk.sdk.a.c.s): the models of an answer's
// response.items; a(i) is the i-th.
package com.vk.sdk.a.c;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class s<T> extends ArrayList<T> {
    public s(JSONObject answer, Class<T> type) {
        JSONObject response = answer.optJSONObject("response");
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int k = 0; items != null && k < items.length(); k++) {
            try {
                add(type.getConstructor(JSONObject.class).newInstance(items.getJSONObject(k)));
            } catch (ReflectiveOperationException | org.json.JSONException e) {
                throw new IllegalArgumentException("not a " + type.getSimpleName() + ": item " + k, e);
            }
        }
    }

    public T a(int index) {
        return get(index);
    }
}
