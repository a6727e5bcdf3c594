/*
 * Shows a progress dialog whose layout the caller chooses and exposes its progress bar and text so
 * the caller can update them. Both references are null until onCreate runs, and stay null if the
 * layout lacks the two expected ids.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;

public class ProgressDialog2 extends Dialog {

    private int layoutRes;

    public ProgressBar progressBar;
    public TextView progressText;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getProgressText() {
        return progressText;
    }

    /**
     * Uses the RobotSystemEventDialog style; the layout id is only stored here and inflated in
     * onCreate.
     */
    public ProgressDialog2(Context context, int layoutRes) {
        super(context, R.style.RobotSystemEventDialog);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        // Outside touches do not close it, so the caller decides when the progress display ends.
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.setting_preset_map_progress_bar);
        progressText = findViewById(R.id.setting_preset_map_progress_text);
    }
}
