// Stand-in for StartApp's interstitial StartAppAd: showAd() shows a plain full-screen ad dialog,
// loadAd() only logs, since no ad network is reachable here.
package com.startapp.android.publish;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class StartAppAd {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void showAd() {
        // Shows even with nothing loaded, where StartApp's showAd shows no ad until one loads.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("StartApp");
        text.setTextSize(32);
        text.setGravity(android.view.Gravity.CENTER);
        text.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(text);
        dialog.show();
    }

    public void loadAd() {
        Log.i("StartAppAd", "no ad network: nothing to load");
    }
}
