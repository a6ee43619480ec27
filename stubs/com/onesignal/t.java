// Stand-in for OneSignal's push SDK (obfuscated com.onesignal.t): a(context) gives the start
// builder, whose a() starts nothing, since no push service is reachable here, and logs that.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class t {
    public static t a(Context context) {
        // The context is dropped; OneSignal's builder keeps it.
        return new t();
    }

    public void a() {
        Log.i("OneSignal", "push stand-in: nothing started");
    }
}
