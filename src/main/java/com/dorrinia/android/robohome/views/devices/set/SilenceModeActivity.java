/*
 * Runs the screen that sets a robot's quiet-hours window: a switch turns the window on or off, and
 * two tappable rows open hour/minute pickers for its start and end. The window is stored and sent
 * as UTC "HH:mm" but shown in the phone's local time, with Joda converting each way. Every change
 * goes through saveSilence, which hands a new parameter object to the device presenter and asks
 * for the window again 5 s later. onSilenceParam marks the reply as received. If no reply comes,
 * scheduleTimeout's 15 s timer restores the presenter's values and shows a failure message. The
 * presenter is found through the "device_id" intent extra and held weakly, and most DeviceView
 * callbacks are left empty.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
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
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.ui.picker.PickerListener;
import com.dorrinia.android.robohome.ui.picker.TimePicker;
import com.dorrinia.android.robohome.ui.picker.PickerType;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts only on quiet-hours replies, firmware and voice results and idle timeouts; the other
 * presenter and picker callbacks are empty.
 */
public class SilenceModeActivity extends BaseActivity implements PickerListener, DevicePresenter.DeviceView {

    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.silence_mode_slipbutton)
    SwitchButton silence_mode_slipbutton;
    @BindView(R.id.silence_mode_linear)
    LinearLayout silence_mode_linear;
    @BindView(R.id.end_time_linear)
    LinearLayout end_time_linear;
    @BindView(R.id.start_time_linear)
    LinearLayout start_time_linear;
    @BindView(R.id.startTimeLinearLayout)
    LinearLayout startTimeLinearLayout;
    @BindView(R.id.endTimeLinearLayout)
    LinearLayout endTimeLinearLayout;
    @BindView(R.id.silence_mode_start_line)
    View silence_mode_start_line;
    @BindView(R.id.silence_mode_end_line)
    View silence_mode_end_line;
    @BindView(R.id.silence_mode_tip)
    TextView silenceModeTip;
    @BindView(R.id.startTimeText)
    TextView startTimeText;
    @BindView(R.id.endTimeText)
    TextView endTimeText;
    /**
     * Both pickers are built by initPickers and replaced by new instances each time refreshTimes
     * runs.
     */
    private TimePicker startPicker;
    private TimePicker endPicker;
    /**
     * Flipped on each tap of its row; true means the picker is currently added to its layout.
     */
    private boolean startPickerShown = false;
    private boolean endPickerShown = false;
    /**
     * Handed to each picker through setYearLimt.
     */
    private int yearLimit = 5;
    /**
     * UTC "HH:mm" values taken from the pickers by updateTimeFields; at first they are the
     * presenter's stored values.
     */
    private String start = null;
    private String end = null;
    /**
     * Set in onCreate from the container registered under the intent's device id; get() returns
     * null if that container has been collected.
     */
    private WeakReference<DevicePresenter> presenterRef;
    /**
     * The last known window: seeded from the presenter, replaced by each object sent in
     * saveSilence and by each reply in onSilenceParam. start/end are compared against it to decide
     * whether a picker change needs sending.
     */
    private SilenceParamMoshi silenceParam;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Cleared before each save and set by onSilenceParam; the 15 s timeout reports failure only
     * while it is false and no exit is pending.
     */
    private boolean received = false;
    private String deviceId;
    /**
     * Set to false by a failed-save timeout just before the switch is reset, so the listener's
     * next call only hides or shows the panel and sets the flag back, instead of saving again.
     */
    private boolean hideAllowed = true;
    private boolean showAllowed = true;
    /**
     * True while leaving the screen waits for a save: a reply then finishes the activity, and a
     * timeout shows a dialog and keeps the user on the screen.
     */
    private boolean exitPending = false;
    private ProgressDialog progressDialog;
    private DeviceMoshi device;
    /**
     * True between showing the trial-device refusal and the programmatic revert of the switch, so
     * the revert's own callback is ignored.
     */
    private boolean trialPermissionShown = false;

    /**
     * When the activity is destroyed or finishing, nothing is dismissed and the field keeps its
     * dialog.
     */
    private void dismissProgress() {
        if (!isDestroyed() && !isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Any earlier spinner is dismissed first, so at most one is held. It cannot be cancelled, so
     * the user waits for a reply or for the 15 s timeout.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Reads both pickers, shows them as zero-padded local text, and stores them as UTC. For
     * example, in a UTC+2 zone a start picker at 22:30 shows "22:30" and stores "20:30".
     */
    private void updateTimeFields() {
        startTimeText.setText(toTimeString(startPicker.getHour(), startPicker.getMin()));
        start = localToUtc(startPicker.getHour() + ":" + startPicker.getMin(), true);
        endTimeText.setText(toTimeString(endPicker.getHour(), endPicker.getMin()));
        end = localToUtc(endPicker.getHour() + ":" + endPicker.getMin(), false);
    }

    /**
     * Converts the presenter's UTC window to local time, turns each end into today's Date, and
     * builds fresh pickers at those times.
     */
    private void initPickers() {
        String startText = utcToLocal(presenterRef.get().getSilenceStart(), true);
        String endText = utcToLocal(presenterRef.get().getSilenceEnd(), false);
        // utcToLocal always returns an "HH:mm" string, its fallback included, so the split and
        // parse in parseToday find both parts.
        Date startDate = parseToday(startText);
        Date endDate = parseToday(endText);
        startPicker = createPicker(PickerType.TYPE_HM, startDate);
        endPicker = createPicker(PickerType.TYPE_HM, endDate);
        startPicker.setTime(startDate.getHours(), startDate.getMinutes());
        endPicker.setTime(endDate.getHours(), endDate.getMinutes());
    }

    /**
     * Fills silenceParam from the presenter when it is still reachable; otherwise the fields keep
     * the defaults of a new SilenceParamMoshi.
     */
    private void setupViews() {
        common_title_name.setText(getResources().getString(R.string.silence_mode_text));
        // The partner-brand build uses a different tip string.
        String tip = BrandConfig.getInstance().isPartnerBrand() ? getResources().getString(R.string.silence_mode_tip_opove) : getResources().getString(R.string.silence_mode_tip);
        silenceModeTip.setText(tip);
        silenceParam = new SilenceParamMoshi();
        if (presenterRef != null && presenterRef.get() != null) {
            silenceParam.start = presenterRef.get().getSilenceStart();
            silenceParam.enable = presenterRef.get().isSilenceEnabled();
            silenceParam.end = presenterRef.get().getSilenceEnd();
        }
        start = silenceParam.start;
        end = silenceParam.end;
        initPickers();
        // The state is set before the listener is registered, so the initial value does not
        // trigger a save.
        silence_mode_slipbutton.setChecked(silenceParam.enable);

        if (silenceParam.enable) {
            silence_mode_linear.setVisibility(View.VISIBLE);
            startTimeText.setText(formatHourMinute(utcToLocal(silenceParam.start, true)));
            endTimeText.setText(formatHourMinute(utcToLocal(silenceParam.end, false)));
        } else {
            silence_mode_linear.setVisibility(View.GONE);
        }
        silence_mode_slipbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final SwitchButton switchButton, final boolean isChecked) {
                // Trial devices: revert the toggle; the revert itself triggers this callback once more
                if(device.is_trial && trialPermissionShown){
                    trialPermissionShown = false;
                    return;
                }

                if(device.is_trial && !trialPermissionShown){
                    trialPermissionShown = true;
                    // The revert runs 200 ms later on the main thread, outside this callback. Its
                    // own callback then hits the branch above and clears the flag.
                    Observable.timer(200L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    switchButton.setChecked(!switchButton.isChecked());
                                }
                            });

                    showErrorDialog(R.string.device_trial_no_permiss);
                    return;
                }

                // Changes caused by resetting the switch after a failed save are not sent again
                if (!hideAllowed) {
                    hideAllowed = true;
                    silence_mode_linear.setVisibility(View.GONE);
                } else if (!showAllowed) {
                    showAllowed = true;
                    silence_mode_linear.setVisibility(View.VISIBLE);
                } else {
                    // Turning the switch on or off saves at once, using whatever times the pickers
                    // hold.
                    if (isChecked) {
                        AnalyticsHelper.onEventWithParams(SilenceModeActivity.this, "user_set_dnd_mode", AnalyticsHelper.singleEntryMap("result", "true"));
                        silence_mode_linear.setVisibility(View.VISIBLE);
                        // These texts come from silenceParam, the last known window, before
                        // saveSilence rebuilds it from the pickers.
                        startTimeText.setText(formatHourMinute(utcToLocal(silenceParam.start, true)));
                        endTimeText.setText(formatHourMinute(utcToLocal(silenceParam.end, false)));
                        showProgress();
                        received = false;
                        // hide=true: if the save times out, the switch is reset and its next
                        // callback only hides the panel.
                        scheduleTimeout(true, false);
                        saveSilence();
                    } else {
                        AnalyticsHelper.onEventWithParams(SilenceModeActivity.this, "user_set_dnd_mode", AnalyticsHelper.singleEntryMap("result", "false"));
                        silence_mode_linear.setVisibility(View.GONE);
                        showProgress();
                        received = false;
                        // show=true: on timeout, the reset of the switch only shows the panel
                        // again.
                        scheduleTimeout(false, true);
                        saveSilence();
                    }
                }
            }
        });
    }

    /**
     * Closes both picker rows and detaches the pickers; the shown flags are left unchanged.
     */
    private void hideTimeViews() {
        startTimeLinearLayout.setVisibility(View.GONE);
        startTimeLinearLayout.removeAllViews();
        silence_mode_start_line.setVisibility(View.GONE);
        endTimeLinearLayout.setVisibility(View.GONE);
        endTimeLinearLayout.removeAllViews();
        silence_mode_end_line.setVisibility(View.GONE);
    }

    /**
     * Reloads the displayed times and rebuilds the pickers from the presenter, dropping any picker
     * edits that were not confirmed.
     */
    private void refreshTimes() {
        startTimeText.setText(formatHourMinute(utcToLocal(presenterRef.get().getSilenceStart(), true)));
        endTimeText.setText(formatHourMinute(utcToLocal(presenterRef.get().getSilenceEnd(), false)));
        initPickers();
    }

    /**
     * updateTimeFields must run first so that start and end match the pickers before they are
     * copied into the outgoing object.
     */
    private void saveSilence() {
        updateTimeFields();
        // a new object: the one a reply left here is the presenter's record of the robot's window
        silenceParam = new SilenceParamMoshi();
        silenceParam.start = start;
        silenceParam.end = end;
        silenceParam.enable = silence_mode_slipbutton.isChecked();
        // Without a presenter nothing is sent, and the pending timeout will report failure.
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().updateSilenceParam(silenceParam);
            // After 5 s the window is requested again, so the robot's stored values arrive through
            // onSilenceParam. The timer is added to subscriptions, so onDestroy cancels it.
            subscriptions.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestQuietHours();
                        }
                    }));
        }
    }

    /**
     * Asks before leaving only when an open picker row differs from silenceParam. Cancel leaves
     * without saving; OK saves and waits, and onSilenceParam then finishes the activity or the
     * timeout keeps the screen.
     */
    @OnClick(R.id.common_title_back)
    public void backOnClick() {
        updateTimeFields();
        // && binds tighter than ||, so each row is checked only while it is shown. For example, an
        // open start row moved from 22:00 to 23:00 local gives a new start, and the dialog
        // appears.
        if (startTimeLinearLayout.isShown() && !start.equals(silenceParam.start) || endTimeLinearLayout.isShown() && !end.equals(silenceParam.end)) {
            exitPending = true;
            new AlertDialog.Builder(SilenceModeActivity.this).setMessage(R.string.silence_mode_set_title).setNegativeButton(R.string.menu_title_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitPending = false;
                    dialog.dismiss();
                    SilenceModeActivity.this.finish();
                }
            }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveSilence();
                    dialog.dismiss();
                    showProgress();
                    scheduleTimeout(false, false);
                }
            }).create().show();
        } else {
            finish();
        }
    }

    /**
     * Each tap toggles the end picker. Opening it attaches the picker set to the presenter's end
     * time; closing it reads the pickers and saves only if the UTC end differs from
     * silenceParam.end.
     */
    @OnClick(R.id.end_time_linear)
    public void endTimeOnClick() {
        if(device.is_trial){
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        endPickerShown = !endPickerShown;
        if (endPickerShown) {
            endTimeLinearLayout.setVisibility(View.VISIBLE);
            endTimeLinearLayout.addView(endPicker);
            silence_mode_end_line.setVisibility(View.VISIBLE);
            Date d = parseToday(utcToLocal(presenterRef.get().getSilenceEnd(), false));
            // Reopening shows the presenter's end time, not the last value picked, until the robot
            // has confirmed that value.
            endPicker.setTime(d.getHours(), d.getMinutes());
        } else {
            updateTimeFields();
            endTimeLinearLayout.setVisibility(View.GONE);
            endTimeLinearLayout.removeAllViews();
            silence_mode_end_line.setVisibility(View.GONE);
            // end is never null here, since updateTimeFields has just set it from localToUtc,
            // which always returns a string.
            if (end.equals(silenceParam.end)) {
                return;
            }
            showProgress();
            received = false;
            scheduleTimeout(false, false);
            saveSilence();
        }
    }

    /**
     * Order matters: views are bound, the presenter is found and attached, the window is requested
     * and device is read before setupViews, which uses both. device stays null when no presenter
     * is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silence_mode_layout);
        ButterKnife.bind(SilenceModeActivity.this);

        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("device_id");
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }

        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().attachView(SilenceModeActivity.this);

            // The answer arrives through onSilenceParam.
            presenterRef.get().requestQuietHours();

            device = presenterRef.get().getDevice();
        }

        setupViews();
    }

    /**
     * Cancels the 5 s re-request and the 15 s timeout so they cannot touch the views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Mirrors endTimeOnClick for the start row: trial devices are refused, opening resets the
     * picker to the presenter's start, and closing saves only a changed UTC start.
     */
    @OnClick(R.id.start_time_linear)
    public void startTimeOnClick() {
        if(device.is_trial){
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        startPickerShown = !startPickerShown;
        if (startPickerShown) {
            startTimeLinearLayout.setVisibility(View.VISIBLE);
            startTimeLinearLayout.addView(startPicker);
            silence_mode_start_line.setVisibility(View.VISIBLE);
            Date d = parseToday(utcToLocal(presenterRef.get().getSilenceStart(), true));
            startPicker.setTime(d.getHours(), d.getMinutes());
        } else {
            updateTimeFields();
            startTimeLinearLayout.setVisibility(View.GONE);
            startTimeLinearLayout.removeAllViews();
            silence_mode_start_line.setVisibility(View.GONE);
            if (start.equals(silenceParam.start)) {
                return;
            }
            showProgress();
            received = false;
            scheduleTimeout(false, false);
            saveSilence();
        }
    }

    // Drops the seconds from "HH:mm:ss"; other input is returned unchanged
    public String formatHourMinute(String s) {
        // For example, "22:00:00" becomes "22:00", while "22:00" has two parts and comes back as
        // it is. Null input throws, which the callers' catch turns into the default time.
        String[] parts = s.split(":");
        return parts.length == 3 ? parts[0] + ":" + parts[1] : s;
    }

    /**
     * Builds a Date for today at the given hour and minute in the default zone. Calendar months
     * start at 0 and Joda months at 1, hence the +1. Input without a ':' or with non-numbers
     * throws.
     */
    public Date parseToday(String s) {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String[] parts = s.split(":");
        String hourText = parts[0];
        String minuteText = parts[1];
        int hour = Integer.parseInt(hourText);
        int minute = Integer.parseInt(minuteText);
        DateTime dt = new DateTime(y, m, d, hour, minute);
        return dt.toDate();
    }

    /**
     * Parses "HH:mm" as UTC and prints it in the default zone; for example, "21:00:00" becomes
     * "05:00" in a UTC+8 zone. Any failure, null input included, gives "22:00" for a start and
     * "07:00" for an end.
     */
    public String utcToLocal(String s, boolean start) {
        try {
            s = formatHourMinute(s);
            // With no date in the text, Joda parses onto its default date of 1970-01-01, so the
            // zone offset used is the one in force on that date.
            DateTimeFormatter format = DateTimeFormat.forPattern("HH:mm").withZoneUTC();
            DateTime parsedDate = format.parseDateTime(s);
            return format.withZone(DateTimeZone.getDefault()).print(parsedDate);
        } catch (Exception e) {
            return (start) ? "22:00" : "07:00";
        }
    }

    /**
     * After the message is dismissed, activities are closed back to CenterDeviceActivity.
     */
    @Override
    public void onVoiceUpdated(boolean success) {
        int resId = success ? R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail;
        showMessageDialog(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    /**
     * Only the most recent timeout stays active; scheduleTimeout unsubscribes the one before it.
     */
    private Subscription timeoutSubscription;

    /**
     * Starts a 15 s timeout for the current save. hide and show say which listener flag to clear
     * before the switch is reset, so that resetting it does not send another save.
     */
    private void scheduleTimeout(final boolean hide, final boolean show) {
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed())
            timeoutSubscription.unsubscribe();
        subscriptions.add(timeoutSubscription = Observable
                .timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // exitPending is still true only if no reply has finished the activity. In
                        // that case the user stays: OK reloads the presenter's window, resets the
                        // switch and closes both pickers.
                        if (exitPending) {
                            dismissProgress();
                            if (hide) {
                                hideAllowed = false;
                            }
                            if (show) {
                                showAllowed = false;
                            }
                            new AlertDialog.Builder(SilenceModeActivity.this).setMessage(R.string.silence_mode_set_failed_tip).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    refreshTimes();
                                    silence_mode_slipbutton.setChecked(presenterRef.get().isSilenceEnabled());
                                    hideTimeViews();
                                    exitPending = false;
                                }
                            }).create().show();
                        } else if (!received) {
                            if (hide) {
                                hideAllowed = false;
                            }
                            if (show) {
                                showAllowed = false;
                            }
                            dismissProgress();
                            refreshTimes();
                            showErrorDialog(R.string.silence_mode_set_failed_tip);
                            silence_mode_slipbutton.setChecked(presenterRef.get().isSilenceEnabled());
                        }
                    }
                }));
    }

    /**
     * Zero-pads both parts: (7, 5) gives "07:05" and (14, 30) gives "14:30".
     */
    public String toTimeString(int hour, int min) {
        String h;
        String m;
        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = hour + "";
        }
        if (min < 10) {
            m = "0" + min;
        } else {
            m = min + "";
        }
        return h + ":" + m;
    }

    /**
     * The activity is the change listener, but its onDateChanged is empty, so picker values are
     * read only when a row closes or on back.
     */
    private TimePicker createPicker(PickerType type, Date date) {
        TimePicker picker = new TimePicker(this, type);
        picker.setStartDate(date);
        picker.setYearLimt(yearLimit);
        picker.setOnChangeLisener(this);
        picker.show();
        return picker;
    }

    @Override
    public void onDateChanged(Date date, TimePicker picker) {

    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        int messageRes = success ? R.string.message_firmware_update_finished : R.string.message_firmware_update_error;
        showMessageDialog(messageRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    /**
     * Other run modes are ignored.
     */
    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        if (runMode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        } else if (runMode == RebootController.RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    /**
     * This screen does not use the map, cleaning, status or network updates below; each is left
     * empty.
     */
    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParam) {

    }

    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxParam) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParam) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi mFirmwareProcessParamMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi voiceUpgradeProcessMoshi) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> regions) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onDateChanged(Date date) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolume) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopMode) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi list) {

    }

    @Override
    public void onMap(Map map) {

    }

    @Override
    public void onPose(Pose pose) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    /**
     * The inverse of utcToLocal: it parses in the default zone and prints in UTC, so "05:00" in a
     * UTC+8 zone becomes "21:00". It uses the same fallbacks on failure.
     */
    public String localToUtc(String s, boolean start) {
        try {
            s = formatHourMinute(s);
            DateTimeFormatter format = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.getDefault());
            DateTime parsedDate = format.parseDateTime(s);
            return format.withZoneUTC().print(parsedDate);
        } catch (Exception e) {
            return (start) ? "22:00" : "07:00";
        }
    }

    @Override
    public void onLines(Vector<Line> lines) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    /**
     * The reply replaces silenceParam. Times are redrawn only when the window is enabled, and
     * refreshTimes reads the presenter's getters, not this object.
     */
    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParam) {
        this.silenceParam = silenceParam;
        if (this.silenceParam.enable) {
            refreshTimes();
        }
        // Setting received stops the pending timeout from reporting failure.
        received = true;
        dismissProgress();
        // A save started by leaving the screen ends here by finishing the activity.
        if (exitPending) {
            finish();
            exitPending = false;
        }
    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParamMoshi) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode runMode) {

    }

    @Override
    public void onMapUpdate(Map map) {

    }

    @Override
    public void onDockPose(Pose pose) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }
}
