/*
 * Shows a dialog without a title bar whose content is built in onCreate: camera, album and cancel
 * entries stacked vertically with hairline dividers between them. Every entry click forwards to
 * the listener that is current when it fires, and none of them closes the dialog by itself. Back
 * and outside taps reach onDialogDismissed through the cancel listener set in the constructor. The
 * listener can therefore be set at any time before the user acts.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;

/**
 * Asks where a personalized map icon comes from: a new photo, a photo from the album, or cancel.
 * Each entry only tells the DialogListener; the listener closes the dialog. Cancelling by back or
 * by a tap outside tells onDialogDismissed as well.
 */
public class SetPersonalizedMapDialog extends Dialog {

    public interface DialogListener {
        void onTakePhotoClicked();

        void onPickPhotoClicked();

        void onDialogDismissed();
    }

    private DialogListener listener;

    public SetPersonalizedMapDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the listener closes the dialog with cancel() after the cancel entry was tapped, it
        // gets onDialogDismissed a second time from here; dismiss() does not go through this
        // listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogDismissed();
                }
            }
        });
    }

    /**
     * May stay null; every callback site checks for it.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs when the dialog is first created, normally on its first show, so the content is
        // built once.
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in whole pixels, used as padding on all sides of every entry.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        // Entries appear in call order, which keeps camera first, album second and cancel last.
        addEntry(content, context.getString(R.string.button_camera), padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePhotoClicked();
                }
            }
        });
        addEntry(content, context.getString(R.string.avatar_choose_album), padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickPhotoClicked();
                }
            }
        });
        addEntry(content, context.getString(R.string.button_cancel), padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDialogDismissed();
                }
            }
        });
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An outside tap cancels the dialog, so it reaches the cancel listener and
        // onDialogDismissed.
        setCanceledOnTouchOutside(true);
    }

    private static void addEntry(LinearLayout parent, String text, int padding, View.OnClickListener onClick) {
        // A divider goes only before the second and later entries: three entries give two
        // dividers, none at the top or bottom.
        if (parent.getChildCount() > 0) {
            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
            // Height 1 is one raw pixel, not dp.
            parent.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView entry = new TextView(parent.getContext());
        entry.setText(text);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(padding, padding, padding, padding);
        entry.setTextColor(Color.parseColor("#333333"));
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Setting a click listener also makes the TextView clickable.
        entry.setOnClickListener(onClick);
        parent.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
