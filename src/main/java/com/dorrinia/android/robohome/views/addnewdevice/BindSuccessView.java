/*
 * Shows the success screen of the add-device flow. It inflates its layout, binds the return
 * button, and passes a tap on it to the owner through OnNextListener. In BindDeviceView, that
 * callback closes the whole flow. release drops the listener.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class BindSuccessView extends BaseWifiView {

  private OnNextListener mListener;

  public interface OnNextListener {

    void next();
  }

  @BindView(R.id.returnlist)
  Button mReturnlist;

  public BindSuccessView(Context context, OnNextListener listener) {
    super(context);
    mListener = listener;
    LayoutInflater.from(context).inflate(R.layout.activity_bind_success, this);
    ButterKnife.bind(this);
  }

  @Override
  void release() {
    mListener = null;
  }

  @OnClick({ R.id.returnlist })
  public void onViewClicked() {
    mListener.next();
  }
}
