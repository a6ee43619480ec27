// Stand-in for StartApp's Banner: a plain view that shows in the banner slot (its text and colour
// come from the layout).
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Banner extends TextView {
    public Banner(Context context, AttributeSet attrs) {
        // Fetches no ad; StartApp's Banner loads one itself.
        super(context, attrs);
    }
}
