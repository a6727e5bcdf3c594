/*
 * The Wi-Fi picking step: a list of SSIDs that always ends with an "input other" row. When the
 * provisioner reports isNeedsVersionRead(), a timer polls it until WAITING_SET_WIFI and then shows
 * the device's own Wi-Fi list. Otherwise the view binds the local WifiService, which starts a scan
 * on connect, and fills the list from WifiScanEvent posts. A tap goes through WifiAdapter to
 * WifiSelectCallback, with an empty SSID for the last row. release() cancels the timer, stops the
 * scan, unbinds the service and unregisters from EventBus.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinia.android.robohome.event.WifiScanEvent;
import com.dorrinia.android.robohome.service.account.discoverdevice.BleWifiProvisioner;
import com.dorrinia.android.robohome.service.account.discoverdevice.WifiService;
import com.dorrinia.android.robohome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
final class WifiListView extends BaseWifiView {
    /**
     * Filled by ButterKnife.bind in the constructor; null before that call.
     */
    @BindView(R.id.recycler_wifi_list)
    RecyclerView recyclerWifiList;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only in the polling path, so release() checks for null.
     */
    private Timer refreshTimer;
    /**
     * Guards unbinding in release(). It holds the bindService result and is set true again on
     * connect.
     */
    private boolean bound = false;
    private WifiService wifiService;
    private final WifiAdapter wifiAdapter;
    /**
     * The service is reached through its local binder, and scanning starts as soon as it connects.
     * Results arrive later as WifiScanEvent.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            wifiService = ((WifiService.LocalBinder) service).getService();
            wifiService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped. bound stays true, so release() still unbinds.
            wifiService = null;
        }
    };

    public WifiListView(final Context context, final BindDeviceController controller, WifiSelectCallback callback) {
        super(context);

        // The layout is inflated into this view before binding, or ButterKnife would find no
        // views.
        LayoutInflater.from(context).inflate(R.layout.activity_bind_device_wifi_list, this);
        ButterKnife.bind(this);

        // A pull does not rescan; it only hides the spinner again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerWifiList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerWifiList.setLayoutManager(layoutManager);

        wifiAdapter = new WifiAdapter(context, new WifiAdapter.WifiSelectListener() {
            @Override
            public void onSelect(String ssid) {
                callback.onSelect(ssid);
            }
        });
        recyclerWifiList.setAdapter(wifiAdapter);

        // The spinner stays on until the first real list arrives from polling or a scan event.
        swipeRefreshLayout.setRefreshing(true);

        if (controller.getDiscoverer().isNeedsVersionRead()) {
            // poll until the device is ready to receive the Wi-Fi settings, then show its Wi-Fi list
            final Timer timer = new Timer();
            refreshTimer = timer;
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread, so the adapter and spinner are updated through a
                    // Handler on the main looper.
                    if (controller.getDiscoverer().getState() == BleWifiProvisioner.ProvisionState.WAITING_SET_WIFI) {
                        timer.cancel();

                        ArrayList<String> items = controller.getDiscoverer().getWifiList();
                        // A null list from the provisioner still yields the "input other" row
                        // alone.
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(context.getString(R.string.text_wifi_input_other));
                        final ArrayList<String> wifiItems = items;
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                wifiAdapter.setItems(wifiItems);
                                wifiAdapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }, 300, 500);
        }
        else {
            // Registered before binding so scan events from the scan started on connect reach
            // onWifiScanUpdateEvent.
            EventBus.getDefault().register(this);
            bound = context.bindService(new Intent(context, WifiService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Gives the user the "input other" row at once. Polling or a scan event later replaces the
        // whole list.
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getString(R.string.text_wifi_input_other));
        wifiAdapter.setItems(items);
        wifiAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiScanUpdateEvent(final WifiScanEvent wifiScanEvent) {
        ArrayList<String> items = new ArrayList<>();
        for (ScanResult result : wifiScanEvent.getScanResults()) {
            if (!result.SSID.isEmpty() && !items.contains(result.SSID)) {
                items.add(result.SSID);
            }
        }
        items.add(getContext().getString(R.string.text_wifi_input_other));
        wifiAdapter.setItems(items);
        wifiAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    void release() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (bound) {
            if (wifiService != null) {
                wifiService.stopScan();
            }
            getContext().unbindService(serviceConnection);
            bound = false;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    interface WifiSelectCallback {
        void onSelect(String ssid);
    }

    /**
     * Keeps its own item list, which setItems refills. By construction the last item is always the
     * "input other" row.
     */
    private static class WifiAdapter extends RecyclerView.Adapter<WifiViewHolder> implements WifiViewHolder.ItemClickListener {
        private final Context context;
        private final WifiSelectListener listener;
        private ArrayList<String> items = new ArrayList<>();

        WifiAdapter(Context context, WifiSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(WifiViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_bind_device_wifi_item, parent, false);
            // viewType (always 0 here, since getItemViewType is not overridden) only seeds the
            // holder's position; bind() overwrites it.
            return new WifiViewHolder(view, viewType, this);
        }

        /**
         * Copies into the adapter's list; the caller must still call notifyDataSetChanged.
         */
        void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public void onItemClick(String ssid, int position) {
            // The last row asks for manual entry, so an empty SSID is passed on. Example: three
            // networks plus the other row makes size 4, and a tap at position 3 sends "".
            if (position == items.size() - 1) {
                // last item, "input other ssid"
                ssid = "";
            }
            listener.onSelect(ssid);
        }

        interface WifiSelectListener {
            void onSelect(String ssid);
        }
    }

    /**
     * Reports the text it shows and the position from its latest bind to the adapter.
     */
    private static class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView wifiText;
        private ItemClickListener listener;
        private int position;

        WifiViewHolder(View view, int position, ItemClickListener listener) {
            super(view);
            wifiText = (TextView) view.findViewById(R.id.text_wifi);
            this.position = position;
            this.listener = listener;
            view.setOnClickListener(this);
        }

        void bind(String ssid, int position) {
            wifiText.setText(ssid);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The SSID is taken from the TextView, not from the adapter's list.
            listener.onItemClick(wifiText.getText().toString(), position);
        }

        interface ItemClickListener {
            void onItemClick(String text, int position);
        }
    }
}
