/*
 * A LinearLayout holding cancel and save buttons whose clicks are forwarded to a
 * VirtualInteractionListener.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class VirtualWallLayoutView extends LinearLayout {

  @BindView(R.id.virtual_cancel_btn) Button virtual_cancel_btn;
  @BindView(R.id.virtual_save_btn) Button virtual_save_btn;

  private VirtualInteractionListener interactionListener;

  public interface VirtualInteractionListener {
    void onSaveClicked();

    void onVirtualWallCancelClicked();
  }

  public VirtualWallLayoutView(Context context) {
    super(context);
    // The views must be inflated into this layout before ButterKnife.bind, which looks them up by
    // id.
    inflate(getContext(), R.layout.virtual_worklayout, this);
    ButterKnife.bind(this);
  }
  /**
   * Must be called before either button is clicked, because both handlers call the listener
   * without a null check.
   */
  public void setVirtualInteractionInterface(VirtualInteractionListener listener) {
    this.interactionListener = listener;
  }

  @OnClick(R.id.virtual_save_btn) public void setVirtual_save_btn() {
    interactionListener.onSaveClicked();
  }

  @OnClick(R.id.virtual_cancel_btn) public void virtualCancelOnclicked() {

    interactionListener.onVirtualWallCancelClicked();
  }



}
