package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixlerel.dev6951.app1189645.DensityUtils;

/**
 * The app's own widget around a list: when the list is at its end and the user pulls up past a
 * threshold, it sets {@link #b}, shows its progress at the bottom and calls the listener.
 */
public class BottomSwipeRefreshLayout extends FrameLayout {

    public interface a_2 {
        void a();
    }

    /** Whether a bottom refresh is showing. */
    public boolean b;

    private a_2 listener;
    private ProgressBar progress;
    private float downY;

    public BottomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added in code after inflation, so the list from the layout stays child 0, which
        // canScrollVertically and the pull check both read.
        progress = new ProgressBar(getContext());
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnBottomRefreshListener(a_2 listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        b = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /** As the list's, so that a SwipeRefreshLayout around this one pulls down only at the list's top. */
    @Override
    public boolean canScrollVertically(int direction) {
        return getChildAt(0).canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A pull is measured from the press point. A move counts once the finger is more than 64
        // dp above it and the list can't scroll further down. At density 2, that is 128 px.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !b && listener != null
                && downY - event.getY() > DensityUtils.dpToPx(getContext(), 64) && !getChildAt(0).canScrollVertically(1)) {
            // Set before the listener call, so later moves of the same gesture skip it until
            // setRefreshing(false).
            setRefreshing(true);
            listener.a();
        }
        // Every event still reaches the children, so the list scrolls during a pull.
        return super.dispatchTouchEvent(event);
    }
}
