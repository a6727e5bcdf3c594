/*
 * Builds the sheet in code: a white vertical layout with a hidden grey title, then a divider and a
 * red confirm entry, then a divider and a dark cancel entry. The window spans the width, wraps its
 * height, takes focus and accepts outside touches. The listener sits in a field that the confirm
 * click reads when it fires, so setOnConfirmListener works before or after the sheet is shown. The
 * title can be changed at any time through setTitle.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;

/**
 * Bottom action sheet asking to confirm one action: a title, a confirm entry and a cancel entry.
 * Confirm closes the sheet and then calls the ActionListener with the tapped view; cancel or a tap
 * outside only closes it. Show it with showAtLocation.
 */
public class ActionPopupWindow extends PopupWindow {

    /**
     * Runs after the sheet has been dismissed; the argument is the confirm TextView.
     */
    public interface ActionListener {
        void onConfirm(View view);
    }

    private final TextView titleView;
    /**
     * Null until setOnConfirmListener; while null, confirm only closes the sheet.
     */
    private ActionListener listener;

    public ActionPopupWindow(Context context) {
        super(context);
        // 16 dp in whole pixels, used as padding on every side of the title and both entries.
        int padding = dp(context, 16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Stays gone until setTitle gives non-empty text.
        titleView.setVisibility(View.GONE);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView confirmView = entry(context, context.getString(R.string.button_ok), Color.parseColor("#E64340"), padding);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs, so a listener that opens another
                // window does so with this one already gone.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });
        // Added whether or not the title shows, so a line always sits above confirm.
        content.addView(divider(context));
        content.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelView = entry(context, context.getString(R.string.button_cancel), Color.parseColor("#333333"), padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(divider(context));
        content.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the window receive key events such as back.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets a tap outside dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static int dp(Context context, int value) {
        // Rounded to whole pixels: 16 dp at density 2.0 gives 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private static TextView entry(Context context, String text, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setClickable(true);
        return view;
    }

    private static View divider(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Height 1 is one raw pixel, not dp, so the line stays a hairline at every density.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /** Shown above the entries; null or empty hides it. */
    public void setTitle(String title) {
        titleView.setText(title);
        // The text is set even when hidden, so an empty title also clears an earlier one.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setOnConfirmListener(ActionListener listener) {
        this.listener = listener;
    }
}
