// Stand-in for SwipeToLoadLayout (library not served here): a layout around its swipe_target
// child. Pulling down while the target is at its top, or setRefreshing(true), starts a refresh
// and calls the OnRefreshListener. No header view and no scroll animation.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.welrario.dailymoneymanager.R;

public class SwipeToLoadLayout extends FrameLayout {

    /** How far down a pull must go to start a refresh, in dp. */
    private static final float PULL_TO_REFRESH_DP = 64f;

    private OnRefreshListener refreshListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private int refreshCompleteDelayDuration;
    private int refreshCompleteToDefaultScrollingDuration;

    private View target;
    private final int touchSlop;
    private float downY;
    private boolean pulling;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = findViewById(R.id.swipe_target);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * true starts a refresh (if refreshing is enabled and none is running) and calls the listener;
     * false ends it.
     */
    public void setRefreshing(boolean refreshing) {
        // false ends the refresh at once in this stub. The library instead waits
        // refreshCompleteDelayDuration and then scrolls its header back over
        // refreshCompleteToDefaultScrollingDuration.
        if (!refreshing) {
            this.refreshing = false;
            return;
        }
        if (!refreshEnabled || this.refreshing)
            return;
        this.refreshing = true;
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Kept for the caller; the stand-in has no completion animation. */
    public void setRefreshCompleteDelayDuration(int duration) {
        refreshCompleteDelayDuration = duration;
    }

    /** Kept for the caller; the stand-in has no completion animation. */
    public void setRefreshCompleteToDefaultScrollingDuration(int duration) {
        refreshCompleteToDefaultScrollingDuration = duration;
    }

    private boolean canPull() {
        return refreshEnabled && !refreshing && !(target != null && target.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && event.getY() - downY > touchSlop)
                    pulling = true;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: follow it here.
                downY = event.getY();
                pulling = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && event.getY() - downY > touchSlop)
                    pulling = true;
                if (pulling && target != null)
                    target.setTranslationY(Math.max(0f, event.getY() - downY) / 2f);
                return pulling;
            case MotionEvent.ACTION_UP:
                // The refresh threshold is a fixed 64 dp in this stub, while the library's trigger
                // offset follows the height of its refresh header view.
                boolean far = pulling && event.getY() - downY >= PULL_TO_REFRESH_DP * getResources().getDisplayMetrics().density;
                endPull();
                if (far)
                    setRefreshing(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull();
                return true;
            default:
                return pulling;
        }
    }

    private void endPull() {
        pulling = false;
        if (target != null)
            target.setTranslationY(0f);
    }
}
