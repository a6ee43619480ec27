// Stand-in for the VK SDK's entry class VKSdk (obfuscated com.vk.sdk.f). VK's sign-in page is not
// rebuilt: a(activity, scopes) asks for it with an Intent, and whoever plays it hands back the
// result (extras access_token and user_id), which a(requestCode, resultCode, data, callback) turns
// into the current token.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vkstub.VkApi;

public class f {
    /** The action of the Intent that opens VK's sign-in page. */
    public static final String ACTION_SIGN_IN = "com.vk.sdk.action.SIGN_IN";
    public static final int REQUEST_CODE = 0x5A1;

    static Context context;

    /** Initialises the SDK and restores the token saved by b_2.e(). */
    public static void a(Context ctx) {
        // Reads no app id, where VKSdk.initialize takes it from the app's resources.
        context = ctx.getApplicationContext();
        b_2.restore(context);
        // The stand-in's API state lasts as long as the app's process.
        VkApi.load();
    }

    public static boolean d() {
        return b_2.d() != null;
    }

    public static void a(Activity activity, String... scopes) {
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra("scope", TextUtils.join(",", scopes));
        // Throws ActivityNotFoundException if nothing handles ACTION_SIGN_IN, where VKSdk.login
        // falls back to its own sign-in page.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Returns false for a result that is not the sign-in page's. */
    public static boolean a(int requestCode, int resultCode, Intent data, d_2<b_2> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            params.put("access_token", data.getStringExtra("access_token"));
            params.put("user_id", data.getStringExtra("user_id"));
        }
        b_2 token = b_2.a(params);
        if (token == null) {
            callback.a(new com.vk.sdk.a.c_2("sign-in cancelled"));
        } else {
            token.e();
            callback.a(token);
        }
        return true;
    }
}
