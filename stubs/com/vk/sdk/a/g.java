// Stand-in for the VK SDK's VKResponse (obfuscated com.vk.sdk.a.g): b is the answer as a JSON
// object, c its text.
package com.vk.sdk.a;

import org.json.JSONObject;

public class g {
    public final JSONObject b;
    public final String c;

    /**
     * VKResponse also keeps the request it answers.
     */
    g(JSONObject json) {
        this.b = json;
        this.c = json.toString();
    }
}
