/*
 * Lays out a centered horizontal row of dot views, one per page. The current page's dot uses the
 * selected drawable and the rest use the normal one. setPageCount rebuilds the dots and marks the
 * first, and setSelectedPage restyles them for a new index. A new view starts with one selected
 * dot.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrinia.android.robohome.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {

    private int currentPage;
    private int totalCount;
    private List<View> dots = null;
    /**
     * Both the dot radius and the margin come from the same point_radius dimension; each dot is
     * twice that in width and height.
     */
    private int dotSize = getResources().getDimensionPixelSize(R.dimen.point_radius);
    private int dotMargin= getResources().getDimensionPixelSize(R.dimen.point_radius);
    private Context context;

    private void init(Context context) {
        this.context = context;
        currentPage = 0;
        totalCount = 0;
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setPageCount(1);

    }

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setPageCount(int count) {
        totalCount = count;
        // Later calls drop the old dots and child views before adding new ones.
        if (dots == null) {
            dots = new ArrayList<>();
        } else {
            dots.clear();
            removeAllViews();
        }

        // One LayoutParams object is shared by every dot.
        LayoutParams dotParams = new LayoutParams(dotSize * 2, dotSize * 2);
        dotParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);

        for (int index = 0; index < count; index++) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.cricle_point_normal);
            addView(dot, dotParams);
            dots.add(dot);
        }
        // With a count of 0 or less no dot exists, so nothing is marked; currentPage is left as it
        // was.
        if (dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.cricle_point_selected);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setSelectedPage(int currentPage) {
        this.currentPage=currentPage;
        // Walks totalCount dots, which matches the list setPageCount built; an index outside 0 to
        // totalCount-1 leaves every dot normal.
        for (int i = 0; i < totalCount; i++) {
            if (i == currentPage) {
                dots.get(i).setBackgroundResource(R.drawable.cricle_point_selected);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.cricle_point_normal);
            }
        }
    }
}
