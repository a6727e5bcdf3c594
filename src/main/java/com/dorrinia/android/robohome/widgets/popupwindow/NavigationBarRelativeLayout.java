package com.dorrinia.android.robohome.widgets.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that performs normal layout and then, when its bounds changed, reports the new
 * bottom coordinate to a LayoutKeyChangeListener. It supports all four standard view constructors.
 */
public class NavigationBarRelativeLayout extends RelativeLayout {
    public NavigationBarRelativeLayout(Context context) {
        super(context);
    }

    public NavigationBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // bottom is measured in the parent's coordinates, and the callback fires only when the
        // bounds differ from the last layout. Because keyChangeListener is used unchecked,
        // setOnLayoutKeyChange must be called before the view is laid out with new bounds.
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
