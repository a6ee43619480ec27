// Stand-in for the VK SDK's VKParameters (obfuscated com.vk.sdk.a.d_2): a(key, value, ...) makes
// the parameters of an API request.
package com.vk.sdk.a;

import java.util.HashMap;

public class d_2 extends HashMap<String, Object> {
    public static d_2 a(Object... keysAndValues) {
        d_2 params = new d_2();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return params;
    }
}
