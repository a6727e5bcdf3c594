/*
 * A two-option picker: the allow-sweep text calls onAllowSweepSelected and the just-look text
 * calls onJustLookSelected on the AuthorityListener, while cancel dismisses the dialog. A
 * selection leaves the dialog open, so closing it is up to the listener. The listener must be set
 * before the user taps.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class RandomShareAuthorityDialog extends Dialog {

    @BindView(R.id.random_share_authority_allow_sweep)
    TextView allowSweepText;
    @BindView(R.id.random_share_authority_just_look)
    TextView justLookText;

    @BindView(R.id.random_share_authority_cancel)
    TextView cancel;

    private AuthorityListener listener;

    public interface AuthorityListener {
        void onAllowSweepSelected();
        void onJustLookSelected();
    }

    public RandomShareAuthorityDialog(
            Context context) {
        super(context, R.style.RobotSystemEventDialog);
    }

    public void setListener(AuthorityListener listener) {
        this.listener = listener;
    }

    @OnClick
    public void onCancelClicked() {
        // Dismisses directly; the listener has no cancel callback.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_share_authority_layout);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    @OnClick
    public void onPresetChangeMapNameClicked() {
        listener.onAllowSweepSelected();
    }

    @OnClick
    public void onPresetLoadMapClicked() {
        listener.onJustLookSelected();
    }
}
