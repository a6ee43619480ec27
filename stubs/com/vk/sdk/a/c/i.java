// Stand-in for the VK SDK's VKApiPhoto (obfuscated com.vk.sdk.a.c.i): i is the photo's URL.
package com.vk.sdk.a.c;

import org.json.JSONObject;

public class i {
    public final String i;

    public i(JSONObject json) {
        // VKApiPhoto also reads the id, the owner and the other sizes.
        i = json.optString("photo_604");
    }
}
