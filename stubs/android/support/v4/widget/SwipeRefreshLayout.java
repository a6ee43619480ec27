// Stand-in for the support library's SwipeRefreshLayout: a layout that holds the list and shows a
// progress indicator over it while setRefreshing(true) is in force.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar progress;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setRefreshing(boolean refreshing) {
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Pulling down starts nothing here, unlike SwipeRefreshLayout, whose swipe gesture
        // triggers a refresh.
        progress.bringToFront();
    }
}
