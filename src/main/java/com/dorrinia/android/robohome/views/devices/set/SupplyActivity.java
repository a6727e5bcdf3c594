/*
 * Shows the consumable supply status of one device and lets the user reset a supply or open a shop
 * page to buy one. onCreate resolves the device from the "device_id" intent extra through the
 * device container manager and hands it to a SupplyViewModel. It then builds the list adapter and
 * starts loadSupplies, which also runs on every onRestart. Each loaded result is pushed into the
 * device presenter and the adapter, and a reset request comes back through onResetSupply and
 * reloads on success. The adapter's onResetClick stores a row position in supplyType and opens a
 * bottom selection dialog whose shop callbacks launch the product link for that position.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.AppLauncher;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.dialog.SelectionDialog;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

//耗材展示页面
public class SupplyActivity extends BaseActivity implements
    SupplyViewModel.SupplyResetListener,
    SupplyStatusAdapter.OnSupplyResetListener,
    SelectionDialog.ShopSelectionListener {
  /**
   * The view fields are filled by ButterKnife.bind in onCreate and are null before that call.
   */
  @BindView(R.id.supplies_status_lv)
  ListView supplies_status_lv;
  @BindView(R.id.common_title_back)
  ImageView common_title_back;
  @BindView(R.id.common_title_name)
  TextView common_title_name;
  @BindView(R.id.device_icon)
  ImageView device_icon;
  /**
   * The reference is weak so this screen does not keep the device presenter alive; every use must
   * allow get() to return null, as onNext does.
   */
  private WeakReference<DevicePresenter> deviceRef;
  private SupplyViewModel viewModel;
  private SupplyStatusAdapter adapter;

  //想要购买的产品类型，决定去哪个shop页面
  private int supplyType = 0;

  /**
   * Collects both load and reset subscriptions so onDestroy can cancel any that are still running,
   * and none delivers to a destroyed activity.
   */
  private final CompositeSubscription subscriptions = new CompositeSubscription();
  /**
   * Stays null when no container matches the device ID; it is passed to the view model as it is.
   */
  private DeviceMoshi device;
  private SelectionDialog selectionDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_supplies_status);
    ButterKnife.bind(this);
    // deviceRef is created whenever an intent exists, even if the lookup returns null, so the next
    // check tests both the reference and its target.
    if (getIntent() != null) {
      String deviceId = getIntent().getStringExtra("device_id");
      deviceRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
    }
    if (deviceRef != null && deviceRef.get() != null) {
      device = deviceRef.get().getDevice();
    }

    // The view model is scoped to this activity; setDevice and setListener must run before
    // setupViews, which loads the icon through it and hands it to the adapter.
    viewModel = ViewModelProviders.of(this).get(SupplyViewModel.class);
    viewModel.setDevice(device);
    viewModel.setListener(this);

    setupViews();
    loadSupplies();
  }

  @Override
  protected void onDestroy() {
    // Closes the selection dialog before teardown so its window is not left attached to a finished
    // activity.
    onCancelSelected();
    super.onDestroy();
    if (subscriptions != null && !subscriptions.isUnsubscribed()) {
      subscriptions.unsubscribe();
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Reloads each time the user comes back to this screen, for example after returning from a
    // shop page opened by onJdSelected or onTmallSelected.
    loadSupplies();
  }

  private void loadSupplies() {
    // observeOn moves the callbacks onto the main thread, because they refresh the adapter and
    // show dialogs.
    subscriptions.add(viewModel.loadSupplies()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<SupplyMoshi>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // Failures are sorted in order: a timeout, then server errors, then the login check,
            // then HTTP 403, then a fallback dialog.
            if (e instanceof SocketTimeoutException) {
              showConnectTimeoutDialog();
            } else if (e instanceof HttpException) {
              final ApiException apiException = ApiException.fromHttpException((HttpException) e);
              // Branch order matters here. An HTTP 502 response whose error code is also 401 shows
              // the server dialog, not the login prompt, because this test runs first.
              if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                showErrorDialog(R.string.disconnect_with_server_tip);
              } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                redirectToLogin();
              }else if (apiException != null && apiException.getHttpCode() == 403) {
                handleNoNetwork();
              }else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupplyActivity.this);
                alertDialogBuilder.setMessage(R.string.message_supply_no_data);
                alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                  }
                });
                alertDialogBuilder.show();
              }
            }else {
              // Failures that are neither timeouts nor HTTP errors get the same closing dialog.
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupplyActivity.this);
              alertDialogBuilder.setMessage(R.string.message_supply_no_data);
              alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  finish();
                }
              });
              alertDialogBuilder.show();
            }
          }

          @Override
          public void onNext(SupplyMoshi supplyStatus) {
            // The presenter may have been collected since onCreate; the adapter is refreshed
            // whether or not the presenter is still there.
            DevicePresenter presenter = deviceRef != null ? deviceRef.get() : null;
            if (presenter != null) {
              presenter.updateSupply(supplyStatus);
            }
            // The view model stored this result as its supply in the map step before onNext runs,
            // so the adapter is reloaded only after that.
            adapter.loadData();
            adapter.notifyDataSetChanged();

            //如果群来的数据为0，则弹窗提示“暂无耗材信息数据”
            if (supplyStatus.status.size() == 0){
              // status is the list rebuilt by the view model, so it is also empty when the server
              // sent entries but none had category 0, 1 or 2.
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupplyActivity.this);
              alertDialogBuilder.setMessage(R.string.message_supply_no_data);
              alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  finish();
                }
              });
              alertDialogBuilder.show();
            }
          }
        }));
  }

  @Override
  public void onResetSupply(int supplyType) {
    // Uses the device resolved in onCreate; supplyType is the value the view model's resetSupply
    // forwarded.
    subscriptions.add(viewModel.buildResetRequest(device, supplyType)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ResponseBody>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            if (e instanceof SocketTimeoutException) {
              showConnectTimeoutDialog();
            } else if (e instanceof HttpException) {
              final ApiException apiException = ApiException.fromHttpException((HttpException) e);
              if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                showErrorDialog(R.string.disconnect_with_server_tip);
              } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                redirectToLogin();
              } else if (apiException != null && apiException.getHttpCode() == 403) {
                handleNoNetwork();
              }else {
                // Unlike a failed load, a failed reset keeps the screen open and shows a generic
                // network error.
                showErrorDialog(R.string.toast_network_error);
              }
            } else {
              showErrorDialog(R.string.toast_network_error);
            }
          }

          @Override
          public void onNext(ResponseBody responseBody) {
            // Fetches the status again after a successful reset so the list shows the new values.
            loadSupplies();
          }
        }));
  }

  @Override
  public void onResetClick(int adapterPosition) {
    // The row position is used directly as the product index. Positions 0, 1 and 2 pick the three
    // links in the shop methods, and any other position matches no case.
    supplyType = adapterPosition;
    showSelectionDialog();
  }

  //设置界面
  private void setupViews() {
    common_title_name.setText(getResources().getString(R.string.supplies_status));
    //展示设备的图标
    Bitmap icon = viewModel.loadDeviceIcon();
    if (icon != null) {
      device_icon.setImageBitmap(icon);
    } else {
      device_icon.setBackground(getResources().getDrawable(R.mipmap.robot_device_default));
    }
    // The adapter gets the view model and this activity as its listener, so row actions come back
    // to onResetClick.
    adapter = new SupplyStatusAdapter(this, viewModel);
    adapter.setOnResetListener(this);
    supplies_status_lv.setAdapter(adapter);
  }

  private void showSelectionDialog(){
    // A dialog already on screen is left alone, and a hidden one is reused without repeating the
    // window setup.
    if (selectionDialog != null) {
      if (selectionDialog.isShowing()) {
        return;
      }
    } else {
      // The window is set up once, on creation: pinned to the bottom, full width, wrapped height,
      // no decor padding and a custom animation.
      selectionDialog = new SelectionDialog(this, this);
      Window dialogWindow = selectionDialog.getWindow();
      dialogWindow.setGravity(Gravity.BOTTOM);
      dialogWindow.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
      dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

      WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dialogWindow.setAttributes(layoutParams);
      dialogWindow.setBackgroundDrawableResource(R.color.tram);
    }
    selectionDialog.show();
    // Called after show on every opening, so the button stays hidden each time the reused dialog
    // appears.
    selectionDialog.hideSuningButton();
  }


  /**
   * 用户返回
   */
  @OnClick(R.id.common_title_back)
  public void backOnclick() {
    finish();
  }

  /**
   * On confirm, this calls ContextHelper.onPause for this screen and finishes the other activities
   * and this one. It then leaves the login screen as the way back in.
   */
  private void redirectToLogin() {
    showUnauthorizedDialog(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        ContextHelper.getInstance().onPause(SupplyActivity.this);
        finishOtherActivities();
        startActivity(new Intent(SupplyActivity.this, LoginActivity.class));
        finish();
      }
    });
  }

  //去京东商城购买
  @Override
  public void onJdSelected() {
    // Uses a deep link when the shop's app is installed, detected by its package name; otherwise
    // it opens the same product's web page. For example, supplyType 1 with the app installed picks
    // the second deep link.
    String url = "";
    boolean isJdAppAvailable = AppLauncher.isAppInstalled(this, "com.jingdong.app.mall");
    if (isJdAppAvailable) {
      switch (supplyType) {
        case 0:
          url = "openApp.jdMobile://virtual?params=" + "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"41255807195\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";
          break;
        case 1:
          url = "openApp.jdMobile://virtual?params=" + "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"41255807194\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";
          break;
        case 2:
          url = "openApp.jdMobile://virtual?params=" + "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"37033815432\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";
          break;
        default:
          break;
      }
    } else {
      switch (supplyType) {
        case 0:
          url = "https://item.jd.com/41255807195.html";
          break;
        case 1:
          url = "https://item.jd.com/41255807194.html";
          break;
        case 2:
          url = "https://item.jd.com/37033815432.html";
          break;
        default:
          break;
      }
    }
    // The dialog is closed only after the link has been handed to AppLauncher.
    AppLauncher.launchUri(this, url);
    onCancelSelected();
  }

  //去天猫商城购买
  @Override
  public void onTmallSelected() {
    // Uses three levels of fallback: the marketplace's own app, then a second shopping app found
    // by package name, then the web page. Each level uses the same three product IDs in the same
    // order.
    String url = "";
    boolean isTmAppAvailable = AppLauncher.isAppInstalled(this, "com.tmall.wireless");
    if (isTmAppAvailable) {
      switch (supplyType) {
        case 0:
          url = "tmall://tmallclient/?action:item:id=586418181645";
          break;
        case 1:
          url = "tmall://tmallclient/?action:item:id=586418281734";
          break;
        case 2:
          url = "tmall://tmallclient/?action:item:id=586203076182";
          break;
        default:
          break;
      }
    }else {
      boolean isTbAppAvailable = AppLauncher.isAppInstalled(this, "com.taobao.taobao");
      if (isTbAppAvailable) {
        switch (supplyType) {
          case 0:
            url = "taobao://item.taobao.com/item.htm?id=586418181645";
            break;
          case 1:
            url = "taobao://item.taobao.com/item.htm?id=586418281734";
            break;
          case 2:
            url = "taobao://item.taobao.com/item.htm?id=586203076182";
            break;
          default:
            break;
        }
      }else {
        switch (supplyType) {
          case 0:
            url = "https://detail.tmall.com/item.htm?id=586418181645";
            break;
          case 1:
            url = "https://detail.tmall.com/item.htm?id=586418281734";
            break;
          case 2:
            url = "https://detail.tmall.com/item.htm?id=586203076182";
            break;
          default:
            break;
        }
      }
    }
    AppLauncher.launchUri(this, url);
    onCancelSelected();
  }
  @Override
  public void onSuningSelected() {
  }

  @Override
  public void onCancelSelected() {
    // Does nothing when the dialog was never created or is already hidden, so onDestroy and both
    // shop handlers can call it unconditionally.
    if (selectionDialog != null && selectionDialog.isShowing()) {
      selectionDialog.dismiss();
    }
  }

  private void handleNoNetwork() {
    // Pressing OK dismisses the message and finishes activities until CenterDeviceActivity is
    // reached.
    showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        finishActivitiesUntil(CenterDeviceActivity.class);
      }
    });
  }

}
