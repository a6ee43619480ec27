// Stand-in for the VK SDK's VKAccessTokenTracker (obfuscated com.vk.sdk.c_2): after a() it hears
// a(old, new) whenever a token becomes the current one.
package com.vk.sdk;

public abstract class c_2 {
    /**
     * There is no way to stop; VKAccessTokenTracker also has stopTracking.
     */
    public void a() {
        if (!b_2.trackers.contains(this)) {
            b_2.trackers.add(this);
        }
    }

    public abstract void a(b_2 oldToken, b_2 newToken);
}
