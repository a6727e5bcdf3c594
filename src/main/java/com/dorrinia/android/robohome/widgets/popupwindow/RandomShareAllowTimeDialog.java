/*
 * Offers three fixed choices and reports 1, 2 or 3 to an AllowTimeListener; cancel simply
 * dismisses. Picking a value does not close the dialog, so the listener decides what happens next.
 * setListener must be called before the user taps an option.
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

public class RandomShareAllowTimeDialog extends Dialog {
    @BindView(R.id.random_share_allow_time_one)
    TextView allowTimeOne;

    @BindView(R.id.random_share_allow_time_two)
    TextView allowTimeTwo;

    @BindView(R.id.random_share_allow_time_three)
    TextView allowTimeThree;

    @BindView(R.id.random_share_allow_time_cancel)
    TextView allowTimeCancel;
    private AllowTimeListener listener;

    public interface AllowTimeListener {
        void onAllowTimeSelected(int allowTime);
    }

    public RandomShareAllowTimeDialog(
            Context context) {
        super(context, R.style.RobotSystemEventDialog);
    }

    public void setListener(AllowTimeListener listener) {
        this.listener = listener;
    }

    @OnClick
    public void onCancelClick() {
        // Unlike the map dialogs, cancel closes the dialog itself and tells no listener.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_share_allow_time_layout);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    @OnClick
    public void onOneClick() {
        // The reported value is a literal tied to the handler, not read from the button's text.
        listener.onAllowTimeSelected(1);
    }

    @OnClick
    public void onThreeClick() {
        // The handlers appear out of numeric order, but each reports its own literal: this one
        // reports 3.
        listener.onAllowTimeSelected(3);
    }

    @OnClick
    public void onTwoClick() {
        listener.onAllowTimeSelected(2);
    }
}
