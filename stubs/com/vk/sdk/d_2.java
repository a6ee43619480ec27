// Stand-in for the VK SDK's VKCallback (obfuscated com.vk.sdk.d_2): the result of the sign-in.
package com.vk.sdk;

public interface d_2<T> {
    void a(T result);

    void a(com.vk.sdk.a.c_2 error);
}
