/*
 * Runs the main device screen. A horizontal, page-snapping RecyclerView has one page per device,
 * and a panel below it with the sweep button and clean info follows whichever page is first
 * visible. loadDevices shows the session's cached devices at once. It then fetches every cloud
 * page through PagedDeviceLoader, keeps only vacuum-type devices, drops expired trials and writes
 * the result back to the session. loadCleanInfo subscribes to the visible device's presenter
 * status stream and keeps the latest state in deviceState, which deviceSweep reads to choose
 * start, pause or resume. Subscriptions collect in rxSubscriptions until onDestroy, and onResume
 * reloads messages and devices each time the screen returns.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageReadMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.event.NetworkStateEvent;
import com.dorrinia.android.robohome.event.SystemNotificationEvent;
import com.dorrinia.android.robohome.exception.SyncException;
import com.dorrinia.android.robohome.manager.AdConfigManager;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.AppLauncher;
import com.dorrinia.android.robohome.util.AppUpdater;
import com.dorrinia.android.robohome.util.BlurHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.VibratorUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.addnewdevice.BindDeviceView;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.menu.MenuActivity;
import com.dorrinia.android.robohome.views.message.MessageCenterActivity;
import com.dorrinia.android.robohome.widgets.dialog.PromptDialog;
import com.dorrinia.android.robohome.widgets.dialog.SelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarFrameLayout;
import com.dorrinia.android.robohome.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Serves as the callback target for the device adapter's clicks and clean-info updates, the
 * message manager, the purchase selection sheet, the prompt dialog and the app updater's install
 * confirmation.
 */
public class CenterDeviceActivity extends BaseActivity implements DeviceAdapter.DeviceClickListener,
        MessageManager.MessageListener,
        DeviceCellView.CleanInfoListener, SelectionDialog.ShopSelectionListener,
        AppUpdater.InstallListener, PromptDialog.PromptListener {

    @BindView(R.id.deviceSweepRelative)
    RelativeLayout device_sweep_relative;
    @BindView(R.id.buy_device)
    Button buy_device;
    @BindView(R.id.try_device)
    Button try_device;
    @BindView(R.id.add_newdevice)
    Button add_newdevice;
    @BindView(R.id.deviceSweep)
    Button device_sweep;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar_menu)
    CircleImageView toolbar_menu;
    @BindView(R.id.center_root)
    NavigationBarFrameLayout mCenterRoot;
    @BindView(R.id.clean_info_linear)
    LinearLayout clean_info_linear;
    @BindView(R.id.clean_area)
    TextView clean_area;
    @BindView(R.id.clean_battery)
    TextView clean_battery;
    @BindView(R.id.clean_time)
    TextView clean_time;
    @BindView(R.id.circle_background)
    CircleView circle_background;
    @BindView(R.id.area_unit)
    TextView textAreaUnit;
    @BindView(R.id.deviceCleanInfoLinear)
    LinearLayout deviceCleanInfoLinear;
    @BindView(R.id.messagenotification_iv)
    ImageView messagenotification_iv;
    @BindView(R.id.list_count)
    PageIndicatorView list_count;

    /**
     * Pending 5-second network recheck; scheduleNetworkCheck cancels it before creating a new one,
     * so at most one such timer is live.
     */
    private Subscription timeoutSubscription;
    /**
     * Status-stream subscription for the device currently shown; loadCleanInfo unsubscribes the
     * previous one first, so only the visible device writes deviceState.
     */
    private Subscription cleanInfoSubscription;
    /**
     * Collects every subscription made here so onDestroy can cancel them together.
     */
    private final CompositeSubscription rxSubscriptions = new CompositeSubscription();

    private DeviceAdapter adapter;
    private BindDeviceView bindDeviceView;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so it is shared by all instances. -1 means no layout bottom has been recorded yet;
     * after that it holds the last bottom value reported by the root layout, not a page index.
     */
    public static int currentPage = -1;

    /**
     * Horizontal distance dragged by the user since scrolling last went idle; reset to 0 each time
     * it settles to idle.
     */
    private int scrollDx;
    /**
     * Accumulated horizontal scroll offset in pixels, saved and restored across recreation;
     * dividing it by the screen width gives the current page, e.g. 2160 / 1080 = page 2.
     */
    private int scrollX;
    private static String scrollXKey = "MSCROLL_X";
    private static String scrollDxKey = "MSCROLL_DX";
    /**
     * Last scroll state seen, used to tell a user drag from a settle and to skip repeated idle
     * callbacks.
     */
    private int scrollState;
    private SelectionDialog buyDialog;
    private static final String TAG = CenterDeviceActivity.class.getName();
    /**
     * Backs the adapter, so its indexes match adapter positions; position devices.size() is the
     * extra add-device page counted by the page indicator.
     */
    private ArrayList<DeviceMoshi> devices = new ArrayList<>();

    private PromptDialog promptDialog;
    private Context context;
    private boolean exitPending = false;
    /**
     * Language code refreshed in onResume; a change from the stored "local" preference clears the
     * cached messages.
     */
    private String language = "zh";
    /**
     * Created in onStart only when an update check is due and dropped in onStop, so
     * storage-permission results arriving after onStop do not resume a download.
     */
    private AppUpdater updateChecker;
    /**
     * Set by a trial-list result, a refresh request or the removal of expired trials; a later
     * successful load scrolls back to the first page and clears it, but only on an OEM brand.
     */
    private boolean needRefresh = false;
    /**
     * Last reported status of the visible device; null until its status stream emits, and
     * deviceSweep treats null like OFFLINE.
     */
    private RobotState deviceState;

    /**
     * Request code 0 comes from the menu, and the chat-app launch in onContactRequested also uses
     * 0; request code 1 comes from the trial list. A result of 1 from the trial list only marks
     * the list, and the reload happens in the onResume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // check toolbar image
            case 0:
                updateToolbarImage();
                break;
            case 1:
                if (resultCode == 1) {
                    needRefresh = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the account avatar from the session's bytes, scaled to a square. It falls back to the
     * brand profile icon when the bytes are null or empty or BitmapFactory cannot decode them.
     */
    private void updateToolbarImage() {
        byte[] bytes = AccountSession.getInstance().getIcon();
        if (bytes != null && bytes.length > 0) {
            Point outSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(outSize);
            // Side is the screen width minus 63 dp; e.g. 1080 px at density 3 gives 1080 - 189 =
            // 891 px.
            int w = outSize.x - (int) (Resources.getSystem().getDisplayMetrics().density * 63);

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                Bitmap obtmb = Bitmap.createScaledBitmap(bitmap, w, w, false);
                toolbar_menu.setImageBitmap(obtmb);
            } else {
                toolbar_menu.setImageResource(BrandConfig.getInstance().getProfileIcon());
            }
        } else {
            toolbar_menu.setImageResource(BrandConfig.getInstance().getProfileIcon());
        }
    }

    /**
     * Builds the prompt dialog once and reuses it; later calls only show it again and return early
     * while it is already showing.
     */
    private void showPromptDialog() {

        if (promptDialog == null) {
            promptDialog = new PromptDialog(context, this);
            Window window = promptDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                // Sized from the display, e.g. 1080 x 1920 px gives a 810 x 960 px dialog.
                lp.width = (int) (width * 0.75);
                lp.height = (int) (height * 0.5);
                window.setAttributes(lp);
                window.setBackgroundDrawableResource(R.color.tram);
            }
        } else {
            if (promptDialog.isShowing()) {
                return;
            }
        }
        promptDialog.show();
    }

    /**
     * Confirming the unauthorized dialog runs logout from the base activity.
     */
    private void showAuthErrorDialog() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
    }

    /**
     * Performs two one-time uploads that mark favorite ids and group ids as read on the server.
     * Each is skipped when its id list is empty or its preference flag is already set.
     */
    private void syncMessages() {
        if (!PreferenceHelper.getBoolean(this, "synchronizationDeviceMessage", false)
                && AccountSession.getInstance().getFavoriteIds().size() > 0) {
            MessageReadMoshi readMoshi = new MessageReadMoshi();
            readMoshi.setRead(AccountSession.getInstance().getFavoriteIds());
            CloudClient.getInstance().readMessage(readMoshi)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.tag(TAG).i("failed");
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            Timber.tag(TAG).i("success");
                            // The flag is written only on success, so a failed upload is tried
                            // again on the next onCreate.
                            PreferenceHelper.putBoolean(CenterDeviceActivity.this,
                                    "synchronizationDeviceMessage", true);
                        }
                    });
        }
        if (!PreferenceHelper.getBoolean(this, "synchronizationBroadcastMessage", false)
                && AccountSession.getInstance().getGroupIds().size() > 0) {
            MessageReadMoshi readMoshi = new MessageReadMoshi();
            readMoshi.setRead(AccountSession.getInstance().getGroupIds());
            CloudClient.getInstance().markMessageRead(readMoshi)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.tag(TAG).i("failed");
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            Timber.tag(TAG).i("success");
                            PreferenceHelper.putBoolean(CenterDeviceActivity.this,
                                    "synchronizationBroadcastMessage", true);
                        }
                    });
        }
    }

    /**
     * Double-press exit. The first call shows a toast and sets exitPending, and the delayed
     * callback clears it again. A second call in between finishes all activities. Back presses
     * take this path.
     */
    private void handleNoNetwork() {
        if (exitPending) {
            BaseActivity.finishAll();
        } else {
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.quik_app),
                    Toast.LENGTH_SHORT).show();
            // Adding the timer to rxSubscriptions lets onDestroy cancel it if the screen closes
            // within the 3 seconds.
            rxSubscriptions.add(Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            exitPending = false;
                        }
                    }));
        }
    }

    /**
     * Counts one extra page for the add-device page, e.g. 3 devices give 4 indicator pages, and
     * the selected page is the first visible adapter position (-1 when none is visible).
     */
    private void updatePageIndicator() {
        list_count.setPageCount(devices.size() + 1);
        list_count.setSelectedPage(layoutManager.findFirstVisibleItemPosition());
    }

    /**
     * Warns about mobile data only while "showwifidialog" is false. OK leaves it false, so the
     * warning comes back next time, while Ignore sets it true and silences it. The dialog is
     * enqueued through DialogQueue under a tag instead of being shown directly.
     */
    private void checkWifiDialog() {
        boolean isShowDialog = PreferenceHelper.getBoolean(this, "showwifidialog", false);
        if (AppHelper.isMobileNetwork(this) && !isShowDialog) {
            DialogQueue.DialogHolder holder =
                    new DialogQueue.DialogHolder(this, "IsMobil");
            holder.getBuilder()
                    .setTitle(R.string.alert)
                    .setMessage(R.string.warning)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            PreferenceHelper.putBoolean(CenterDeviceActivity.this,
                                    "showwifidialog", false);
                        }
                    })
                    .setNegativeButton(R.string.ignore,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    PreferenceHelper.putBoolean(CenterDeviceActivity.this,
                                            "showwifidialog", true);
                                }
                            });

            DialogQueue.enqueueDialog(this, holder);
        }
    }

    /**
     * Collects, in list order, the ids of trial devices that have not expired; onTryDevice uses
     * the count to enforce the trial limit.
     */
    private ArrayList<String> getTrialDeviceIds() {
        ArrayList<String> result = new ArrayList<>();
        for (DeviceMoshi device : devices) {
            if (device.is_trial && !device.is_expired) {
                result.add(device.deviceId);
            }
        }
        return result;
    }

    /**
     * Restarts a single 5-second timer; when it fires, the no-internet error appears only if the
     * device is still disconnected.
     */
    private void scheduleNetworkCheck() {
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }

        timeoutSubscription = Observable.timer(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!AppHelper.isNetworkConnected(CenterDeviceActivity.this)) {
                            showErrorDialog(R.string.no_internet);
                        }
                    }
                });
        rxSubscriptions.add(timeoutSubscription);
    }

    /**
     * Without an account it posts a sticky EmptyEventMarker and stops. Otherwise it first binds
     * the session's cached devices, and when offline it stops there after refreshing the views
     * from that cache.
     */
    private void loadDevices() {
        String account = AccountSession.getInstance().getAccount();
        if (account == null) {
            EventBus.getDefault().postSticky(new EmptyEventMarker());
            return;
        }

        devices.clear();
        // Presenters are synced for the cached ids before binding, so loadCleanInfo and the sweep
        // button can find a presenter for each listed device.
        DeviceContainerManager.getInstance().syncDevices(AccountSession.getInstance().getDevices());
        devices.addAll(AccountSession.getInstance().getDevices());

        adapter.setDevices(devices);
        adapter.notifyDataSetChanged();

        if (!AppHelper.isNetworkConnected(this)) {
            refreshViews();
            return;
        }

        // Requests page 0, and PagedDeviceLoader turns it into one list covering every page before
        // results reach the main thread, where the views are touched.
        rxSubscriptions.add(CloudClient.getInstance().listDevicesFirstPage(account, 0)
                .flatMap(new PagedDeviceLoader(this, account))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DeviceMoshi>>() {
                    @Override
                    public void call(List<DeviceMoshi> devices) {
                        // The callback parameter shadows the field, so the backing list is reached
                        // through CenterDeviceActivity.this.
                        CenterDeviceActivity.this.devices.clear();
                        List<DeviceMoshi> filteredDevices = new ArrayList<>();
                        for (DeviceMoshi device : devices) {
                            // Devices whose manufacturer and model do not map to the VACUUM type
                            // are left out of the list, the session and the presenters.
                            if (DeviceIconCache.getInstance().getDeviceType(device.manufacturerId, device.modelId) != DeviceIconCache.DeviceType.VACUUM) {
                                continue;
                            }
                            filteredDevices.add(device);
                        }
                        // Removes expired trials from filteredDevices in place and may set
                        // needRefresh, which the check below then reads.
                        removeExpiredTrials(filteredDevices);
                        // The session is merged and saved with the filtered list, so the next
                        // cached load in loadDevices starts from it.
                        AccountSession.getInstance().mergeDevices(filteredDevices);
                        AccountSession.getInstance().saveDevices(filteredDevices, false);
                        DeviceContainerManager.getInstance().syncDevices(filteredDevices);
                        CenterDeviceActivity.this.devices.addAll(filteredDevices);
                        adapter.setDevices(CenterDeviceActivity.this.devices);
                        adapter.notifyDataSetChanged();
                        adapter.notifyItemChanged(adapter.getItemCount());
                        refreshViews();
                        // On an OEM brand, a pending refresh returns to page 0, resets scrollX to
                        // match, shows the sweep controls and loads clean info for the first
                        // device. loadCleanInfo does nothing if the list is empty.
                        if (needRefresh && BrandConfig.getInstance().isOemBrand()) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            layoutManager.setSmoothScrollbarEnabled(true);
                            scrollX = 0;
                            add_newdevice.setVisibility(View.INVISIBLE);
                            try_device.setVisibility(View.INVISIBLE);
                            buy_device.setVisibility(View.INVISIBLE);
                            device_sweep_relative.setVisibility(View.VISIBLE);
                            clean_info_linear.setVisibility(View.VISIBLE);
                            loadCleanInfo(0);
                            needRefresh = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Timeouts show a network error. Error codes 401 and
                        // 50006 ask for re-login, 1400 means an invalid user id, and HTTP 500-502
                        // show a server tip. Any other error shows nothing, but the views are
                        // still refreshed from the cached list.
                        if (throwable instanceof SocketTimeoutException) {
                            showErrorDialog(R.string.toast_network_error);
                        } else if (throwable instanceof HttpException) {
                            ApiException exception =
                                    ApiException.fromHttpException((HttpException) throwable);
                            if (exception != null && (exception.getErrorCode() == 401
                                    || exception.getErrorCode() == 50006)) {
                                showAuthErrorDialog();
                            } else if (exception != null && exception.getErrorCode() == 1400) {
                                showErrorDialog(R.string.invalide_user_id);
                            } else if (exception != null && (exception.getHttpCode() == 500
                                    || exception.getHttpCode() == 501
                                    || exception.getHttpCode() == 502)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }
                        } else if (throwable instanceof SSLHandshakeException) {
                            showErrorDialog(R.string.error_ssl_handshake);
                        }
                        refreshViews();
                    }
                }));
    }

    /**
     * Brings the indicator, the buttons and the clean info in line with the list and the first
     * visible page; the add button alone appears when there are no devices.
     */
    private void refreshViews() {
        updatePageIndicator();
        updateButtonVisibility(devices.size() <= 0);
        loadCleanInfo(layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void onRefreshRequested() {
        // Set before loading so that a successful load scrolls back to the first page on an OEM
        // brand.
        needRefresh = true;
        loadDevices();
    }

    /**
     * On reconnect it rechecks the mobile-data warning after 5 seconds, reconnects through
     * ConnectHelper and reloads the devices. On disconnect it schedules a network check, marks the
     * attached device cells offline and closes an open bind overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void DisconnectNetwork(NetworkStateEvent event) {
        if (event.isConnected()) {
            rxSubscriptions.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            checkWifiDialog();
                        }
                    }));
            rxSubscriptions.add(ConnectHelper.getConnectObservable()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Called with true, handleNetworkState never shows the no-service
                            // error; it only schedules a check if the network is down again.
                            handleNetworkState(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A sync failure or error code 50006 or 401 posts the same sticky
                            // EmptyEventMarker as loadDevices does without an account; other
                            // errors are ignored.
                            if (throwable instanceof SyncException) {
                                EventBus.getDefault().postSticky(new EmptyEventMarker());
                            } else if (throwable instanceof HttpException) {
                                ApiException exception =
                                        ApiException.fromHttpException((HttpException) throwable);
                                if (exception != null && (exception.getErrorCode() == 50006
                                        || exception.getErrorCode() == 401)) {
                                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                                }
                            }
                        }
                    }));
            adapter.notifyDataSetChanged();
            loadDevices();
        } else {
            handleNetworkState(false);
            // Only the cells currently attached to the RecyclerView are marked offline.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child instanceof DeviceCellView) {
                    DeviceCellView deviceCellView = (DeviceCellView) child;
                    deviceCellView.setStatus(false, getResources().
                            getString(R.string.robot_offline));
                }
            }

            if (bindDeviceView != null) {
                bindDeviceView.onViewClicked();
            }
        }
    }

    /**
     * Logs a purchase analytics event tagged with the shop. It opens the shop in its app when that
     * package is installed, or its web page otherwise, and then closes the purchase sheet.
     */
    @Override
    public void onJdSelected() {
        AnalyticsHelper.onEventWithParams(this,
                "user_goto_purchase", AnalyticsHelper.singleEntryMap("shop", "jd"));
        if (AppLauncher.isAppInstalled(this, "com.jingdong.app.mall")) {

            AppLauncher.launchUri(this,
                    "openApp.jdMobile://virtual?params={\"category\":\"jump\","
                            + "\"des\":\"jshopMain\",\"shopId\":\"812055\","
                            + "\"sourceType\":\"JSHOP_SOURCE_TYPE\","
                            + "\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}");
        } else {
            AppLauncher.launchUri(this, "https://mall.jd.com/index-812055.html");
        }
        onCancelSelected();
    }

    @Override
    public void onTmallSelected() {
        AnalyticsHelper.onEventWithParams(this,
                "user_goto_purchase", AnalyticsHelper.singleEntryMap("shop", "tmall"));
        // Tries two shop apps in order before falling back to the web page.
        if (AppLauncher.isAppInstalled(this, "com.tmall.wireless")) {
            AppLauncher.launchUri(this, "tmall://page.tm/shop?shopId=257906245");
        } else if (AppLauncher.isAppInstalled(this, "com.taobao.taobao")) {
            AppLauncher.launchUri(this, "taobao://item.taobao.com/item.htm?id=576254867335");
        } else {
            AppLauncher.launchUri(this, "https://vendor-shop.example");
        }
        onCancelSelected();
    }

    /**
     * Only one bind overlay may be open, so taps while it exists are ignored. The overlay fills
     * the root with a blurred background, and closing it reloads the devices, removes it and
     * clears the field. Fine location is then requested under code 100, behind a rationale dialog
     * when the platform asks for one.
     */
    @OnClick(R.id.add_newdevice)
    public void addNewDevice() {
        if (bindDeviceView != null) {
            return;
        }

        AnalyticsHelper.onEvent(this, "user_click_bind_device_button");
        ViewGroup.LayoutParams params = new ViewGroup.
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bindDeviceView = new BindDeviceView(this, new BindDeviceView.OnCloseListener() {
            @Override
            public void close() {
                CenterDeviceActivity.this.loadDevices();
                mCenterRoot.removeView(bindDeviceView);
                bindDeviceView = null;
            }
        });

        BlurHelper.getInstance().setBlurredBackground(this, bindDeviceView, 25.0F);
        mCenterRoot.addView(bindDeviceView, params);

        if (ContextCompat.checkSelfPermission(this,
                permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.ACCESS_FINE_LOCATION)) {
                DialogHelper.showMessageDialogWithListener(this,
                        R.string.message_permission_explanation_location,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CenterDeviceActivity.this,
                                        new String[]{permission.ACCESS_FINE_LOCATION},
                                        100);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission.ACCESS_FINE_LOCATION},
                        100);
            }
        }
    }

    @OnClick(R.id.buy_device)
    public void buyDevice() {
        // Built once, anchored at the bottom at full width with wrapped height; a tap while it is
        // showing does nothing.
        if (buyDialog == null) {
            buyDialog = new SelectionDialog(this, this);

            Window window = buyDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.tram);
        } else {
            if (buyDialog.isShowing()) {
                return;
            }
        }

        buyDialog.show();
    }

    /**
     * Shows the shadow background while pressed or moving and clears it on up or cancel; returning
     * false lets the click still reach cleanOnClick.
     */
    @OnTouch(R.id.deviceSweepRelative)
    public boolean cleanOnTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_sweep_shadow);
            device_sweep_relative.setBackground(drawable);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            device_sweep_relative.setBackground(null);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_sweep_shadow);
            device_sweep_relative.setBackground(drawable);
        }
        return false;
    }

    @OnClick(R.id.deviceSweepRelative)
    public void cleanOnClick() {
        VibratorUtil.vibrateShort(this);
    }

    @OnClick(R.id.deviceSweep)
    public void deviceSweep() {
        // Acts on the first visible page; position devices.size() is the add-device page, which
        // has no device to control.
        final int position = layoutManager.findFirstVisibleItemPosition();

        if (position >= devices.size()) {
            return;
        }
        DeviceMoshi device = devices.get(position);
        // A trial device whose first authority is "VIEW" may only be viewed, so the command is
        // refused.
        if (device.is_trial && "VIEW".equals(device.authorities.get(0))) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        // Null means the status stream has not emitted since loadCleanInfo reset it, so it is
        // handled like OFFLINE.
        if (deviceState == null || deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.devicestatus_offline);
            return;
        }

        // The presenter is looked up by device id; if none is registered, the button does nothing.
        WeakReference<DevicePresenter> presenter = new WeakReference<DevicePresenter>(
                DeviceContainerManager.getInstance().getContainerById(device.deviceId));
        if (presenter.get() != null) {
            // Checks run in order: the connection, then firmware update, voice update and
            // relocalization; each shows its own error and stops.
            if (!presenter.get().isConnected()) {
                showErrorDialog(R.string.warning_mqtt_disconnected_network_error);
                return;
            }
            if (deviceState == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }
            if (deviceState == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
            if (deviceState == RobotState.RECOVER_LOCALIZATION) {
                showErrorDialog(R.string.sweep_btn_disable);
                return;
            }
            if (presenter.get() != null) {
                boolean isOwner = presenter.get().isOwner();
                // Idle-like states start cleaning unless the presenter needs a firmware update.
                // Starting also resets the shown area and time to 0.
                if (deviceState == RobotState.IDLE
                        || deviceState == RobotState.CHARGING
                        || deviceState == RobotState.BATTERY_FULL
                        || deviceState == RobotState.UNKNOWN
                        || deviceState == RobotState.BACK_TO_CHARGE
                        || deviceState == RobotState.BACK_HOME) {

                    if (presenter.get().needsFirmwareUpdate()) {
                        showFirmwareUpdateDialog(isOwner, position);
                        return;
                    }
                    AnalyticsHelper.onEvent(this, "user_click_sweep_button");
                    presenter.get().startCleaning();
                    clean_area.setText("0");
                    clean_time.setText("0");
                } else if (deviceState == RobotState.SWEEPING
                        || deviceState == RobotState.MANUAL_MOVE
                        || deviceState == RobotState.SWEEP_SPOT
                        || deviceState == RobotState.STATE_REGION_SWEEP
                        || deviceState == RobotState.STATE_DRAWING_SWEEP) {
                    AnalyticsHelper.onEvent(this, "user_click_pause_button");
                    presenter.get().pause();
                } else if (deviceState == RobotState.SWEEP_PAUSED
                        || deviceState == RobotState.SWEEP_SPOT_PAUSED
                        || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE
                        || deviceState == RobotState.STATE_BACK_HOME_PAUSE
                        || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {

                    // The resume event is logged before the firmware check, so it is recorded even
                    // when resuming is blocked.
                    AnalyticsHelper.onEvent(this, "user_click_resume_button");

                    if (presenter.get().needsFirmwareUpdate()) {
                        showFirmwareUpdateDialog(isOwner, position);
                        return;
                    }

                    presenter.get().resume();

                } else if (deviceState == RobotState.CHARGING_FOR_SWEEP) {
                    showErrorDialog(R.string.low_power);
                }
            }
        }
    }

    /**
     * Owners get a dialog whose confirm opens CheckUpdateActivity for the device at position, read
     * from the list when tapped; others only get a message.
     */
    private void showFirmwareUpdateDialog(boolean isOwner, final int position) {
        if (isOwner) {
            DialogHelper.showMessageDialogWithListeners(
                    CenterDeviceActivity.this,
                    R.string.check_owner_firmware_update,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, CheckUpdateActivity.class);
                            intent.putExtra("device_id", devices.get(position).deviceId);
                            startActivity(intent);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            DialogHelper.showMessageDialog(CenterDeviceActivity.this,
                    R.string.check_firmware_update);
        }
    }

    @OnClick(R.id.toolbar_menu)
    public void menuOnclick() {
        // Request code 0 makes onActivityResult reload the toolbar avatar when the menu returns.
        Intent intent = new Intent(this, MenuActivity.class);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.message_center)
    public void messageOnClick() {
        // Stores a fixed marker as the current device id before opening the message center, rather
        // than a real device id.
        MessageManager.getInstance().setCurrentDeviceId("DEVICE_CENTER_TO_MESSAGE_CENTER");
        Intent intent = new Intent(this, MessageCenterActivity.class);
        startActivity(intent);
    }

    /**
     * Removes expired trials from the given list in place and calls CloudClient.uploadFile with
     * each one's device id and the user id, ignoring the result. Without a user id it posts a
     * sticky EmptyEventMarker and returns at once, leaving the list unchanged. It sets needRefresh
     * when anything is removed.
     */
    private void removeExpiredTrials(List<DeviceMoshi> devices) {
        List<DeviceMoshi> removedTrails = new ArrayList<>();
        for (DeviceMoshi device : devices) {
            if (device.is_trial && device.is_expired) {
                final String userId = AccountSession.getInstance().getUserId();
                if (userId == null) {
                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                    return;
                }
                removedTrails.add(device);

                rxSubscriptions.add(CloudClient.getInstance().uploadFile(device.deviceId, userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                            }

                            @Override
                            public void onNext(ResponseBody body) {

                            }
                        }));
            }
        }
        if (removedTrails.size() > 0) {
            // Removal waits until after the loop, because removing while iterating with for-each
            // would throw ConcurrentModificationException.
            devices.removeAll(removedTrails);
            needRefresh = true;
        }
    }

    /**
     * Switches between two layouts: the add button alone when showAdd is true or the first visible
     * page is the add-device page, otherwise the sweep button with clean info; the try and buy
     * buttons are hidden in both.
     */
    private void updateButtonVisibility(boolean showAdd) {
        if (showAdd || layoutManager.findFirstVisibleItemPosition() == devices.size()) {
            device_sweep_relative.setVisibility(View.INVISIBLE);
            clean_info_linear.setVisibility(View.INVISIBLE);
            add_newdevice.setVisibility(View.VISIBLE);
            try_device.setVisibility(View.INVISIBLE);
            buy_device.setVisibility(View.INVISIBLE);
        } else {
            add_newdevice.setVisibility(View.INVISIBLE);
            try_device.setVisibility(View.INVISIBLE);
            buy_device.setVisibility(View.INVISIBLE);
            device_sweep_relative.setVisibility(View.VISIBLE);
            clean_info_linear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_device);

        Window window = getWindow();
        // API 21+ colors the status bar directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blue_bacground));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtils.getStatusBarHeight(this));

            statusBarView.setBackgroundColor(getResources().
                    getColor(R.color.blue_bacground));
            contentView.getChildAt(0).setFitsSystemWindows(true);
            contentView.addView(statusBarView, 0, params);
        }

        // API 23+ switches to dark status bar icons for the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Binding must come before initRecyclerView, updateToolbarImage and any other use of the
        // bound views below.
        ButterKnife.bind(this);

        // Kept for building dialogs and intents inside callbacks.
        context = this;

        // The prompt appears only when the launch intent carries PROMPT_TIP and the brand allows
        // it.
        if (getIntent().hasExtra("PROMPT_TIP")) {
            if (BrandConfig.getInstance().shouldShowPrompt()) {
                showPromptDialog();
            }
        }
        syncMessages();
        initRecyclerView(savedInstanceState);
        updateToolbarImage();
        checkWifiDialog();

        mCenterRoot.setOnLayoutKeyChange(new NavigationBarFrameLayout.LayoutKeyChangeListener() {
            @Override
            public void onLayoutBottom(int bottom) {

                // The first bottom value is only recorded; a later different value makes
                // circle_background rebuild its bitmap.
                if (currentPage == -1) {
                    currentPage = bottom;
                } else if (currentPage != bottom) {
                    currentPage = bottom;
                    circle_background.getBackgroudBitmap();
                }
            }
        });

        // A launch with JUMP_AD_LINK set opens the configured ad URL with ACTION_VIEW, if one
        // exists.
        if (getIntent() != null && getIntent().getBooleanExtra("JUMP_AD_LINK", false)) {
            String adUrl = AdConfigManager.getInstance().getAdUrl();
            if (adUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                startActivity(intent);
            }
        }
    }

    /**
     * Releases the adapter's view holders, cancels the collected subscriptions and unregisters the
     * application's network receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseViewHolders();
        }

        if (rxSubscriptions != null && !rxSubscriptions.isUnsubscribed()) {
            rxSubscriptions.unsubscribe();
        }

        ((BaseApplication) BaseApplication.getAppContext()).unregisterNetworkReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the bind overlay when it is the topmost child of the root, and otherwise
        // goes through the double-press exit; in both cases the back key never reaches
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View view = mCenterRoot.getChildAt(mCenterRoot.getChildCount() - 1);
            if (view instanceof BindDeviceView) {
                ((BindDeviceView)view).onViewClicked();
                return false;
            } else {
                handleNoNetwork();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; the checks in
        // onCreate do not run again.
        setIntent(intent);
    }

    /**
     * Code 10 is the storage request from onInstallConfirmed, and code 100 is the location request
     * from addNewDevice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        if (requestCode == 2) {
            if (bindDeviceView != null) {
            }
        } else if (requestCode == 10) {
            // A grant resumes the update download if an updater still exists; a denial or an empty
            // result shows the storage toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (updateChecker != null) {
                    updateChecker.resumeDownload();
                }
            } else {
                showToastRes(R.string.setting_open_storage_permission);
            }
        } else if (requestCode == 100) {
            // A location denial offers to ask again or to close the bind overlay; an empty result
            // does nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DialogHelper.showMessageDialogWithListeners(CenterDeviceActivity.this,
                        R.string.message_permission_explanation_location,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CenterDeviceActivity.this,
                                        new String[]{permission.ACCESS_FINE_LOCATION},
                                        100);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (bindDeviceView != null) {
                                    bindDeviceView.onViewClicked();
                                }
                            }
                        });
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same scroll values that initRecyclerView already read from the onCreate
        // bundle.
        scrollDx = savedInstanceState.getInt(scrollDxKey);
        scrollX = savedInstanceState.getInt(scrollXKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area unit label is set only for the two known units; any other value leaves it
        // unchanged.
        AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
        if (unit == AppHelper.AreaUnit.SquareFeet) {
            textAreaUnit.setText(getResources().getString(R.string.unit_area_feet));
        } else if (unit == AppHelper.AreaUnit.SquareMeter) {
            textAreaUnit.setText(getResources().getString(R.string.square_meter_unit));
        }
        language = AppHelper.getLanguageCode(this);
        MessageManager.getInstance().setListener(this);
        // The language is stored on first run; a later change clears both cached message lists and
        // stores the new code.
        if (PreferenceHelper.getString(this, "local", "").equals("")) {
            PreferenceHelper.putString(this, "local", language);
        } else if (!PreferenceHelper.getString(this, "local", "").equals(language)) {
            MessageManager.getInstance().getMessages().clear();
            MessageManager.getInstance().getHistoryMessages().clear();
            PreferenceHelper.putString(this, "local", language);
        }

        // When MessageManager asks for a refresh, it loads the first 20 messages, the first 20
        // history messages and the share invitations; otherwise it only recomputes the unread
        // state.
        if (MessageManager.getInstance().shouldRefresh()) {
            MessageManager.getInstance().loadMessages(0, 20,
                    BrandConfig.getInstance().getDisplayName());
            MessageManager.getInstance().loadHistoryMessages(0, 20,
                    language);
            MessageManager.getInstance().loadShareInvitations("");
        } else {
            MessageManager.getInstance().refreshUnreadState();
        }

        loadDevices();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The scroll values are written before super so they are in the bundle the platform keeps.
        outState.putInt(scrollXKey, scrollX);
        outState.putInt(scrollDxKey, scrollDx);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The updater is created only when the brand feature is off and a check is due, with the
        // update-dialog flag cleared first; this activity becomes its install listener.
        if (!BrandConfig.getInstance().isFeatureEnabled()
                && AppUpdater.needsUpdateCheck(this)) {
            PreferenceHelper.putBoolean(this,
                    "shouldShowUpdateDialog", false);

            updateChecker = new AppUpdater(this, true, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the updater means a later permission grant finds none to resume.
        updateChecker = null;
    }

    @OnClick(R.id.try_device)
    public void onTryDevice() {
        AnalyticsHelper.onEvent(this, "user_clicked_random_try");
        ArrayList<String> trialDeviceId = getTrialDeviceIds();
        // More than one active trial blocks the list, e.g. two active trials show the limit error
        // while zero or one opens it.
        if (trialDeviceId.size() > 1) {
            showErrorDialog(R.string.device_trial_limit);
        } else {
            Intent intent = new Intent(this, DeviceTrialListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("isTrial", trialDeviceId);

            intent.putExtras(bundle);
            // Passes the active trial ids under "isTrial"; request code 1 returns to
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Resumes the update download when storage permission is held; otherwise it requests it under
     * code 10, behind a rationale dialog whose negative button only shows the toast.
     */
    @Override
    public void onInstallConfirmed() {
        int result = ContextCompat.checkSelfPermission(this,
                permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.WRITE_EXTERNAL_STORAGE)) {
                DialogHelper.showMessageDialogWithListeners(this,
                        R.string.message_permission_explanation_storage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CenterDeviceActivity.this,
                                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                        10);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToastRes(R.string.setting_open_storage_permission);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
        } else {
            if (updateChecker != null) {
                updateChecker.resumeDownload();
            }
        }
    }

    /**
     * Sticky, so an event posted before registration is still delivered; after the base handling
     * it refreshes messages the same way onResume does.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void robotSystemEvent(SystemNotificationEvent event) {
        super.robotSystemEvent(event);
        if (MessageManager.getInstance().shouldRefresh()) {
            MessageManager.getInstance().loadMessages(0,
                    20, BrandConfig.getInstance().getDisplayName());
            MessageManager.getInstance().loadHistoryMessages(0, 20,
                    language);
            MessageManager.getInstance().loadShareInvitations("");
        } else {
            MessageManager.getInstance().refreshUnreadState();
        }
    }

    @Override
    public void onDataLoaded() {

    }

    /**
     * Runs only when contact is enabled. Brands with the feature on open an email chooser with the
     * support address also in CC; others launch a chat app's launcher screen and put a fixed text
     * on the clipboard, or show an error when that app is missing.
     */
    @Override
    public void onContactRequested() {
        if (BrandConfig.getInstance().isContactEnabled()) {
            if (BrandConfig.getInstance().isFeatureEnabled()) {
                Uri uri = Uri.parse("mailto:support@vendor.example");
                String[] emailReciver = {"support@vendor.example"};
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                intent.putExtra("android.intent.extra.CC", emailReciver);

                startActivity(Intent.createChooser(intent, "Email"));
            } else {
                if (AppLauncher.isAppInstalled(this, "com.tencent.mm")) {
                    Intent launchIntent = new Intent();
                    ComponentName component = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI");
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setComponent(component);
                    startActivityForResult(launchIntent, 0);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData textCd = ClipData.newPlainText("00000000000",
                            "00000000000");
                    clipboard.setPrimaryClip(textCd);
                } else {
                    showErrorDialog(R.string.warning_not_install_wechat);
                }
            }
        }
    }

    @Override
    public void onAuthExpired() {
        // Confirming closes the other activities, opens LoginActivity and finishes this screen.
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishOtherActivities();
                startActivity(new Intent(CenterDeviceActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    public void loadCleanInfo(final int currentPosition) {
        // Positions outside the list, -1 when nothing is visible or devices.size() for the
        // add-device page, leave the panel unchanged.
        if (currentPosition < 0 || currentPosition >= devices.size()) {
            return;
        }

        final WeakReference<DevicePresenter> presenter = new WeakReference<DevicePresenter>(
                DeviceContainerManager.getInstance().getContainerById(
                        devices.get(currentPosition).deviceId));

        if (presenter.get() != null) {
            // Area is truncated to a whole number, and a battery value of 0 is shown as "-".
            clean_area.setText(String.valueOf((int) presenter.get().getArea()));

            if (presenter.get().getBattery() == 0) {
                clean_battery.setText("-");
            } else {
                clean_battery.setText(String.valueOf(presenter.get().getBattery()));
            }

            // Elapsed milliseconds are rounded to minutes, e.g. 150000 / 60000.0 = 2.5, which
            // rounds to 3.
            clean_time.setText(String.valueOf(Math.round(
                    presenter.get().getElapsedTime() / 60000.0)));

            if (cleanInfoSubscription != null && !cleanInfoSubscription.isUnsubscribed()) {
                cleanInfoSubscription.unsubscribe();
            }
            // Cleared so that the previous device's state cannot drive the sweep button before
            // this device's stream emits.
            deviceState = null;
            cleanInfoSubscription = presenter.get().getStatusSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RobotState>() {
                @Override
                public void call(RobotState robotState) {
                    deviceState = robotState;
                    updateSweepButton(currentPosition, robotState);
                }
            });
            rxSubscriptions.add(cleanInfoSubscription);
        }
    }

    @Override
    public void showCleanTime(int deviceIndex, final String time) {
        // Updates count only when they come from the first visible page; the other pages' updates
        // are dropped.
        if (deviceIndex == layoutManager.findFirstVisibleItemPosition()) {
            clean_time.setText(time);
        }
    }

    @Override
    public void showCleanArea(int deviceIndex, final String area) {
        if (deviceIndex == layoutManager.findFirstVisibleItemPosition()) {
            clean_area.setText(area);
        }
    }

    @Override
    public void showCleanCount(int deviceIndex, final String count) {
        if (deviceIndex == layoutManager.findFirstVisibleItemPosition()) {
            // The count value goes into the battery field.
            clean_battery.setText(count);
        }
    }

    @Override
    public void onSuningSelected() {
        AnalyticsHelper.onEventWithParams(this, "user_goto_purchase",
                AnalyticsHelper.singleEntryMap("shop", "suning"));
        // Same pattern as the other shops: app deep link if installed, else the web page, then the
        // sheet closes.
        if (AppLauncher.isAppInstalled(this, "com.suning.mobile.ebuy")) {
            AppLauncher.launchUri(this,
                    "suning://m.suning.com/index?adTypeCode=1115&adId=70208354");
        } else {
            AppLauncher.launchUri(this, "https://vendor-store.example");
        }
        onCancelSelected();
    }

    @Override
    public void onCancelSelected() {
        // Called after every shop choice; it dismisses the sheet only while it is showing.
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
    }

    public void initRecyclerView(Bundle savedInstanceState) {

        toolbar_menu.getRootView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Horizontal list; PagerSnapHelper makes each gesture settle on exactly one page.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceAdapter(this);
        adapter.setDeviceCallback(this);
        adapter.setCleanInfoListener(this);
        recyclerView.setAdapter(adapter);
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);

        // Read here as well because onRestoreInstanceState runs only after onCreate returns.
        if (savedInstanceState != null) {
            scrollDx = savedInstanceState.getInt(scrollDxKey);
            scrollX = savedInstanceState.getInt(scrollXKey);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every dx is added, settling included. The page index assumes each page spans
                // exactly one screen width, e.g. scrollX 1500 on a 1080 px screen gives page 1.
                scrollX += dx;

                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollDx += dx;
                }

                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Fling
                }

                int currentPosition = scrollX / DisplayUtils.getScreenWidth();
                list_count.setSelectedPage(currentPosition);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // An idle state following an idle state with no drag only records the state,
                    // so a repeated idle callback does no work.
                    if (scrollState == newState && scrollDx == 0) {
                        scrollState = newState;
                        return;
                    }
                    
                    // Acts only when a single item is visible, i.e. the snap has settled on one
                    // page.
                    if (layoutManager.findFirstVisibleItemPosition() == layoutManager.findLastVisibleItemPosition()) {

                        int position = scrollX / DisplayUtils.getScreenWidth();

                        // The last indicator page is the add-device page, e.g. with 3 devices the
                        // total is 4 and position 3 shows the add button.
                        updateButtonVisibility(position == list_count.getTotalCount() - 1);
                        list_count.setSelectedPage(position);
                        loadCleanInfo(position);
                    }
                    // Reset so the next gesture's drag is measured from zero.
                    scrollDx = 0;
                }
                scrollState = newState;
            }
        });

        // Brands with the feature on keep the buy button hidden.
        if (BrandConfig.getInstance().isFeatureEnabled()) {
            buy_device.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-cancelable spinner blocks the screen until the save returns. A non-null device reloads
     * the list, and a null body shows the update-failed error. Errors map 401 and 50006 to
     * re-login, HTTP 500-502 to the server tip, and everything else to the network error.
     */
    private void renameDevice(final DeviceMoshi device, final String deviceId) {
        final ProgressDialog dialog = new ProgressDialog(CenterDeviceActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.tip_loading));
        dialog.show();

        rxSubscriptions.add(CloudClient.getInstance().saveDevice(deviceId, device)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        if (e instanceof HttpException) {
                            ApiException cloudException =
                                    ApiException.fromHttpException((HttpException) e);
                            if (cloudException != null && (cloudException.getErrorCode() == 401
                                    || cloudException.getErrorCode() == 50006)
                            ) {
                                showAuthErrorDialog();
                            } else if (cloudException != null && (cloudException.getHttpCode() == 500
                                    || cloudException.getHttpCode() == 502
                                    || cloudException.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(DeviceMoshi deviceMoshi) {
                        dialog.dismiss();
                        if (deviceMoshi != null) {
                            loadDevices();
                        } else {
                            showErrorDialog(R.string.message_update_user_info_failed);
                        }
                    }
                }));
    }

    /**
     * When disconnected, it schedules the delayed check whatever userClick is; when connected, it
     * shows the no-service error only for false, e.g. a disconnect event while the system still
     * reports a connection.
     */
    private void handleNetworkState(boolean userClick) {
        if (!AppHelper.isNetworkConnected(this)) { // disconnected
            scheduleNetworkCheck();
        } else if (!userClick) {
            showErrorDialog(R.string.no_service);
        }
    }

    /**
     * Prefills the rename dialog with the current name, a null name becoming empty, and puts the
     * cursor at the end; the keyboard opens when the dialog shows and closes when it is dismissed.
     */
    @Override
    public void onDeviceSelected(final DeviceMoshi clickDevice) {
        View dialogView = getLayoutInflater().inflate(R.layout.
                dialog_change_user_name, null);
        final EditText name_input = (EditText) dialogView.findViewById(R.id.input_name);
        String deviceName = clickDevice.deviceName;
        if (deviceName == null) {
            deviceName = "";
        }
        name_input.setText(deviceName);
        name_input.setHint(R.string.change_device_name);
        name_input.setSelection(deviceName.length());

        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(this, "ChangeName");
        holder.getBuilder()
                .setTitle(R.string.change_device_name)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newName = name_input.getText().toString();
                        // Blank or whitespace-only names are refused before the length check.
                        if (newName.trim().equals("") || newName == null) {
                            showErrorDialog(R.string.devicename_notempty);
                            return;
                        }
                        // Names longer than 20 characters are refused, e.g. 21 characters fail and
                        // 20 pass.
                        if (newName.length() > 20 || newName.length() <= 0) {
                            showErrorDialog(R.string.message_invalid_devicename);
                        } else {
                            // A new DeviceMoshi is built from the clicked one, given the new name
                            // and saved under the clicked device's id.
                            DeviceMoshi deviceMoshi = new DeviceMoshi(clickDevice);
                            deviceMoshi.deviceName = newName;
                            renameDevice(deviceMoshi, clickDevice.deviceId);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The dialog is created before getDialog is used, so the content view and listeners are
        // attached before it is enqueued.
        holder.createDialog();
        holder.getDialog().setView(dialogView);
        holder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AppHelper.showKeyboard(CenterDeviceActivity.this, name_input);
            }
        });

        holder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppHelper.hideKeyboard(CenterDeviceActivity.this, name_input);
            }
        });

        DialogQueue.enqueueDialog(this, holder);
    }

    @Override
    public void onUnreadChanged(boolean unReadMessage,
                                boolean unReadAnnouncement, boolean unReadInvitation) {
        // Any one of the three unread flags switches to the new-message icon.
        if (unReadMessage || unReadAnnouncement || unReadInvitation) {
            messagenotification_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.message_notification_new));
        } else {
            messagenotification_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.message_notification_normal));
        }
    }

    /**
     * Sets the button label from the state: start for idle, charging, offline and similar states,
     * pause for active cleaning and CHARGING_FOR_SWEEP, continue for paused states.
     */
    private void updateSweepButton(int deviceIndex, RobotState state) {
        switch (state) {
            case IDLE:
            case CHARGING:
            case BATTERY_FULL:
            case UNKNOWN:
            case BACK_TO_CHARGE:
            case BACK_HOME:
            case RECOVER_LOCALIZATION:
            case MANUAL_MOVE:
            case ONLINE:
            case FIRMWARE_UPDATING:
                device_sweep.setText(R.string.sweep);
                break;
            case CHARGING_FOR_SWEEP:
            case SWEEP_SPOT:
            case STATE_REGION_SWEEP:
            case STATE_DRAWING_SWEEP:
            case SWEEPING:
                device_sweep.setText(R.string.btn_pause);
                break;
            case SWEEP_PAUSED:
            case SWEEP_SPOT_PAUSED:
            case STATE_REGION_SWEEP_PAUSE:
            case STATE_BACK_HOME_PAUSE:
            case STATE_DRAWING_SWEEP_PAUSE:
                device_sweep.setText(R.string.status_continue);
                break;
            case VOICE_UPDATING:
                device_sweep.setText(R.string.sweep);
                break;
            case OFFLINE:
                device_sweep.setText(R.string.sweep);
                break;
            default:
                break;
        }
    }
}
