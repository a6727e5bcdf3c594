/*
 * Draws and drives a two-state switch whose whole visual state is one float, thumbPosition, which
 * drawing, animation and touch handling all share. setChecked stores the boolean, moves the thumb
 * (slid or at once) and then tells the listener under the broadcasting guard. A ValueAnimator
 * writes thumbPosition each frame and invalidates, and onDraw derives both the track colour and
 * the thumb centre from it. A tap goes through View's click handling to performClick and toggle. A
 * move past the touch slop becomes a drag that writes thumbPosition directly and picks the state
 * on release.
 */
package com.dorrinia.android.robohome.widgets.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;

/**
 * Two-state slide switch: a rounded track with a round thumb that sits left when off and right
 * when on. A tap toggles it; dragging the thumb past the middle and letting go sets that side.
 *
 * Every change of state, whether from a tap, a drag, setChecked or toggle, is reported to the
 * OnCheckedChangeListener, as a CompoundButton does. Setting the state it already has reports
 * nothing, and a listener attached after a setChecked call does not hear about it.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");
    private static final int COLOR_ON = Color.parseColor("#4CD964");
    /**
     * Milliseconds for a full slide from one end to the other; shorter slides get a proportional
     * share.
     */
    private static final long ANIMATION_DURATION = 200L;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final int defaultWidth;
    private final int defaultHeight;
    /**
     * Gap between the thumb's edge and the track's edge; the thumb radius is half the track height
     * minus this.
     */
    private final int thumbInset;
    /**
     * Horizontal distance in pixels a finger must move before a touch counts as a drag rather than
     * a tap.
     */
    private final int touchSlop;

    private boolean checked;
    /** 0 with the thumb at the left (off) end, 1 at the right (on) end. */
    private float thumbPosition;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;
    /** Set while the listener runs, so a setChecked from inside it is not reported again. */
    private boolean broadcasting;

    /**
     * downX and downPosition are taken at ACTION_DOWN, so a drag moves the thumb relative to where
     * it started rather than jumping to the finger.
     */
    private float downX;
    private float downPosition;
    private boolean dragging;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultWidth = dp(48);
        defaultHeight = dp(28);
        thumbInset = dp(2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(dp(1), 0, dp(1), Color.parseColor("#33000000"));
        // Clickable lets View.onTouchEvent turn a tap into performClick, and lets onTouchEvent's
        // guard pass.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Rounds to whole pixels; at density 2, dp(48) gives 96.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Moves the thumb with a short slide when the view is on screen, at once otherwise.
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    @Override
    public void toggle() {
        toggle(true);
    }

    /**
     * Flips the state; animate false moves the thumb at once. The listener hears the change
     * either way.
     */
    public void toggle(boolean animate) {
        setChecked(!checked, animate);
    }

    private void setChecked(boolean checked, boolean animate) {
        // An unchanged state touches neither the thumb nor the listener.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // A detached or hidden view jumps straight to the end, so its drawing matches the state at
        // once.
        moveThumb(checked ? 1f : 0f, animate && isAttachedToWindow() && getVisibility() == VISIBLE);
        refreshDrawableState();
        // A call made from inside the listener still changes the state and the thumb, but is not
        // reported again.
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        // The finally resets the flag even if the listener throws; otherwise every later change
        // would go unreported.
        try {
            if (listener != null) {
                listener.onCheckedChanged(this, this.checked);
            }
        } finally {
            broadcasting = false;
        }
    }

    private void moveThumb(float target, boolean animate) {
        // Cancels a running slide so two animators never write thumbPosition; the new slide starts
        // from wherever the thumb stopped.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        // The duration scales with the remaining distance: from 0.3 to 1 it is 200 × 0.7 = 140 ms.
        animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - thumbPosition)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * A click flips the state before the click listeners run, as with a CompoundButton.
     */
    @Override
    public boolean performClick() {
        // Toggling first lets click listeners read the new state.
        toggle();
        final boolean handled = super.performClick();
        // View.performClick already plays the click sound when a click listener handled it, so it
        // is played here only otherwise.
        if (!handled) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or non-clickable switch gets plain View handling and cannot be dragged.
        if (!isEnabled() || !isClickable()) {
            return super.onTouchEvent(event);
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same geometry as onDraw, so one pixel of finger travel moves the thumb centre one pixel.
        // For 96×56 content, trackHeight = 56, track width = 96 and travel = 40.
        float trackHeight = Math.min(height, width / 1.4f);
        float travel = Math.min(width, trackHeight * 2f) - trackHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = thumbPosition;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Requiring travel > 0 keeps the division below from dividing by zero.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop && travel > 0) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking over the horizontal drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A 30 px move from position 0 with travel 40 gives 0.75; the result is
                    // clamped into [0, 1].
                    float position = downPosition + (event.getX() - downX) / travel;
                    thumbPosition = Math.max(0f, Math.min(1f, position));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // The thumb must be strictly past the middle; exactly 0.5 counts as off.
                    boolean newState = thumbPosition > 0.5f;
                    if (newState == checked) {
                        // setChecked would return early for an unchanged state, so the thumb is
                        // slid back to its side here.
                        moveThumb(checked ? 1f : 0f, true);
                    } else {
                        setChecked(newState, true);
                    }
                    // The drag release returns without calling super, so it does not also fire a
                    // click that would toggle again.
                    setPressed(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled drag slides the thumb back to the current state's side without
                    // changing the state.
                    moveThumb(checked ? 1f : 0f, true);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 48×28 dp plus padding, which resolveSize narrows to fit an exact or
        // at-most spec from the parent.
        int width = resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Keeps the track at most twice as wide as high, centred in the view.
        float trackHeight = Math.min(height, width / 1.4f);
        float trackWidth = Math.min(width, trackHeight * 2f);
        float trackLeft = left + (width - trackWidth) / 2f;
        float trackTop = top + (height - trackHeight) / 2f;
        trackRect.set(trackLeft, trackTop, trackLeft + trackWidth, trackTop + trackHeight);
        float radius = trackHeight / 2f;

        // The colour follows the thumb, fading between off and on as it slides. setColor restores
        // full alpha on every draw, so re-enabling undoes the dimming.
        trackPaint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPosition));
        if (!isEnabled()) {
            trackPaint.setAlpha(128);
        }
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        float thumbRadius = radius - thumbInset;
        // The centre runs from radius to trackWidth − radius. With width 96, radius 28 and
        // position 0.5 it is 28 + 40 × 0.5 = 48 from the track's left.
        float cx = trackLeft + radius + (trackWidth - 2 * radius) * thumbPosition;
        canvas.drawCircle(cx, trackTop + radius, thumbRadius, thumbPaint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is interpolated linearly and truncated. Halfway from red 221 to 76 gives
        // 148.5, which becomes 148.
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Only a slide still in progress leaves the thumb half-way, so it is snapped to its
            // end and a reattached view shows the right side.
            thumbPosition = checked ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }
}
