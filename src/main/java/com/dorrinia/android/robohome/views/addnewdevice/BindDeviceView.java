/*
 * Hosts the whole add-device flow as a layout that swaps one BaseWifiView step at a time into
 * itself. The flow runs from the tip screen to the device list, the add-device step, the wifi
 * list, the password entry and binding, and ends at success or at two failure screens that lead
 * back to the tip. Steps hand control back through listener callbacks, and EventBus events move
 * the flow past the device list and out of binding. One BindDeviceController is created here and
 * shared with every step that talks to the device. The view registers with EventBus on
 * construction and unregisters only when closed.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.event.AddDeviceEvent;
import com.dorrinia.android.robohome.event.DiscoverDeviceEvent;
import com.dorrinia.android.robohome.service.account.discoverdevice.BleWifiProvisioner;
import com.dorrinia.android.robohome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class BindDeviceView extends RelativeLayout {

  public interface OnCloseListener {

    void close();
  }

  private OnCloseListener mCloseListener;
  private final BindDeviceController mBindingController;
  /**
   * This is the step on screen. Each show method releases it and removes it before adding the
   * next, so at most one step is attached at a time.
   */
  private BaseWifiView mCurrentView;
  private Context mContext;

  public BindDeviceView(Context context, OnCloseListener listener) {
    super(context);
    mContext = context;
    mCloseListener = listener;
    LayoutInflater.from(context).inflate(R.layout.view_bind_device, this);
    ButterKnife.bind(this);

    mBindDeviceTitle.setText(getResources().getString(R.string.addnewdevice));

    // The controller must exist before any step that receives it is built.
    mBindingController = new BindDeviceController(context);
    showBindTip();

    // The matching unregister happens only in onViewClicked, so events keep arriving until the
    // flow is closed.
    EventBus.getDefault().register(this);
  }


  private void showBindTip() {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new BindDeviceTipView(mContext, new BindDeviceTipView.OnNextListener() {
      @Override
      public void next() {
        showDeviceList();
      }
    }));
  }

  private void showDeviceList() {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new DeviceListView(mContext, mBindingController));
  }

  private void showWifiList() {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new WifiListView(mContext, mBindingController, new WifiListView.WifiSelectCallback() {
      @Override
      public void onSelect(String wifiName) {
        showSetWifi(wifiName);
      }
    }));
  }

  private void showSetWifi(String ssid) {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new SetWifiView(mContext, ssid, new SetWifiView.WifiCredentialsListener() {
      @Override
      public void onCredentialsSubmitted(String ssid, String password) {
        showDeviceBinding(ssid, password);
      }
    }, mBindingController.getCurrentDevice().getWifiSetupInfo()));
  }

  private void showDeviceBinding(String ssid, String password) {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new DeviceBindingView(mContext, mBindingController));
    // The binding view is attached before connectWifi starts, and the outcome comes back later as
    // an AddDeviceEvent handled below.
    mBindingController.connectWifi(ssid, password);
  }

  private void showBindFail(BindDeviceController.BindErrorType errorType) {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new BindFailStepOneView(mContext, errorType, new BindFailStepOneView.OnNextListener() {
      @Override
      public void next() {
        showBindFailStepTwo();
      }
    }));
  }

  private void showBindFailStepTwo() {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new BindFailStepTwoView(mContext, new BindFailStepTwoView.OnNextListener() {
      @Override
      public void next() {
        // Rebind restarts the flow at the tip screen and reuses the same controller.
        showBindTip();
      }
    }));
  }

  private void showBindSuccess() {
    // A repeated success event is ignored once the success screen is up, so the screen is not
    // rebuilt.
    if (mCurrentView instanceof BindSuccessView) {
      return;
    }
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new BindSuccessView(mContext, new BindSuccessView.OnNextListener() {
      @Override
      public void next() {
        // Finishing from the success screen runs the same teardown as the back button.
        onViewClicked();
      }
    }));
  }


  private void showAddDevice() {
    if (mCurrentView != null) {
      mCurrentView.release();
      this.removeView(mCurrentView);
    }
    addView(mCurrentView = new AddDeviceView(mContext, new AddDeviceView.OnNextListener() {
      @Override
      public void next() {
        showWifiList();
      }
    }));
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeviceConfigStateChanged(DiscoverDeviceEvent event) {
    // This acts only while the device list is showing; a WAITING_SET_WIFI state during any other
    // step is ignored.
    if (mCurrentView instanceof DeviceListView
            && event.getDiscoverDevice() == BleWifiProvisioner.ProvisionState.WAITING_SET_WIFI) {
      showAddDevice();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeviceConfigureResultEvent(AddDeviceEvent event) {
    // This is handled whatever step is showing: an enabled event leads to success, and any other
    // event leads to the first failure step.
    if (event.isEnabled()) {
      showBindSuccess();
    } else {
      // An event with no error type is reported as UNABLE_TO_CONNECT_WIFI, which
      // BindFailStepOneView shows as the wificonnect_failed text.
      showBindFail(event.getTarget() != null ? event.getTarget() : BindDeviceController.BindErrorType.UNABLE_TO_CONNECT_WIFI);
    }
  }


  @BindView(R.id.common_title_back)
  ImageView mBindDeviceClose;
  @BindView(R.id.common_title_name)
  TextView mBindDeviceTitle;

  @OnClick({R.id.common_title_back})
  public void onViewClicked() {
    // The step and the shared controller are released before the owner's close callback runs, and
    // events stop only after that.
    if (mCurrentView != null) {
      mCurrentView.release();
    }
    mBindingController.release();
    mCloseListener.close();
    EventBus.getDefault().unregister(this);
  }

  // Consume all touches so they do not reach the views underneath.
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
