/*
 * Shows a small dialog with meter, feet and cancel choices and passes each tap to an
 * AreaUnitListener. onCreate inflates the layout and binds the three TextViews through
 * ButterKnife, which also sends their clicks to onViewClicked. No choice closes the dialog here,
 * so closing it after a tap is left to the listener.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class AreaUnitSelectionDialog extends Dialog {
    public AreaUnitSelectionDialog(Context context) {
        super(context);
    }

    @BindView(R.id.text_unit_meter)
    TextView unitMeter;
    @BindView(R.id.text_unit_feet)
    TextView unitFeet;
    @BindView(R.id.unit_cancel)
    TextView cancel;
    private AreaUnitListener listener;

    /**
     * Must be called before any option is tapped, because onViewClicked calls the listener without
     * checking it for null.
     */
    public void setListener(AreaUnitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_unit_selection_dialog);
        // Binding has to follow setContentView, since the views are looked up in the content that
        // was just set.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Maps the tapped view's id to exactly one callback; an id other than the three bound ones
     * matches no case and does nothing.
     */
    @OnClick({R.id.text_unit_meter, R.id.text_unit_feet, R.id.unit_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.unit_cancel:
                listener.onCancelClicked();
                break;
            case R.id.text_unit_meter:
                listener.onMeterSelected();
                break;
            case R.id.text_unit_feet:
                listener.onFeetSelected();
                break;
        }
    }
    public interface AreaUnitListener {
        void onCancelClicked();
        void onMeterSelected();
        void onFeetSelected();
    }
}
