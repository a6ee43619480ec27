// Stand-in for the VK SDK's VKAccessToken (obfuscated com.vk.sdk.b_2): a(params) makes a token,
// e() makes it the current one, keeps it in preferences and tells the started trackers; field a is
// the access token, c the user id.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {
    private static final String PREFS = "vk_sdk";
    private static b_2 current;
    static final List<c_2> trackers = new ArrayList<>();

    public final String a;
    public final String c;

    private b_2(String accessToken, String userId) {
        this.a = accessToken;
        this.c = userId;
    }

    /** Null when the parameters hold no access_token. */
    public static b_2 a(Map<String, String> params) {
        String token = params.get("access_token");
        return token == null || token.isEmpty() ? null : new b_2(token, params.get("user_id"));
    }

    public static b_2 d() {
        return current;
    }

    public void e() {
        b_2 old = current;
        current = this;
        if (f.context != null) {
            f.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("access_token", a).putString("user_id", c).apply();
        }
        for (c_2 tracker : new ArrayList<>(trackers)) {
            tracker.a(old, this);
        }
    }

    static void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        current = prefs.contains("access_token")
                ? new b_2(prefs.getString("access_token", null), prefs.getString("user_id", null)) : null;
    }
}
