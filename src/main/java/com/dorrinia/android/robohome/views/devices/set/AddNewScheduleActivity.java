/*
 * Screen for creating a new scheduled device task or editing, deleting and re-saving an existing
 * one, all through CloudClient. The intent extra CHOOSE_SCHEDULE picks the mode: true builds a
 * fresh ScheduledTaskMoshi, anything else edits the task held in ScheduledTaskCache. Time and date
 * pickers give the start. Repeat days, duration and regions come back from child screens via
 * onActivityResult. Saving rejects a past one-off time, asks before keeping a time within an hour
 * of a cached task, checks the region switch, then sends the request. The activity finishes once
 * the cloud call succeeds. The static date fields and dateEnabled are shared across instances, and
 * every subscription lives in subscriptions4 until onDestroy.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.InfoMoshi;
import com.dorrinia.android.cloudservice.moshi.device.RegionMoshi;
import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.robohome.cache.ScheduledTaskCache;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.ui.picker.PickerListener;
import com.dorrinia.android.robohome.ui.picker.TimePicker;
import com.dorrinia.android.robohome.ui.picker.PickerType;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.dorrinia.android.robohome.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Implements PickerListener because every picker built below registers this activity as its change
 * listener.
 */
public class AddNewScheduleActivity extends BaseActivity implements PickerListener {

    /**
     * Request codes tell onActivityResult which child screen (repeat, duration or region) is
     * returning.
     */
    private static final int REQUEST_CODE_REPEAT = 0;
    private static final int REQUEST_CODE_DURATION = 1;
    private static final int REQUEST_CODE_CHOOSE_REGION = 2;
    /**
     * Key read in onCreate to find the device presenter, and passed on unchanged to
     * ChooseRegionActivity and CheckUpdateActivity.
     */
    private final static String EXTRA_DEVICE_ID = "device_id";
    /**
     * These statics outlive the activity and are shared by every instance, so a new screen starts
     * with what the last one left. saveSchedule and initChooseMode reset dateEnabled to true;
     * otherwise leaving without saving keeps it as set.
     */
    public static int selectedYear, selectedMonth, selectedDay;//年月日
    /**
     * True means the task is a one-off on a specific date: the date row is shown and saveOnclick
     * refuses past times. False when repeat days are set.
     */
    public static boolean dateEnabled = true;  //是否显示日期
    @BindView(R.id.toolbar_cancel)
    TextView toolbar_cancel;
    @BindView(R.id.toolbar_save)
    TextView toolbar_save;
    @BindView(R.id.date_choose_tv)
    TextView date_choose_tv;
    @BindView(R.id.repeat_choose_tv)
    TextView repeat_choose_tv;
    @BindView(R.id.duration_choose_tv)
    TextView duration_choose_tv;
    @BindView(R.id.toobar_name)
    TextView toobar_name;
    @BindView(R.id.addschedule_time)
    LinearLayout addschedule_time;
    @BindView(R.id.addschedule_date_real)
    RelativeLayout addschedule_date_real;
    @BindView(R.id.addschedule_repeat_real)
    RelativeLayout addschedule_repeat_real;
    @BindView(R.id.addschedule_duration_real)
    RelativeLayout addschedule_duration_real;
    @BindView(R.id.schedule_choose_region)
    RelativeLayout scheduleChooseRegionRelative;
    //是否使用区域清扫
    @BindView(R.id.switch_region)
    SwitchButton regionSwitchBtn;
    @BindView(R.id.addschedule_delete_btn)
    Button addschedule_delete_btn;
    @BindView(R.id.date_picker)
    LinearLayout date_picker;
    @BindView(R.id.choose_area_tv)
    TextView TextChooseRegion;
    @BindView(R.id.view_choose_region)
    View viewLine;
    /**
     * Filled only when the intent carries a device id. Otherwise it stays null, and device below
     * stays null too.
     */
    private WeakReference<DevicePresenter> deviceRef;
    /**
     * Hour/minute picker placed in addschedule_time by setupViews. In edit mode it starts at the
     * task's start; in choose mode it starts one hour from now.
     */
    private TimePicker timePicker = null;
    /**
     * Year/month/day picker. It sits in the date_picker container only while datePickerShown is
     * true, but the save and sync code read it even when hidden.
     */
    private TimePicker datePicker = null;
    private DeviceMoshi device;
    /**
     * Filled from timePicker in saveOnclick just before the start DateTime is built.
     */
    private int selectedHour, selectedMinute;
    /**
     * Passed to every picker through setYearLimt.
     */
    private int yearLimit = 5;
    /**
     * The task being built or edited. In choose mode it is a new object; in edit mode it is the
     * cached one. It is re-read from the cache after the region screen returns.
     */
    private ScheduledTaskMoshi task = null;
    private boolean isChooseMode = false;  //是否是添加schedule；否则是编辑schedule
    /**
     * Repeat-day bitmask kept in step with task's repeat days (see encodeRepeatBits). hasConflict
     * uses it to treat the new task as one-off (0) or repeating, and only updateSchedule copies it
     * into task.repeat.
     */
    private int repeat = 0;
    /**
     * Toggled by each tap on the date row. Showing and hiding the date picker follows it.
     */
    private boolean datePickerShown = false;
    /**
     * Snapshot of the cached schedule list taken in onCreate. hasConflict compares the chosen time
     * against it.
     */
    private List<ScheduledTaskMoshi> tasks = new ArrayList<>();
    /**
     * Holds the startup timer and every create/update/delete call, so onDestroy can cancel them
     * before they reach a destroyed screen.
     */
    private final CompositeSubscription subscriptions4 = new CompositeSubscription();

    /**
     * 取消按钮
     */
    @OnClick
    public void cancelOnclick() {
        // Leaves without any request. The static date fields and dateEnabled keep whatever this
        // screen last set.
        this.finish();
    }

    /**
     * 点击日期按钮
     */
    @OnClick
    public void dateOnclick() {
        // The first tap attaches the picker and the next tap detaches it. removeAllViews on close
        // keeps the same picker from being added twice.
        datePickerShown = !datePickerShown;
        if (datePickerShown) {
            date_picker.setVisibility(View.VISIBLE);
            date_picker.addView(datePicker);
        } else {
            date_picker.setVisibility(View.GONE);
            date_picker.removeAllViews();

            //结束时同步日期值 可能是用户重新滑动了, 那没办法, 最新值可能不是手动点击日历项得到的
            selectedYear = datePicker.getYear();
            // Month and day are not zero-padded in the label, so month 3 day 5 shows as year.3.5.
            selectedMonth = datePicker.getMonth();
            selectedDay = datePicker.getDay();
            date_choose_tv.setText("" + (selectedYear) + "." + selectedMonth + "." + selectedDay);
        }
    }

    /**
     * 重复按钮
     */
    @OnClick
    public void repeatOnclick() {
        Intent intent = new Intent(AddNewScheduleActivity.this, RepeatActivity.class);
        // RepeatActivity gets the current day flags. Its result arrives under REQUEST_CODE_REPEAT.
        intent.putExtra("repeat", task.getRepeatDays());
        startActivityForResult(intent, REQUEST_CODE_REPEAT);
    }

    /**
     * 时长按钮
     */
    @OnClick
    public void durationOnclick() {
        Intent intent = new Intent(AddNewScheduleActivity.this, DurationActivity.class);
        // The brand flag picks between the two text forms that getDurationText can produce. The
        // same switch is used wherever duration or repeat text is shown.
        if (BrandConfig.getInstance().isCustomBrand()) {
            intent.putExtra("duration", task.getDurationText(this, true));
        } else {
            intent.putExtra("duration", task.getDurationText(this, false));
        }
        startActivityForResult(intent, REQUEST_CODE_DURATION);
    }

    /**
     * 删除按钮
     */
    @OnClick
    public void deleteOnclick() {
        //判断设备状态
        if (device.is_trial) {
            // Trial devices are refused before the network check. After both checks pass,
            // deleteSchedule sends the delete for the current task, and the screen closes only
            // when that succeeds.
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        //判断网络
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
            return;
        }
        AnalyticsHelper.onEvent(AddNewScheduleActivity.this, "user_delete_schedule_task");
        //删除预约任务
        deleteSchedule(task);
    }


    /**
     * 保存
     */
    @OnClick
    public void saveOnclick() {
        //判断设备状态
        if (device.is_trial) {
            // Same trial-device and network guards as delete, checked before any picker value is
            // read.
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        //判断网络
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
            return;
        }
        //保存日期
        selectedYear = datePicker.getYear();
        // The date always comes from the date picker, even when it is hidden, so the picker's
        // value replaces whatever the shared static fields held.
        selectedMonth = datePicker.getMonth();
        selectedDay = datePicker.getDay();

        selectedHour = timePicker.getHour();
        selectedMinute = timePicker.getMin();
        // Built in the default time zone with seconds at zero. compareToNow gives a negative
        // result when this moment is already past, for example 09:00 chosen when it is now 09:30
        // on the same day.
        final DateTime dateTime = new DateTime(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
        //①满足这样的条件不能预约成功：预约的时间早于当前，并且重复项为空
        int i = compareToNow(dateTime);
        // enabled becomes false only for a dated one-off in the past, which the next check stops
        // anyway. Repeating tasks are always marked enabled here.
        if (dateEnabled) {
            if (i < 0) {
                task.enabled = false;
            } else {
                task.enabled = true;
            }
        } else {
            task.enabled = true;
        }

        // A past one-off cannot be saved. Repeating tasks skip this check and go straight to the
        // conflict test.
        if (dateEnabled && i < 0) {

            showErrorDialog(R.string.cannot_create_passdate);
            return;
        } else {
            // On a conflict the user decides. The positive button continues to the region check;
            // the negative one only closes the dialog and leaves the form open.
            if (hasConflict(dateTime, task.getRepeatDays())) {
                DialogHelper.showMessageDialogWithListeners(AddNewScheduleActivity.this, R.string.invalidate_scheduletask,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveWithRegionCheck(dateTime);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                saveWithRegionCheck(dateTime);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_schedule);
        ButterKnife.bind(this);
        // The presenter is looked up by the id extra. If either is missing, deviceRef and device
        // stay null.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_DEVICE_ID) != null) {
            deviceRef = new WeakReference<DevicePresenter>(DeviceContainerManager.getInstance().getContainerById(
                    getIntent().getStringExtra(EXTRA_DEVICE_ID)));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            device = deviceRef.get().getDevice();
        }

        // Taken once here, so tasks changed elsewhere while this screen is open are not seen by
        // hasConflict.
        tasks = ScheduledTaskCache.getInstance().getScheduledTasks();

        // The init methods create task and timePicker, and setupViews below relies on both. When
        // the intent has no extras, neither init runs.
        if (getIntent().getExtras() != null) {
            isChooseMode = getIntent().getBooleanExtra("CHOOSE_SCHEDULE", false);
            if (isChooseMode) {
                //选择模式
                initChooseMode();
            } else {
                //编辑模式
                initEditMode();
            }
        }
        // Must run after the init method, because it adds the timePicker that the init method
        // created.
        setupViews();

        //延时后把时间选择器滚动到预约时间
        Subscription subscription = Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            // Runs 500 ms after creation on the main thread. It scrolls the time picker to the
            // task's start time of day, or to one hour from now when the task has no startDate.
            // The subscription is kept so onDestroy can cancel it before it fires.
            @Override
            public void call(Long aLong) {
                if (timePicker != null && task != null) {
                    if (task.startDate != null) {
                        AbstractDateTime startTimeOfToday = task.getStartTimeOfToday();
                        timePicker.setTime(startTimeOfToday.getHourOfDay(), startTimeOfToday.getMinuteOfHour());
                    } else {
                        DateTime now = DateTime.now().plusHours(1);
                        timePicker.setTime(now.getHourOfDay(), now.getMinuteOfHour());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Timber.e(throwable);
            }
        });
        subscriptions4.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the startup timer and any pending cloud call, so their callbacks do not touch
        // views after destruction.
        if (!subscriptions4.isUnsubscribed()) {
            subscriptions4.unsubscribe();
        }
    }

    /**
     * 初始化选择模式
     */
    private void initChooseMode() {

        // Choose mode: a fresh task with every repeat flag false (one-off), resized to the length
        // of the schedule_repeat string array. maxDuration starts at 360.
        task = new ScheduledTaskMoshi();
        dateEnabled = true;
        boolean[] repeat = new boolean[getResources().getStringArray(R.array.schedule_repeat).length];
        task.setRepeatDays(repeat);
        task.maxDuration = 360;
        //编辑时不显示此按钮
        addschedule_delete_btn.setVisibility(View.GONE);
        //预约时间
        String initDate = task.formatDate(defaultStartDate());
        date_choose_tv.setText(initDate);
        //选择区域
        if (AppHelper.isChineseLocale(this)) {
            // The "个" suffix is added only for Chinese locales. Edit mode and the region result
            // use the same rule.
            TextChooseRegion.setText("0个");
        } else {
            TextChooseRegion.setText("0");
        }

        //重复： 只扫一次
        repeat_choose_tv.setText(getResources().getString(R.string.onlyonce));
        //时长： 不限时
        duration_choose_tv.setText(getResources().getString(R.string.text_duration_unlimited));

        // Time picker starts one hour from now; onCreate's delayed call may scroll it again.
        initDefaultTimePicker();

        datePicker = createDatePicker(PickerType.TYPE_YMD);

    }

    /**
     * Edit mode shows the delete button and reads the cached task. It sets repeat, the labels, the
     * region switch and dateEnabled from that task, builds both pickers at the task's start, and
     * warns when its region state is not Valid.
     */
    private void initEditMode() {
        //编辑时显示此按钮
        addschedule_delete_btn.setVisibility(View.VISIBLE);

        task = ScheduledTaskCache.getInstance().getScheduledTask();
        // Seeds the repeat field so hasConflict and updateSchedule see the task's current days
        // even if the repeat screen is never opened.
        repeat = task.getRepeatBitmask();
        //预约时间
        date_choose_tv.setText(task.getStartDateString());
        //选择区域
        String infoStr = task.info;
        int regionCount = 0;
        // Counts only regions whose count is above zero. For regions with counts 2, 0 and 1 the
        // label shows 2.
        if (infoStr != null && !infoStr.trim().isEmpty()) {
            RegionMoshi region = parseInfo(task.info).region;
            List<RegionMoshi.RegionInfo> regionInfos = region.regions;
            for (int i = 0; i < regionInfos.size(); i++) {
                if (regionInfos.get(i).count > 0) {
                    regionCount++;
                }
            }
        }

        if (AppHelper.isChineseLocale(this)) {
            TextChooseRegion.setText(regionCount + "个");
        } else {
            TextChooseRegion.setText(regionCount + "");
        }
        // The switch is only turned on here; with zero regions it stays in whatever state the
        // layout gives it.
        if (regionCount > 0) {
            //用户设置了区域清扫，此开关默认开启
            regionSwitchBtn.setChecked(true);
        }
        // Index 0 is Sunday and 6 is Saturday, matching the weekend check. Checks run in order:
        // all seven, weekend only, Monday to Friday only, none, then a generated description. At
        // least seven flags are needed.
        boolean[] value = task.getRepeatDays();
        //重复  重复值
        if (value[0] && value[1] && value[2] && value[3] && value[4] && value[5] && value[6]) {
            repeat_choose_tv.setText(getResources().getString(R.string.everyday));
        } else if ((value[0] && !value[1] && !value[2] && !value[3] && !value[4] && !value[5] && value[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.weekend));
        } else if ((!value[0] && value[1] && value[2] && value[3] && value[4] && value[5] && !value[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.workday));
        } else if ((!value[0] && !value[1] && !value[2] && !value[3] && !value[4] && !value[5] && !value[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.onlyonce));
        } else {
            if (BrandConfig.getInstance().isCustomBrand()) {
                repeat_choose_tv.setText(task.getRepeatDescription(this, true).trim());
            } else {
                repeat_choose_tv.setText(task.getRepeatDescription(this, false).trim());
            }
        }

        //时长
        if (BrandConfig.getInstance().isCustomBrand()) {
            duration_choose_tv.setText(task.getDurationText(this, true));
        } else {
            duration_choose_tv.setText(task.getDurationText(this, false));
        }
        //修改
        if (task.repeat != 0) {
            // A repeating task hides the date row, so saving ignores the past-date rule. A one-off
            // keeps the date enabled.
            dateEnabled = false;
            date_picker.setVisibility(View.GONE);
            addschedule_date_real.setVisibility(View.GONE);
        } else {
            dateEnabled = true;
        }

        // Both pickers are built after task is set, because they start from its start date and
        // time.
        datePicker = createDatePickerFromSchedule(PickerType.TYPE_YMD);
        recreateTimePicker();

        // Valid shows nothing. Invalid and PartialValidity each show their own warning; any other
        // state is passed over silently.
        if (task != null) {
            if (task.scheduleTaskRegionState != ScheduledTaskMoshi.ScheduleTaskRegionState.Valid) {
                if (task.scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.Invalid) {
                    showErrorDialog(R.string.activity_schedule_region_invalid);
                } else if (task.scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.PartialValidity) {
                    showErrorDialog(R.string.activity_schedule_region_partial_valid);
                }
            }
        }
    }

    private void showForbiddenDialog() {
        // Used for HTTP 403 from any cloud call. Confirming closes activities back to
        // CenterDeviceActivity.
        showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    public void recreateTimePicker() {
        // Creates the picker at the task's start but does not place it in the layout; setupViews
        // does that.
        timePicker = createTimePicker(PickerType.TYPE_HM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a back press from the child screen, leave the form
        // unchanged.
        if (data != null) {
            if (requestCode == REQUEST_CODE_REPEAT) {
                //用户更新了周重复项
                boolean[] repeats = data.getBooleanArrayExtra("repeat_value");
                // Stores the new days on the task and recomputes the bitmask, for example Monday
                // to Friday gives 62.
                task.setRepeatDays(repeats);
                repeat = encodeRepeatBits(repeats);
                // repeat_flag true hides the date row and disables the past-date check. False
                // shows the row again.
                if (data.getBooleanExtra("repeat_flag", false)) {
                    date_picker.setVisibility(View.GONE);
                    addschedule_date_real.setVisibility(View.GONE);
                    dateEnabled = false;
                } else {
                    date_picker.setVisibility(View.VISIBLE);
                    addschedule_date_real.setVisibility(View.VISIBLE);
                    dateEnabled = true;

                    // Only when editing: if the task's start has passed, it is moved to now. The
                    // date picker is then rebuilt at that start, and the statics and label are
                    // synced from it. The new picker is attached the next time the date row is
                    // opened.
                    if (!isChooseMode) {
                        int i = compareToNow(task.getStartDateTime().toDateTime());
                        if (i < 0) { // 时限已过
                            // setStartDate is followed by setting the value read back from
                            // getStartDateTime, so the stored start takes the form
                            // getStartDateTime returns. saveSchedule repeats this pattern.
                            task.setStartDate(new DateTime());
                            DateTime startDate2 = task.getStartDateTime();
                            task.setStartDate(startDate2);
                        }
                        //日期只显示非重复的
                        datePicker = createDatePickerFromSchedule(PickerType.TYPE_YMD);
                        syncDateFields();
                    }
                }
                // Besides the label, this resets dateEnabled from the bitmask, after the flag
                // branch above has set it.
                updateRepeatText(repeats);
            } else if (requestCode == REQUEST_CODE_DURATION) {
                // A result without duration_code sets maxDuration to 0.
                task.maxDuration = data.getIntExtra("duration_code", 0);
                if (BrandConfig.getInstance().isCustomBrand()) {
                    duration_choose_tv.setText(task.getDurationText(this, true));
                } else {
                    duration_choose_tv.setText(task.getDurationText(this, false));
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_REGION) {
                //用户选择了指定区域
                task = ScheduledTaskCache.getInstance().getScheduledTask();
                // The task itself was re-read from the cache, because the region screen works on
                // the object placed there before it opened. This extra key only updates the count
                // label.
                int region_count = data.getIntExtra("REION_COUNT_CODE", 0);
                if (AppHelper.isChineseLocale(this)) {
                    TextChooseRegion.setText(region_count + "个");
                } else {
                    TextChooseRegion.setText(region_count + "");
                }
            }
        }
    }

    /**
     * An offline device blocks region choice. Otherwise the firmware version decides between
     * opening the region screen and an upgrade path.
     */
    @OnClick
    public void onChooseRegionClicked() {
        //判断设备是否在线
        if (deviceRef != null && deviceRef.get() != null
                && deviceRef.get().getStatusSubject().getValue() == RobotState.OFFLINE) {
            showErrorDialog(R.string.devicestatus_offline);
            return;
        }
        //固件版本满足要求时才可挑选区域
        if (deviceRef.get().getSoftwareVersion() != null && FirmwareVersions.compareVersions(
                VersionConfigManager.getInstance().getRegionScheduleVersion(), deviceRef.get().getSoftwareVersion()) != -1) {
            // Opens unless compareVersions returns -1 for the required version against the
            // device's. A null device version falls through to the upgrade branch. The task is put
            // into the cache first so both screens share it.
            Intent intent = new Intent(AddNewScheduleActivity.this, ChooseRegionActivity.class);
            intent.putExtra(EXTRA_DEVICE_ID, device.deviceId);
            ScheduledTaskCache.getInstance().setScheduledTask(task);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_REGION);
            return;
        }
        //版本不满足时，主人可升级固件，否则弹出提示
        if (deviceRef.get().isOwner()) {
            // Owners are offered the firmware update screen; everyone else gets a message that
            // only the owner can update.
            new AlertDialog.Builder(AddNewScheduleActivity.this)
                    .setMessage(AddNewScheduleActivity.this.getResources().getString(R.string.msg_paint_track_use_limit))
                    .setNegativeButton(AddNewScheduleActivity.this.getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(AddNewScheduleActivity.this.getResources().getString(R.string.update_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(AddNewScheduleActivity.this, CheckUpdateActivity.class);
                            intent.putExtra(EXTRA_DEVICE_ID, device.deviceId);
                            AddNewScheduleActivity.this.startActivity(intent);
                        }
                    })
                    .create()
                    .show();
        } else {
            showErrorDialog(R.string.msg_not_owner_update_firmware);
        }
    }

    public void initDefaultTimePicker() {
        // Despite the method name used here, the picker is built with the hour/minute type. It
        // starts one hour from now.
        timePicker = createDatePickerFromNow(PickerType.TYPE_HM);
    }

    public void setupViews() {
        // The title is always the edit-schedule string, in both modes.
        toobar_name.setText(getResources().getString(R.string.editschedule));

        addschedule_time.addView(timePicker);
        // The region row and its divider follow the switch, both at start and on every change.
        if (regionSwitchBtn.isChecked()) {
            scheduleChooseRegionRelative.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            scheduleChooseRegionRelative.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }

        regionSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scheduleChooseRegionRelative.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                } else {
                    scheduleChooseRegionRelative.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }
            }
        });
    }

    public void refreshDevice() {
        //重新绘制设备状态
        if (deviceRef != null && deviceRef.get() != null) {
            deviceRef.get().startAllStreams();
        }
    }

    private void saveWithRegionCheck(final DateTime dateTime) {
        // Switch off: the task becomes a plain sweep and info is cleared, so any earlier region
        // choice is dropped.
        if (!regionSwitchBtn.isChecked()) {
            //用户未使用区域清扫
            task.task = "sweep";
            task.info = null;
            saveSchedule(dateTime);
        } else {
            // Switch on but no region info: the task is saved as a plain sweep after the user
            // confirms. The dialog offers only an OK button. With info present, task.task keeps
            // its current value.
            if (task.info == null) { //用户选择区域　空
                task.task = "sweep";
                new AlertDialog.Builder(AddNewScheduleActivity.this)
                        .setMessage(R.string.activity_region_not_choose_tip)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveSchedule(dateTime);  //保存　区域为空的预约任务
                            }

                        })
                        .show();
            } else {
                saveSchedule(dateTime);
            }
        }
    }

    private TimePicker createTimePicker(PickerType type) {
        TimePicker timePicker = new TimePicker(AddNewScheduleActivity.this, type);
        timePicker.setStartDate(new DateTime(task.getStartDateTime()).toDate());
        timePicker.setYearLimt(yearLimit);
        timePicker.setOnChangeLisener(this);
        timePicker.init();
        return timePicker;
    }

    /**
     * Returns null for null or empty input, and also when parsing fails, after logging the error.
     * Newlines are removed before parsing.
     */
    public InfoMoshi parseInfo(String jsonString) {
        if (jsonString == null || jsonString.length() == 0) {
            return null;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<InfoMoshi> deviceMoshiJsonAdapter = moshi.adapter(InfoMoshi.class);
        InfoMoshi infoMoshi = null;
        try {

            jsonString = jsonString.replaceAll("\n", "");
            infoMoshi = deviceMoshiJsonAdapter.fromJson(jsonString);
        } catch (IOException | JsonDataException ex) {
            Timber.e(ex);
        }
        return infoMoshi;
    }

    private void saveSchedule(DateTime dateTime) {
        // The start is set and then re-set from getStartDateTime, as in onActivityResult.
        task.setStartDate(dateTime);
        DateTime startDate2 = task.getStartDateTime();
        task.setStartDate(startDate2);

        // Create sends the task as built. Update first copies the repeat bitmask into task.repeat.
        if (isChooseMode) {
            createSchedule(task);
        } else {
            AnalyticsHelper.onEvent(this, "user_update_schedule_task");
            task.repeat = repeat;
            updateSchedule(task);
        }
        // Reset as soon as the request is sent, not when it finishes, so the next screen starts
        // with the date row enabled.
        dateEnabled = true;
    }

    private void showReLoginDialog() {
        // Used when the error code is 401 or 50006. Confirming closes the other activities, opens
        // the login screen and finishes this one.
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //跳转登录activity
                ContextHelper.getInstance().onPause(AddNewScheduleActivity.this);
                finishOtherActivities();
                Intent intent = new Intent(AddNewScheduleActivity.this, LoginActivity.class);
                AddNewScheduleActivity.this.startActivity(intent);
                //结束当前activity
                AddNewScheduleActivity.this.finish();
            }
        });
    }

    private int compareToNow(DateTime time) {
        // Negative when time is before now, 0 when equal, positive when later.
        return time.compareTo(new DateTime());
    }

    private void syncDateFields() {
        // Copies the date picker into the static fields and the label.
        selectedYear = datePicker.getYear();
        selectedMonth = datePicker.getMonth();
        selectedDay = datePicker.getDay();
        date_choose_tv.setText("" + (selectedYear) + "." + selectedMonth + "." + selectedDay);
    }

    /**
     * Same body as createDatePickerFromNow: both start one hour from now and differ only in the
     * picker type passed in.
     */
    private TimePicker createDatePicker(PickerType type) {
        TimePicker datePicker = new TimePicker(AddNewScheduleActivity.this, type);
        datePicker.setStartDate(defaultStartDate());
        datePicker.setYearLimt(yearLimit);
        datePicker.setOnChangeLisener(this);
        datePicker.init();
        return datePicker;
    }

    private TimePicker createDatePickerFromNow(PickerType type) {
        TimePicker datePicker = new TimePicker(AddNewScheduleActivity.this, type);
        datePicker.setStartDate(defaultStartDate());
        datePicker.setYearLimt(yearLimit);
        datePicker.setOnChangeLisener(this);
        datePicker.init();
        return datePicker;
    }

    /**
     * Starts at the task's current start date. Used in edit mode and after the repeat screen
     * switches a task back to one-off.
     */
    private TimePicker createDatePickerFromSchedule(PickerType type) {
        TimePicker datePicker = new TimePicker(AddNewScheduleActivity.this, type);
        datePicker.setStartDate(new DateTime(task.getStartDateTime()).toDate());
        datePicker.setYearLimt(yearLimit);
        datePicker.setOnChangeLisener(this);
        datePicker.init();
        return datePicker;
    }

    private Date defaultStartDate() {
        // 3,600,000 ms is one hour after the current clock time.
        long defaultTimeMills = System.currentTimeMillis() + 3600000;
        return new Date(defaultTimeMills);
    }

    public int encodeRepeatBits(boolean[] repeatStatus) {
        // Flag j adds 2 to the power j. For example Sunday and Saturday give 1 + 64 = 65. Only the
        // first seven flags are read, and the array must have at least seven.
        int bits = 0;
        if (repeatStatus[0]) {
            bits += 1;
        }
        if (repeatStatus[1]) {
            bits += 2;
        }
        if (repeatStatus[2]) {
            bits += 4;
        }
        if (repeatStatus[3]) {
            bits += 8;
        }
        if (repeatStatus[4]) {
            bits += 16;
        }
        if (repeatStatus[5]) {
            bits += 32;
        }
        if (repeatStatus[6]) {
            bits += 64;
        }

        return bits;
    }

    public void updateSchedule(ScheduledTaskMoshi scheduledTaskMoshi) {
        // The update is sent with the task's scheduledId. Errors map to dialogs: a timeout, HTTP
        // 500 to 502 for a lost server, error code 401 or 50006 for re-login, 403 for forbidden,
        // 409 for a message that closes the screen, and anything else (including a null
        // ApiException) for a network error. Success refreshes the device and finishes.
        subscriptions4.add(CloudClient.getInstance().updateScheduledTask(device.deviceId, scheduledTaskMoshi.scheduledId, scheduledTaskMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScheduledTaskMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (throwable instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                            if (apiException != null && (apiException.getHttpCode() == 500
                                    || apiException.getHttpCode() == 501
                                    || apiException.getHttpCode() == 502)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (apiException != null && (apiException.getErrorCode() == 401
                                    || apiException.getErrorCode() == 50006)) {
                                //需要重新登录并显示文案
                                showReLoginDialog();
                            } else if (apiException != null && apiException.getHttpCode() == 403) {
                                showForbiddenDialog();
                            } else if (apiException != null && apiException.getHttpCode() == 409) {
                                showMessageDialog(R.string.schedule_task_need_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AddNewScheduleActivity.this.finish();
                                    }
                                });
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ScheduledTaskMoshi scheduledTaskMoshi) {
                        refreshDevice();
                        finish();
                    }
                })
        );
    }

    public void createSchedule(ScheduledTaskMoshi scheduledTaskMoshi) {
        // The network check runs again here because the region dialog can delay the save after
        // saveOnclick's own check.
        scheduledTaskMoshi.setStartDate(scheduledTaskMoshi.getStartDateTime());
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
            return;
        }
        // Same error mapping as updateSchedule except there is no 409 case, so a 409 shows the
        // generic network error.
        subscriptions4.add(CloudClient.getInstance().createScheduledTask(device.deviceId, scheduledTaskMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScheduledTaskMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (throwable instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                            if (apiException != null && (apiException.getHttpCode() == 502
                                    || apiException.getHttpCode() == 501
                                    || apiException.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (apiException != null && (apiException.getErrorCode() == 401
                                    || apiException.getErrorCode() == 50006)) {
                                //需要重新登录并显示文案
                                showReLoginDialog();
                            } else if (apiException != null && apiException.getHttpCode() == 403) {
                                showForbiddenDialog();
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ScheduledTaskMoshi scheduledTaskMoshi) {
                        refreshDevice();
                        finish();
                    }
                })
        );
    }

    public void deleteSchedule(ScheduledTaskMoshi scheduledMoshi) {
        // The 403 branch comes before the re-login branch here, so a response that is both HTTP
        // 403 and error code 401 shows the forbidden dialog. Update and create show re-login for
        // that case.
        subscriptions4.add(CloudClient.getInstance().deleteScheduledTask(device.deviceId, scheduledMoshi.scheduledId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (throwable instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                            if (apiException != null && (apiException.getHttpCode() == 502
                                    || apiException.getHttpCode() == 501
                                    || apiException.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (apiException != null && apiException.getHttpCode() == 403) {
                                showForbiddenDialog();
                            } else if (apiException != null && (apiException.getErrorCode() == 401
                                    || apiException.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        refreshDevice();
                        finish();
                    }
                })
        );
    }

    private void updateRepeatText(boolean[] repeats) {
        // dateEnabled follows the bitmask: 0 means one-off with a date, anything else means
        // repeating without one.
        if (repeat == 0) {
            dateEnabled = true;
        } else {
            dateEnabled = false;
        }
        // Same labels as initEditMode. The workday and weekend checks are in the other order, but
        // they exclude each other, so the result is the same.
        if (repeats[0] && repeats[1] && repeats[2] && repeats[3] && repeats[4] && repeats[5] && repeats[6]) {
            repeat_choose_tv.setText(getResources().getString(R.string.everyday));
        } else if ((!repeats[0] && repeats[1] && repeats[2] && repeats[3] && repeats[4] && repeats[5] && !repeats[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.workday));
        } else if ((repeats[0] && !repeats[1] && !repeats[2] && !repeats[3] && !repeats[4] && !repeats[5] && repeats[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.weekend));
        } else if ((!repeats[0] && !repeats[1] && !repeats[2] && !repeats[3] && !repeats[4] && !repeats[5] && !repeats[6])) {
            repeat_choose_tv.setText(getResources().getString(R.string.onlyonce));
        } else {
            if (BrandConfig.getInstance().isCustomBrand()) {
                repeat_choose_tv.setText(task.getRepeatDescription(this, true).trim());
            } else {
                repeat_choose_tv.setText(task.getRepeatDescription(this, false).trim());
            }
        }
    }

    @Override
    public void onDateChanged(Date date) {

        // The guard skips a call made while datePicker is still null; the Date argument is not
        // used.
        if (datePicker == null) return;
        syncDateFields();
    }

    /**
     * The two-argument callback is left empty.
     */
    @Override
    public void onDateChanged(Date datedimi, TimePicker copytimePicker) {

    }

    //判断选择的预约时间是否与已有预约任务相差在一个小时以内
    private boolean hasConflict(DateTime dateTime, boolean repeats[]) {
        // Returns true at the first cached task whose start is within one hour (inclusive) of the
        // chosen time, as worked out in the four branches below.
        for (int i = 0; i < tasks.size(); i++) {
            // When editing, the task being edited is skipped. Its id is compared as strings, so a
            // null id matches another null id.
            if (!isChooseMode && String.valueOf(tasks.get(i).scheduledId).equals(String.valueOf(task.scheduledId))) {
                continue;
            }
            Date date1 = dateTime.toDate();
            // These locals hide the fields of the same name and take the time of day from the
            // chosen dateTime.
            int selectedHour = dateTime.getHourOfDay();
            int selectedMinute = dateTime.getMinuteOfHour();

            Date date2 = tasks.get(i).getStartDateTime().toDate();
            AbstractDateTime dateTime1 = tasks.get(i).getStartDateTime();
            int hour = dateTime1.getHourOfDay();
            int minute = dateTime1.getMinuteOfHour();
            //不为0表示多个周循环
            if (repeat == 0) {
                // The new task is one-off when the repeat field is 0. If the cached task is
                // one-off too, the absolute gap in milliseconds decides. For example 10:00 against
                // 10:45 is 45 minutes and conflicts, while 10:00 against 11:01 does not.
                if (tasks.get(i).getRepeatBitmask() == 0) {
                    if (Math.abs((date1.getTime() - date2.getTime())) >= 0 &&
                            Math.abs((date1.getTime() - date2.getTime())) <= 60 * 60 * 1000) {
                        return true;
                    }
                } else {
                    //多选 循环时间 单选时间 -> 判断 循环时间 周是否有 预约时间  ，时间插值 在一个小时以内
                    boolean[] taskRepeats = tasks.get(i).getRepeatDays();
                    // Joda gives Monday as 1 up to Sunday as 7. The switch below keeps 1 to 6 and
                    // turns 7 into 0, matching the index where 0 is Sunday.
                    int day = dateTime.getDayOfWeek();
                    //Sunday和Monday 和后面对应不上
                    switch (day) {
                        case 1:
                            day = 1;
                            break;
                        case 2:
                            day = 2;
                            break;
                        case 3:
                            day = 3;
                            break;
                        case 4:
                            day = 4;
                            break;
                        case 5:
                            day = 5;
                            break;
                        case 6:
                            day = 6;
                            break;
                        case 7:
                            day = 0;
                            break;
                    }
                    // If the cached task repeats on the weekday of the chosen date, its time of
                    // day is placed on that date and compared. For example a Sunday 09:30 one-off
                    // against a task repeating Sundays at 10:00 is 30 minutes apart and conflicts.
                    for (int j = 0; j < taskRepeats.length; j++) {
                        if (taskRepeats[j] && day == j) {
                            DateTime dateTime2 = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hour, minute);
                            Date date = dateTime2.toDate();
                            if (Math.abs((date1.getTime() - date.getTime())) >= 0 &&
                                    Math.abs((date1.getTime() - date.getTime())) <= 60 * 60 * 1000) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                //单选时间 隔离
                if (tasks.get(i).getRepeatBitmask() == 0) {
                    //0表明为隔离时间
                    int day = dateTime1.getDayOfWeek();
                    //Sunday和Monday 和后面对应不上
                    switch (day) {
                        // Same Joda-to-index mapping as above, applied to the cached one-off
                        // task's date.
                        case 1:
                            day = 1;
                            break;
                        case 2:
                            day = 2;
                            break;
                        case 3:
                            day = 3;
                            break;
                        case 4:
                            day = 4;
                            break;
                        case 5:
                            day = 5;
                            break;
                        case 6:
                            day = 6;
                            break;
                        case 7:
                            day = 0;
                            break;
                    }
                    // A repeating new task against a cached one-off: if the new days include that
                    // task's weekday, the new time of day is placed on the cached task's date and
                    // compared with its start.
                    for (int j = 0; j < repeats.length; j++) {
                        if (repeats[j] && day == j) {
                            DateTime dateTime2 = new DateTime(dateTime1.getYear(), dateTime1.getMonthOfYear(), dateTime1.getDayOfMonth(), selectedHour, selectedMinute);
                            Date date = dateTime2.toDate();
                            if (Math.abs((date.getTime() - date2.getTime())) >= 0 &&
                                    Math.abs((date.getTime() - date2.getTime())) <= 60 * 60 * 1000) {
                                return true;
                            }
                        }
                    }
                } else {
                    //选择周时间 循环时间比较

                    boolean[] experttime = tasks.get(i).getRepeatDays();
                    // Both repeating: for each day both tasks share, the new time of day is placed
                    // on the cached task's start date, so only the times of day are compared. For
                    // example 08:00 against 08:50 conflicts. Times on opposite sides of midnight
                    // are compared on one date, so 23:30 and 00:10 count as 23 h 20 min apart.
                    for (int j = 0; j < experttime.length; j++) {
                        if (experttime[j] == repeats[j]) {
                            if (experttime[j] && repeats[j]) {
                                DateTime dateTime2 = new DateTime(dateTime1.getYear(), dateTime1.getMonthOfYear(), dateTime1.getDayOfMonth(), selectedHour, selectedMinute);
                                Date date = dateTime2.toDate();
                                if (Math.abs((date2.getTime() - date.getTime())) >= 0 &&
                                        Math.abs((date2.getTime() - date.getTime())) <= 60 * 60 * 1000) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // No cached task lies within the hour, so the save can go ahead without asking.
        return false;
    }

}
