// Stand-in for the VK SDK's VKError (obfuscated com.vk.sdk.a.c_2): why a sign-in failed.
package com.vk.sdk.a;

public class c_2 {
    /**
     * VKError also carries an error code.
     */
    public final String a;

    public c_2(String message) {
        this.a = message;
    }

    @Override
    public String toString() {
        return a;
    }
}
