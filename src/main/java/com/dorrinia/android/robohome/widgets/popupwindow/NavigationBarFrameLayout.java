/*
 * A FrameLayout that, after each layout pass that changes its bounds, passes its new bottom edge
 * to a LayoutKeyChangeListener, so a caller can react when the container is resized.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NavigationBarFrameLayout extends FrameLayout {
    public NavigationBarFrameLayout(Context context) {
        super(context);
    }

    public NavigationBarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is true only when the view's size or position differs from the previous pass.
        // The listener is called without a null check, so it must be set before the first such
        // pass.
        if (changed) {
            keyChangeListener.onLayoutBottom(bottom);
        }
    }

    private LayoutKeyChangeListener keyChangeListener;

    public void setOnLayoutKeyChange(LayoutKeyChangeListener keyChangeListener) {
        this.keyChangeListener = keyChangeListener;
    }

    public interface LayoutKeyChangeListener {
        void onLayoutBottom(int bottom);
    }
}
