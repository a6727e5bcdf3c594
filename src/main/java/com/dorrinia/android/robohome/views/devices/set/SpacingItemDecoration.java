/*
 * Gives each RecyclerView item left, right and bottom insets of the fixed spacing. Only the item
 * at adapter position 0 also gets a top inset, so every item has the same gap above and below it.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        rect.left = this.spacing;
        rect.right = this.spacing;
        rect.bottom = this.spacing;
        // only the first item gets a top spacing
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            rect.top = this.spacing;
        }
    }
}
