/*
 * Shows up to four trial devices in a fixed two-column grid. After the user confirms a tapped
 * device, it requests a trial for it and returns result code 1 to the caller. The list comes from
 * CloudClient.listTrialDevices, minus ids passed in the "isTrial" extra. Within ten minutes of a
 * successful fetch, refresh pages through the cached list four at a time instead of asking again.
 * Empty responses are re-requested up to three times, errors map to dialogs, an expired session
 * leads back to login, and onDestroy unsubscribes the composite that holds every request.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceItemMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DeviceTrialListActivity extends BaseActivity {

    @BindView(R.id.common_title_back)
    ImageView mCommonTitleBack;
    @BindView(R.id.common_title_name)
    TextView mCommonTitleName;
    @BindView(R.id.device_listview_rv)
    RecyclerView mDeviceListview;
    @BindView(R.id.device_empty)
    TextView mDeviceEmpty;
    @BindView(R.id.refresh_device_list)
    RelativeLayout mRefreshDeviceList;
    private TrialDeviceAdapter adapter;

    private Context context;

    private CompositeSubscription subscription = new CompositeSubscription();
    private List<TrialDeviceItemMoshi> trialDevices = new ArrayList<>();
    /**
     * Device ids from the "isTrial" extra; matching devices are removed from each fetched list. It
     * stays null when the activity starts without extras.
     */
    private ArrayList<String> excludedDeviceIds;
    /**
     * Counts re-requests made after empty responses; onChange resets it to 0.
     */
    private int retryCount = 0;

    /**
     * Time of the last non-empty fetch in milliseconds; 0 until the first one arrives.
     */
    private long lastFetchTime = 0;
    /**
     * True when fewer than ten whole minutes have passed since lastFetchTime. For example, 599,999
     * ms gives 9 minutes and true, while 600,000 ms gives 10 and false. With lastFetchTime still 0
     * the difference is the whole clock value, so the result is false.
     */
    private boolean handleNoNetwork(){

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastFetchTime;
        int minutes = (int) (diff / 60 / 1000);
        return minutes < 10;

    }

    /**
     * Removes the four devices now shown, so the adapter, which shows indexes 0 to 3, moves on to
     * the next four. It needs at least four entries; loadTrialDevices calls it only when more than
     * four remain.
     */
    private void dropDisplayedDevices(){
        for (int i = 0;i < 4;i ++) {
            trialDevices.remove(0);
        }
    }

    /**
     * On confirm the dialog is dismissed, ContextHelper is told this activity pauses and other
     * activities are finished; login then opens before this one finishes.
     */
    private void showSessionExpiredDialog(){
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ContextHelper.getInstance().onPause( DeviceTrialListActivity.this);
                finishOtherActivities();
                Intent intent = new Intent(DeviceTrialListActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reads the activity's trialDevices directly, so replacing or trimming that list shows up on
     * the next notifyDataSetChanged.
     */
    private class TrialDeviceAdapter extends RecyclerView.Adapter<TrialDeviceAdapter.TrialViewHolder> {

        @Override
        public int getItemCount() {
            // Caps the grid at four cells: 7 devices show as 4, and 3 show as 3.
            if (trialDevices.size() > 4){//显示4个
                return 4;
            }else {
                return trialDevices.size();
            }
        }
        @Override
        public TrialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = View.inflate(context, R.layout.view_device_trial_list, null);
            TrialViewHolder holder = new TrialViewHolder(convertView);
            return holder;
        }

        @Override
        public void onBindViewHolder(TrialViewHolder holder, int position) {
            // A tap on a cell opens the trial confirmation for the device at that position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTrial(trialDevices.get(position));
                }
            });
            holder.bind(trialDevices.get(position));
        }

        class TrialViewHolder extends RecyclerView.ViewHolder{
            ImageView imageDevice;
            ImageView permissionsImage;
            TextView permissionsStatus;
            TextView permissionsTime;
            TextView deviceName;

            public TrialViewHolder(View itemView) {
                super(itemView);
                imageDevice = (ImageView) itemView.findViewById(R.id.device_img);
                permissionsImage = (ImageView) itemView.findViewById(R.id.device_permissions_img);
                permissionsStatus = (TextView) itemView.findViewById(R.id.device_permissions_status);
                permissionsTime = (TextView) itemView.findViewById(R.id.device_permissions_time);
                deviceName = (TextView) itemView.findViewById(R.id.device_name);
            }

            public void bind(TrialDeviceItemMoshi device){
                // The icon is looked up by manufacturer, model and color, with an empty color when
                // properties is null.
                imageDevice.setImageBitmap(DeviceIconCache.getInstance().getIcon( device.manufacturer_id, device.model_id, device.properties !=null?device.properties.color:""));
                // Only the first authority is checked: "VIEW" gives the view-only icon, text and
                // color, and anything else gives the available ones.
                boolean isObservable = "VIEW".equals(device.authorities.get(0));
                // A window such as "09:30-18:00", built from the start and end minute of day
                // shifted from UTC into the device zone.
                String timeDuration = convertMinuteToLocalTime(device.start_minute_of_day)+"-"+convertMinuteToLocalTime(device.end_minute_of_day);
                permissionsImage.setImageDrawable(getResources().getDrawable( isObservable?R.mipmap.icon_status_canview:R.mipmap.icon_status_canclean));
                permissionsStatus.setText(getText( isObservable?R.string.device_view_only:R.string.device_avaliable));
                // The trial length in minutes is filled into the device_trial_mins string and
                // appended after the window.
                permissionsTime.setText(timeDuration+ " "+String.format(ResourceUtil.getString(R.string.device_trial_mins), device.expiration_in_minutes));
                permissionsStatus.setTextColor(ResourceUtil.getColor( isObservable?R.color.app_theme_color:R.color.app_theme_text_color));
                permissionsTime.setTextColor(ResourceUtil.getColor( isObservable?R.color.app_theme_color:R.color.app_theme_text_color));
                deviceName.setText(device.device_name);
            }
        }
    }


    private void loadTrialDevices() {
        // Serves from cache only within ten minutes of the last fetch and only while more than
        // four devices remain. For example, 10 fetched drop to 6 on the first refresh and to 2 on
        // the second; the third refresh sees 2 and fetches anew.
        boolean cacheHit = handleNoNetwork() && trialDevices != null && trialDevices.size()>4;
        if (cacheHit){
            dropDisplayedDevices();
            mDeviceEmpty.setVisibility(View.GONE);
            mDeviceListview.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }
        // Observed on the main thread because every callback below changes views.
        subscription.add(CloudClient.getInstance().listTrialDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TrialDeviceItemMoshi>>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onNext(List<TrialDeviceItemMoshi> devices) {
                        // A null or empty list counts as a failed attempt.
                        if (devices != null && devices.size() != 0) {
                            lastFetchTime = System.currentTimeMillis();
                            // trialDevices is now the received list itself, so the removals below
                            // change that list.
                            trialDevices = devices;
                            if (excludedDeviceIds!= null && excludedDeviceIds.size()>0){
                                // Iterates a copy because the loop removes items from the list
                                // being filtered.
                                for(TrialDeviceItemMoshi m : new ArrayList<>(devices)){
                                    for (String s : excludedDeviceIds){
                                        if (m.device_id.equals(s)){
                                            trialDevices.remove(m);
                                        }
                                    }
                                }
                            }
                            mDeviceEmpty.setVisibility(View.GONE);
                            mDeviceListview.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Re-requests up to three times, so at most four requests happen
                            // before the no-data dialog; the count persists until onChange.
                            if (retryCount < 3){
                                retryCount ++;
                                loadTrialDevices();
                            }else{
                                showErrorDialog(R.string.device_trial_no_data);
                                mDeviceListview.setVisibility(View.GONE);
                                mDeviceEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Timeouts and HttpExceptions get dialogs; whatever the error, the list is
                        // hidden and the empty text shown.
                        if (e instanceof SocketTimeoutException){
                            showConnectTimeoutDialog();
                        }else if ( e instanceof HttpException) {
                            final ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            // 401 or the 50006 code lead to the session-expired dialog, 1400 gets
                            // its own message, and HTTP 500, 501 and 502 show the server tip;
                            // other HTTP errors show no dialog.
                            if (apiException != null && (apiException.getErrorCode()== HttpURLConnection.HTTP_UNAUTHORIZED
                                    || apiException.getErrorCode()== 50006  )) {
                                showSessionExpiredDialog();
                            }else if (apiException != null && apiException.getErrorCode()== 1400){
                                showErrorDialog(R.string.invalide_user_id);
                            }else if ((apiException != null) && (
                                    apiException.getHttpCode()==HttpURLConnection.HTTP_INTERNAL_ERROR
                                            || apiException.getHttpCode() ==501
                                            || apiException.getHttpCode() ==502
                            )){
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }
                        }
                        mDeviceListview.setVisibility(View.GONE);
                        mDeviceEmpty.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @OnClick(R.id.common_title_back)
    public void onBack(){
        finish();
    }

    @OnClick(R.id.refresh_device_list)
    public void onChange(){
        AnalyticsHelper.onEvent(this,"user_clicked_random_refresh");
        // Resets retries so a manual refresh gets the full three re-requests; it may still be
        // served from the cache.
        retryCount = 0;
        loadTrialDevices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the views by id in it.
        setContentView(R.layout.activity_device_trial_list);
        ButterKnife.bind(this);
        context = this;

        mCommonTitleName.setText(getString(R.string.device_try_list));
        Intent intent = getIntent();
        if (intent.getExtras() != null){
            excludedDeviceIds = intent.getExtras().getStringArrayList("isTrial");
        }
        // The adapter is attached before loadTrialDevices so the notifyDataSetChanged calls in its
        // callbacks reach it.
        adapter = new TrialDeviceAdapter();
        mDeviceListview.setAdapter(adapter);

        // Two columns with vertical scrolling turned off, so the at most four cells sit in a fixed
        // two-by-two grid.
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mDeviceListview.setLayoutManager(manager);
        loadTrialDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the composite holding every request started by this activity, once, when it
        // is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Example: 90 minutes gives "01:30" UTC, which prints as "09:30" in a UTC+8 default zone.
     * Values of 1440 or more wrap around the day, so 1440 gives "00:00" UTC.
     */
    public String convertMinuteToLocalTime( int m){
        try {
            // The modulo keeps non-negative input within one day. A negative m stays negative: -30
            // formats as "00:0-30", which fails to parse and reaches the catch, which returns the
            // current date-time string.
            String zeroBased = formatMinuteOfDay(m % (24 * 60));
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm").withZoneUTC();
            // Parses the time of day as UTC; the next line prints the same instant in the device's
            // default zone.
            DateTime dateTime = formatter.parseDateTime(zeroBased);
            return formatter.withZone(DateTimeZone.getDefault()).print(dateTime);
        }catch(Exception e){
            return new DateTime().toString();
        }
    }
    public String formatMinuteOfDay(int m){
        // For example, 605 gives hour 10 and minute 5, so "10:05"; parts under 10 get a leading
        // zero, so 65 gives "01:05".
        int hour = m / 60;
        int minute = m % 60;
        return (hour >= 10  ? hour : "0"+hour) + ":" + (minute >= 10  ? minute : "0"+minute);
    }

    public void startTrial(final TrialDeviceItemMoshi m){
        // context is this activity, set in onCreate, so the cast to Activity holds.
        DialogHelper.showMessageDialogWithListeners((Activity) context, R.string.device_try_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Logs the permission as "observe" when the first authority is "VIEW", otherwise
                // as "operate".
                AnalyticsHelper.onEventWithParams(
                        context,
                        "user_fetched_random_try",
                        AnalyticsHelper.singleEntryMap(
                                "permission",
                                "VIEW".equals(m.authorities.get(0))?"observe":"operate"
                        )
                );
                // The reply body is not read; any successful reply counts as the trial started.
                subscription.add(CloudClient.getInstance().getTrialDeviceImage(m.device_id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onNext(ResponseBody image) {
                                // Result code 1 with the launching intent tells the caller that a
                                // trial began.
                                setResult(1, getIntent());
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof SocketTimeoutException){
                                    showConnectTimeoutDialog();
                                }else if ( e instanceof HttpException) {
                                    final ApiException apiException = ApiException.fromHttpException((HttpException) e);
                                    // A 400 splits on the server message: the "not allowed to
                                    // trial at current time" phrase shows the time-window message,
                                    // and any other 400 shows the user-limit message.
                                    if (apiException != null && apiException.getErrorCode() == 400 ){
                                        if ((apiException.getResponseError().message).contains("is not allowed to trial at current time")){
                                            showErrorDialog(R.string.device_trial_is_not_allowed_try);
                                        } else {
                                            showErrorDialog(R.string.device_trial_user_limit);
                                        }
                                    }else if (apiException != null && (apiException.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                                            || apiException.getErrorCode()== 50006  )) {
                                        showSessionExpiredDialog();
                                    }else if (apiException != null && apiException.getErrorCode()== 1400){
                                        showErrorDialog(R.string.invalide_user_id);
                                    }else if ((apiException != null) &&
                                            (apiException.getHttpCode()==HttpURLConnection.HTTP_INTERNAL_ERROR
                                                    || apiException.getHttpCode()==HttpURLConnection.HTTP_NOT_IMPLEMENTED
                                                    || apiException.getHttpCode()==HttpURLConnection.HTTP_BAD_GATEWAY
                                            )){
                                        showErrorDialog(R.string.disconnect_with_server_tip);
                                    } else {
                                        // HTTP errors not matched above show the same server tip
                                        // as 500 to 502, and so does any non-HTTP error other than
                                        // a timeout, below.
                                        showErrorDialog(R.string.disconnect_with_server_tip);
                                    }
                                } else {
                                    showErrorDialog(R.string.disconnect_with_server_tip);
                                }
                            }
                        }));
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; no request is made.
                dialog.dismiss();
            }
        });
    }
}
