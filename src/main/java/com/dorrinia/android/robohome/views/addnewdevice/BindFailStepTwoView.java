/*
 * Shows the second failure screen. Two instructional images are chosen by the app's language code.
 * Tapping the rebind button tells the owner to start over through OnNextListener. The rebind
 * button is not stored in a field; only its click is bound. release drops the listener.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.R;

public class BindFailStepTwoView extends BaseWifiView {

  private OnNextListener mListener;

  public interface OnNextListener {
    void next();
  }

  @BindView(R.id.bind_failed_blue_tooth_icon)
  ImageView setBlueToothIv;
  @BindView(R.id.bind_failed_blue_icon)
  ImageView blueToothIv;

  public BindFailStepTwoView(Context context, OnNextListener listener) {
    super(context);
    mListener = listener;
    LayoutInflater.from(context).inflate(R.layout.activity_bind_failed_step_three, this);
    ButterKnife.bind(this);
    // The language code picks the image pair. "zh" and "cs" each have their own pair of bitmaps,
    // and any other code falls back to the "en" pair. The match is exact string equality, so only
    // those two exact codes leave the fallback.
    String code = AppHelper.getLanguageCode(context);
    Bitmap bitmap;
    Bitmap bitmap2;
    if (code.equals("zh")) {
      bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_zh);
      // Every branch sets both image views, so the choice replaces whatever images the layout
      // declares.
      blueToothIv.setImageBitmap(bitmap);
      bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_icon_cn);
      setBlueToothIv.setImageBitmap(bitmap2);
    } else if (code.equals("cs")) {
      bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_cz);
      blueToothIv.setImageBitmap(bitmap);
      bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_icon_cz);
      setBlueToothIv.setImageBitmap(bitmap2);
    } else {
      bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_en);
      blueToothIv.setImageBitmap(bitmap);
      bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.bind_failed_blue_tooth_icon_en);
      setBlueToothIv.setImageBitmap(bitmap2);
    }

  }

  @Override
  void release() {
    mListener = null;
  }

  @OnClick({ R.id.bind_failed_three_rebind_btn})
  public void onViewClicked() {

    mListener.next();

  }
}
