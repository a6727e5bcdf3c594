/*
 * Shows one stored robot map, either the explored map of a past sweep or a saved favourite map,
 * and lets the user act on it. onCreate reads the device id and a mode from the launching intent
 * and pulls the task, map metadata, grid bytes and favourite properties from ReferenceCache. After
 * the first layout pass it sets up RPMapView and draws the map, centred on its occupied cells, and
 * touch events drive zoom, rotation and panning through TouchGestureDetector. A bottom function
 * dialog offers save, rename, delete and load. Favourites live in six id and name slots of the
 * device properties, changed through CloudClient. Loading asks the presenter to choose the map,
 * shows a timed progress overlay and ends in onMapChoiceAnswer or a 15 second timeout.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.cloud.CloudClient;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.PoseMoshi;
import com.dorrinia.android.cloudservice.moshi.device.SweepResultMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.map.LineMoshi;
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
import com.dorrinia.android.robohome.cache.ReferenceCache;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadHistoryMapFunctionDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.slamwarelite.Size;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.dorrinia.android.robohome.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LoadHistoryDetailMapActivity extends BaseActivity
        implements TouchGestureDetector.GestureListener, View.OnTouchListener, LoadHistoryMapFunctionDialog.MapActionListener, DevicePresenter.DeviceView {

    /**
     * Lower bound for the pinch zoom in onScale: 1.0 when BrandConfig reports an OEM brand, 0.4
     * otherwise. The upper bound of 10 is written directly in onScale.
     */
    private static final float MIN_ZOOM = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;
    /**
     * Fully qualified class name, passed as the first argument of each Timber.i call in this
     * class.
     */
    private static final String LOG_TAG = LoadHistoryDetailMapActivity.class.getName();
    @BindView(R.id.toolbar_load_history_detail_map_more)
    ImageView loadHistoryDetailMapMore;

    /**
     * Toolbar text: the sweep start date and time in history mode, or the map name in preset mode.
     * A successful rename replaces it with the new name.
     */
    @BindView(R.id.toolbar_load_history_detail_map_date)
    TextView historyDetailMapDate;

    @BindView(R.id.toolbar_load_history_detail_map_back)
    ImageView back;

    /**
     * Receives every touch through onTouch. It is initialised only once the first global layout
     * gives it a real size.
     */
    @BindView(R.id.load_history_detail_mapview)
    RPMapView mapView;

    /**
     * Its parent is where showLoadingDialog adds the overlay while a map load is in progress.
     */
    @BindView(R.id.load_history_detial_root)
    RelativeLayout root;

    /**
     * Holds the Map currently shown. showMap updates it, then uses it to turn world coordinates
     * into pixels for centring.
     */
    private MapDataCache mapCache;
    /**
     * Created empty in onCreate and handed to RPMapView.initMap as its second cache.
     */
    private MapDataCache presetMapCache;
    /**
     * Built with this activity as its GestureListener, so raw events passed in onTouch come back
     * as onScale, onRotate, onDrag and onTap calls.
     */
    private TouchGestureDetector mapTouchHandler;
    /**
     * Created on first use in showFunctionDialog and reused afterwards. Its history or preset
     * variant is fixed by the mode at creation.
     */
    private LoadHistoryMapFunctionDialog functionDialog;
    /**
     * Device properties holding the six favourite map slots. Save, rename, delete and isFavMap
     * read the referent through get() on each access.
     */
    private WeakReference<DeviceMoshi.Properties> favMapProperties = null;
    /**
     * Taken from the "MapName" intent extra. It prefills the rename dialog and is replaced after a
     * successful rename.
     */
    private String mapName = null;
    private String deviceId = null;
    /**
     * Collects the progress timer, the load timeout and the progress reset. onDestroy unsubscribes
     * it so none of them touches the views after the activity is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Current map scale. onCreate overwrites it with a density-scaled value, and each pinch
     * multiplies it by the gesture factor.
     */
    private float zoom = 4.0f;

    /**
     * Used only in onCreate, to attach this activity as the presenter's view and to read the
     * device.
     */
    private WeakReference<DevicePresenter> deviceHandleRef;
    /**
     * The device model. Every function dialog action reads its is_trial flag and refuses to act
     * for trial devices.
     */
    private DeviceMoshi device;
    /**
     * Unsubscribed in onDestroy together with subscriptions.
     */
    private final CompositeSubscription timerSubscriptions = new CompositeSubscription();
    /**
     * Raw occupancy grid bytes of the favourite map, used in preset mode.
     */
    private WeakReference<byte[]> mapDataRef = null;
    /**
     * Metadata of the favourite map in preset mode: id, origin, size, resolution, walls, areas and
     * dock pose.
     */
    private WeakReference<MapMoshi> presetMapRef = null;
    /**
     * Either "PRESET_DETAIL" or "HISTORY_DETAIL", chosen from the intent extras. The preset extra
     * is checked first, so it wins when both are present.
     */
    private String mode = null;
    /**
     * Set by onMapChoiceAnswer. The 15 second timeout reads it to decide whether to report a
     * failure, then clears it.
     */
    private boolean mapLoaded = false;
    /**
     * Number of progress ticks in the current load. The shown percentage is three times this value
     * and the timer stops at 33 ticks, that is 99%.
     */
    int progressCount = 0;
    ProgressDialog2 progressDialog = null;
    /**
     * Presenter used for chooseMap, the robot state and the firmware version. It is only set when
     * the intent carries the device id extra.
     */
    private WeakReference<DevicePresenter> deviceHandle;
    /**
     * Parent of root, kept so dismissLoadingDialog can remove the overlay that showLoadingDialog
     * added to it.
     */
    FrameLayout rootParent = null;
    LinearLayout overlayLayout = null;
    /**
     * Handle of the running progress timer, kept so that starting a new timer can cancel the old
     * one first.
     */
    private Subscription progressSubscription;
    /**
     * Sweep record shown in history mode. Its sweep result supplies the map metadata, bytes, dock
     * pose and map id.
     */
    private TaskMoshi task;
    /**
     * Read from the "type" preference with "VACUUM" as default, then passed to initMap.
     */
    private String mapType;

    /**
     * Builds a name dialog prefilled with the current map name and, on OK, sends the validated
     * name to renameFavMap. The dialog goes through DialogQueue, and the soft keyboard is shown
     * when it opens and hidden when it closes.
     */
    private void showRenameDialog(final int index) {
        View view = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
        nameInput.setText(mapName);
        // Puts the cursor after the prefilled name so the user can edit from the end.
        nameInput.setSelection(mapName.length());

        final DialogQueue.DialogHolder dialogHolder = new DialogQueue.DialogHolder(this, "");

        dialogHolder.getBuilder()
                .setTitle(R.string.title_tab_saved_map)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog closes before validation, so any error dialog appears on its
                        // own rather than over the name field.
                        dialog.dismiss();
                        final String newName = nameInput.getText().toString();
                        // Names that are empty or only whitespace are rejected. For example, "   "
                        // trims to "" and gives the not-empty error.
                        if (!newName.trim().equals("") && newName != null) {
                            // The 1 to 20 limit counts the untrimmed text. "  ab" has length 4 and
                            // passes, while a 21 character name gives the length error.
                            if (newName.length() <= 20 && newName.length() > 0) {
                                renameFavMap(newName);
                            } else {
                                showErrorDialog(R.string.message_preset_map_name_length_limit);
                                // Also closes the function dialog if it is still open.
                                onCancelRequested();
                            }

                        } else {
                            showErrorDialog(R.string.message_preset_map_name_not_empty);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        // The dialog is created first so that the view and the listeners below can be attached to
        // it before it is queued.
        dialogHolder.createDialog();
        dialogHolder.getDialog().setView(view);
        dialogHolder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AppHelper.showKeyboard(LoadHistoryDetailMapActivity.this, nameInput);
            }
        });
        dialogHolder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppHelper.hideKeyboard(LoadHistoryDetailMapActivity.this, nameInput);
            }
        });
        DialogQueue.enqueueDialog(LoadHistoryDetailMapActivity.this, dialogHolder);
    }

    /**
     * Runs once, from the first global layout, when the map view has its real width and height. It
     * gives the view its caches, size and map type, then applies the current zoom and resets
     * translation and rotation, so the map starts unrotated at the density-based scale.
     */
    private void setupMapView() {

        this.mapView.setDockView(true);
        mapType = PreferenceHelper.getString(LoadHistoryDetailMapActivity.this, "type", "VACUUM");
        this.mapView.setDockView(true);
        // The first two caches are the activity's own, and the third is a fresh empty cache. The
        // width and height are valid here only because this runs after layout.
        this.mapView.initMap(new WeakReference<>(mapCache),
                new WeakReference<>(presetMapCache),
                new WeakReference<>(new MapDataCache()),
                this.mapView.getWidth(),
                this.mapView.getHeight(),
                false, true, false, mapType);
        this.mapView.setTargetScale(zoom, false);
        this.mapView.setMapTransition(new Point(0, 0));
        this.mapView.setMapRotation(0);
    }

    /**
     * Same dialog flow as showRenameDialog, but the field is prefilled with the default saved-map
     * title, and OK stores the history map as a new favourite through saveFavMap.
     */
    private void showSaveMapDialog(final int index) {
        View view = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
        String nameStr = getResources().getString(R.string.title_tab_saved_map);
        nameInput.setText(nameStr);
        nameInput.setSelection(nameStr.length());

        final DialogQueue.DialogHolder dialogHolder = new DialogQueue.DialogHolder(this, "");

        dialogHolder.getBuilder()
                .setTitle(R.string.title_tab_saved_map)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        final String newName = nameInput.getText().toString();
                        if (!newName.trim().equals("") && newName != null) {
                            if (newName.length() <= 20 && newName.length() > 0) {
                                // The id comes from the sweep result of the task.
                                // onSavePresetMapRequested only reaches this in history mode.
                                saveFavMap(task.getSweepResult().exploreMapMetadata.mapId, newName, deviceId);
                            } else {
                                showErrorDialog(R.string.message_preset_map_name_length_limit);
                                onCancelRequested();
                            }

                        } else {
                            showErrorDialog(R.string.message_preset_map_name_not_empty);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        dialogHolder.createDialog();
        dialogHolder.getDialog().setView(view);
        dialogHolder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AppHelper.showKeyboard(LoadHistoryDetailMapActivity.this, nameInput);
            }
        });
        dialogHolder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppHelper.hideKeyboard(LoadHistoryDetailMapActivity.this, nameInput);
            }
        });
        DialogQueue.enqueueDialog(LoadHistoryDetailMapActivity.this, dialogHolder);
    }

    /**
     * Starts loading the shown map onto the robot. It adds a transparent full-size overlay to the
     * root's parent, shows the progress dialog at 0% and sends chooseMap with the map id. It then
     * arms the 15 second timeout, resets the counter and starts the progress timer.
     * onMapChoiceAnswer or the timeout closes everything through dismissLoadingDialog.
     */
    private void showLoadingDialog() {

        ViewParent rootParentForClean = root.getParent();
        rootParent = (FrameLayout) rootParentForClean;
        overlayLayout = new LinearLayout(this);
        // The overlay gets fill-parent size, vertical orientation and a transparent background
        // only when the parent is a FrameLayout.
        if (rootParentForClean instanceof FrameLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(layoutParams);

            overlayLayout.setOrientation(LinearLayout.VERTICAL);
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);

            overlayLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        }
        rootParent.addView(overlayLayout);

        progressDialog = new ProgressDialog2(LoadHistoryDetailMapActivity.this, R.layout.setting_preset_map_dialog);
        progressDialog.show();
        progressDialog.getProgressText().setText(this.getResources().getString(R.string.dialog_setting_preset_map_title) + "(0%)");
        String presetMapId = null;
        // History mode takes the explored map id from the sweep result, and preset mode takes the
        // favourite map's own id.
        if (mode.equals("HISTORY_DETAIL")) {
            if (task.getSweepResult() != null) {
                presetMapId = task.getSweepResult().exploreMapMetadata.mapId;
            }
        } else if (mode.equals("PRESET_DETAIL")) {
            presetMapId = presetMapRef.get().mapId;
        }
        // When no id is found, nothing is sent, but the progress and the timeout still start, so
        // the timeout closes the dialog after 15 seconds.
        if (presetMapId != null) {
            deviceHandle.get().chooseMap(presetMapId);
        }


        // resetProgress sets the counter back to 0 on the main thread, so a second load in the
        // same screen starts again from 0% instead of stopping at once.
        handleNoNetwork();
        resetProgress();
        startProgressTimer();

    }

    /**
     * Opens the bottom action dialog, creating it on first use. Later calls return early if it is
     * already on screen, so repeated taps never stack two dialogs.
     */
    private void showFunctionDialog() {

        if (functionDialog == null) {
            if (mode.equals("HISTORY_DETAIL")) {
                // History mode gets the "HISTORY_DIALOG" variant, and every other mode gets
                // "PRESET_DIALOG".
                functionDialog = new LoadHistoryMapFunctionDialog(LoadHistoryDetailMapActivity.this, "HISTORY_DIALOG");
            } else {
                functionDialog = new LoadHistoryMapFunctionDialog(LoadHistoryDetailMapActivity.this, "PRESET_DIALOG");
            }
            functionDialog.setListener(this);
            Window window = functionDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
            View decor = window.getDecorView();
            // Zero decor padding together with MATCH_PARENT width lets the dialog span the full
            // screen width at the bottom.
            decor.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

        } else {
            if (functionDialog.isShowing()) {
                return;
            }
        }
        functionDialog.show();
    }

    /**
     * Needs showLoadingDialog to have run first, because that is where progressDialog, rootParent
     * and overlayLayout are set.
     */
    private void dismissLoadingDialog() {
        progressDialog.dismiss();
        rootParent.removeView(overlayLayout);
    }

    // Advances the progress shown in the loading dialog by 3% every 90 ms, up to 99%
    private void startProgressTimer() {


        // Cancels a previous timer still running, so two timers never increment progressCount at
        // the same time.
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
        // Ticks come from the computation scheduler and are handled on the main thread, where the
        // progress views can be changed. At one tick per 90 ms, 10 ticks take about 0.9 s and show
        // 30%, and 33 ticks take about 3 s and show 99%.
        this.subscriptions.add(progressSubscription = Observable.interval(90L, TimeUnit.MILLISECONDS,
                Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {

                        // Checked before each increment, so once the counter reaches 33 the stream
                        // completes. Only onMapChoiceAnswer shows 100%.
                        return progressCount < 33;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {

                        progressCount++;
                        progressDialog.getProgressBar().setProgress(progressCount * 3);

                        progressDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + progressCount * 3 + "%)");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // On a timer error the progress dialog and the overlay are removed, just
                        // as in dismissLoadingDialog.
                        Timber.i(LOG_TAG, "failed");
                        progressDialog.dismiss();
                        rootParent.removeView(overlayLayout);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Timber.i(LOG_TAG, "success");
                    }
                }));


    }

    /**
     * Opens the function dialog with the map actions.
     */
    @OnClick
    public void loadHistoryDetailMapOnClicked() {
        showFunctionDialog();
    }

    @Override
    public void onSavePresetMapRequested(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        onCancelRequested();
        if (mode.equals("HISTORY_DETAIL")) {
            String mapId = task.getSweepResult().exploreMapMetadata.mapId;
            // The slots count as full when all six favourite id fields are non-null. Name fields
            // are not checked here.
            if (favMapProperties.get().favMap1Id != null && favMapProperties.get().favMap2Id != null && favMapProperties.get().favMap3Id != null && favMapProperties.get().favMap4Id != null && favMapProperties.get().favMap5Id != null && favMapProperties.get().favMap6Id != null) {
                showErrorDialog(R.string.tip_save_six_maps);
                return;
            }
            boolean isFavMap = isFavMap(mapId);
            if (!isFavMap) {
                showSaveMapDialog(index);
            } else {
                showErrorDialog(R.string.tip_the_map_has_preset);
            }
        }
    }


    // Closes the loading dialog if the map was not loaded within 15 seconds
    public void handleNoNetwork() {

        // One-shot timer delivered on the main thread. If no accepted answer has arrived when it
        // fires, the loading UI closes and a timeout error appears. Either way mapLoaded goes back
        // to false, ready for the next load.
        this.subscriptions.add(Observable.timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                          @Override
                          public void call(Long aLong) {
                              if (!mapLoaded) {
                                  dismissLoadingDialog();
                                  showErrorDialog(R.string.tip_loading_map_timeout);
                              }
                              mapLoaded = false;
                          }
                      },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissLoadingDialog();
                                mapLoaded = false;
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {

                            }
                        }));
    }


    @OnClick
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_history_detail_map);
        ButterKnife.bind(this);
        // deviceHandle is only set when this extra is present. deviceId, and through it
        // deviceHandleRef below, follow the same condition.
        if (getIntent() != null && getIntent().hasExtra("LoadHistoryDetailMapDeviceId")) {
            deviceId = getIntent().getStringExtra("LoadHistoryDetailMapDeviceId");
            deviceHandle = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceId != null) {
            deviceHandleRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceHandleRef != null && deviceHandleRef.get() != null) {
            // Registers this activity for the presenter's DeviceView callbacks, such as
            // onMapChoiceAnswer and the firmware and voice results.
            deviceHandleRef.get().attachView(this);
            device = deviceHandleRef.get().getDevice();
        }
        if (getIntent() != null && getIntent().hasExtra("PRESET_DETAIL")) {
            mode = "PRESET_DETAIL";
            presetMapRef = ReferenceCache.getInstance().getMapRef();
            mapDataRef = ReferenceCache.getInstance().getBytesRef();
            // Both the metadata and the bytes must still be cached. Otherwise onCreate stops here.
            if (presetMapRef.get() == null || mapDataRef.get() == null) {
                return;
            }
        } else if (getIntent() != null && getIntent().hasExtra("HISTORY_DETAIL")) {
            mode = "HISTORY_DETAIL";
            task = ReferenceCache.getInstance().getTaskRef().get();
            if (task == null) {
                return;
            }
        }
        favMapProperties = ReferenceCache.getInstance().getPropertiesRef();

        if (getIntent() != null && getIntent().hasExtra("MapName")) {
            mapName = getIntent().getStringExtra("MapName");
        }
        // History mode shows the formatted start date and time only when both are available. Any
        // other mode shows the map name from the intent.
        if (mode.equals("HISTORY_DETAIL")) {
            if (task.formatStartedDate(this) != null && task.formatStartedTime(this) != null) {

                historyDetailMapDate.setText(task.formatStartedDate(this) + " " + task.formatStartedTime(this));
            }
        } else {
            historyDetailMapDate.setText(mapName);
        }
        presetMapCache = new MapDataCache();
        mapCache = new MapDataCache();
        mapTouchHandler = new TouchGestureDetector(this);
        // The listener removes itself on its first call, so setupMapView and showMap run exactly
        // once, after mapView has been measured.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupMapView();

                // History mode draws the sweep result's explored map with its bytes and dock pose.
                // No map is drawn when the sweep result is null.
                if (mode.equals("HISTORY_DETAIL")) {
                    if (task.getSweepResult() != null) {
                        SweepResultMoshi sweepResultMoshi = task.getSweepResult();
                        if (task.getSweepResult() == null) {
                            showErrorDialog(R.string.sweep_result_no_history_detail);
                            return;
                        }
                        showMap(sweepResultMoshi.exploreMapMetadata, sweepResultMoshi.getBytes(), sweepResultMoshi.dockPose);
                    }
                } else if (mode.equals("PRESET_DETAIL")) {
                    // Preset mode draws the cached favourite map with its cached bytes and its own
                    // dock pose.
                    showMap(presetMapRef.get(), mapDataRef.get(), presetMapRef.get().dockPose);
                }
            }
        });

        mapView.setOnTouchListener(this);

        // Set here, after the layout listener is registered but before any layout pass, so
        // setupMapView applies this density-scaled value rather than the initial 4.0.
        this.zoom = LayoutDimens.getInstance().getDensityScaledA();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (timerSubscriptions != null && !timerSubscriptions.isUnsubscribed()) {
            timerSubscriptions.unsubscribe();
        }

        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.load_history_detail_mapview) {
            mapTouchHandler.handleTouch(event);
            return true;
        }
        return false;
    }

    /**
     * Sets progressCount back to 0 on the main thread, the same thread where the timer increments
     * it.
     */
    public void resetProgress() {

        this.subscriptions.add(Observable.just(Integer.valueOf(0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {

                        progressCount = 0;
                    }
                }));
    }

    // Estimates the map center from the extent of the occupied (non-zero) pixels
    private PointF computeMapCenter(final Map map) {
        // Scans the grid as rows and treats any non-zero byte as occupied. If no byte is occupied,
        // every bound stays at -1, and the result is the map origin shifted back by one cell.
        byte[] mapData = map.getData();
        int widthInPixels = map.getDimension().getWidth();
        int maxX = -1;
        int minX = -1;
        int maxY = -1;
        int minY = -1;
        boolean foundOccupied = false;
        // x is the column counter within the current row and y the row counter. Both are derived
        // from the scan index, not from a two-dimensional loop.
        int x = 0;
        int y = 0;
        for (int i = 0; i < mapData.length; i++) {
            if (mapData[i] != 0) {
                // The first occupied byte sets both the minimum and the maximum column. Later
                // bytes only widen this range.
                if (minX == -1) { //first occupied pixel
                    maxX = x;
                    minX = maxX;
                } else if (x < minX) {
                    minX = x;
                } else if (maxX < x) {
                    maxX = x;
                }
                // Rows are scanned in increasing order, so the first occupied row is the minimum
                // and the row of the latest occupied byte is the maximum.
                if (minY == -1) {
                    maxY = y;
                    minY = maxY;
                } else {
                    maxY = y;
                }
                foundOccupied = true;
            }
            x++;
            // The wrap test runs after x is incremented and is also true at index 0. With width 4,
            // index 0 counts as (0,0), indices 1 to 4 as columns 0 to 3 of row 1, and indices 5 to
            // 8 as row 2.
            if (i % widthInPixels == 0) {
                y++;
                x = 0;
            }
        }
        // The result is the midpoint of the occupied extent in world units, added to the map
        // origin. Example: occupied columns 10 to 50 at resolution 0.05 give (50 + 10) * 0.05 / 2
        // = 1.5, so the x result is origin.x + 1.5.
        float x_cat = (maxX + minX) * map.getResolution().getX() / 2.0F + map.getOrigin().getX();
        float y_cat = (maxY + minY) * map.getResolution().getY() / 2.0F + map.getOrigin().getY();
        return new PointF(x_cat, y_cat);
    }

    /**
     * True when any of the six favourite id slots equals mapId. Null slots are skipped, and a null
     * mapId never matches because equals(null) is false.
     */
    private boolean isFavMap(String mapId) {

        return (favMapProperties.get().favMap1Id != null && favMapProperties.get().favMap1Id.equals(mapId)) ||
                (favMapProperties.get().favMap2Id != null && favMapProperties.get().favMap2Id.equals(mapId)) ||
                (favMapProperties.get().favMap3Id != null && favMapProperties.get().favMap3Id.equals(mapId)) ||
                (favMapProperties.get().favMap4Id != null && favMapProperties.get().favMap4Id.equals(mapId)) ||
                (favMapProperties.get().favMap5Id != null && favMapProperties.get().favMap5Id.equals(mapId)) ||
                (favMapProperties.get().favMap6Id != null && favMapProperties.get().favMap6Id.equals(mapId));
    }

    /**
     * Renames the favourite that holds the shown map. It finds the slot whose id matches, sends a
     * properties object with only that slot's id and new name, and on success updates the toolbar
     * text and sets the IF_MODIFY_IN_DETAIL preference. If no slot matches, the update is sent
     * with empty properties.
     */
    private void renameFavMap(final String newName) {
        String mapId = null;
        // The id comes from the sweep result in history mode and from the favourite map in preset
        // mode.
        if (mode.equals("HISTORY_DETAIL")) {
            mapId = task.getSweepResult().exploreMapMetadata.mapId;
        } else if (mode.equals("PRESET_DETAIL")) {
            mapId = presetMapRef.get().mapId;
        }
        if (mapId != null) {
            DeviceMoshi deviceMoshi = new DeviceMoshi();
            deviceMoshi.deviceId = deviceId;
            deviceMoshi.properties = new DeviceMoshi.Properties();

            if (favMapProperties.get().favMap1Id != null && favMapProperties.get().favMap1Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap1Id(mapId);
                deviceMoshi.properties.setFavMap1Name(newName);
            } else if (favMapProperties.get().favMap2Id != null && favMapProperties.get().favMap2Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap2Id(mapId);
                deviceMoshi.properties.setFavMap2Name(newName);
            } else if (favMapProperties.get().favMap3Id != null && favMapProperties.get().favMap3Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap3Id(mapId);
                deviceMoshi.properties.setFavMap3Name(newName);
            } else if (favMapProperties.get().favMap4Id != null && favMapProperties.get().favMap4Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap4Id(mapId);
                deviceMoshi.properties.setFavMap4Name(newName);
            } else if (favMapProperties.get().favMap5Id != null && favMapProperties.get().favMap5Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap5Id(mapId);
                deviceMoshi.properties.setFavMap5Name(newName);
            } else if (favMapProperties.get().favMap6Id != null && favMapProperties.get().favMap6Id.equals(mapId)) {
                deviceMoshi.properties.setFavMap6Id(mapId);
                deviceMoshi.properties.setFavMap6Name(newName);
            }

            // Results are observed on the main thread because onNext changes the toolbar text
            // view.
            CloudClient.getInstance().updateDevice(deviceId, deviceMoshi).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DeviceMoshi>() {
                @Override
                public void onNext(DeviceMoshi deviceMoshi) {
                    Timber.i(LOG_TAG, "success");
                    if (BrandConfig.getInstance().isOemBrand()) {
                        AnalyticsHelper.onEventWithParams(LoadHistoryDetailMapActivity.this, "user_rename_fav_map", AnalyticsHelper.singleEntryMap("result", "true"));
                    }
                    mapName = newName;
                    historyDetailMapDate.setText(mapName);
                    // Marks that favourites were changed from this detail screen.
                    PreferenceHelper.putBoolean(LoadHistoryDetailMapActivity.this, "IF_MODIFY_IN_DETAIL", true);
                }

                @Override
                public void onError(Throwable e) {
                    Timber.i(LOG_TAG, e.getMessage());
                    if (BrandConfig.getInstance().isOemBrand()) {
                        AnalyticsHelper.onEventWithParams(LoadHistoryDetailMapActivity.this, "user_rename_fav_map", AnalyticsHelper.singleEntryMap("result", "false"));
                    }
                }

                @Override
                public void onCompleted() {

                }
            });
        }

    }

    @Override
    public void onLoadMapRequested(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        onCancelRequested();
        // Reads the latest robot state held by the presenter's status subject.
        RobotState robotState = deviceHandle.get().getStatusSubject().getValue();
        if (robotState == RobotState.IDLE || robotState == RobotState.CHARGING || robotState == RobotState.BATTERY_FULL || robotState == RobotState.CHARGING_FOR_SWEEP || robotState == RobotState.SWEEP_PAUSED || robotState == RobotState.SWEEP_SPOT_PAUSED || robotState == RobotState.STATE_BACK_HOME_PAUSE || robotState == RobotState.STATE_REGION_SWEEP_PAUSE || robotState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
            if (FirmwareVersions.isNotNewer(deviceHandle.get().getSoftwareVersion())) {
                new AlertDialog.Builder(LoadHistoryDetailMapActivity.this)
                        .setMessage(R.string.message_load_map_confirm)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoadingDialog();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                showErrorDialog(R.string.tip_current_firmware_not_support_load_map);
            }

        } else {
            showErrorDialog(R.string.tip_not_open_load_history_map);
        }
    }


    @Override
    public void onDeleteMapRequested(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        onCancelRequested();
        new AlertDialog.Builder(LoadHistoryDetailMapActivity.this)
                .setMessage(R.string.message_fav_map_delete)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read from the favourite map metadata.
                        String mapId = presetMapRef.get().mapId;

                        if (favMapProperties.get().favMap1Id != null && favMapProperties.get().favMap1Id.equals(mapId)) {
                            // Each of the two requests finishes the activity on its own success,
                            // so the screen closes after the first one returns.
                            deleteFavProperty(deviceId, "fav_map_1_id");
                            deleteFavProperty(deviceId, "fav_map_1_name");
                        } else if (favMapProperties.get().favMap2Id != null && favMapProperties.get().favMap2Id.equals(mapId)) {
                            deleteFavProperty(deviceId, "fav_map_2_id");
                            deleteFavProperty(deviceId, "fav_map_2_name");
                        } else if (favMapProperties.get().favMap3Id != null && favMapProperties.get().favMap3Id.equals(mapId)) {
                            deleteFavProperty(deviceId, "fav_map_3_id");
                            deleteFavProperty(deviceId, "fav_map_3_name");
                        } else if (favMapProperties.get().favMap4Id != null && favMapProperties.get().favMap4Id.equals(mapId)) {
                            deleteFavProperty(deviceId, "fav_map_4_id");
                            deleteFavProperty(deviceId, "fav_map_4_name");
                        } else if (favMapProperties.get().favMap5Id != null && favMapProperties.get().favMap5Id.equals(mapId)) {
                            deleteFavProperty(deviceId, "fav_map_5_id");
                            deleteFavProperty(deviceId, "fav_map_5_name");
                        } else if (favMapProperties.get().favMap6Id != null && favMapProperties.get().favMap6Id.equals(mapId)) {
                            deleteFavProperty(deviceId, "fav_map_6_id");
                            deleteFavProperty(deviceId, "fav_map_6_name");
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    @Override
    public void onChangeMapNameRequested(int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        onCancelRequested();
        showRenameDialog(index);
    }

    @Override
    public void onScale(float scale) {
        zoom *= scale;
        if (zoom < MIN_ZOOM) {
            zoom = MIN_ZOOM;
        } else if (zoom > 10.0f) {
            zoom = 10.0f;
        }

        mapView.setTargetScale(zoom, false);
    }

    /**
     * Draws one map: it builds a Map from the metadata, stores it in mapCache, centres on the
     * occupied extent and adds virtual walls, regions, the dock pose and the sweep bounds. The
     * metadata origin, cell count and cell size define the Map, with the current time as its
     * timestamp. A NullPointerException anywhere in the block is caught and printed, so a missing
     * field stops the remaining drawing steps without closing the screen.
     */
    private void showMap(MapMoshi mapMoshi, byte[] mapBytes, PoseMoshi dockPose) {
        try {
            Map map = new Map(new PointF(mapMoshi.realX, mapMoshi.realY),
                    new Size(mapMoshi.dimensionX, mapMoshi.dimensionY),
                    new PointF(mapMoshi.resolutionX, mapMoshi.resolutionY),
                    DateTime.now().getMillis(), mapBytes);
            // Must come before coordinateToPixel, which converts using the map stored in the
            // cache.
            mapCache.update(map);
            PointF mapCenter = computeMapCenter(map);
            Point center = mapCache.coordinateToPixel(mapCenter.getX(), mapCenter.getY());
            final PointF targetCenter = new PointF(center.x, center.y);
            mapView.setTargetCenter(targetCenter, false);

            if (mapMoshi.walls != null) {
                Vector<Line> virtualWalls = new Vector<>();
                // Each wall becomes a Line between its start and end points in world coordinates.
                for (LineMoshi line : mapMoshi.walls) {
                    Line tmp = new Line(new PointF(line.startPoint.x, line.startPoint.y),
                            new PointF(line.endPoint.x, line.endPoint.y));
                    virtualWalls.add(tmp);
                }
                mapView.setVirtualWallLines(virtualWalls);
            }
            List<SweepRegionParamMoshi> sweepRegions = new ArrayList<>();
            //parse forbidden areas
            if (mapMoshi.forbiddenAreas != null) {

                // Forbidden areas are parsed first and tagged with type 1, then sweep areas with
                // type 0, and both go into one list for the map view.
                List<SweepRegionParamMoshi> forbiddenAreas = parseSweepRegions(mapMoshi.forbiddenAreas, 1);

                if (forbiddenAreas != null && (forbiddenAreas.size() != 0)) {
                    sweepRegions.addAll(forbiddenAreas);
                }
            }
            //parse sweep areas
            if (mapMoshi.areas != null) {
                List<SweepRegionParamMoshi> areas = parseSweepRegions(mapMoshi.areas, 0);

                if (areas != null && (areas.size() != 0)) {
                    sweepRegions.addAll(areas);
                }
            }
            // Set on the region view before any region is loaded, including when the list stays
            // empty.
            mapView.sweepRegionView.setIfLoadMap(true);
            if (sweepRegions.size() != 0) {
                mapView.loadSweepRegions(sweepRegions);
            }
            if (dockPose != null) {
                // Pose takes position x, y, z followed by yaw, roll and pitch.
                mapView.setDockPose(new Pose(dockPose.x, dockPose.y, dockPose.z, dockPose.yaw, dockPose.roll, dockPose.pitch));
            }

            // Bounds run from the origin to origin plus cells times resolution. With origin (-5,
            // -4), 200 by 160 cells and 0.05 per cell, the rectangle is (-5, -4) to (5, 4).
            mapView.updateSweepArea(new RectF(mapMoshi.realX, mapMoshi.realY, mapMoshi.dimensionX * mapMoshi.resolutionX
                    + mapMoshi.realX, mapMoshi.dimensionY * mapMoshi.resolutionY + mapMoshi.realY), true);

            mapView.updateMapAnimation();


        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }


    }


    @Override
    public void onCancelRequested() {
        if (functionDialog != null && functionDialog.isShowing()) {
            functionDialog.dismiss();
        }
    }

    @Override
    public void onRotate(float rotation) {
        mapView.setMapRotation(rotation);
    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {
        mapLoaded = accepted;

        if (accepted == false) {
            dismissLoadingDialog();
            if (BrandConfig.getInstance().isOemBrand()) {
                if (mode != null && mode.equals("HISTORY_DETAIL")) {
                    AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view", AnalyticsHelper.threeEntryMap("type", "recent", "result", "false", "view", "detail"));
                } else if (mode != null && mode.equals("PRESET_DETAIL")) {
                    AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view", AnalyticsHelper.threeEntryMap("type", "fav", "result", "false", "view", "detail"));
                }
            }
        } else {
            if (BrandConfig.getInstance().isOemBrand()) {
                if (mode != null && mode.equals("HISTORY_DETAIL")) {
                    AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view", AnalyticsHelper.threeEntryMap("type", "recent", "result", "true", "view", "detail"));
                } else if (mode != null && mode.equals("PRESET_DETAIL")) {
                    AnalyticsHelper.onEventWithParams(this, "user_load_map_in_load_map_view", AnalyticsHelper.threeEntryMap("type", "fav", "result", "true", "view", "detail"));
                }
            }
            // The text is set to 100% just before the dialog is dismissed.
            progressDialog.getProgressText().setText(this.getResources().getString(R.string.dialog_setting_preset_map_title) + "(100%)");
            dismissLoadingDialog();
            Intent intent = new Intent(LoadHistoryDetailMapActivity.this, DeviceActivity.class);
            // The extra uses the same string as both its key and its value.
            intent.putExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP", "LOAD_MAP_SUCCESS_AND_CLEAR_MAP");
            startActivity(intent);
        }
    }

    /**
     * Stores the map in the first slot whose id and name are both null, from slot 1 to slot 6,
     * using a properties object with only that slot set. On success it logs an OEM analytics
     * event, sets IF_MODIFY_IN_DETAIL and finishes the screen. Errors are only logged. With no
     * free slot, empty properties are sent.
     */
    public void saveFavMap(final String presetMapId, final String presetMapName, String deviceIdValue) {
        DeviceMoshi device = new DeviceMoshi();
        device.deviceId = deviceIdValue;
        device.properties = new DeviceMoshi.Properties();

        if (favMapProperties.get().favMap1Id == null && favMapProperties.get().favMap1Name == null) {
            device.properties.setFavMap1Id(presetMapId);
            device.properties.setFavMap1Name(presetMapName);
        } else if (favMapProperties.get().favMap2Id == null && favMapProperties.get().favMap2Name == null) {
            device.properties.setFavMap2Id(presetMapId);
            device.properties.setFavMap2Name(presetMapName);
        } else if (favMapProperties.get().favMap3Id == null && favMapProperties.get().favMap3Name == null) {
            device.properties.setFavMap3Id(presetMapId);
            device.properties.setFavMap3Name(presetMapName);
        } else if (favMapProperties.get().favMap4Id == null && favMapProperties.get().favMap4Name == null) {
            device.properties.setFavMap4Id(presetMapId);
            device.properties.setFavMap4Name(presetMapName);
        } else if (favMapProperties.get().favMap5Id == null && favMapProperties.get().favMap5Name == null) {
            device.properties.setFavMap5Id(presetMapId);
            device.properties.setFavMap5Name(presetMapName);
        } else if (favMapProperties.get().favMap6Id == null && favMapProperties.get().favMap6Name == null) {
            device.properties.setFavMap6Id(presetMapId);
            device.properties.setFavMap6Name(presetMapName);
        }
        CloudClient.getInstance().updateDevice(deviceIdValue, device).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DeviceMoshi>() {
            @Override
            public void onNext(DeviceMoshi deviceMoshi) {
                Timber.i(LOG_TAG, "success");
                if (BrandConfig.getInstance().isOemBrand()) {
                    AnalyticsHelper.onEvent(LoadHistoryDetailMapActivity.this, "user_set_fav_map");
                }
                PreferenceHelper.putBoolean(LoadHistoryDetailMapActivity.this, "IF_MODIFY_IN_DETAIL", true);
                LoadHistoryDetailMapActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                Timber.i(LOG_TAG, e.getMessage());
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void onDrag(int deltaXInPixels, int deltaYInPixels) {
        mapView.setMapTransition(new Point(Math.round(deltaXInPixels), Math.round(deltaYInPixels)));
    }

    /**
     * Deletes a single device property key in the cloud. On success it logs an OEM analytics
     * event, sets IF_MODIFY_IN_DETAIL and finishes the activity. On failure it only logs.
     */
    private void deleteFavProperty(String deviceIdValue, String propertyKey) {
        CloudClient.getInstance().deleteDeviceProperty(deviceIdValue, propertyKey).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DeviceMoshi>() {
            @Override
            public void onNext(DeviceMoshi deviceMoshi) {
                Timber.i(LOG_TAG, "success");
                if (BrandConfig.getInstance().isOemBrand()) {
                    AnalyticsHelper.onEvent(LoadHistoryDetailMapActivity.this, "user_delete_fav_map");
                }
                PreferenceHelper.putBoolean(LoadHistoryDetailMapActivity.this, "IF_MODIFY_IN_DETAIL", true);
                LoadHistoryDetailMapActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                Timber.i(LOG_TAG, "failed");
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * DeviceView callbacks with empty bodies are ignored on this screen.
     */
    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParamMoshi) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParamMoshi) {

    }

    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        if (runMode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        } else if (runMode == RebootController.RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        showMessageDialog(success ? R.string.message_firmware_update_finished : R.string.message_firmware_update_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    @Override
    public void onDockPose(Pose pose) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> arrayList) {
    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcessParamMoshi) {

    }

    @Override
    public void onVoiceUpdated(boolean success) {
        showMessageDialog(success ? R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {

    }

    /**
     * Live map updates from the robot are ignored. The map shown here comes only from the cached
     * data read in onCreate.
     */
    @Override
    public void onMapUpdate(Map map) {

    }


    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode mode) {

    }

    @Override
    public void onPose(Pose pose) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxMoshi) {

    }

    @Override
    public void onTap(MotionEvent event) {

    }

    @Override
    public void onMap(Map map) {

    }

    /**
     * Converts JSON strings into region objects and stamps each with the given type, 1 for
     * forbidden areas and 0 for sweep areas in showMap. A null or empty array returns null, which
     * the callers check. Strings that fail to parse are printed and skipped. For example, three
     * strings with one malformed give a list of two.
     */
    public List<SweepRegionParamMoshi> parseSweepRegions(String[] regionJsons, int type) {
        if (regionJsons == null || regionJsons.length == 0) {
            return null;
        }
        List<SweepRegionParamMoshi> regionMoshis = new ArrayList<>();
        for (String jsonTemp : regionJsons) {
            JsonAdapter<SweepRegionParamMoshi> adapter = new Moshi.Builder().build().adapter(SweepRegionParamMoshi.class);
            SweepRegionParamMoshi region;
            try {
                // Newline characters are removed from the text before Moshi parses it.
                region = adapter.fromJson(jsonTemp.toString().replaceAll("\n", ""));
            } catch (IOException | JsonDataException e) {
                region = null;
                e.printStackTrace();
            }
            if (region != null) {
                region.type = type;
                regionMoshis.add(region);
            }
        }
        return regionMoshis;
    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi sweepTrackParamMoshi) {

    }

    @Override
    public void onLines(Vector<Line> lines) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi param) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> arrayList) {

    }
}
