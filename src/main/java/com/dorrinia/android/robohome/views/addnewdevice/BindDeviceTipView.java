/*
 * Shows the first screen of the add-device flow. The tip layout is inflated, an illustration is
 * picked by brand, and a tap on the next button is reported through OnNextListener. The view holds
 * nothing that needs freeing, so release is empty.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.R;

@SuppressLint("ViewConstructor")
public class BindDeviceTipView extends BaseWifiView {

  private OnNextListener mListener;

  public interface OnNextListener {
    void next();
  }

  @BindView(R.id.bind_device_tip_next_btn)
  Button nextBtn;
  @BindView(R.id.bind_tip_iv)
  ImageView bindTipIv;

  public BindDeviceTipView(Context context, OnNextListener listener) {
    super(context);
    mListener = listener;
    LayoutInflater.from(context).inflate(R.layout.activity_bind_device_tip, this);
    ButterKnife.bind(this);
    // The BrandConfig check picks one of two bitmap resources for bindTipIv. bindTipIv is set only
    // by ButterKnife.bind above, so this step must follow it.
    if (BrandConfig.getInstance().isTesla()) {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tesla_device_default);
      bindTipIv.setImageBitmap(bitmap);
    } else {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_device_icon);
      bindTipIv.setImageBitmap(bitmap);
    }
  }

  @Override
  void release() {

  }

  @OnClick({ R.id.bind_device_tip_next_btn})
  public void onNextClicked() {
    mListener.next();
  }
}
