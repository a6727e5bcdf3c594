/*
 * Shows the first failure screen. The BindErrorType passed in is mapped to a tip string, and that
 * tip is displayed. Tapping the tip opens the help screen, and tapping next hands control to the
 * owner through OnNextListener. release drops the listener.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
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

@SuppressLint("ViewConstructor")
public class BindFailStepOneView extends BaseWifiView {

  private OnNextListener mListener;
  private Context mContext;

  public interface OnNextListener {

    void next();
  }

  @BindView(R.id.bindfailed_tips)
  TextView mBindfailedTips;
  @BindView(R.id.bind_failed_one_next_btn)
  Button nextBtn;

  public BindFailStepOneView(Context context, BindDeviceController.BindErrorType errorType, OnNextListener listener) {
    super(context);
    mContext = context;
    mListener = listener;
    LayoutInflater.from(context).inflate(R.layout.activity_bind_failed_step_one, this);
    ButterKnife.bind(this);
    // Each listed error type gets its own message. DEVICE_DATA_LOSS and any type not listed share
    // the disconnect tip. errorType must not be null, because switching on a null enum throws
    // NullPointerException.
    String tip = null;
    switch (errorType) {
      case INVALID_DEVICE:
        tip = context.getString(R.string.invalid_device);
        break;
      case DEVICE_DATA_LOSS:
        tip = context.getString(R.string.disconnect_device_tip);
        break;
      case UNABLE_TO_CONNECT_WIFI:
        tip = context.getString(R.string.wificonnect_failed);
        break;
      case INVALID_WIFI_AUTH_INFO:
        tip = context.getString(R.string.wificonnect_invalid_password);
        break;
      case API_REQUEST_FAILED:
        tip = context.getString(R.string.bind_device_fail_api_request_error);
        break;
      default:
        tip = context.getString(R.string.disconnect_device_tip);
        break;
    }
    mBindfailedTips.setText(tip);
  }

  @Override
  void release() {
    // Dropping the listener means the removed step no longer references the flow's callback.
    mListener = null;
  }

  @OnClick({ R.id.bindfailed_tips, R.id.bind_failed_one_next_btn })
 public void onViewClicked(View view) {
    switch (view.getId()) {
    case R.id.bindfailed_tips:
        // The help screen is started from the context passed in, with the same literal used as
        // both key and value of the extra.
        Intent intent = new Intent(mContext, HelpActivity.class);
        intent.putExtra("USER_HELP", "USER_HELP");
        mContext.startActivity(intent);
        break;
      case R.id.bind_failed_one_next_btn:

        mListener.next();
        break;
      // Only the two bound ids reach this method, so the default branch does nothing.
      default:

        break;
    }

  }
}
