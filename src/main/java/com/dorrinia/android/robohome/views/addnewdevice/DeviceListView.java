/*
 * Lists nearby Bluetooth devices for the user to pick when adding a device. A swipe refresh, or an
 * automatic one 300 ms after construction, turns Bluetooth on and starts a DeviceScanner, and a
 * Timer task stops the scan after 30 s. Results arrive as DiscoverDeviceListEvent through
 * EventBus; they are de-duplicated by address and appended to the list shown by DeviceListAdapter.
 * Tapping a row shows a blocking progress dialog and hands the device to the controller. release()
 * stops scanning and the timer, dismisses the dialog and unregisters from EventBus.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.event.DiscoverDeviceListEvent;
import com.dorrinia.android.robohome.service.account.discoverdevice.BleDeviceTarget;
import com.dorrinia.android.robohome.service.account.discoverdevice.DeviceScanner;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.views.menu.HelpActivity;
import com.dorrinia.android.robohome.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class DeviceListView extends BaseWifiView implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.device_listview_rv)
  RecyclerView mShareDeviceRv;
  @BindView(R.id.layout_swipe_refresh)
  SwipeRefreshLayout mLayoutSwipeRefresh;
  @BindView(R.id.notfind_device_linear)
  LinearLayout mNotfindDeviceLinear;
  @BindView(R.id.head_view_padding)
  View mHeadViewPadding;
  private Context context;
  /**
   * This list object is passed to DeviceListAdapter; onDiscoverDeviceEvent appends to it and then
   * calls notifyDataSetChanged.
   */
  private ArrayList<BleDeviceTarget> devices = new ArrayList<> ();
  private final DeviceScanner discoverer;
  /**
   * One Timer is used for the whole view; after release() cancels it, scheduling on it would throw
   * IllegalStateException, as java.util.Timer does.
   */
  private final Timer scanTimer = new Timer ();
  private TimerTask scanTask;
  /**
   * Set by release() so that the delayed first refresh does nothing on a view that is already
   * gone.
   */
  private boolean released;
  private ProgressDialog progressDialog;
  private DeviceListAdapter adapter;

  public DeviceListView(Context context, final BindDeviceController controller) {
    super (context);
    this.context = context;
    discoverer = new DeviceScanner (context);
    LayoutInflater.from (this.context).inflate (R.layout.activity_devicelist, this);
    ButterKnife.bind (this);

    EventBus.getDefault ().register (this);

    mShareDeviceRv.setLayoutManager (new LinearLayoutManager (this.context));
    adapter = new DeviceListAdapter (this.context, devices);
    adapter.setItemClickListener (new DeviceListAdapter.DeviceClickListener () {
      @Override
      public void onItemClick(View view, int position) {
        // The dialog cannot be cancelled by the user; in this view only release() dismisses it.
        progressDialog = new ProgressDialog (context);
        progressDialog.setCancelable (false);
        progressDialog.setCanceledOnTouchOutside (false);
        progressDialog.setMessage (context.getString (R.string.message_connecting));
        progressDialog.show ();

        // position is the adapter row index, which matches the index in devices because the
        // adapter was given this list.
        controller.setCurrentDevice (devices.get (position));
      }
    });
    mShareDeviceRv.setAdapter (adapter);
    mLayoutSwipeRefresh.setColorSchemeResources (R.color.app_theme_color);
    mLayoutSwipeRefresh.setOnRefreshListener (this);
    // Starts the first scan automatically 300 ms after construction, showing the refresh spinner
    // as if the user had swiped.
    mLayoutSwipeRefresh.postDelayed (new Runnable () {
      @Override
      public void run() {
        if (released) {
          return;
        }
        mLayoutSwipeRefresh.setRefreshing (true);
        mHeadViewPadding.setVisibility (View.VISIBLE);
        onRefresh ();
      }
    }, 300);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDiscoverDeviceEvent(DiscoverDeviceListEvent event) {

    BleDeviceTarget sharedDevice = event.getDevice ();

    // Duplicates are matched by Bluetooth address: a second event for an address already listed
    // returns without changing the list.
    for (BleDeviceTarget target : devices) {
      if (target.getDevice ().getAddress ().equals (sharedDevice.getDevice ().getAddress ())) {
        return;
      }
    }

    devices.add (sharedDevice);
    adapter.notifyDataSetChanged ();
  }

  @OnClick(R.id.notfind_device_linear)
  public void onViewClicked() {
    Intent intent = new Intent (context, HelpActivity.class);
    intent.putExtra ("USER_HELP", "USER_HELP");
    context.startActivity (intent);
  }

  /**
   * A null default adapter means the phone has no Bluetooth; this is reported with a
   * NullPointerException that onRefresh catches. A false result from enable() leads to the
   * "Bluetooth not open" dialog.
   */
  private boolean enableBluetooth() throws NullPointerException {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();
    if (bluetoothAdapter != null) {
      return bluetoothAdapter.enable ();
    } else {
      throw new NullPointerException ();
    }
  }

  @Override
  public void onRefresh() {

    try {
      // While a scan is already running, the refresh does nothing, and the pending stop task still
      // ends the spinner.
      if (!this.discoverer.isScanning ()) {
        if (enableBluetooth ()) {
          discoverer.startScan ();

          // Cancels any earlier stop task so that it cannot end this new scan before its own 30 s
          // are up.
          if (scanTask != null) {
            scanTask.cancel ();
          }

          scanTask = new TimerTask () {
            @Override
            public void run() {
              discoverer.stopScan ();
              // The TimerTask runs on the Timer's thread, so the spinner and padding changes are
              // posted to the main looper.
              new Handler (context.getMainLooper ()).post (new Runnable () {
                @Override
                public void run() {
                  mLayoutSwipeRefresh.setRefreshing (false);
                  mHeadViewPadding.setVisibility (View.GONE);
                }
              });
            }
          };

          // 30000 ms, so each scan lasts 30 seconds unless release() stops it first.
          scanTimer.schedule (scanTask, 30000);

          mLayoutSwipeRefresh.setRefreshing (true);
          mHeadViewPadding.setVisibility (View.VISIBLE);
        } else {
          // The cast requires the view to have been built with an Activity context.
          DialogHelper.showMessageDialogWithListener((Activity) context, R.string.tips_bluetoothadapter_not_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
        }
      }
    } catch (NullPointerException e) {
      DialogHelper.showMessageDialogWithListener((Activity) context, R.string.message_phone_not_support_bluetooth, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
    }
  }

  @Override
  public void release() {
    // Set first, so that a delayed first refresh that has not yet run will see it and skip
    // scanning.
    released = true;
    discoverer.stopScan ();
    scanTimer.cancel ();
    if (progressDialog != null) {
      progressDialog.dismiss ();
    }
    EventBus.getDefault ().unregister (this);
  }


}
