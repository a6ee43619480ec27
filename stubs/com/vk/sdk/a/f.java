// Stand-in for the VK SDK's VKRequest (obfuscated com.vk.sdk.a.f): an API call made with the
// current token. VK's servers can't be reached here, so vkstub.VkApi answers it; a(listener)
// hands the answer to listener.a(response) on the main looper, g() runs it with no listener.
package com.vk.sdk.a;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.b_2;

import vkstub.VkApi;

public class f {
    private final String method;
    private final d_2 params;

    public f(String method) {
        this(method, new d_2());
    }

    public f(String method, d_2 params) {
        this.method = method;
        this.params = params;
    }

    public void a(final a_2 listener) {
        // Runs on the calling thread and hands error answers to a(response) too; VKRequest sends
        // those to onError.
        final g response = g();
        new Handler(Looper.getMainLooper()).post(() -> listener.a(response));
    }

    public g g() {
        b_2 token = b_2.d();
        return new g(VkApi.call(method, params, token == null ? null : token.a));
    }

    /** VKRequestListener: hears the answer. */
    public abstract static class a_2 {
        public void a(g response) {
        }
    }
}
