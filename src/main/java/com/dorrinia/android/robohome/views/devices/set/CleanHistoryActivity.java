/*
 * Shows a device's cleaning history: totals for area, time and count at the top, and a list of
 * stopped and finished sweep tasks below. onCreate finds the device from the "device_id" extra,
 * then starts the totals request and the task-list request. Each task that arrives is appended to
 * tasks and starts its own detail request; the SweepMoshi it returns goes into sweepsByTaskId
 * under the task id, and the adapter reads it to fill that row. Every request joins one
 * CompositeSubscription, which is unsubscribed in onDestroy. Tapping a row places the list and map
 * in TaskSweepCache and opens CleanHistoryDetailActivity.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;
import com.dorrinia.android.robohome.cache.TaskSweepCache;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity to show the sweep history
 */
public class CleanHistoryActivity extends BaseActivity {

    @BindView(R.id.cleanhistory_area)
    TextView cleanhistory_area;

    @BindView(R.id.cleanhistory_duration)
    TextView cleanhistory_duration;

    @BindView(R.id.cleanhistory_times)
    TextView cleanhistory_times;

    @BindView(R.id.cleanhistory_lv)
    ListView cleanhistory_lv;

    @BindView(R.id.common_title_back)
    ImageView common_title_back;

    @BindView(R.id.common_title_name)
    TextView common_title_name;

    @BindView(R.id.cleanhistory_tip)
    TextView cleanhistory_tip;

    @BindView(R.id.progressbar_relative)
    RelativeLayout progressbar_relative;
    @BindView(R.id.text_area_unit)
    TextView textAreaUnit;

    /**
     * Created in onCreate after both requests have started; the list callbacks call
     * notifyDataSetChanged on it.
     */
    private HistoryAdapter historyAdapter = null;
    /**
     * Rows in the order the server returned them; list positions index straight into this list.
     */
    private ArrayList<TaskMoshi> tasks = new ArrayList<>();
    /**
     * Detail per task id, filled as each detail request answers. A failed request stores an empty
     * SweepMoshi, so its row shows 0 for both values.
     */
    private HashMap<String, SweepMoshi> sweepsByTaskId = new HashMap();

    /**
     * Set from DeviceContainerManager in onCreate; device is read from it once and then used for
     * every request.
     */
    private WeakReference<DevicePresenter> deviceRef;
    private DeviceMoshi device;
    /**
     * Holds every request this screen starts, so one unsubscribe in onDestroy ends them all.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Loads the finished and stopped sweep tasks
     */
    private void handleNoNetwork() {

        // Asks for at most 20 tasks with status Stopped or Finished and one of the four sweep
        // action types; nothing is requested without a device.
        if (device == null) {
            return;
        }
        // Results are observed on the main thread because both callbacks change views and the
        // adapter.
        subscriptions.add(
            CloudClient.getInstance().listTasks(this.device.deviceId, "Stopped,Finished", false, 20,
                "SweepAction,SweepSpotAction,SweepRegionAction,SweepFollowPathAction")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskMoshi>>() {

                    @Override
                    public void onError(Throwable error) {

                        // A timeout shows the timeout dialog; error code 401 or 50006 asks for
                        // login; HTTP 403 shows the forbidden tip and returns to
                        // CenterDeviceActivity; HTTP 500 to 502 shows the server tip. Other errors
                        // show the server tip too. The progress view is hidden in every case.
                        progressbar_relative.setVisibility(View.GONE);
                        if (error instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (error instanceof HttpException) {

                            ApiException exception =
                            ApiException.fromHttpException((HttpException) error);

                            // The error code is checked before the HTTP code, so a response
                            // carrying error code 401 asks for login even when its HTTP status is
                            // 403.
                            if (exception != null && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {

                                showLoginDialog();
                            } else if (exception != null && exception.getHttpCode() == 403) {

                                CleanHistoryActivity.this
                                    .showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finishActivitiesUntil(CenterDeviceActivity.class);
                                        }
                                    });
                            } else if (exception != null && (exception.getHttpCode() == 502 ||
                                exception.getHttpCode() == 501 || exception.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }
                        } else {
                            showErrorDialog(R.string.disconnect_with_server_tip);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(List<TaskMoshi> taskMoshis) {

                        // Each task is appended and its detail requested at once; the rows appear
                        // before the details arrive and fill in as each one is answered.
                        for (TaskMoshi taskMoshi : taskMoshis) {
                            tasks.add(taskMoshi);
                            loadSweepDetail(taskMoshi);
                        }
                        progressbar_relative.setVisibility(View.GONE);
                        cleanhistory_lv.setVisibility(View.VISIBLE);
                        historyAdapter.notifyDataSetChanged();

                        // The empty tip shows only when no task has arrived at all; otherwise the
                        // history header is shown above the list.
                        if (tasks.size() == 0) {
                            tasks.clear();
                            historyAdapter.notifyDataSetChanged();
                            showEmptyTip();
                        } else {
                            showHistoryTip();
                        }
                    }
                }));
    }

    /**
     * get totals of sweeps
     */
    private void loadTotals() {
        // Unlike the task list, which returns silently, a missing device here shows the no_service
        // dialog.
        if (device == null) {
            showErrorDialog(R.string.no_service);
            return;
        }

        subscriptions.add(CloudClient.getInstance().getSweepRecord(device.deviceId)
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(new Subscriber<SweepMoshi>() {
                @Override
                public void onNext(SweepMoshi sweep) {
                    // Area is shown rounded to a whole number. In square feet it is multiplied by
                    // 10.7639104 first, so 12.5 becomes 134.55 and shows as 135; in square meters
                    // 12.5 shows as 13. Any other unit leaves the text unchanged.
                    if (sweep.total_area_squre != null) {
                        AppHelper.AreaUnit areaUnit = AppHelper.getAreaUnit();

                        if (areaUnit == AppHelper.AreaUnit.SquareFeet) {
                            cleanhistory_area.setText(String.valueOf((int) Math.round(
                               sweep.total_area_squre.doubleValue() * 10.7639104)));
                        } else if (areaUnit == AppHelper.AreaUnit.SquareMeter) {
                            cleanhistory_area.setText(String.valueOf((int) Math.round(
                               sweep.total_area_squre.doubleValue())));
                        }
                    } else {
                        cleanhistory_area.setText("");
                    }

                    // Duration is divided by 60000 and rounded, so 150000 shows as 3 and 20000
                    // shows as 0.
                    if (sweep.total_duration != null) {
                        cleanhistory_duration.setText(String.valueOf(Math.round(
                            sweep.total_duration.longValue() / 60000.0f)));
                    } else {
                        cleanhistory_duration.setText("");
                    }

                    // Each of the three totals shows empty text when the server leaves it null,
                    // instead of showing 0.
                    Long sweep_count = sweep.sweep_count;
                    if (sweep_count != null) {
                        cleanhistory_times.setText(String.valueOf(Math.round(
                            sweep_count.longValue())));
                    } else {
                        cleanhistory_times.setText("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Same handling as the task list, except that HTTP 403 and other errors raise
                    // no dialog here.
                    if (error instanceof SocketTimeoutException) {
                        showConnectTimeoutDialog();
                    } else if (error instanceof HttpException) {

                        ApiException exception =
                        ApiException.fromHttpException((HttpException) error);

                        if (exception != null && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {

                            showLoginDialog();

                        } else if (exception != null && (exception.getHttpCode()
                            == 501 || exception.getHttpCode() == 502 || exception.getHttpCode() == 500)) {
                            showErrorDialog(R.string.disconnect_with_server_tip);
                        }
                    }
                }

                @Override
                public void onCompleted() {
                }
            }));
    }
    /**
     * show the tip above the history list
     */
    private void showHistoryTip() {
        cleanhistory_tip.setVisibility(View.VISIBLE);
        cleanhistory_tip.setText(getResources().getString(R.string.history));
    }

    /**
     * Replaces the header text with the no_history string when the task list comes back empty.
     */
    private void showEmptyTip() {
        cleanhistory_tip.setVisibility(View.VISIBLE);
        cleanhistory_tip.setText(getResources().getString(R.string.no_history));
    }

    /**
     * On confirm it notifies ContextHelper of a pause, finishes the other activities, opens
     * LoginActivity and finishes this screen, so Back does not return here.
     */
    private void showLoginDialog() {
        showUnauthorizedDialog((dialog, which) -> {
            dialog.dismiss();
            ContextHelper.getInstance().onPause(CleanHistoryActivity.this);
            finishOtherActivities();

            Intent intent = new Intent(CleanHistoryActivity.this, LoginActivity.class);
            CleanHistoryActivity.this.startActivity(intent);
            CleanHistoryActivity.this.finish();
        });
    }

    /**
     * Back button onclick event to finish the current activity
     */
    @OnClick({R.id.common_title_back})
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_history);
        ButterKnife.bind(this);

        common_title_name.setText(getResources().getString(R.string.sweep_history));
        // The unit label uses the same AppHelper unit that loadTotals and the rows use for their
        // numbers, so the label matches the values.
        AppHelper.AreaUnit areaUnit = AppHelper.getAreaUnit();

        if (areaUnit == AppHelper.AreaUnit.SquareFeet) {
            textAreaUnit.setText(getResources().getString(R.string.unit_area_feet));
        } else if (areaUnit == AppHelper.AreaUnit.SquareMeter) {
            textAreaUnit.setText(getResources().getString(R.string.square_meter_unit));
        }
        // If no container matches the id, the reference holds null, device stays null, and both
        // loads take their no-device paths.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("device_id");
            deviceRef = new WeakReference<>(DeviceContainerManager.getInstance()
                .getContainerById(deviceId));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            device = deviceRef.get().getDevice();
        }
        // Both requests start here; their results arrive through observeOn(mainThread) callbacks.
        loadTotals();
        handleNoNetwork();

        // The list stays hidden until the first task list arrives; onNext then shows it.
        cleanhistory_lv.setVisibility(View.GONE);
        historyAdapter = new HistoryAdapter(this);
        cleanhistory_lv.setAdapter(historyAdapter);
        cleanhistory_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskMoshi task = tasks.get(position);
                Intent intent = new Intent(CleanHistoryActivity.this, CleanHistoryDetailActivity.class);
                // Rows exist only after the task list loaded, and that request needs a device, so
                // device is not null here.
                intent.putExtra("device_id", device.deviceId);
                intent.putExtra("taskMoshi", task);
                // The row position is passed as taskCount, so the first row sends 0.
                intent.putExtra("taskCount", position);
                // The detail screen gets the full task list and detail map through the cache; only
                // the tapped task goes in the intent.
                TaskSweepCache.getInstance().setSweeps(sweepsByTaskId);
                TaskSweepCache.getInstance().setTasks(tasks);

                // Area and duration are sent as strings, converted with the same rules as the
                // rows; a task whose detail has not arrived or is empty sends "0" for both.
                if (sweepsByTaskId.get(task.taskId) != null && sweepsByTaskId.get(task.taskId).area_square != null
                    && sweepsByTaskId.get(task.taskId).duration != null) {
                    intent.putExtra("sweep_area", Integer.valueOf((int) (AppHelper.getAreaUnit() ==
                        AppHelper.AreaUnit.SquareFeet ? Math.round(sweepsByTaskId.get(task.taskId).area_square.doubleValue() *
                        10.7639104) : Math.round(sweepsByTaskId.get(task.taskId).area_square.doubleValue()))).toString());
                    intent.putExtra("sweep_duration", Math.round(sweepsByTaskId.get(task.taskId).duration.longValue()
                        / 60000.0f) + "");
                } else {
                    intent.putExtra("sweep_area", "0");
                    intent.putExtra("sweep_duration", "0");
                }
                CleanHistoryActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by isUnsubscribed so the shared container is unsubscribed at most once.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Called once for each task from the task-list callback, which only runs once a device is
     * known; each answer refreshes the list.
     */
    private void loadSweepDetail(TaskMoshi task) {

        subscriptions.add(CloudClient.getInstance().createSweepTask(device.deviceId, task)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<SweepMoshi>() {
                @Override
                public void onNext(SweepMoshi response) {
                    sweepsByTaskId.put(task.taskId, response);
                    historyAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable error) {
                    // Stores an empty SweepMoshi so the task still has an entry; because its
                    // fields are null, its row shows 0 area and 0 time.
                    SweepMoshi temp = new SweepMoshi();
                    sweepsByTaskId.put(task.taskId, temp);

                    if (error instanceof SocketTimeoutException) {
                        showConnectTimeoutDialog();
                    } else if (error instanceof HttpException) {
                        ApiException exception =
                            ApiException.fromHttpException((HttpException) error);
                        // Only HTTP 500 to 502 raise a dialog here; other HTTP errors fail
                        // silently, leaving the empty entry in place.
                        if (exception != null && (exception.getHttpCode() == 501 ||
                            exception.getHttpCode() == 502 || exception.getHttpCode() == 500)) {
                            showErrorDialog(R.string.disconnect_with_server_tip);
                        }
                    }
                }
                @Override
                public void onCompleted() {
                }
            }));
    }

    /**
     * The adapter to show the history items
     */
    class HistoryAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public HistoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows tasks, so the list grows each time a task-list response is
            // appended.
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position; no task id is exposed through it.
            return position;
        }

        /**
         * Show the detail of the TaskMoshi
         * @param position the position of the TaskMoshi in the list
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // A new row is inflated only when there is no view to recycle; its three child views
            // are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                viewholder = new ViewHolder();

                convertView = inflater.inflate(R.layout.clean_history_lv_item, null);
                viewholder.icon = (ImageView) convertView.findViewById(R.id.cleanhistory_lv_iv);
                viewholder.statusText = (TextView) convertView.findViewById(R.id.cleanhistory_status);
                viewholder.descText = (TextView) convertView.findViewById(R.id.cleanhistory_desc);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // Stopped and Running get the warning icon and Finished gets the complete icon; each
            // label is the task's sweep result followed by the status text.
            if (tasks.get(position).status.equals("Stopped")) {
                // show the stopped status
                viewholder.statusText.setText(tasks.get(position).getSweepResult(CleanHistoryActivity.this) +
                    " " + getResources().getString(R.string.sweep_stopped));
                viewholder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.clean_history_warning));

            } else if (tasks.get(position).status.equals("Finished")) {
                // show the finished status
                viewholder.statusText.setText(tasks.get(position).getSweepResult(CleanHistoryActivity.this) +
                    " " + getResources().getString(R.string.sweep_finished));
                viewholder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.clean_history_complete_icon));

            } else if (tasks.get(position).status.equals("Running")) {
                // show the running status
                viewholder.statusText.setText(tasks.get(position).getSweepResult(CleanHistoryActivity.this) + " "
                    + getResources().getString(R.string.sweep_running));
                viewholder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.clean_history_warning));
            }
            // The description is written only once at least one detail has arrived. Until then the
            // row keeps the text from its layout or from the view it recycled.
            if (sweepsByTaskId.size() > 0) {
                long duration = 0;
                int area_square = 0;

                // A task whose own detail is missing, or has a null duration or area, shows 0 for
                // both.
                if (sweepsByTaskId.get(tasks.get(position).taskId) != null
                    && sweepsByTaskId.get(tasks.get(position).taskId).duration != null
                    && sweepsByTaskId.get(tasks.get(position).taskId).area_square != null) {
                    duration = Math.round(sweepsByTaskId.get(tasks.get(position).taskId)
                        .duration.longValue() / 60000.0f);

                    if (AppHelper.getAreaUnit() == AppHelper.AreaUnit.SquareFeet) {
                        area_square = (int) Math.round(sweepsByTaskId.get(tasks.get(position).taskId)
                            .area_square.doubleValue() * 10.7639104);
                    } else {
                        // In square meters the area is rounded the same way as the totals: 12.5
                        // becomes 13.
                        area_square = new Double(Math.round(sweepsByTaskId.get(tasks.get(position).taskId)
                            .area_square.doubleValue())).intValue();
                    }
                }

                int unitRes = 0;
                AppHelper.AreaUnit areaUnit = AppHelper.getAreaUnit();

                if (areaUnit == AppHelper.AreaUnit.SquareFeet) {
                    unitRes = R.string.history_detail_area_unit_feet;
                } else if (areaUnit == AppHelper.AreaUnit.SquareMeter) {
                    unitRes = R.string.history_detail_area_unit_meter;
                }
                // Joins the area text and the time text with a comma; each comes from a format
                // string that takes one number.
                viewholder.descText.setText(String.format(ResourceUtil.getString(unitRes),
                    area_square) + "," +String.format(ResourceUtil.getString(R.string.work),
                    duration));
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's icon, status and description views so a recycled row skips its findViewById
     * calls.
     */
    class ViewHolder {
        ImageView icon;
        TextView statusText;
        TextView descText;
    }
}
