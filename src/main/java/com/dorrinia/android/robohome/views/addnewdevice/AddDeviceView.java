/*
 * Shows the add-device step that follows device discovery. The layout is inflated into this view
 * and then its widgets are bound. A tap on the indicator-light text opens the help screen, and a
 * tap on next hands control back to the owner through OnNextListener. The owner supplies the
 * listener at construction. release does nothing here, so nothing needs clearing when the step is
 * swapped out.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.views.menu.HelpActivity;
import com.dorrinia.android.robohome.R;

public class AddDeviceView extends BaseWifiView {

    private OnNextListener mListener;
    private Context mContext;

    public AddDeviceView(Context context, OnNextListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        // Inflation must come before ButterKnife.bind, because binding looks up the children that
        // this inflate call attaches to the view.
        LayoutInflater.from(context).inflate(R.layout.activity_find_device_one_step, this);
        ButterKnife.bind(this);
    }

    @BindView(R.id.indicator_light_tv)
    TextView mIndicatorLightTv;
    @BindView(R.id.next)
    Button mNext;

    @OnClick({R.id.indicator_light_tv, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.indicator_light_tv:
                Intent intent = new Intent(mContext, HelpActivity.class);
                // The extra's key and value are the same literal string.
                intent.putExtra("USER_HELP", "USER_HELP");
                mContext.startActivity(intent);
                break;
            case R.id.next:
                mListener.next();
                break;
        }
    }

    @Override
    void release() {

    }

    public interface OnNextListener {
        void next();
    }
}
