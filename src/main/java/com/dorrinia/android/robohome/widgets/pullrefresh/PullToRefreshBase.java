package com.dorrinia.android.robohome.widgets.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;

/**
 * Wraps a scrollable view T between a header, hidden above it, and a footer, hidden below it.
 *
 * Pulling down while T is scrolled to its top reveals the header; letting go once the whole header
 * shows starts a refresh: the header stays open and the listener's onPullDownToRefresh runs until
 * the owner calls onPullDownRefreshComplete. Pulling up at the end of T does the same with the
 * footer and onPullUpToRefresh / onPullUpRefreshComplete (a "load more"). Each direction can be
 * switched off; both are on by default.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    enum State {
        /** Closed, or being pulled but not far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: letting go starts a refresh. */
        RELEASE_TO_REFRESH,
        /** Open and waiting for the matching ...RefreshComplete call. */
        REFRESHING
    }

    /** Finger travel per pixel of pull, so the pull feels heavy. */
    private static final float OFFSET_RADIO = 2.0f;
    private static final long SCROLL_DURATION = 200L;

    private final T refreshableView;
    private final LinearLayout headerLayout;
    private final TextView headerHint;
    private final TextView headerTime;
    private final LinearLayout footerLayout;
    private final TextView footerHint;
    private final int loadingSize;
    private final int touchSlop;

    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean scrollLoadEnabled = false;
    private State headerState = State.PULL_TO_REFRESH;
    private State footerState = State.PULL_TO_REFRESH;

    private float lastMotionY = -1;
    private float downY;
    private boolean beingDragged;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(GONE);
        headerLayout.addView(headerHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addView(headerTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(context);
        footerLayout.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerLayout.addView(footerHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);

        // The header sits a full height above the top edge and the footer a full height below the
        // bottom edge; scrolling this layout reveals them.
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize);
        headerParams.topMargin = -loadingSize;
        addView(headerLayout, headerParams);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize);
        footerParams.bottomMargin = -loadingSize;
        addView(footerLayout, footerParams);

        updateHeaderText();
        updateFooterText();
    }

    /** Creates the wrapped view; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first row at the top, so a downward pull belongs to this layout. */
    protected abstract boolean isReadyForPullDown();

    /** True when T shows its last row at the bottom, so an upward pull belongs to this layout. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        this.pullLoadEnabled = enabled;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    /**
     * When on, reaching the end of T by scrolling starts a load by itself, without a pull.
     */
    public void setScrollLoadEnabled(boolean enabled) {
        this.scrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    /**
     * Text shown under the header's hint, e.g. the time of the last refresh. Null or empty hides
     * it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        if (label == null || label.length() == 0) {
            headerTime.setVisibility(GONE);
        } else {
            headerTime.setText(getResources().getString(R.string.pull_to_refresh_header_last_time) + " " + label);
            headerTime.setVisibility(VISIBLE);
        }
    }

    public boolean isPullRefreshing() {
        return headerState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return footerState == State.REFRESHING;
    }

    /**
     * Closes the header after a pull-down refresh. Does nothing when none is running.
     */
    public void onPullDownRefreshComplete() {
        if (headerState == State.REFRESHING) {
            headerState = State.PULL_TO_REFRESH;
            updateHeaderText();
            smoothScrollTo(0);
        }
    }

    /**
     * Closes the footer after a pull-up or scroll load. Does nothing when none is running.
     */
    public void onPullUpRefreshComplete() {
        if (footerState == State.REFRESHING) {
            footerState = State.PULL_TO_REFRESH;
            updateFooterText();
            smoothScrollTo(0);
        }
    }

    /**
     * Opens the header and calls onPullDownToRefresh, as a pull would.
     */
    public void doPullRefreshing() {
        if (headerState == State.REFRESHING || footerState == State.REFRESHING) {
            return;
        }
        headerState = State.REFRESHING;
        updateHeaderText();
        smoothScrollTo(-loadingSize);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Opens the footer and calls onPullUpToRefresh. Used by subclasses for scroll loading.
     */
    protected void startLoading() {
        if (headerState == State.REFRESHING || footerState == State.REFRESHING) {
            return;
        }
        footerState = State.REFRESHING;
        updateFooterText();
        smoothScrollTo(loadingSize);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void updateHeaderText() {
        switch (headerState) {
            case RELEASE_TO_REFRESH:
                headerHint.setText(R.string.pull_to_refresh_header_hint_ready);
                break;
            case REFRESHING:
                headerHint.setText(R.string.pull_to_refresh_header_hint_loading);
                break;
            default:
                headerHint.setText(R.string.pull_to_refresh_header_hint_normal);
                break;
        }
    }

    private void updateFooterText() {
        switch (footerState) {
            case RELEASE_TO_REFRESH:
                footerHint.setText(R.string.pull_to_refresh_header_hint_ready);
                break;
            case REFRESHING:
                footerHint.setText(R.string.pull_to_refresh_header_hint_loading);
                break;
            default:
                footerHint.setText(R.string.pull_to_refresh_header_hint_normal2);
                break;
        }
    }

    private boolean canPullDown() {
        return pullRefreshEnabled && headerState != State.REFRESHING && footerState != State.REFRESHING
                && isReadyForPullDown();
    }

    private boolean canPullUp() {
        return pullLoadEnabled && headerState != State.REFRESHING && footerState != State.REFRESHING
                && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullRefreshEnabled && !pullLoadEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                downY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - downY;
                if (!beingDragged && Math.abs(deltaY) > touchSlop) {
                    if ((deltaY > 0 && canPullDown()) || (deltaY < 0 && canPullUp())) {
                        beingDragged = true;
                        lastMotionY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                downY = event.getY();
                return beingDragged;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                pullBy(deltaY / OFFSET_RADIO);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                release();
                return true;
            default:
                return beingDragged;
        }
    }

    /**
     * Follows the finger: a negative scroll shows the header, a positive one the footer.
     */
    private void pullBy(float delta) {
        int newScroll = Math.round(getScrollY() - delta);
        if (getScrollY() <= 0 && newScroll <= 0 && pullRefreshEnabled
                && (getScrollY() < 0 || isReadyForPullDown())) {
            scrollTo(0, newScroll);
            headerState = -newScroll >= loadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            updateHeaderText();
        } else if (getScrollY() >= 0 && newScroll >= 0 && pullLoadEnabled
                && (getScrollY() > 0 || isReadyForPullUp())) {
            scrollTo(0, newScroll);
            footerState = newScroll >= loadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            updateFooterText();
        } else {
            scrollTo(0, 0);
        }
    }

    private void release() {
        if (getScrollY() < 0 && headerState == State.RELEASE_TO_REFRESH) {
            headerState = State.REFRESHING;
            updateHeaderText();
            smoothScrollTo(-loadingSize);
            if (refreshListener != null) {
                refreshListener.onPullDownToRefresh(this);
            }
        } else if (getScrollY() > 0 && footerState == State.RELEASE_TO_REFRESH) {
            footerState = State.REFRESHING;
            updateFooterText();
            smoothScrollTo(loadingSize);
            if (refreshListener != null) {
                refreshListener.onPullUpToRefresh(this);
            }
        } else {
            headerState = State.PULL_TO_REFRESH;
            footerState = State.PULL_TO_REFRESH;
            updateHeaderText();
            updateFooterText();
            smoothScrollTo(0);
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (!isAttachedToWindow()) {
            scrollTo(0, y);
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
