/*
 * Shows a device's saved maps and its recent cleaning-task maps on two tabs, and lets the user
 * load either kind onto the robot. It also saves a task's map into one of six favourite slots,
 * renames a saved map, or clears a slot. onCreate resolves the device from DeviceContainerManager,
 * builds the view model and pager, and then asks the view model for the device and its tasks. The
 * view model answers through the MapCallbacks methods, which fill the id-keyed caches held here
 * and push them into the two tab fragments. A load goes through state and firmware checks and a
 * confirmation, then showLoadProgress sends chooseMap and runs a timed progress dialog until
 * onMapChoiceAnswer or the 15-second timeout ends it.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.viewpager.CustomViewPager;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LoadHistoryMapActivity extends BaseActivity
        implements LoadHistoryMapViewModel.MapCallbacks,
        ViewPager.OnPageChangeListener, PresetMapTabFragment.PresetMapListener, HistoryMapTabFragment.HistoryActionListener, DevicePresenter.DeviceView {
    /**
     * Used only as the Timber log tag for the request and timer results.
     */
    private static final String TAG = LoadHistoryMapActivity.class.getName();
    /**
     * Its parent view is cast to FrameLayout in showLoadProgress and receives the progress
     * overlay, so the layout must keep this view as a direct child of a FrameLayout.
     */
    @BindView(R.id.root_parent)
    LinearLayout root;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.viewpager)
    CustomViewPager viewPager;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.indicator_view_left)
    View indicatorViewLeft;
    @BindView(R.id.indicator_view_right)
    View indicatorViewRight;
    private LoadHistoryMapViewModel viewModel;
    private DeviceMoshi device;
    /**
     * Held weakly and resolved from the "device_id" intent extra; it supplies the status subject,
     * the software version and chooseMap, and each use dereferences get() without a null check.
     */
    private WeakReference<DevicePresenter> deviceRef;
    /**
     * Looked up again by the resolved device's own id; attachView gives this activity to that
     * presenter as its DeviceView, whose callbacks fill the bottom of this class.
     */
    private WeakReference<DevicePresenter> localDeviceRef;
    private PresetMapTabFragment presetMapFragment;
    private HistoryMapTabFragment historyMapFragment;
    /**
     * Task id to thumbnail. onTasksLoaded seeds each entry with a placeholder, and
     * onTaskMapRendered replaces it with the real bitmap.
     */
    private HashMap<String, Bitmap> taskBitmaps = new HashMap<>();
    /**
     * Row order of the history tab: the index passed by the history fragment's callbacks is a
     * position in this list, which is then turned into a task id.
     */
    private List<TaskMoshi> tasks = new ArrayList<>();
    /**
     * Task id to task, used to reach a task's sweep result and its explored map id.
     */
    private HashMap<String, TaskMoshi> taskMap = new HashMap<>();
    /**
     * Map id to rendered bitmap for the saved-map tab; onFavMapUpdated drops an entry so a stale
     * image is not shown.
     */
    private HashMap<String, Bitmap> presetBitmaps = new HashMap<>();
    /**
     * Favourite map ids in the saved tab's row order; onMapSet, onMapDelete, onMapEdit and
     * showLoadProgress all turn a row index into an id through this list.
     */
    private List<String> mapIds = new ArrayList<>();
    /**
     * Map id to display name; showRenameDialog reads the old name here, so every id in mapIds
     * needs an entry before a rename opens.
     */
    private HashMap<String, String> mapNames = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set by onMapChoiceAnswer to whether the last choice was accepted, and read and reset by the
     * 15-second timeout in handleNoNetwork.
     */
    private boolean mapLoading = false;
    private TabPagerAdapter pagerAdapter;
    /**
     * Null until onPropertiesChanged or a successful rename supplies it; onDelete, isFavMap and
     * onMapEdit read its six slot fields without a null check.
     */
    private DeviceMoshi.Properties deviceProperties;
    private HashMap<String, MapMoshi> presetMapMetadata = new HashMap<>();
    private HashMap<String, byte[]> presetMapData = new HashMap<>();
    /**
     * Which tab started the current map load
     */
    private String loadSource = null;
    /**
     * Kept apart from the composite so onEdit can cancel a pending state check before starting a
     * new one.
     */
    private Subscription stateSubscription;

    @OnClick(R.id.back)
    public void backOnClick() {
        // Closes only this screen; the back stack below it is left as it was.
        finish();
    }

    /**
     * A one-shot 15-second timeout started with each load. When it fires and no accepted answer
     * has arrived (mapLoading still false), it closes the progress UI and shows the timeout
     * dialog. It then clears mapLoading either way, so the next load starts from false. Example:
     * an accepted answer at 3 s sets the flag, the timer at 15 s skips the dialog and resets it.
     */
    public void handleNoNetwork() {
        // Added to the composite so onDestroy cancels a pending timeout along with the other
        // subscriptions.
        subscriptions.add(Observable.timer(
                (long) 15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (Action1<Long>) timerValue -> {
                    if (!mapLoading) {
                        dismissProgress();
                        showErrorDialog(R.string.tip_loading_map_timeout);
                    }
                    mapLoading = false;
                }, (Action1<Throwable>) throwable -> {
                    dismissProgress();
                    mapLoading = false;
                }, () -> {
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_history_map);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // The id here selects the presenter container; the device object and every request
            // that follows come from that container.
            String deviceId = getIntent().getStringExtra("device_id");
            deviceRef = new WeakReference<>(
                    DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            device = deviceRef.get().getDevice();
        }

        // Dereferences the device taken from the container, so the container for the extra's id
        // must exist by now.
        if (device.deviceId != null) {
            localDeviceRef = new WeakReference<>(
                    DeviceContainerManager.getInstance().getContainerById(
                            device.deviceId));
        }

        if (localDeviceRef != null && localDeviceRef.get() != null) {
            localDeviceRef.get().attachView(this);
        }

        // Cleared on entry so onRestart refreshes only when another screen sets this flag to true
        // while this one is stopped.
        PreferenceHelper.putBoolean(this, "IF_MODIFY_IN_DETAIL", false);

        // ViewModelProviders scopes the view model to this activity, so it and its caches outlive
        // a configuration change.
        viewModel = ViewModelProviders.of(this).get(LoadHistoryMapViewModel.class);
        // Context, device and listener must be set before loadDevice and loadTasks run, because
        // the answers come back through this listener.
        viewModel.setContext(this);
        viewModel.setDevice(device);
        viewModel.setListener(this);
        // Must run before the post below, because the callbacks it triggers write straight into
        // presetMapFragment and historyMapFragment.
        initViewPager();
        // The answers fill the tabs' lists, which the pager makes in its first layout: ask after it.
        viewPager.post(() -> {
            viewModel.loadDevice(device.deviceId);
            viewModel.loadTasks(device.deviceId);
        });
        // The tab buttons get ids 0 and 1, equal to the page positions, so check(0) selects the
        // first tab and the listener below can pass the checked id straight to setCurrentItem.
        initRadioTabs();
        radioGroup.check(0);
        // Only the left indicator starts visible, matching page 0; onPageSelected swaps the two
        // afterwards.
        indicatorViewLeft.setVisibility(View.VISIBLE);
        titleName.setText(getResources().getString(R.string.title_load_history_map));
        radioGroup.setOnCheckedChangeListener((radioGroup, checkId) -> viewPager.setCurrentItem(checkId));
    }

    @Override
    protected void onDestroy() {
        // Clears both this screen's caches and the view model's shared lists, then cancels the
        // timeout, progress timer and state-check subscriptions held in the composite.
        super.onDestroy();
        viewModel.getTasks().clear();
        taskMap.clear();
        tasks.clear();
        viewModel.favMapIds.clear();
        taskBitmaps.clear();
        mapNames.clear();
        viewModel.mapBitmaps.clear();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The refresh runs at most once per flag set, because the flag is cleared right after it.
        if (PreferenceHelper.getBoolean(LoadHistoryMapActivity.this,
                "IF_MODIFY_IN_DETAIL", false)) {
            viewModel.refreshDevice(device.deviceId);
            PreferenceHelper.putBoolean(LoadHistoryMapActivity.this, "IF_MODIFY_IN_DETAIL", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both fragments are created once here and kept in fields; the string-keyed map only sets the
     * page count through its size. The history fragment first gets this activity's empty task
     * list, which onTasksLoaded later replaces.
     */
    private void initViewPager() {
        HashMap<String, Fragment> fragments = new HashMap<>();
        presetMapFragment = new PresetMapTabFragment();
        presetMapFragment.setListener(this);
        presetMapFragment.setDeviceId(device.deviceId);
        fragments.put("PRESET_MAP", presetMapFragment);
        historyMapFragment = new HistoryMapTabFragment();
        historyMapFragment.setHistoryActionListener(this);
        historyMapFragment.setTasks(tasks);
        historyMapFragment.setDeviceId(device.deviceId);
        fragments.put("HISTORY_MAP", historyMapFragment);
        viewPager.addOnPageChangeListener(this);
        viewPager.setSlide(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Maps pager positions to the two fragment fields: 0 gives the saved-map tab and 1 the history
     * tab. Any other position falls back to the saved-map tab, and the count is the size of the
     * map passed in, which is 2 here.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private HashMap<String, Fragment> pages;

        public TabPagerAdapter(FragmentManager fm, HashMap<String, Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = presetMapFragment;
                    break;
                case 1:
                    fragment = historyMapFragment;
                    break;
                default:
                    fragment = presetMapFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

    }

    /**
     * Builds the two tab buttons and sets each id to its loop index, so a button id, its child
     * index in the group and its pager position all match. Each takes weight 0.5 of a sum of 1 for
     * an equal half width, and the inner margins of 2 px each leave 4 px between them.
     */
    private void initRadioTabs() {
        RadioButton rb;
        for (int i = 0; i < 2; i++) {
            rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.load_history_map_tab_rb, null);
            rb.setId(i);
            if (i == 0) {
                rb.setText(getResources().getString(R.string.title_tab_saved_map));
            } else if (i == 1) {
                rb.setText(getResources().getString(R.string.title_tab_history_map));
            }
            radioGroup.setWeightSum(1);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 0.5f;
            if (i == 0) {
                params.setMargins(0, 0, 2, 0);
            } else if (i == 1) {
                params.setMargins(2, 0, 0, 0);
            }
            radioGroup.addView(rb, params);
        }
    }

    @Override
    public void onDelete(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        // The row's action dialog is closed only after the trial check passes; a trial device
        // keeps it open under the error dialog.
        historyMapFragment.getActionDialog().dismiss();
        String taskId = tasks.get(index).taskId;
        TaskMoshi mTask = taskMap.get(taskId);
        String mapId = mTask.getSweepResult().exploreMapMetadata.mapId;
        // The device has six favourite slots, favMap1Id to favMap6Id. When all six are filled,
        // saving is refused before any name dialog opens. deviceProperties must already have
        // arrived through onPropertiesChanged.
        if (deviceProperties.favMap1Id != null && deviceProperties.favMap2Id != null &&
                deviceProperties.favMap3Id != null && deviceProperties.favMap4Id != null &&
                deviceProperties.favMap5Id != null && deviceProperties.favMap6Id != null) {
            showErrorDialog(R.string.tip_save_six_maps);
            return;
        }
        // A map already held in any slot is refused, so one map never fills two slots.
        if (!isFavMap(mapId)) {
            showSaveMapDialog(mapId);
        } else {
            showErrorDialog(R.string.tip_the_map_has_preset);
        }
    }

    @Override
    public void onEdit(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        historyMapFragment.getActionDialog().dismiss();
        // Cancels any state check still pending from an earlier tap so that two confirmations
        // cannot stack up.
        if (stateSubscription != null && !stateSubscription.isUnsubscribed()) {
            stateSubscription.unsubscribe();
        }
        // Checks the robot state once, on its first value, before offering to load the map
        stateSubscription = deviceRef.get().getStatusSubject().take(1).subscribe((Action1<RobotState>) deviceState -> {
            // Loading is offered only in these idle, charging or paused states. The same nine
            // states are checked in onMapSet; keep both lists identical.
            if (deviceState == RobotState.IDLE
                    || deviceState == RobotState.CHARGING
                    || deviceState == RobotState.BATTERY_FULL
                    || deviceState == RobotState.CHARGING_FOR_SWEEP
                    || deviceState == RobotState.SWEEP_PAUSED
                    || deviceState == RobotState.SWEEP_SPOT_PAUSED
                    || deviceState == RobotState.STATE_BACK_HOME_PAUSE
                    || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE
                    || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                if (FirmwareVersions.isNotNewer(deviceRef.get().getSoftwareVersion())) {
                    new AlertDialog.Builder(LoadHistoryMapActivity.this).setMessage(
                            R.string.message_load_map_confirm).setPositiveButton(
                            R.string.button_ok, (dialog, which) -> {
                                // Recorded before the load starts so that onMapChoiceAnswer can
                                // tag its analytics event with type "recent".
                                loadSource = "LOAD_MAP_FROM_HISTORY";
                                showLoadProgress(historyMapFragment, index);
                            }).setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    }).show();
                } else {
                    showErrorDialog(R.string.tip_current_firmware_not_support_load_map);
                }
            } else {
                showErrorDialog(R.string.tip_not_open_load_history_map);
            }
        });
        // Added to the composite as well so that onDestroy cancels a check still waiting for its
        // first state.
        subscriptions.add(stateSubscription);
    }

    @Override
    public void onMapSet(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        presetMapFragment.getActionDialog().dismiss();
        RobotState deviceState = deviceRef.get().getStatusSubject().getValue();
        // Same allowed states as in onEdit.
        if (deviceState == RobotState.IDLE
                || deviceState == RobotState.CHARGING
                || deviceState == RobotState.BATTERY_FULL
                || deviceState == RobotState.CHARGING_FOR_SWEEP
                || deviceState == RobotState.SWEEP_PAUSED
                || deviceState == RobotState.SWEEP_SPOT_PAUSED
                || deviceState == RobotState.STATE_BACK_HOME_PAUSE
                || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE
                || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
            if (FirmwareVersions.isNotNewer(deviceRef.get().getSoftwareVersion())) {
                new AlertDialog.Builder(this).setMessage(
                        R.string.message_load_map_confirm).setPositiveButton(
                        R.string.button_ok, (dialog, which) -> {
                            // Marks the load as coming from the saved tab, which onMapChoiceAnswer
                            // reports as type "fav".
                            loadSource = "LOAD_MAP_FROM_PRESET";
                            showLoadProgress(presetMapFragment, index);
                        }).setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                }).show();
            } else {
                showErrorDialog(R.string.tip_current_firmware_not_support_load_map);
            }
        } else {
            showErrorDialog(R.string.tip_not_open_load_history_map);
        }
    }

    /**
     * Compares the id with the six slots in order and skips empty ones. A null id never matches,
     * because equals(null) on a slot id is false, so it gives false.
     */
    private boolean isFavMap(String mapId) {
        if (deviceProperties.favMap1Id != null && deviceProperties.favMap1Id.equals(mapId)) {
            return true;
        } else if (deviceProperties.favMap2Id != null && deviceProperties.favMap2Id.equals(mapId)) {
            return true;
        } else if (deviceProperties.favMap3Id != null && deviceProperties.favMap3Id.equals(mapId)) {
            return true;
        } else if (deviceProperties.favMap4Id != null && deviceProperties.favMap4Id.equals(mapId)) {
            return true;
        } else if (deviceProperties.favMap5Id != null && deviceProperties.favMap5Id.equals(mapId)) {
            return true;
        } else if (deviceProperties.favMap6Id != null && deviceProperties.favMap6Id.equals(mapId)) {
            return true;
        } else {
            return false;
        }
    }

    private void showSaveMapDialog(String mapId) {
        // Reuses the name-input layout, filled in with the tab title as a default name and the
        // cursor placed at its end.
        View v = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);
        EditText nameInput = (EditText) v.findViewById(R.id.input_name);
        String mapTitle = getResources().getString(R.string.title_tab_saved_map);
        nameInput.setText(mapTitle);
        nameInput.setSelection(mapTitle.length());

        // The dialog goes through DialogQueue rather than being shown directly; enqueueDialog at
        // the end hands it over.
        DialogQueue.DialogHolder dialogHolder = new DialogQueue.DialogHolder(this, "");
        dialogHolder.getBuilder().setTitle(R.string.title_tab_saved_map).setPositiveButton(R.string.button_ok,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                    String name = nameInput.getText().toString();
                    // Rejects an empty or whitespace-only name first; trim() means "   " counts as
                    // empty.
                    if (name.trim().equals("") || name == null) {
                        showErrorDialog(R.string.message_preset_map_name_not_empty);
                        return;
                    }
                    // Then caps the raw length, spaces included, at 20: a 20-character name passes
                    // and a 21-character one is refused with the length message.
                    if (name.length() > 20 || name.length() <= 0) {
                        showErrorDialog(R.string.message_preset_map_name_length_limit);
                        historyMapFragment.getActionDialog().dismiss();
                        return;
                    }
                    // Sends name and map id to the view model. Only this screen's result handling
                    // happens here: the reply is just logged, and it triggers analytics on OEM
                    // brands.
                    viewModel.addFavMap(mapId, name, device.deviceId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DeviceMoshi>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Timber.tag(TAG).i("failed");
                                }

                                @Override
                                public void onNext(DeviceMoshi device) {
                                    Timber.tag(TAG).i("success");
                                    if (BrandConfig.getInstance().isOemBrand()) {
                                        AnalyticsHelper.onEvent(LoadHistoryMapActivity.this, "user_set_fav_map");
                                    }
                                }
                            });
                }).setNegativeButton(R.string.button_cancel,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                    historyMapFragment.getActionDialog().dismiss();
                });
        // createDialog must come before getDialog, because the view and the show and dismiss
        // listeners attach to the created dialog.
        dialogHolder.createDialog();
        dialogHolder.getDialog().setView(v);
        // The keyboard opens on the name field when the dialog shows and closes on any dismiss,
        // whether through OK or Cancel.
        dialogHolder.getDialog().setOnShowListener(dialog -> AppHelper.showKeyboard(LoadHistoryMapActivity.this, nameInput));
        dialogHolder.getDialog().setOnDismissListener(dialog -> AppHelper.hideKeyboard(LoadHistoryMapActivity.this, nameInput));
        DialogQueue.enqueueDialog(LoadHistoryMapActivity.this, dialogHolder);
    }


    @Override
    public void onMapDelete(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        presetMapFragment.getActionDialog().dismiss();
        showRenameDialog(index);
    }

    private void showRenameDialog(int index) {
        View v = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);
        EditText nameInput = (EditText) v.findViewById(R.id.input_name);
        // The row index is turned into an id once, when the dialog opens.
        String mapId = mapIds.get(index);
        String oldName = mapNames.get(mapId);
        nameInput.setText(oldName);
        // Requires a name for this id in mapNames; setSelection puts the cursor after the old
        // name.
        nameInput.setSelection(oldName.length());

        DialogQueue.DialogHolder dh = new DialogQueue.DialogHolder(this, "");
        dh.getBuilder().setTitle(R.string.title_tab_saved_map).setPositiveButton(R.string.button_ok,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                    String name = nameInput.getText().toString();
                    // Same name rules as when saving: not blank after trimming, and no longer than
                    // 20 characters.
                    if (name.trim().equals("") || name == null) {
                        showErrorDialog(R.string.message_preset_map_name_not_empty);
                        return;
                    }
                    if (name.length() > 20 || name.length() <= 0) {
                        showErrorDialog(R.string.message_preset_map_name_length_limit);
                        presetMapFragment.getActionDialog().dismiss();
                        return;
                    }
                    // The id captured when the dialog opened is used, so a later onFavMapIdsChanged
                    // cannot redirect the rename to another map.
                    String mapId1 = mapId;
                    viewModel.replaceFavMap(mapId1, device.deviceId, name)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DeviceMoshi>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Timber.tag(TAG).i("failed");
                                    if (BrandConfig.getInstance().isOemBrand()) {
                                        AnalyticsHelper.onEventWithParams(LoadHistoryMapActivity.this, "user_rename_fav_map",
                                                AnalyticsHelper.singleEntryMap("result", "false"));
                                    }
                                }

                                @Override
                                public void onNext(DeviceMoshi device) {
                                    Timber.tag(TAG).i("success");
                                    if (BrandConfig.getInstance().isOemBrand()) {
                                        AnalyticsHelper.onEventWithParams(LoadHistoryMapActivity.this, "user_rename_fav_map",
                                                AnalyticsHelper.singleEntryMap("result", "true"));
                                    }
                                    // A successful rename replaces the cached properties with the
                                    // returned ones and reloads names from the view model, so the
                                    // slot checks and the list both reflect the new name.
                                    deviceProperties = device.properties;
                                    mapNames = viewModel.getFavMapNames();
                                    presetMapFragment.setMapNames(mapNames);
                                    presetMapFragment.getAdapter().notifyDataSetChanged();
                                }
                            });
                }).setNegativeButton(R.string.button_cancel,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                });
        dh.createDialog();
        dh.getDialog().setView(v);
        dh.getDialog().setOnShowListener(dialog -> AppHelper.showKeyboard(LoadHistoryMapActivity.this, nameInput));
        dh.getDialog().setOnDismissListener(dialog -> AppHelper.hideKeyboard(LoadHistoryMapActivity.this, nameInput));
        DialogQueue.enqueueDialog(LoadHistoryMapActivity.this, dh);
    }

    @Override
    public void onMapEdit(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        presetMapFragment.getActionDialog().dismiss();
        String mapId = mapIds.get(index);
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_fav_map_delete)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // Slots are tried from 1 to 6 and the first match wins. Both the id field and
                    // the name field of that slot are cleared, by two separate requests. A map in
                    // no slot sends nothing. The id is the one captured when the dialog opened.
                    if (deviceProperties.favMap1Id != null && deviceProperties.favMap1Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_1_id");
                        deleteFavMapField(device.deviceId, "fav_map_1_name");
                    } else if (deviceProperties.favMap2Id != null && deviceProperties.favMap2Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_2_id");
                        deleteFavMapField(device.deviceId, "fav_map_2_name");
                    } else if (deviceProperties.favMap3Id != null && deviceProperties.favMap3Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_3_id");
                        deleteFavMapField(device.deviceId, "fav_map_3_name");
                    } else if (deviceProperties.favMap4Id != null && deviceProperties.favMap4Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_4_id");
                        deleteFavMapField(device.deviceId, "fav_map_4_name");
                    } else if (deviceProperties.favMap5Id != null && deviceProperties.favMap5Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_5_id");
                        deleteFavMapField(device.deviceId, "fav_map_5_name");
                    } else if (deviceProperties.favMap6Id != null && deviceProperties.favMap6Id.equals(mapId)) {
                        deleteFavMapField(device.deviceId, "fav_map_6_id");
                        deleteFavMapField(device.deviceId, "fav_map_6_name");
                    }
                })

                .setNegativeButton(R.string.button_cancel, (dialog1, which1) -> {
                })
                .show();
    }

    /**
     * Clears one named slot field through the view model. Each call is its own request with its
     * own result, so removing a map sends two requests and on OEM brands logs up to two
     * "user_delete_fav_map" events, one per field that succeeds.
     */
    private void deleteFavMapField(String deviceId, String fieldName) {
        viewModel.updateFavMap(deviceId, fieldName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).i("failed");
                    }

                    @Override
                    public void onNext(DeviceMoshi device) {
                        Timber.tag(TAG).i("success");
                        if (BrandConfig.getInstance().isOemBrand()) {
                            AnalyticsHelper.onEvent(LoadHistoryMapActivity.this, "user_delete_fav_map");
                        }
                    }
                });
    }

    @Override
    public void onPageSelected(int i) {
        RadioButton button = (RadioButton) radioGroup.getChildAt(i);
        button.setChecked(true);
        if (i == 0) {
            getSupportFragmentManager().beginTransaction().hide(historyMapFragment);
            getSupportFragmentManager().beginTransaction().show(presetMapFragment);
            // The left indicator marks page 0 and the right one page 1; exactly one is visible
            // after each page change.
            indicatorViewLeft.setVisibility(View.VISIBLE);
            indicatorViewRight.setVisibility(View.GONE);
        } else if (i == 1) {
            getSupportFragmentManager().beginTransaction().hide(presetMapFragment);
            getSupportFragmentManager().beginTransaction().show(historyMapFragment);
            indicatorViewRight.setVisibility(View.VISIBLE);
            indicatorViewLeft.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskMapRendered(Bitmap bitmap, TaskMoshi task) {
        runOnUiThread(() -> {
            taskBitmaps.put(task.taskId, bitmap);
            historyMapFragment.setBitmaps(taskBitmaps);
            taskMap.put(task.taskId, task);
            historyMapFragment.setTasksById(taskMap);
            historyMapFragment.getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onTaskMapReady(TaskMoshi task) {
        runOnUiThread(() -> {
            removeTask(task);
            taskMap.remove(task.taskId);
            taskBitmaps.remove(task.taskId);
            historyMapFragment.getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onMapLoaded(String mapId, MapMoshi metadata) {
        presetMapMetadata.put(mapId, metadata);
        presetMapFragment.setMapMoshis(presetMapMetadata);
    }

    @Override
    public void onMapRendered(String mapId, Bitmap bitmap, byte[] mapData) {
        runOnUiThread(() -> {
            presetBitmaps.put(mapId, bitmap);
            presetMapData.put(mapId, mapData);
            presetMapFragment.setMapDataBytes(presetMapData);
            presetMapFragment.setMapBitmaps(presetBitmaps);
            presetMapFragment.getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onFavMapUpdated(String mapId) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        presetBitmaps.remove(mapId);
        presetMapFragment.setMapBitmaps(presetBitmaps);
        presetMapFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPropertiesChanged(DeviceMoshi.Properties deviceProperties) {
        this.deviceProperties = deviceProperties;
        presetMapFragment.setProperties(deviceProperties);
        historyMapFragment.setDeviceProperties(this.deviceProperties);
    }

    /**
     * Both caches are rebuilt from scratch. Every task first gets the one shared map_bg_dot
     * placeholder until onTaskMapRendered supplies its own bitmap.
     */
    @Override
    public void onTasksLoaded(List<TaskMoshi> tasks) {
        taskMap.clear();
        taskBitmaps.clear();
        // The field now points to the list received, and the fragment gets the same instance, so a
        // later removeTask changes what the history tab shows.
        this.tasks = tasks;
        historyMapFragment.setTasks(tasks);
        historyMapFragment.getAdapter().notifyDataSetChanged();
        // Chooses between the empty tip and the list from the new size: zero tasks shows the tip.
        if (tasks == null || tasks.size() == 0) {
            historyMapFragment.showEmptyTip();
        } else {
            historyMapFragment.showMapList();
        }
        // Decoded once per load and shared by every entry, so each placeholder is the same Bitmap
        // object.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.map_bg_dot);
        for (TaskMoshi task : tasks) {
            taskMap.put(task.taskId, task);
            taskBitmaps.put(task.taskId, bitmap);
        }
    }

    @Override
    public void onFavMapIdsChanged(List<String> list) {
        mapIds = list;
        presetMapFragment.setPresetMapNames(list);
        presetMapFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFavMapNamesChanged(HashMap<String, String> mapNames) {
        this.mapNames = mapNames;
        presetMapFragment.setMapNames(mapNames);
        presetMapFragment.getAdapter().notifyDataSetChanged();
    }

    /**
     * Uses the iterator's own remove so the list can shrink during the loop, and removes every
     * entry with a matching task id, not only the first.
     */
    private void removeTask(TaskMoshi removeTask) {
        Iterator<TaskMoshi> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            TaskMoshi task = iterator.next();
            if (task.taskId.equals(removeTask.taskId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Puts a full-size transparent overlay over the screen's parent frame and a progress dialog at
     * 0%. It resolves the row to a map id the same way the tab's actions do, sends chooseMap only
     * when an id was found, then starts the 15-second timeout, resets the tick count and starts
     * the progress timer.
     */
    private void showLoadProgress(Fragment fragment, int index) {
        View parent = (View) root.getParent();
        contentFrame = (FrameLayout) parent;
        progressOverlay = new LinearLayout(LoadHistoryMapActivity.this);
        // The match-parent layout is set only when the parent is a FrameLayout; the cast just
        // above already assumes it is one.
        if (parent instanceof FrameLayout) {
            progressOverlay.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressOverlay.setOrientation(LinearLayout.VERTICAL);
            progressOverlay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            progressOverlay.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        contentFrame.addView(progressOverlay);
        progressDialog = new ProgressDialog2(this, R.layout.setting_preset_map_dialog);
        progressDialog.show();
        progressDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(0%)");

        String mapId = null;
        if (fragment instanceof PresetMapTabFragment) {
            mapId = mapIds.get(index);
        } else if (fragment instanceof HistoryMapTabFragment) {
            String taskId = tasks.get(index).taskId;
            TaskMoshi task = taskMap.get(taskId);
            mapId = task.getSweepResult().exploreMapMetadata.mapId;
        }

        if (mapId != null) {
            deviceRef.get().chooseMap(mapId);
        }
        handleNoNetwork();
        // The reset is delivered through the main-thread scheduler, so it runs on a later pass of
        // the main loop, before the timer's first tick 90 ms on.
        resetProgress();
        startProgressTimer();
    }

    /**
     * Counts progress steps from 0 to 33; the shown percentage is three times this, so the bar
     * tops out at 99%.
     */
    int progressTicks = 0;
    /**
     * These three are replaced on every load by showLoadProgress and read by dismissProgress, so a
     * dismiss before the first load has nothing to close.
     */
    ProgressDialog2 progressDialog = null;
    FrameLayout contentFrame = null;
    LinearLayout progressOverlay = null;
    private Subscription loadTimerSubscription;

    // Advances the shown progress by 3% every 90 ms, up to 99%
    private void startProgressTimer() {
        if (loadTimerSubscription != null && !loadTimerSubscription.isUnsubscribed()) {
            loadTimerSubscription.unsubscribe();
        }
        // Ticks on the computation scheduler and is moved to the main thread, so the dialog is
        // touched only there. takeWhile stops before a 34th step: after tick 33 the check 33 < 33
        // fails and the stream completes at 99%, about 2970 ms in.
        loadTimerSubscription = Observable.interval(90, TimeUnit.MILLISECONDS, Schedulers.computation()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).takeWhile(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long tick) {
                return progressTicks < 33;
            }
        }).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                progressTicks++;
                progressDialog.getProgressBar().setProgress(progressTicks * 3);
                progressDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + (progressTicks * 3) + "%)");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a timer error, the progress dialog and the overlay are removed and the load
                // is given no further handling here.
                Timber.tag(TAG).i("failed");
                progressDialog.dismiss();
                contentFrame.removeView(progressOverlay);
            }
        }, new Action0() {
            @Override
            public void call() {
                Timber.tag(TAG).i("success");
            }
        });
        subscriptions.add(loadTimerSubscription);
    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {
        // Storing the answer lets the 15-second timeout skip its dialog when the choice was
        // accepted.
        mapLoading = accepted;
        if (!accepted) {
            dismissProgress();
            if (loadSource != null && loadSource.equals("LOAD_MAP_FROM_HISTORY")) {
                AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view",
                        AnalyticsHelper.threeEntryMap("type", "recent", "result", "false", "view", "brief"));
            } else if (loadSource != null && loadSource.equals("LOAD_MAP_FROM_PRESET")) {
                AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view",
                        AnalyticsHelper.threeEntryMap("type", "fav", "result", "false", "view", "brief"));
            }
        } else {
            if (loadSource != null && loadSource.equals("LOAD_MAP_FROM_HISTORY")) {
                AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view",
                        AnalyticsHelper.threeEntryMap("type", "recent", "result", "true", "view", "brief"));
            } else if (loadSource != null && loadSource.equals("LOAD_MAP_FROM_PRESET")) {
                AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view",
                        AnalyticsHelper.threeEntryMap("type", "fav", "result", "true", "view", "brief"));
            }
            // The 100% text is set just before the dialog closes, so it is shown for at most a
            // moment.
            progressDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(100%)");
            dismissProgress();
            Intent toDeviceActivity = new Intent(this, DeviceActivity.class);
            toDeviceActivity.putExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP",
                    "LOAD_MAP_SUCCESS_AND_CLEAR_MAP");
            startActivity(toDeviceActivity);
        }
    }

    /**
     * Needs a load to have run first, because it uses the dialog, frame and overlay set by
     * showLoadProgress.
     */
    private void dismissProgress() {
        progressDialog.dismiss();
        contentFrame.removeView(progressOverlay);
    }

    // Reset progress ticks for a new map load
    public void resetProgress() {
        // Posting the reset to the main thread keeps progressTicks written on the same thread as
        // the timer's updates.
        subscriptions.add(Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer state) {
                progressTicks = 0;
            }
        }));
    }

    @Override
    public void onIdleTimeout(RebootController.RunMode mode) {
        if (mode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        } else if (mode == RebootController.RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    @Override
    public void onVoiceUpdated(boolean success) {
        showMessageDialog(success ? R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitiesUntil(CenterDeviceActivity.class);
                    }
                });
    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        showMessageDialog(success ? R.string.message_firmware_update_finished : R.string.message_firmware_update_error,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitiesUntil(CenterDeviceActivity.class);
                    }
                });
    }

    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onWaterBox(final WaterBoxMoshi water) {

    }

    @Override
    public void onDyeingMap(final DyeingMapParamMoshi dyeingMapParamMoshi) {

    }

    @Override
    public void onCleaningPattern(app.mqtt.model.StatusCode pattern) {

    }

    @Override
    public void onSuctionChanged(app.mqtt.model.SweepMode suction) {

    }

    @Override
    public void onSilenceParam(final SilenceParamMoshi silenceParam) {

    }

    @Override
    public void onPose(final Pose pose) {

    }

    @Override
    public void onDockPose(final Pose pose) {

    }

    @Override
    public void onMapUpdate(final Map map) {

    }

    @Override
    public void onMap(final Map map) {

    }

    @Override
    public void onModeChanged(final RebootController.RunMode mode) {

    }

    @Override
    public void onCleanTime(final long millis) {

    }

    @Override
    public void onChildLockChanged(final boolean locked) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onDockedChanged(final boolean docked) {

    }

    @Override
    public void onNetworkInfo(final String ssid, final String ip, final String mac) {

    }

    @Override
    public void onChargingChanged(final boolean charging) {

    }

    @Override
    public void onConnectionResult(final boolean connected) {

    }

    @Override
    public void onFirmwareInfo(final FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi) {

    }

    @Override
    public void onLines(final Vector<Line> lines) {

    }

    @Override
    public void onCurrentAction(final int actionName, final int actionStatus, final Path path, final Path milestones) {

    }

    @Override
    public void onTrackPage(final ArrayList<PointF> points, final int index, final int sweepId) {

    }

    @Override
    public void onSweepRegions(final List<SweepRegionParamMoshi> list) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> list) {

    }

    @Override
    public void onMopMode(final MopModeMoshi parse) {

    }

    @Override
    public void onCellDecom(final CellDecomParamMoshi parse) {

    }

    @Override
    public void onSoundVolume(final SoundVolumeParamMoshi parse) {

    }

    @Override
    public void onBatteryPercent(final int percent) {

    }

    @Override
    public void onPowerUp(final SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpParamMoshi) {

    }

    @Override
    public void onDrawingSweepTrack(final DrawingSweepTrackParamMoshi sweepTrackParamMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(final VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi moshi) {

    }
}
