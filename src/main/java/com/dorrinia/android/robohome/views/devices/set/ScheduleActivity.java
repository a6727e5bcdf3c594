/*
 * Shows one device's scheduled tasks in a list and lets the user add, edit, enable, disable and
 * delete them against the cloud service. onCreate looks up the device's presenter by the
 * "device_id" extra and keeps it only through a weak reference. Each onResume calls
 * handleNoNetwork, which fetches the tasks and puts repeating tasks before one-off ones. It also
 * marks region tasks by how many of their regions the device still has and records which one-off
 * tasks have expired. Switch and delete actions from each cell send an update or delete request,
 * then refetch the list and restart the presenter's streams. Task lists for the add/edit screen
 * pass through the ScheduledTaskCache singleton, not the intent, and every request subscription is
 * held in one composite that onDestroy unsubscribes.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.InfoMoshi;
import com.dorrinia.android.cloudservice.moshi.device.RegionMoshi;
import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.cache.ScheduledTaskCache;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Implements the cell listener so that each ScheduleTaskCellView reports its switch and delete
 * actions back to this activity.
 */
public class ScheduleActivity extends BaseActivity implements ScheduleTaskCellView.CellListener {
    @BindView(R.id.toolbar_back)
    ImageView toolbar_back;
    @BindView(R.id.toolbar_tv)
    TextView toolbar_tv;
    @BindView(R.id.toolbar_ok)
    TextView toolbar_ok;
    @BindView(R.id.schedule_listview)
    ListView schedule_listview;
    @BindView(R.id.add_schedule)
    Button add_schedule;
    @BindView(R.id.schedule_relative)
    LinearLayout schedule_relative;

    private ScheduleAdapter adapter;
    /**
     * When true, tapping a row opens the editor and cells are drawn in edit state; only okOnclick
     * toggles it.
     */
    private boolean editMode = false;
    /**
     * Stays null when no presenter was found for the id, and handleNoNetwork then loads nothing.
     */
    private DeviceMoshi device;
    /**
     * Backing list of the adapter, refilled in place with clear and addAll so the adapter keeps
     * reading the same list object.
     */
    private List<ScheduledTaskMoshi> scheduleTasks = new ArrayList<>();
    /**
     * Maps scheduledId to whether a one-off task's start had already passed at the last fetch;
     * onEditSwitchChanged reads it.
     */
    private HashMap<String, Boolean> expiredMap = new HashMap<>();
    /**
     * Weak so this activity does not keep the presenter reachable; it may be cleared at any time,
     * so each use checks get().
     */
    private WeakReference<DevicePresenter> deviceRef;
    /**
     * Collects every request subscription so that onDestroy can cancel those still pending.
     */
    private final CompositeSubscription subscriptions11 = new CompositeSubscription();

    /**
     * Set while a trial device's switch is being flipped back, so that the next switch callback
     * only resets the flag.
     */
    private boolean trialSwitching = false;
    /**
     * On confirm, pauses the context helper for this screen, closes the other activities, opens
     * login and finishes this one.
     */
    private void showReloginDialog(){
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ContextHelper.getInstance().onPause(ScheduleActivity.this);
                finishOtherActivities();
                startActivity(new Intent(ScheduleActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Hands the current tasks to the add screen through the cache; CHOOSE_SCHEDULE true means add,
     * and the row-click path sends false for edit.
     */
    @OnClick(R.id.add_schedule)
    public void addScheduleOnclick() {
        AnalyticsHelper.onEvent(ScheduleActivity.this, "user_add_schedule_task");
        Intent intent = new Intent();
        intent.putExtra("CHOOSE_SCHEDULE", true);
        intent.putExtra("device_id", device.deviceId);
        ScheduledTaskCache.getInstance().setScheduledTasks(scheduleTasks);
        intent.setClass(ScheduleActivity.this, AddNewScheduleActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.toolbar_back)
    public void backOnclick() {
        finish();
    }

    /**
     * Only delegates; the list is refreshed in onResume instead of from a result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("device_id");
            // The presenter comes from the container manager by id; a missing or null extra still
            // builds the reference, and the null check below decides.
            deviceRef = new WeakReference<DevicePresenter>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            device = deviceRef.get().getDevice();
        }
        toolbar_tv.setText(getResources().getString(R.string.schedule));
        toolbar_ok.setText(getResources().getString(R.string.edit));
        adapter = new ScheduleAdapter(ScheduleActivity.this);
        schedule_listview.setAdapter(adapter);
        schedule_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode opens the editor for the tapped task. Outside edit mode only region
                // tasks marked Invalid or PartialValidity react, with an error dialog, and valid
                // tasks do nothing.
                if (editMode) {
                    // The other tasks go to the editor along with the chosen one; for tasks A, B,
                    // C, editing B passes A and C.
                    List<ScheduledTaskMoshi> tasks = tasksExcluding(scheduleTasks.get(position).scheduledId);
                    Intent intent = new Intent();
                    intent.putExtra("CHOOSE_SCHEDULE", false);
                    ScheduledTaskCache.getInstance().setScheduledTask(scheduleTasks.get(position));
                    ScheduledTaskCache.getInstance().setScheduledTasks(tasks);
                    intent.putExtra("device_id", device.deviceId);
                    intent.setClass(ScheduleActivity.this, AddNewScheduleActivity.class);
                    ScheduleActivity.this.startActivity(intent);
                } else if (scheduleTasks.get(position).scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.Invalid) {
                    showErrorDialog(R.string.activity_schedule_region_invalid);
                } else if (scheduleTasks.get(position).scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.PartialValidity) {
                    showErrorDialog(R.string.activity_schedule_region_partial_valid);
                }
            }
        });

    }

    /**
     * Returns a new list in the original order with every task whose scheduledId equals the given
     * one left out.
     */
    private List<ScheduledTaskMoshi> tasksExcluding(String scheduledId) {
        List<ScheduledTaskMoshi> tasks = new ArrayList<>();
        for (int i = 0; i < scheduleTasks.size(); i++) {
            if (!scheduleTasks.get(i).scheduledId.equals(scheduledId)) {
                tasks.add(scheduleTasks.get(i));
            }
        }
        return tasks;
    }

    @OnClick(R.id.toolbar_ok)
    public void okOnclick() {
        // Entering edit mode is ignored on an empty list, while leaving it is always allowed.
        if (!editMode && scheduleTasks.size() <= 0) {
            return;
        }
        editMode = !editMode;
        if (editMode) {
            toolbar_ok.setText(getResources().getString(R.string.button_done));
            // Both branches set the same divider; only the button label and the add button's
            // visibility differ.
            schedule_listview.setDivider(getResources().getDrawable(R.drawable.linecolor_bg));
            schedule_listview.setDividerHeight(1);
            add_schedule.setVisibility(View.GONE);
        } else {
            toolbar_ok.setText(getResources().getString(R.string.edit));
            schedule_listview.setDivider(getResources().getDrawable(R.drawable.linecolor_bg));
            schedule_listview.setDividerHeight(1);
            add_schedule.setVisibility(View.VISIBLE);
        }
        // Redraws the cells so each one receives the new editMode through setEdit.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer scheduleTasks directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class ScheduleAdapter extends BaseAdapter {
        public ScheduleAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return scheduleTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids do not follow a task across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listener is attached only when a new cell is created, since a recycled cell
            // still has it.
            if (convertView == null) {
                convertView = new ScheduleTaskCellView(ScheduleActivity.this);
                ((ScheduleTaskCellView) convertView).setIScheduleTaskCellViewInterface(ScheduleActivity.this);
            }
            // If the list shrank after the count was read, the view is returned without new data.
            if (position >= scheduleTasks.size()) {
                return convertView;
            }
            ScheduleTaskCellView cellView = (ScheduleTaskCellView) convertView;
            cellView.setScheduleTask(scheduleTasks.get(position));
            cellView.setEdit(editMode);
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not run against this destroyed activity.
        if (subscriptions11 != null && !subscriptions11.isUnsubscribed()) {
            subscriptions11.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also picks up changes made in the add/edit screen.
        handleNoNetwork();
    }

    /**
     * Asks the presenter to restart all its streams after a change, and does nothing if the
     * presenter is gone.
     */
    public void reloadDevice() {
        if (deviceRef != null && deviceRef.get() != null) {
            deviceRef.get().startAllStreams();
        }
    }


    /**
     * Sets a region task's state by counting which of its region ids are among the device's type 0
     * regions. With device regions 1, 2, 3: task regions 2 and 4 give 1 of 2, so PartialValidity;
     * 4 and 5 give Invalid; 1 and 3 give Valid. A task with an empty region list counts 0 and
     * becomes Invalid.
     */
    private void applyRegionState(ScheduledTaskMoshi task) {
        DevicePresenter presenter = deviceRef.get();
        // The state is left unchanged when the presenter is gone, info is blank, or info fails to
        // parse.
        if (presenter == null) {
            return;
        }
        List<SweepRegionParamMoshi> regions = presenter.getSweepRegions();
        List<Integer> ids = new ArrayList<>();
        if (regions != null && regions.size() > 0) {
            for (int i = 0; i < regions.size(); i++) {
                // Only regions of type 0 count as present on the device.
                if (regions.get(i).type == 0) {
                    ids.add(regions.get(i).id);
                }
            }
        }
        if (task.info == null || task.info.trim().isEmpty()) {
            return;
        }
        InfoMoshi infoMoshi = parseInfo(task.info);
        if (infoMoshi == null) {
            return;
        }
        List<RegionMoshi.RegionInfo> regionInfoList = infoMoshi.region.regions;
        List<Integer> taskRegionIds = new ArrayList<>();
        for (int i = 0; i < regionInfoList.size(); i++) {
            taskRegionIds.add(regionInfoList.get(i).id);
        }
        // count the task's regions that still exist on the device
        int valid = 0;
        for (int i = 0; i < taskRegionIds.size(); i++) {
            if (ids.contains(taskRegionIds.get(i))) {
                valid++;
            }
        }
        if (valid == 0) {
            // invalid.
            task.scheduleTaskRegionState = ScheduledTaskMoshi.ScheduleTaskRegionState.Invalid;
        } else if (valid > 0 && valid < taskRegionIds.size()) {
            // partial.
            task.scheduleTaskRegionState = ScheduledTaskMoshi.ScheduleTaskRegionState.PartialValidity;
        } else {
            // valid.
            task.scheduleTaskRegionState = ScheduledTaskMoshi.ScheduleTaskRegionState.Valid;
        }

    }

    /**
     * The main list load despite its name. Without a device it does nothing, offline it shows a
     * dialog, otherwise it shows a spinner that cannot be cancelled until the request ends.
     */
    public void handleNoNetwork() {
        if (device == null) {
            return;
        }
        if (!AppHelper.isNetworkConnected(ScheduleActivity.this)) {
            showNoInternetDialog();
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(ScheduleActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.pull_to_refresh_header_hint_loading));
        dialog.show();
        // Results are observed on the main thread because both callbacks touch views and dialogs.
        subscriptions11.add(CloudClient.getInstance().listScheduledTasks(device.deviceId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ScheduledTaskMoshi>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                // Timeout shows a timeout dialog. For HTTP errors, error code 50006 or 401 asks
                // for login again, HTTP 500, 501 or 502 shows a server message, and 403 returns to
                // the device center after a message. Any other HTTP error shows nothing, and any
                // other failure shows a network error.
                if (e instanceof SocketTimeoutException) {
                    showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException apiException = ApiException.fromHttpException((HttpException) e);
                    if (apiException != null) {
                        if (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401) {
                            showReloginDialog();
                        } else if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                            showErrorDialog(R.string.disconnect_with_server_tip);
                        } else if (apiException != null && apiException.getHttpCode() == 403) {
                            showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finishActivitiesUntil(CenterDeviceActivity.class);
                                }
                            });
                        }
                    }
                } else {
                    showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(List<ScheduledTaskMoshi> scheduledTaskMoshis) {

                // An empty list greys the edit label unless the brand is custom, and a non-empty
                // list uses the theme color.
                if (scheduledTaskMoshis.size() <= 0) {
                    if (BrandConfig.getInstance().isCustomBrand()) {
                        toolbar_ok.setTextColor(getResources().getColor(R.color.app_theme_color));
                    } else {
                        toolbar_ok.setTextColor(getResources().getColor(R.color.button_lostfocus));
                    }
                } else {
                    toolbar_ok.setTextColor(getResources().getColor(R.color.app_theme_color));
                }
                // Tasks with repeat bitmask 0 are one-off and sort by full start date-time;
                // repeating tasks sort by today's start time and come first. Repeating 08:00 and
                // 07:00 plus a one-off tomorrow at 09:00 list as 07:00, 08:00, then the one-off.
                List<ScheduledTaskMoshi> listOne = new ArrayList<>();
                List<ScheduledTaskMoshi> listTwo = new ArrayList<>();
                for (int i = 0; i < scheduledTaskMoshis.size(); i++) {
                    if (scheduledTaskMoshis.get(i).getRepeatBitmask() == 0) {
                        listOne.add(scheduledTaskMoshis.get(i));
                    } else {
                        listTwo.add(scheduledTaskMoshis.get(i));
                    }
                }

                Collections.sort(listOne, new ScheduledTimeComparator());
                Collections.sort(listTwo, new ScheduledInstantComparator());
                scheduleTasks.clear();
                scheduleTasks.addAll(listTwo);
                scheduleTasks.addAll(listOne);

                // The sorted list is shown at once; the second notify below redraws it after
                // region states are applied.
                adapter.notifyDataSetChanged();
                for (int i = 0; i < scheduleTasks.size(); i++) {
                    // The task name is matched case-insensitively, so "Region" and "region" both
                    // count.
                    if (scheduleTasks.get(i).task.toLowerCase().equals("region")) {
                        applyRegionState(scheduleTasks.get(i));
                    }
                }
                // Sizes the list view to its rows after the region states are set.
                AppHelper.setListViewHeightToContent(schedule_listview);
                adapter.notifyDataSetChanged();
                // a non-repeating task whose start time has passed is expired
                for (int i = 0; i < scheduleTasks.size(); i++) {
                    expiredMap.put(scheduleTasks.get(i).scheduledId, false);
                    // Each entry is reset to false first, then set true only if repeat is 0 and
                    // the start is before now. A one-off task that started an hour ago is expired;
                    // a repeating one never is.
                    if (scheduleTasks.get(i).repeat == 0 && scheduleTasks.get(i).getStartDateTime().compareTo(new DateTime()) < 0) {
                        expiredMap.put(scheduleTasks.get(i).scheduledId, true);
                    }
                }
                // The spinner closes only after all sorting, state and expiry work is done.
                dialog.dismiss();
            }
        }));
    }

    /**
     * Has no online or trial check of its own, so onDeleteTask performs them first. On success it
     * refetches when a body came back and always restarts the device streams.
     */
    public void deleteSchedule(ScheduledTaskMoshi scheduledTask) {

        subscriptions11.add(CloudClient.getInstance().deleteScheduledTask(device.deviceId, scheduledTask.scheduledId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Here the server checks come before the login check; any error not matched shows
                // the network message.
                if (e instanceof SocketTimeoutException) {
                    showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException apiException = ApiException.fromHttpException((HttpException) e);
                    if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                        showErrorDialog(R.string.disconnect_with_server_tip);
                    } else if (apiException != null && (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401)) {
                        showReloginDialog();
                    } else
                        showErrorDialog(R.string.toast_network_error);
                } else
                    showErrorDialog(R.string.toast_network_error);
                // Refetches after any failure so that the list matches what the server holds.
                handleNoNetwork();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody != null) {
                    handleNoNetwork();
                }
                reloadDevice();
            }
        }));
    }

    /**
     * Sends the whole task, whose enabled flag the caller already changed locally, so a failed
     * request still leaves that flag changed until the refetch replaces the list.
     */
    public void updateSchedule(ScheduledTaskMoshi scheduledTask) {
        if (!AppHelper.isNetworkConnected(ScheduleActivity.this)) {
            showNoInternetDialog();
            return;
        }
        subscriptions11.add(CloudClient.getInstance().updateScheduledTask(device.deviceId, scheduledTask.scheduledId, scheduledTask).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ScheduledTaskMoshi>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException apiException = ApiException.fromHttpException((HttpException) e);
                    if (apiException != null && (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401)) {
                        showReloginDialog();
                    } else if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                        showErrorDialog(R.string.disconnect_with_server_tip);
                    } else if (apiException != null && apiException.getHttpCode() == 409) {
                        // schedule out of date.
                        showErrorDialog(R.string.schedule_task_need_update);
                    } else
                        showErrorDialog(R.string.toast_network_error);
                } else showErrorDialog(R.string.toast_network_error);
                handleNoNetwork();
            }

            @Override
            public void onNext(ScheduledTaskMoshi responseBody) {
                // Success restarts the device streams and then reloads the list.
                reloadDevice();
                handleNoNetwork();
            }
        }));
    }

    /**
     * Returns null for null or empty input and for any text that fails to parse, logging the parse
     * error. It strips line feeds before parsing and builds a new Moshi instance on each call.
     */
    public InfoMoshi parseInfo(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        JsonAdapter<InfoMoshi> adapter = new Moshi.Builder().build().adapter(InfoMoshi.class);
        InfoMoshi info = null;
        try {
            info = adapter.fromJson(json.replaceAll("\n", ""));
        } catch (IOException | JsonDataException e) {
            Timber.e(e);
        }
        if (info != null) {
            return info;
        }
        return null;
    }

    @Override
    public void onEditSwitchChanged(boolean isChecked, final ScheduledTaskMoshi scheduledTask, final SwitchButton switchButton) {
        // On a trial device, the first callback schedules the switch to flip back after 200 ms and
        // shows a permission error. The callback that follows only clears the flag, so no request
        // is ever sent.
        if (device.is_trial && trialSwitching) {
            trialSwitching = false;
            return;
        }
        if (device.is_trial && !trialSwitching) {
            trialSwitching = true;
            // trial devices may not change schedules: flip the switch back shortly after
            Observable.timer(200L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    switchButton.setChecked(!switchButton.isChecked());
                }
            });
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        // Enabling an expired one-off task is refused with a refetch and an error, and the task's
        // enabled flag stays as it was. Disabling an expired task goes through the normal path.
        if (isChecked && expiredMap.get(scheduledTask.scheduledId)) {
            handleNoNetwork();
            showErrorDialog(R.string.scheduletask_expired);
        } else {
            // A callback that reports the state the task already has sends nothing.
            if (isChecked != scheduledTask.enabled) {
                scheduledTask.setEnabled(isChecked);
                updateSchedule(scheduledTask);
            }
        }
    }

    /**
     * Refuses trial devices and offline use before sending the delete; no confirmation is asked
     * here.
     */
    @Override
    public void onDeleteTask(final ScheduledTaskMoshi scheduledTask) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        if (!AppHelper.isNetworkConnected(ScheduleActivity.this)) {
            showNoInternetDialog();
            return;
        }

        AnalyticsHelper.onEvent(this, "user_delete_schedule_task");
        deleteSchedule(scheduledTask);
    }

    /**
     * Orders one-off tasks by their full start date-time, earliest first.
     */
    private class ScheduledTimeComparator implements Comparator {
        public int compare(Object first, Object second) {
            ScheduledTaskMoshi task1 = (ScheduledTaskMoshi) first;
            ScheduledTaskMoshi task2 = (ScheduledTaskMoshi) second;
            return task1.getStartDateTime().compareTo(task2.getStartDateTime());
        }
    }

    /**
     * Orders repeating tasks by today's start time; tasks without one sort first, and results are
     * reduced to -1, 0 or 1. A task with no time against one at 07:00 gives -1.
     */
    private class ScheduledInstantComparator implements Comparator<ScheduledTaskMoshi> {
        public int compare(ScheduledTaskMoshi task1, ScheduledTaskMoshi task2) {
            AbstractInstant instant1 = task1.getStartTimeOfToday();
            DateTime instant2 = task2.getStartTimeOfToday();
            if (instant1 == null && instant2 == null) {
                return 0;
            } else if (instant1 == null) {
                return -1;
            } else if (instant2 == null) {
                return 1;
            } else {
                int r = instant1.compareTo(instant2);
                if (r < 0) {
                    return -1;
                } else if (r > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
}
