/*
 * Shows a robot's cleaning-partition settings: a seek bar that picks a partition edge size between
 * 3 and 6 metres with a live map preview, and a switch for smart room division. onCreate binds to
 * the DevicePresenter named by the intent and subscribes to its status and partition-size streams.
 * It then waits for layout before initMap builds a fixed 10.5 m preview map. Changing the size or
 * the switch sends a request to the device, shows a spinner and starts a timer; replies arriving
 * through onCellDecom, onDyeingMap or the size stream dismiss the spinner, cancel the timer and
 * redraw. If the timer fires first, a dialog (size) or a toast with a reverted switch (smart
 * division) reports the failure, and every subscription sits in one composite that onDestroy
 * releases.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import app.subscriptions.CompositeSubscription;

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
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.slamwarelite.Size;
import com.dorrinia.android.robohome.R;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Acts as the presenter's DeviceView, so the device pushes replies into the on... callbacks below;
 * most of them have empty bodies here.
 */
public class SweepPartitionActivity extends BaseActivity implements DevicePresenter.DeviceView {

    @BindView(R.id.common_title_back)
    ImageView back;
    @BindView(R.id.partition_map_view)
    RPMapView mapView;
    @BindView(R.id.partition_seek_bar)
    SeekBar seekBar;
    @BindView(R.id.common_title_name)
    TextView title;
    @BindView(R.id.text_partition_meter)
    TextView sweepPartitionMeter;
    @BindView(R.id.text_partition_unit)
    TextView textPartitonUnit;
    @BindView(R.id.layout_smart_partition)
    FrameLayout layoutSmartPartition;
    @BindView(R.id.switch_smart_partition)
    SwitchButton switchSmartPartition;
    @BindView(R.id.layout_sweep_partition)
    LinearLayout layoutSweepPartition;
    @BindView(R.id.smart_partition_desc)
    TextView smartPartitionDesc;

    /**
     * Spinner shown while a size or smart-division request is pending; each new request replaces
     * it and the reply handlers dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last progress reported by the seek bar, kept so onStopTrackingTouch can compute the size
     * from it and restore the bar to it.
     */
    private int seekProgress = 0;
    /**
     * Latest status from the device's status stream; it stays null until the first status arrives,
     * and then checkSweepingState shows no warning.
     */
    private RobotState robotState;
    /**
     * 15-second timer for the pending size change; handleNoNetwork cancels it when a reply
     * arrives.
     */
    private Subscription warningSubscription;
    /**
     * Collects every Rx subscription of this screen so onDestroy can release them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The three caches are held in fields because the map view only receives WeakReferences to
     * them; these fields keep them reachable while the activity lives.
     */
    private MapDataCache pathDataCache;
    private MapDataCache mapDataCache;
    private MapDataCache cachedAreaCache;
    /**
     * Replaced in initMap by the map scale from LayoutDimens and then used as the preview's target
     * scale, so 3.7 only holds before layout.
     */
    private float partitionSize = 3.7F;
    private String deviceType = null;

    /**
     * Switch state requested most recently; onDyeingMap compares the device's reply against it and
     * onSmartPartitionFailed flips it back.
     */
    private boolean pendingSmartState = false;

    @OnClick(R.id.common_title_back)
    public void onBackClicked() {
        finish();
    }

    private SweepPartitionViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partition_size);
        ButterKnife.bind(this);

        // The view model survives configuration changes, so the robot reference and partition data
        // stored in it outlive a recreated activity.
        viewModel = ViewModelProviders.of(this).get(SweepPartitionViewModel.class);

        String id;
        if (getIntent() != null) {
            id = getIntent().getStringExtra("device_id");
            // The presenter is wrapped in a WeakReference, so every later use goes through get()
            // and may see null.
            viewModel.setRobotRef(new WeakReference<DevicePresenter>(DeviceContainerManager.getInstance().getContainerById(id)));
        }
        if (viewModel.getRobotRef() != null && viewModel.getRobotRef().get() != null) {
            // Registers this activity so the presenter delivers the DeviceView callbacks below.
            viewModel.getRobotRef().get().attachView(this);
        }

        // 获取当前的面积单位，并刷新显示
        AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
        // Only the unit label is chosen here; sizes are converted in updateSizeText. With neither
        // unit, the label keeps its layout text.
        if (unit == AppHelper.AreaUnit.SquareFeet) {
            textPartitonUnit.setText(getResources().getString(R.string.sweep_partition_feet_unit));
        } else if (unit == AppHelper.AreaUnit.SquareMeter) {
            textPartitonUnit.setText(getResources().getString(R.string.sweep_partition_meter_unit));
        }

        title.setText(getResources().getString(R.string.title_sweep_partition));
        // Without sweep permission the smart-division switch and its description are hidden and no
        // listener is installed, leaving only the manual size.
        if (!viewModel.isSweepAllowed()) {
            layoutSmartPartition.setVisibility(View.GONE);
            smartPartitionDesc.setVisibility(View.GONE);
        } else {
            if (viewModel.getRobotRef() != null && viewModel.getRobotRef().get() != null) {
                // This runs before layout, while cachedAreaCache is still null, so
                // setSmartPartitionState does nothing yet; initMap repeats the check once the
                // caches exist.
                setSmartPartitionState(viewModel.getRobotRef().get().isTrackingEnabled());
            }

            switchSmartPartition.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                    if (viewModel == null) {
                        return;
                    }

                    DevicePresenter device = viewModel.getRobotRef().get();
                    if (device == null) {
                        return;
                    }

                    // Sends nothing when the switch already matches the device's tracking state,
                    // so a change that only mirrors the device issues no request.
                    if (device.isTrackingEnabled() == isChecked) {
                        return;
                    }

                    // Dismisses any spinner still shown before the new one takes its place in the
                    // field.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ProgressDialog progressDialog = new ProgressDialog(SweepPartitionActivity.this);
                    progressDialog.setMessage(getString(R.string.tip_loading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    SweepPartitionActivity.this.progressDialog = progressDialog;

                    // The random id tags this request; onDyeingMap dismisses the spinner only for
                    // a reply carrying the same id, compared in lower case.
                    UUID requestId = UUID.randomUUID();
                    // Stored before sending so the reply or the 60-second timeout can tell whether
                    // the device reached the requested state.
                    pendingSmartState = isChecked;
                    if (isChecked) {
                        device.openRoomDivision(requestId.toString());
                    } else {
                        //close smart partition
                        device.closeRoomDivision(requestId.toString());
                    }

                    // While requestId is non-null the timeout treats the request as unanswered.
                    SweepPartitionActivity.this.requestId = requestId;
                    startRequestTimeout();
                }
            });
        }

        // Everything below needs the device, so the screen closes when the intent named no known
        // device or the reference is already cleared.
        if (viewModel.getRobotRef() == null || viewModel.getRobotRef().get() == null) {
            finish();
            return;
        }

        viewModel.getPartitionData();
        // 初始化显示真实的尺寸
        updateSeekBar(viewModel.getRobotRef().get().getPartitionSize());
        // 初始化预览地图
        // 等待布局完成
        waitForLayout();

        // Only stores the state; checkSweepingState reads it when the user releases the seek bar.
        subscriptions.add(viewModel.getRobotRef().get().getStatusSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RobotState>() {
                    @Override
                    public void call(RobotState state) {
                        robotState = state;
                    }
                }));

        // Asks the device for its partition size, which the subscription below shows.
        viewModel.getRobotRef().get().requestPartitionSize();

        subscriptions.add(viewModel.getRobotRef().get().getPartitionSizeSubject()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Double>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.d("error");
                // A failing size stream still removes the spinner but leaves the shown size
                // unchanged.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNext(Double size) {
                Timber.d("size:" + size);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A size reply counts as the answer to a pending change, so the 15-second warning
                // timer is cancelled before the display is updated.
                handleNoNetwork();
                updateSizeText(size.floatValue());
                updateSeekBar(size.floatValue());
            }
        }));

        // 设置分区尺寸调节监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The separator is forced to '.' so Double.parseDouble can read the formatted text
                // in locales whose decimal separator is a comma.
                final DecimalFormat df = new DecimalFormat("#.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                // Maps progress to metres at 33 steps per metre, rounded to two decimals, from 3.0
                // and capped at 6.0: progress 50 gives 50/33 = 1.515…, formatted "1.52", so 4.52
                // m; progress 100 gives 6.03, capped to 6.0.
                double size = 3.0 + Double.parseDouble(df.format(
                        seekProgress / 33.0));
                size = size > 6.0 ? 6.0 : size;
                viewModel.getRobotRef().get().setPartitionSize(size);
                // Starts the 15-second failure timer, reapplies the last progress and warns if the
                // robot is busy; the spinner then waits for onCellDecom or the size stream.
                startWarningTimer();
                seekBar.setProgress(seekProgress);
                checkSweepingState();
                progressDialog = new ProgressDialog(SweepPartitionActivity.this);
                progressDialog.setMessage(getString(R.string.tip_loading));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only previews the size locally; nothing is sent to the device until the touch
                // ends.
                seekProgress = progress;
                final DecimalFormat df = new DecimalFormat("#.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                double size = 3.0 + Double.parseDouble(df.format(
                        progress / 33.0));
                size = size > 6.0 ? 6.0 : size;
                updateSizeText((float) size);
            }
        });

        // Asks for the current room-division state; the reply reaches onDyeingMap with command
        // "query", which updates the switch without counting as a failure.
        viewModel.getRobotRef().get().queryRoomDivision(UUID.randomUUID().toString().toLowerCase());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the composite cancels the status and size streams and any pending warning or
        // timeout timer, so none of them fires on a finished activity.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Inverse of the seek-bar mapping: progress = (size − 3) × 33 rounded half up, so 3.7 m gives
     * 23.1 → 23 and 4.52 m gives 50.16 → 50.
     */
    private void updateSeekBar(float size) {
        BigDecimal bigDecimal = new BigDecimal(((size - 3f)) * 33f)
                .setScale(0, BigDecimal.ROUND_HALF_UP);
        seekBar.setProgress(Integer.parseInt(bigDecimal.toString()));
    }

    /**
     * Shows a size in metres, capped at 6 and rounded to two decimals, in the user's area unit,
     * then rebuilds the map preview for that size.
     */
    private void updateSizeText(float size) {
        size = size > 6f ? 6f : size;
        final DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        size = Float.parseFloat(df.format(size));
        // 根据当前的面积单位进行转换
        AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
        // Feet are shown as a whole number: 4.52 m × 3.2808399 = 14.83, shown as 15.
        if (unit == AppHelper.AreaUnit.SquareFeet) {
            // 将米单位转换为英尺
            int feetSize =
                    (int) Math.round(size * 3.2808399d);
            sweepPartitionMeter.setText(String.valueOf(feetSize));
        } else {
            sweepPartitionMeter.setText(String.valueOf(size));
        }
        // The generation is advanced before the new path is passed, so the map view receives a
        // fresh generation number with each preview path.
        viewModel.advanceGeneration();
        viewModel.setExtent(size);
        mapView.setTrackPoints(viewModel.buildSweepPath(), 0, viewModel.getGeneration());
        mapView.updateMapAnimation();
    }

    /**
     * The map view has no size until the first layout pass and initMap needs its width and height;
     * the listener removes itself so initMap runs once.
     */
    private void waitForLayout() {
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initMap();
            }
        });
    }

    /**
     * Builds the preview: three new caches handed to the map view, a map around the origin filled
     * with the view model's partition data, the optional smart-division map, and a centred,
     * unrotated view.
     */
    private void initMap() {
        pathDataCache = new MapDataCache();
        mapDataCache = new MapDataCache();
        cachedAreaCache = new MapDataCache();
        deviceType = PreferenceHelper.getString(SweepPartitionActivity.this,
                "type",
                "VACUUM");
        partitionSize = LayoutDimens.getInstance().getMapScale();
        mapView.setDockView(false);
        mapView.setRobotView(false);
        mapView.initMap(
                new WeakReference<>(mapDataCache),
                new WeakReference<>(pathDataCache),
                new WeakReference<>(cachedAreaCache),
                mapView.getWidth(),
                mapView.getHeight(),
                false,
                true,
                false,
                deviceType);
        mapView.setTargetScale(partitionSize, false);
        mapView.setMapTransition(new Point(0, 0));
        mapView.setMapRotation(0);

        // 210 cells at 0.05 m each span 10.5 m, so the map runs from −5.25 to 5.25 on both axes,
        // centred on the origin and matching the sweep area set below.
        PointF origin = new PointF(-5.25f, -5.25f);
        Size size = new Size(210, 210);
        PointF resolution = new PointF(0.05f, 0.05f);
        long now = DateTime.now().getMillis();

        Map map = new Map(origin, size, resolution, now, viewModel.getPartitionData());
        mapDataCache.update(map);
        try {
            // The smart-division map goes into cachedAreaCache, which setSmartPartitionState later
            // draws as the cache layer.
            Map partitionedMap = new Map(origin, size, resolution, now, viewModel.getSmartPartitionData());
            cachedAreaCache.update(partitionedMap);
        } catch (NullPointerException e) {
            // smart partition data may be absent
        }

        // The view is centred on world point (0, 0), converted to pixels through the map cache
        // just updated.
        Pose centerPose = new Pose(0f, 0f, 0f, 0f, 0f, 0f);
        Point center = mapDataCache.coordinateToPixel(centerPose.getX(), centerPose.getY());
        mapView.setTargetCenter(new PointF(center.x, center.y), false);

        mapView.updateSweepArea(new RectF(-5.25f, -5.25f, 5.25f, 5.25f), true);

        // Re-applies the smart-division state now that cachedAreaCache exists, since the call from
        // onCreate had no effect; otherwise the manual size preview is drawn.
        if (viewModel.isSweepAllowed() && viewModel.getRobotRef().get() != null && viewModel.getRobotRef().get().isTrackingEnabled()) {
            setSmartPartitionState(true);
        } else {
            // Here getPartitionSize is taken as the partition size in metres, as everywhere else on
            // this screen.
            updateSizeText(viewModel.getRobotRef().get().getPartitionSize());
        }

    }

    /**
     * Switches the screen between smart division and manual size; does nothing before initMap has
     * created cachedAreaCache or once the device reference is gone.
     */
    private void setSmartPartitionState(boolean on) {
        if (cachedAreaCache != null && viewModel.getRobotRef() != null && viewModel.getRobotRef().get() != null) {
            if (on) {
                if (!switchSmartPartition.isChecked()) {
                    // Toggles only when the switch differs, so the switch ends in the requested
                    // position.
                    switchSmartPartition.toggle(false);
                }
                layoutSweepPartition.setVisibility(View.GONE);
                mapView.updateCacheArea(cachedAreaCache.getCachedArea());
                viewModel.advanceGeneration();
                // An empty track list clears the manual preview path while the smart-division
                // areas are shown.
                mapView.setTrackPoints(new ArrayList<PointF>(), 0, viewModel.getGeneration());
                viewModel.advanceGeneration();
                mapView.setCacheLayerHidden(false);
            } else {
                if (switchSmartPartition.isChecked()) {
                    switchSmartPartition.toggle(false);
                }
                layoutSweepPartition.setVisibility(View.VISIBLE);
                // Redraws the manual preview from the device's stored size.
                updateSizeText(viewModel.getRobotRef().get().getPartitionSize());
                mapView.setCacheLayerHidden(true);
            }
            mapView.updateMapAnimation();
        }
    }

    private void checkSweepingState() {
        // Only warns, as the size request has already been sent; a null robotState or any state
        // not listed passes silently.
        if (robotState == RobotState.BACK_TO_CHARGE ||
                robotState == RobotState.SWEEPING ||
                robotState == RobotState.SWEEP_PAUSED ||
                robotState == RobotState.SWEEP_SPOT ||
                robotState == RobotState.SWEEP_SPOT_PAUSED ||
                robotState == RobotState.STATE_REGION_SWEEP ||
                robotState == RobotState.STATE_REGION_SWEEP_PAUSE ||
                robotState == RobotState.STATE_DRAWING_SWEEP ||
                robotState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
            showToastRes(R.string.warning_set_sweep_partition);
        }
    }

    private void startWarningTimer() {
        // Any earlier timer is cancelled first, so only the latest size change can raise the
        // failure dialog, 15 seconds after it was sent.
        if (warningSubscription != null && !warningSubscription.isUnsubscribed()) {
            warningSubscription.unsubscribe();
        }
        Subscription subscription = Observable.timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        new AlertDialog.Builder(SweepPartitionActivity.this)
                                .setMessage(R.string.warning_set_partition_failed)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // After the dialog is confirmed, the display falls back to
                                        // the size the device currently reports.
                                        updateSizeText(viewModel.getRobotRef().get().getPartitionSize());
                                        updateSeekBar(viewModel.getRobotRef().get().getPartitionSize());
                                        handleNoNetwork();
                                    }
                                }).create().show();
                    }
                });
        subscriptions.add(subscription);
        this.warningSubscription = subscription;
    }

    private void handleNoNetwork() {
        // Only cancels the pending 15-second warning timer; reply handlers call it to mark a size
        // change as answered.
        if (warningSubscription != null && !warningSubscription.isUnsubscribed()) {
            warningSubscription.unsubscribe();
        }
    }

    // 处理来自小车的扫掠尺寸设置结果
    @Override
    public void onCellDecom(CellDecomParamMoshi cellModeParamMoshi) {
        // Reply to a size change: dismisses the spinner, cancels the warning timer and shows the
        // reported distance on both the text and the seek bar.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        handleNoNetwork();
        updateSizeText((float) cellModeParamMoshi.celldecomDistance);
        updateSeekBar((float) cellModeParamMoshi.celldecomDistance);
    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi) {

        // Without sweep permission the switch is hidden, so these replies are ignored.
        if (!viewModel.isSweepAllowed()) return;

        // Only a reply carrying the pending request's id dismisses the spinner; the switch is
        // still set from any reply below.
        if (requestId != null && requestId.toString().toLowerCase().equals(dyeingMapParamMoshi.id)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        boolean valid = false;

        boolean on = false;
        // Open and close replies answer a request and are checked against pendingSmartState; a
        // query reply only syncs the switch; any other command leaves on as false, so the view
        // shows smart division off.
        if (dyeingMapParamMoshi.command.equals("open")) {
            valid = true;
            on = dyeingMapParamMoshi.data.status;
        } else if (dyeingMapParamMoshi.command.equals("close")) {
            valid = true;
            on = dyeingMapParamMoshi.data.status;
        } else if (dyeingMapParamMoshi.command.equals("query")) {
            on = dyeingMapParamMoshi.data.status;
        }

        setSmartPartitionState(on);

        // Example: the user turns the switch on, so pendingSmartState is true; an "open" reply
        // with status false fails this check, onSmartPartitionFailed flips the pending state to
        // false and the switch is shown off.
        if (valid && pendingSmartState != on) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onSmartPartitionFailed();
                }
            });
        }

        // Every dyeing-map message ends the pending request and cancels its 60-second timeout,
        // whether or not its id matched.
        requestId = null;
        Subscription subscription = requestTimeoutSubscription;
        requestTimeoutSubscription = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The remaining DeviceView callbacks have empty bodies; this screen ignores those events.
     */
    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParamMoshi) {
    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcessParamMoshi) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParamMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxMoshi) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi) {

    }

    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpReceiveMoshi) {

    }

    @Override
    public void onMap(Map map) {

    }

    @Override
    public void onPose(Pose pose) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshi) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode mode) {

    }

    @Override
    public void onLines(Vector<Line> lines) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onIdleTimeout(RebootController.RunMode mode) {

    }

    @Override
    public void onMapUpdate(Map map) {

    }

    @Override
    public void onDockPose(Pose pose) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshi) {

    }

    /**
     * Handle of the 60-second smart-division timeout; each request replaces it and onDyeingMap
     * clears it.
     */
    private Subscription requestTimeoutSubscription;

    /**
     * Id of the unanswered smart-division request, null when none is pending; the timeout acts
     * only while it is set.
     */
    private UUID requestId;

    /**
     * Reports a failed or unanswered smart-division change and reverts the view: flipping
     * pendingSmartState turns the requested state back into the previous one, which
     * setSmartPartitionState then shows.
     */
    private void onSmartPartitionFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        requestId = null;
        showToastRes(R.string.error_smart_partition_set_failed);

        pendingSmartState = !pendingSmartState;
        setSmartPartitionState(pendingSmartState);
    }

    private void startRequestTimeout() {

        if (requestTimeoutSubscription != null && !requestTimeoutSubscription.isUnsubscribed()) {
            requestTimeoutSubscription.unsubscribe();
        }

        requestTimeoutSubscription = null;

        // The timer runs on the computation scheduler and delivers on the main thread; a tick and
        // an error both count as failure only if no reply has cleared requestId.
        Subscription subscription = Observable.timer(60L, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (requestId != null) {
                            onSmartPartitionFailed();
                        }
                    }

                    @Override
                    public void onNext(Long tick) {
                        if (requestId != null) {
                            onSmartPartitionFailed();
                        }
                    }
                });
        requestTimeoutSubscription = subscription;
        subscriptions.add(subscription);
    }

    /**
     * These callbacks are ignored on this screen as well.
     */
    @Override
    public void onFirmwareUpdated(boolean success) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onVoiceUpdated(boolean success) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

}
