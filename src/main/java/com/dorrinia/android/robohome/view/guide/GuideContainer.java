package com.dorrinia.android.robohome.view.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Full-screen layer for the first-use guide: dims what lies under it and keeps touches from
 * reaching it. GuideOverlay adds each step's circle, arrow and text into it; only the guide's own
 * views (its skip and next buttons) take taps. disconnect() takes the layer off the screen.
 */
public class GuideContainer extends RelativeLayout {

    public GuideContainer(Context context) {
        this(context, null);
    }

    public GuideContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#B3000000"));
    }

    /** Swallows every touch not taken by a child, so the screen below stays still. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Removes the layer and the guide views in it from its parent. Does nothing when it is not
     * attached.
     */
    public void disconnect() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
