// Stand-in for the VK SDK's VKApiAudio (obfuscated com.vk.sdk.a.c.d_2): a id, b owner id,
// c artist, d title, e duration in seconds, f url, g lyrics id, i genre id.
package com.vk.sdk.a.c;

import org.json.JSONObject;

public class d_2 {
    public final int a;
    public final int b;
    public final String c;
    public final String d;
    public final int e;
    public final String f;
    public final int g;
    public final int i;

    public d_2(JSONObject json) {
        // VKApiAudio also reads album_id and access_key, which are dropped here.
        a = json.optInt("id");
        b = json.optInt("owner_id");
        c = json.optString("artist");
        d = json.optString("title");
        e = json.optInt("duration");
        f = json.optString("url");
        g = json.optInt("lyrics_id");
        i = json.optInt("genre_id");
    }
}
