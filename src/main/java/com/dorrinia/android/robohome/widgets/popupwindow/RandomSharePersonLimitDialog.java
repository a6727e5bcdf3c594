/*
 * Offers person limits of 1, 3, 5 and 10 and reports the chosen number to a PersonLimitListener;
 * cancel dismisses the dialog. onCreate inflates the layout, binds the four limit views and
 * enables cancel on outside touch. A selection does not close the dialog, so the listener handles
 * what follows. setListener must be called before a limit is tapped.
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

public class RandomSharePersonLimitDialog extends Dialog {
    @BindView(R.id.random_share_person_limit_one)
    TextView personLimitOne;
    @BindView(R.id.random_share_person_limit_three)
    TextView personLimitThree;
    @BindView(R.id.random_share_person_limit_five)
    TextView personLimitFive;
    @BindView(R.id.random_share_person_limit_ten)
    TextView personLimitTen;
    private PersonLimitListener listener;

    public interface PersonLimitListener {
        void onPersonLimitSelected(int limit);
    }

    public RandomSharePersonLimitDialog(
            Context context) {
        super(context, R.style.RobotSystemEventDialog);
    }

    public void setListener(PersonLimitListener listener) {
        this.listener = listener;
    }

    @OnClick
    public void onCancelClick() {
        // Closes the dialog without notifying the listener.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_share_person_limit_layout);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    @OnClick
    public void onFiveClick() {
        // The handlers are not in numeric order, but each passes its own fixed literal, so this
        // one always reports 5 whatever the button text says.
        listener.onPersonLimitSelected(5);
    }

    @OnClick
    public void onOneClick() {
        listener.onPersonLimitSelected(1);
    }

    @OnClick
    public void onTenClick() {
        // The largest choice; it reports 10 exactly as written here.
        listener.onPersonLimitSelected(10);
    }

    @OnClick
    public void onThreeClick() {
        listener.onPersonLimitSelected(3);
    }
}
