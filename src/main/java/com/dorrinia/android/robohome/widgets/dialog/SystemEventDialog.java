/*
 * Builds a confirm and cancel dialog for system events from a layout supplied by the caller, in a
 * text form or a video form chosen by a MediaType2 value. Callers store the title, message, button
 * texts and listeners through the setters before the dialog is shown. onCreate then sets the
 * layout, looks up the views for the chosen form, copies in the stored texts and wires the
 * buttons. Texts set after onCreate are not shown, since only onCreate copies them into the views,
 * and neither button dismisses the dialog by itself.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrinia.android.robohome.util.MediaType2;
import com.dorrinia.android.robohome.R;

public class SystemEventDialog extends Dialog {

    /**
     * Must contain the ids that bindViews looks up for the chosen form, or the views it finds stay
     * null.
     */
    private int layoutRes;
    private MediaType2 eventType;

    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;

    private String titleText;
    private String messageText;
    private String confirmText;
    private String cancelText;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    /**
     * Index 0 from MediaType2.toIndex selects the text-form ids and index 1 the video-form ids;
     * any other index leaves all four views null.
     */
    private void bindViews() {
        switch (MediaType2.toIndex(eventType)) {
            case 0:
                confirmButton = findViewById(R.id.system_event_text_ok);
                cancelButton = findViewById(R.id.system_event_text_cancel);
                titleView = findViewById(R.id.system_event_text_title);
                messageView = findViewById(R.id.system_event_text_message);
                break;
            case 1:
                confirmButton = findViewById(R.id.system_event_video_ok);
                cancelButton = findViewById(R.id.system_event_video_cancel);
                titleView = findViewById(R.id.system_event_video_title);
                messageView = findViewById(R.id.system_event_video_message);
                VideoView videoView = findViewById(R.id.system_event_video_view);
                break;
        }
    }

    /**
     * Only non-null strings are written, so a null value keeps the text the layout defines.
     */
    private void applyTexts() {
        if (null != titleText) {
            titleView.setText(titleText);
        }
        if (null != messageText) {
            messageView.setText(messageText);
        }
        if (null != confirmText) {
            confirmButton.setText(confirmText);
        }
        if (null != cancelText) {
            cancelButton.setText(cancelText);
        }

        if (eventType == MediaType2.Video) {

        }
    }

    /**
     * Each listener is read at click time, so one set later through setConfirm or setCancel still
     * takes effect; a null listener makes the click do nothing.
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * The layout id is only stored here and inflated in onCreate; the RobotSystemEventDialog style
     * is applied to the window.
     */
    public SystemEventDialog(Context context, int layout, MediaType2 eventType) {
        super(context, R.style.RobotSystemEventDialog);
        this.layoutRes = layout;
        this.eventType = eventType;
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void setMessageText(String message) {
        this.messageText = message;
    }

    /**
     * A null text keeps any earlier text, but the listener is always replaced, so passing null
     * clears it.
     */
    public void setConfirm(String text, ConfirmListener listener) {
        if (text != null) {
            this.confirmText = text;
        }
        confirmListener = listener;
    }

    /**
     * Like setConfirm: a null text leaves the stored text unchanged, while a null listener removes
     * the previous one.
     */
    public void setCancel(String text, CancelListener listener) {
        if (text != null) {
            this.cancelText = text;
        }
        cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        // Outside touches do not close it; the buttons and the back key remain.
        setCanceledOnTouchOutside(false);
        // Views exist only after setContentView, and applyTexts and bindClickListeners both use
        // them, so this order is required.
        bindViews();
        applyTexts();
        bindClickListeners();
    }
}
