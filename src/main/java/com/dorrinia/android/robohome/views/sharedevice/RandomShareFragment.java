/*
 * Drives the random-share settings screen. onCreateView binds the views, then onActivityCreated
 * calls bindData, which reads the trial device from the host. bindData either shows the not-joined
 * notice with default labels or fills the labels from the device. Dialog callbacks and the two
 * time pickers then edit authorities, startMinutes, endMinutes, personLimit and allowTimeMinutes,
 * which the public getters expose. Times go in through formatTime (UTC minute to local text) and
 * come out through parseToMinutes (local text to UTC minute). The exit button asks the cloud
 * client for the device's trial info and returns the screen to the not-joined state on success or
 * on an HTTP 400.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceMoshi;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.ui.picker.PickerListener;
import com.dorrinia.android.robohome.ui.picker.TimePicker;
import com.dorrinia.android.robohome.ui.picker.PickerType;
import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.widgets.popupwindow.RandomShareAllowTimeDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.RandomShareAuthorityDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.RandomSharePersonLimitDialog;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.HttpException;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Settings screen for random sharing of a trial device. It covers authority (VIEW or OPERATE), a
 * daily start and end time, the user limit and the allowed minutes. Times are kept as UTC minutes
 * of day and shown as local "HH:mm". The host must be a ShareDeviceActivity, since getActivity() is
 * cast to it throughout.
 */
public class RandomShareFragment extends BaseFragmentActivity implements PickerListener, RandomShareAuthorityDialog.AuthorityListener, RandomSharePersonLimitDialog.PersonLimitListener,RandomShareAllowTimeDialog.AllowTimeListener {

    private Unbinder unbinder;
    /**
     * Obtained in bindData from the host activity's ViewModelProviders scope; onDestroyView
     * depends on it having been set there.
     */
    private ShareDeviceViewModel shareDeviceViewModel;
    /**
     * Set lazily to the host activity the first time exitClick gets a successful reply, unless
     * setCallback set it earlier.
     */
    private ShareView callback;
    public static final String TAG = RandomShareFragment.class.getName();

    /**
     * Handed to the view model in onDestroyView to be unsubscribed there.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The authority handlers and the joined branch of bindData clear this list before adding a
     * single entry; getAuthorities returns this same list object.
     */
    private final List<String> authorities = new ArrayList<>();

    @BindView(R.id.random_share_exit_btn)
    Button randomShareExitBtn;
    @BindView(R.id.random_share_authority_relative)
    RelativeLayout randomShareAuthorityRelative;
    @BindView(R.id.random_share_start_time_relative)
    RelativeLayout randomShareStartTimeRelative;
    @BindView(R.id.random_share_end_time_relative)
    RelativeLayout randomShareEndTimeRelative;
    @BindView(R.id.random_share_person_limit_relative)
    RelativeLayout randomSharePersonLimitRelative;
    @BindView(R.id.random_share_allow_time_relative)
    RelativeLayout randomShareAllowTimeRelative;
    @BindView(R.id.random_share_authority_desc)
    TextView randomShareAuthorityDesc;
    @BindView(R.id.random_share_start_time_desc)
    TextView randomShareStartTimeDesc;
    @BindView(R.id.random_share_end_time_desc)
    TextView randomShareEndTimeDesc;
    @BindView(R.id.random_share_person_limit_desc)
    TextView randomSharePersonLimitDesc;
    @BindView(R.id.random_share_allow_time_desc)
    TextView randomShareAllowTimeDesc;
    @BindView(R.id.random_share_not_join_tv)
    TextView randomShareNotJoinTv;
    @BindView(R.id.random_share_scroll_view)
    ScrollView randomShareScrollView;

    /**
     * Read from the host in bindData; exitClick sets it to null after a successful reply, so later
     * exit clicks take the local branch.
     */
    private TrialDeviceMoshi trialDevice;

    private RandomShareAuthorityDialog authorityDialog;
    private RandomSharePersonLimitDialog personLimitDialog;
    private RandomShareAllowTimeDialog allowTimeDialog;

    /**
     * Written by bindData, then only by updateStartTime and updateEndTime, which run when the
     * matching picker is closed, so a time spun while the picker stays open is not stored here.
     */
    private int startMinutes = 0;
    private int endMinutes = 0;
    /**
     * From the dialog this is 15, 30 or 60; a value read from the device is taken as is.
     */
    private int allowTimeMinutes = 0;
    /**
     * Stores whatever count the dialog or the device gives, even one without its own label.
     */
    private int personLimit = 0;

    /**
     * Built by applyPickers from startTime and endTime; the row click handlers add them to and
     * remove them from the linear containers.
     */
    private TimePicker startPicker;
    private TimePicker endPicker;
    /**
     * Flipped on each click of the matching row; true while that picker sits in its container.
     */
    private boolean startPickerShown = false;
    private boolean endPickerShown = false;
    /**
     * Passed to each picker's setYearLimt in createPicker.
     */
    private int yearLimit = 5;

    /**
     * Local "HH:mm" strings that only seed the pickers and labels; set by setDefaultValues or by
     * formatTime in bindData.
     */
    String startTime = null;
    String endTime = null;

    @BindView(R.id.random_share_start_time_linear)
    LinearLayout randomShareStartTimeLinear;
    @BindView(R.id.random_share_end_time_linear)
    LinearLayout randomShareEndTimeLinear;

    /**
     * Builds the end picker from v, and when v splits into two integers also sets its hour and
     * minute, e.g. "16:00" gives setTime(16, 0); any other v leaves the picker as createPicker
     * made it.
     */
    private void setupEndPicker(String v) {
        endPicker = createPicker(PickerType.TYPE_HM, v);
        String[] time = v.split(":");
        if (time.length != 2) {
            return;
        }
        int hour;
        int minute;
        try {
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
        } catch (NumberFormatException e) {
            return;
        }
        endPicker.setTime(hour, minute);
    }

    /**
     * Same steps as setupEndPicker, but for the start picker.
     */
    private void setupStartPicker(String v) {
        startPicker = createPicker(PickerType.TYPE_HM, v);
        String[] time = v.split(":");
        if (time.length != 2) {
            return;
        }
        int hour;
        int minute;
        try {
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
        } catch (NumberFormatException e) {
            return;
        }
        startPicker.setTime(hour, minute);
    }

    /**
     * Zero-pads each part to two digits, e.g. hour 9 and minute 5 give "09:05", and writes the
     * result to the start or end label without touching startMinutes or endMinutes.
     */
    private void updateTimeDesc(boolean start) {
        int hour, minute;
        if (start) {
            hour = startPicker.getHour();
            minute = startPicker.getMin();
        } else {
            hour = endPicker.getHour();
            minute = endPicker.getMin();
        }
        String h = "";
        String m = "";
        if (hour < 10) {
            h += ("0" + hour);
        } else {
            h += (hour + "");
        }
        if (minute < 10) {
            m += ("0" + minute);
        } else {
            m += (minute + "");
        }
        if (start) {
            randomShareStartTimeDesc.setText(h + ":" + m);
        } else {
            randomShareEndTimeDesc.setText(h + ":" + m);
        }

    }

    /**
     * No padding is added: 480 gives "8:0" and 65 gives "1:5"; formatTime passes this to Joda's
     * "HH:mm" parser, which accepts one-digit fields.
     */
    private String formatMinutes(int minutes) {
        return minutes / 60 + ":" + minutes % 60;
    }

    /**
     * Writes to bound views, so it must run after onCreateView; onActivityCreated calls it. The
     * device comes from the host through a cast to ShareDeviceActivity, and a null authorities
     * list means the device is not in random sharing.
     */
    private void bindData() {
        shareDeviceViewModel = ViewModelProviders.of(getActivity()).get(ShareDeviceViewModel.class);
        authorityDialog = new RandomShareAuthorityDialog(getActivity());
        authorityDialog.setListener(this);
        personLimitDialog = new RandomSharePersonLimitDialog(getActivity());
        personLimitDialog.setListener(this);
        allowTimeDialog = new RandomShareAllowTimeDialog(getActivity());
        allowTimeDialog.setListener(this);
        trialDevice = ((ShareDeviceActivity) getActivity()).getTrialDevice();
        // Not-joined device: the fields get OPERATE, UTC minutes 60 and 480, 30 allowed minutes
        // and 5 users; they are not derived from the "09:00" and "16:00" texts that
        // setDefaultValues shows.
        if (trialDevice.getAuthorities() == null) {
            authorities.add("OPERATE");
            startMinutes = 60;
            endMinutes = 480;
            allowTimeMinutes = 30;
            personLimit = 5;
        } else {
            // Only the device's first authority is kept.
            authorities.clear();
            authorities.add(trialDevice.getAuthorities().get(0));
            startMinutes = this.trialDevice.getStartMinuteOfDay();
            endMinutes = this.trialDevice.getEndMinuteOfDay();
            allowTimeMinutes = this.trialDevice.getExpirationMinutes();
            personLimit = this.trialDevice.getMaxTrialUsers();
        }

        ((ShareDeviceActivity) getActivity()).getRandomShareTv().setVisibility(View.VISIBLE);
        // Not-joined branch: hide the settings, show the notice, label the host's button with
        // random_share_tv, then show the default texts and build the pickers from them.
        if (trialDevice == null || trialDevice.getAuthorities() == null) {
            randomShareNotJoinTv.setVisibility(View.VISIBLE);
            randomShareScrollView.setVisibility(View.GONE);
            ((ShareDeviceActivity) getActivity()).getRandomShareTv().setText(getResources().getString(R.string.random_share_tv));
            setDefaultValues();
            applyPickers();
            randomShareEndTimeDesc.setText(endTime);
            randomShareStartTimeDesc.setText(startTime);
        } else {
            randomShareNotJoinTv.setVisibility(View.GONE);
            randomShareScrollView.setVisibility(View.VISIBLE);
            ((ShareDeviceActivity) getActivity()).getRandomShareTv().setText(getResources().getString(R.string.menu_title_save));
            // Joined branch: the button reads "save" and every time shown is the device's UTC
            // minute converted to local text.
            int sm = this.trialDevice.getStartMinuteOfDay();
            int ems = this.trialDevice.getEndMinuteOfDay();

            // For example, with the device in UTC+8, a start of 60 becomes "09:00" and an end of
            // 480 becomes "16:00".
            startTime = formatTime(sm);
            endTime = formatTime(ems);
            List<String> a = this.trialDevice.getAuthorities();
            int pl = this.trialDevice.getMaxTrialUsers();
            int at = this.trialDevice.getExpirationMinutes();
            randomShareEndTimeDesc.setText(endTime);
            randomShareStartTimeDesc.setText(startTime);
            // An authority other than VIEW or OPERATE leaves the authority label as the layout set
            // it.
            if (a.get(0).equals("VIEW")) {
                randomShareAuthorityDesc.setText(getResources().getString(R.string.random_share_authority_just_look_title));
            } else if (a.get(0).equals("OPERATE")) {
                randomShareAuthorityDesc.setText(getResources().getString(R.string.random_share_authority_allow_clean_title));
            }
            // Only 3, 5 and 10 have their own labels; any other count, 1 included, shows the "one"
            // text while personLimit keeps the real number.
            switch (pl) {
                case 3:
                    randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_three));
                    break;
                case 5:
                    randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_five));
                    break;
                case 10:
                    randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_ten));
                    break;
                default:
                    randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_one));
                    break;
            }
            // 30 and 60 have their own labels and every other value shows the "one" text, matching
            // how onAllowTimeSelected turns any choice other than 2 or 3 into 15 minutes.
            switch (at) {
                case 30:
                    randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_two));
                    break;
                case 60:
                    randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_three));
                    break;
                default:
                    randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_one));
                    break;
            }
            // Runs after startTime and endTime are set, so the pickers open at the device's local
            // times.
            applyPickers();
        }

    }

    private Date nowPlusOneHour() {
        long now = System.currentTimeMillis();
        // 3600 * 1000 is 3,600,000 ms, which fits in int before it is added to the long;
        // createPicker uses the result when it gets no time string.
        long nowOneHour = now + 3600 * 1000;
        return new Date(nowOneHour);
    }

    /**
     * Shows the dialog as a full-width sheet at the bottom of the screen; the window attributes
     * are applied before show() so the first display already uses them.
     */
    private void showAllowTimeDialog() {
        Window window = allowTimeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        allowTimeDialog.show();
    }

    /**
     * Same bottom-sheet setup and animation as showAllowTimeDialog, for the authority choice.
     */
    private void showAuthorityDialog() {
        Window window = authorityDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        authorityDialog.show();
    }

    /**
     * Same bottom-sheet setup as the other two dialogs, for the user limit choice.
     */
    private void showPersonLimitDialog() {
        Window window = personLimitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        personLimitDialog.show();
    }

    /**
     * Sets only the labels and the two time strings; authorities, startMinutes, endMinutes,
     * personLimit and allowTimeMinutes keep their values.
     */
    private void setDefaultValues() {
        startTime = "09:00";
        endTime = "16:00";
        randomShareEndTimeDesc.setText(endTime);
        randomShareStartTimeDesc.setText(startTime);
        randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_two));
        randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_five));
        randomShareAuthorityDesc.setText(getResources().getString(R.string.random_share_authority_allow_clean_title));
    }

    @Override
    public void onDestroyView() {
        // Both releases go through the view model, so bindData must have run before the view is
        // destroyed.
        super.onDestroyView();
        shareDeviceViewModel.unbindViews(unbinder);
        shareDeviceViewModel.unsubscribeAll(subscriptions);
    }

    /**
     * Drops a seconds part, e.g. "08:30:00" becomes "08:30"; strings with any other number of
     * parts, such as "8:30" or "830", are returned unchanged.
     */
    public String normalizeTime(String time) {
        String[] split = time.split(":");
        if (split.length == 3) {
            return split[0] + ":" + split[1];
        }
        return time;
    }

    /**
     * Logs an analytics event first. For a joined device it asks the cloud for the trial info and
     * handles the reply on the main thread; otherwise it only switches to the not-joined state.
     */
    @OnClick(R.id.random_share_exit_btn)
    public void exitClick(View v) {
        AnalyticsHelper.onEvent(getActivity(), "user_close_random_share");
        if (trialDevice != null && trialDevice.getAuthorities() != null) {
            CloudClient.getInstance().getTrialDeviceInfo(shareDeviceViewModel.getDeviceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onNext(ResponseBody traitItemMoshi) {
                    Timber.tag(TAG).i("success");
                    // The host activity is cast to ShareView, so it must implement that interface.
                    if (callback == null) {
                        setCallback((ShareView) (ShareDeviceActivity) RandomShareFragment.this.getActivity());
                    }
                    // On success: report through the callback, show the notice, clear trialDevice
                    // so the next exit click takes the local branch, and reset the labels; the
                    // host's button text is not changed here.
                    callback.showError();
                    randomShareNotJoinTv.setVisibility(View.VISIBLE);
                    randomShareScrollView.setVisibility(View.GONE);
                    trialDevice = null;
                    setDefaultValues();
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    Timber.tag(TAG).i("failed");
                    // Socket timeouts get the connect-timeout dialog; HTTP 500, 501 or 502 the
                    // disconnect tip; error code 50006 or 401 the unauthorized dialog; HTTP 400
                    // the not-joined state; any other failure the network error.
                    if (throwable instanceof SocketTimeoutException) {
                        ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).showConnectTimeoutDialog();
                    } else if (throwable instanceof HttpException) {
                        // Each branch below tests baseException for null, so a null result falls
                        // through to the network error dialog.
                        ApiException baseException = ApiException.fromHttpException((HttpException) throwable);
                        if (baseException != null && (baseException.getHttpCode() == 501 || baseException.getHttpCode() == 502 || baseException.getHttpCode() == 500)) {
                            ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).showErrorDialog(R.string.disconnect_with_server_tip);
                        } else if (baseException != null && (baseException.getErrorCode() == 50006||baseException.getErrorCode() == 401)) {
                            ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).showUnauthorizedDialog();
                        } else if (baseException != null && baseException.getHttpCode() == 400) {
                            // Unlike the success path, trialDevice stays set here, so another exit
                            // click repeats the request.
                            randomShareNotJoinTv.setVisibility(View.VISIBLE);
                            randomShareScrollView.setVisibility(View.GONE);
                            ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).getRandomShareTv().setText(RandomShareFragment.this.getResources().getString(R.string.random_share_tv));
                        } else {
                            ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).showErrorDialog(R.string.toast_network_error);
                        }
                    } else {
                        ((ShareDeviceActivity) RandomShareFragment.this.getActivity()).showErrorDialog(R.string.toast_network_error);
                    }

                }
            });
        } else {
            // No joined device: no request is made and the screen just switches to the notice.
            randomShareNotJoinTv.setVisibility(View.VISIBLE);
            randomShareScrollView.setVisibility(View.GONE);
            ((ShareDeviceActivity) getActivity()).getRandomShareTv().setText(getResources().getString(R.string.random_share_tv));
        }
    }

    @Override
    public void onJustLookSelected() {
        // Closes the dialog and replaces the single authority with VIEW, updating the label to
        // match.
        authorityDialog.dismiss();
        authorities.clear();
        authorities.add("VIEW");
        randomShareAuthorityDesc.setText(getResources().getString(R.string.random_share_authority_just_look_title));
    }

    // Converts a UTC minute of day into a local "HH:mm" string.
    public String formatTime(int minuteOfDay) {
        // Steps: format as "H:M", parse as that time in UTC on 1970-01-01 (Joda's date when only a
        // time is parsed), print in the device zone. For example, 60 gives "1:0", then 01:00 UTC,
        // then "09:00" in UTC+8. The zone offset in force on that date is the one applied. Any
        // exception yields "00:00".
        String time;
        try {
            String minutes = formatMinutes(minuteOfDay);
            DateTimeFormatter inputFormatter = DateTimeFormat.forPattern("HH:mm").withZoneUTC();
            DateTime dateTime = inputFormatter.parseDateTime(minutes);
            DateTimeFormatter cleaningFormat = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.getDefault());
            time = cleaningFormat.print(dateTime);
        } catch (Exception e) {
            return "00:00";
        }
        return time;
    }

    public int getAllowTimeMinutes() {
        return allowTimeMinutes;
    }

    /**
     * Returns the field itself, so a list obtained earlier shows later dialog choices.
     */
    public List<String> getAuthorities() {
        return authorities;
    }

    public int getEndMinutes() {
        return endMinutes;
    }

    public int getPersonLimit() {
        return personLimit;
    }

    /**
     * Exposes the notice view so the host can switch this screen's state.
     */
    public TextView getNotJoinTv() {
        return randomShareNotJoinTv;
    }

    public ScrollView getScrollView() {
        return randomShareScrollView;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    /**
     * Replaces both pickers; startTime and endTime must be non-null, since the setup methods split
     * them.
     */
    public void applyPickers() {
        setupStartPicker(startTime);
        setupEndPicker(endTime);
    }

    @OnClick(R.id.random_share_allow_time_relative)
    public void onAllowTimeClicked(View view) {
        showAllowTimeDialog();
    }

    @OnClick(R.id.random_share_end_time_relative)
    public void onEndTimePickerClicked(View view) {
        // The assignment inside the if flips the flag and tests its new value: the first click
        // adds the picker; the next removes it and commits the time through updateEndTime.
        if (endPickerShown = !endPickerShown) {
            randomShareEndTimeLinear.setVisibility(View.VISIBLE);
            randomShareEndTimeLinear.addView(endPicker);
        } else {
            randomShareEndTimeLinear.setVisibility(View.GONE);
            randomShareEndTimeLinear.removeAllViews();
            updateEndTime();
        }
    }

    @OnClick(R.id.random_share_person_limit_relative)
    public void onPersonLimitClicked(View view) {
        showPersonLimitDialog();
    }

    @OnClick(R.id.random_share_authority_relative)
    public void onShareAuthorityClicked(View view) {
        showAuthorityDialog();
    }

    @OnClick(R.id.random_share_start_time_relative)
    public void onStartTimePickerClicked(View view) {
        // Same toggle as the end row: opening shows the picker, closing removes it and commits
        // startMinutes.
        if (startPickerShown = !startPickerShown) {
            randomShareStartTimeLinear.setVisibility(View.VISIBLE);
            randomShareStartTimeLinear.addView(startPicker);
        } else {
            randomShareStartTimeLinear.setVisibility(View.GONE);
            randomShareStartTimeLinear.removeAllViews();
            updateStartTime();
        }
    }

    /**
     * Sets the label exactly as updateTimeDesc does, then converts the unpadded picker text, e.g.
     * "16:0", to a UTC minute; 16:00 local in UTC+8 prints as "08:00" UTC and stores 480.
     */
    public void updateEndTime() {
        int hour = endPicker.getHour();
        int minute = endPicker.getMin();
        String h = "";
        String m = "";
        if (hour < 10) {
            h += ("0" + hour);
        } else {
            h += (hour + "");
        }
        if (minute < 10) {
            m += ("0" + minute);
        } else {
            m += (minute + "");
        }
        randomShareEndTimeDesc.setText(h + ":" + m);
        endMinutes = parseToMinutes(endPicker.getHour() + ":" + endPicker.getMin());
    }

    /**
     * Mirror of updateEndTime for the start picker; e.g. 9:00 local in UTC+8 stores 60.
     */
    public void updateStartTime() {
        int hour = startPicker.getHour();
        int minute = startPicker.getMin();
        String h = "";
        String m = "";
        if (hour < 10) {
            h += ("0" + hour);
        } else {
            h += (hour + "");
        }
        if (minute < 10) {
            m += ("0" + minute);
        } else {
            m += (minute + "");
        }
        randomShareStartTimeDesc.setText(h + ":" + m);
        startMinutes = parseToMinutes(startPicker.getHour() + ":" + startPicker.getMin());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindData runs here because the host activity and the bound views both exist by this
        // point.
        bindData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_random_share, container, false);
        // The Unbinder is kept so onDestroyView() can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    // Converts a local "HH:mm" time into a UTC minute of day.
    public int parseToMinutes(String timeInOriginTimeZone) {
        // Steps: drop any seconds, parse as local time on 1970-01-01, print in UTC, split, and add
        // up with toMinutes; e.g. "09:00" in UTC+8 prints "01:00" and returns 60. Any failure
        // prints the trace and returns 0, the same as a real 00:00 UTC.
        try {
            timeInOriginTimeZone = normalizeTime(timeInOriginTimeZone);
            DateTimeFormatter inputFormatter = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.getDefault());
            DateTime dateTime = inputFormatter.parseDateTime(timeInOriginTimeZone);
            DateTimeFormatter cleaningFormat = DateTimeFormat.forPattern("HH:mm").withZoneUTC();
            String time = cleaningFormat.print(dateTime);
            String[] split = time.split(":");
            return toMinutes(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private int toMinutes(int hour, int minute) {
        // For example, 8 and 30 give 510; the inputs are not range-checked.
        return hour * 60 + minute;
    }

    public void setCallback(ShareView callback) {
        // Lets the host supply the callback before exitClick would fall back to casting the
        // activity.
        this.callback = callback;
    }

    private TimePicker createPicker(PickerType type, String v) {
        // With v, the start date is built from today's Calendar year, month + 1 and day plus v's
        // hour and minute. Here v must hold two numeric parts, since parseInt and time[1] are
        // unguarded. A null v gives now plus one hour. init() runs last, after the limit and
        // listener are set.
        TimePicker picker = new TimePicker(getActivity(), type);
        if (v != null) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            String[] time = v.split(":");
            picker.setStartDate(new Date(year, month, day, Integer.parseInt(time[0]), Integer.parseInt(time[1])));
        } else {
            picker.setStartDate(nowPlusOneHour());
        }
        picker.setYearLimt(yearLimit);
        picker.setOnChangeLisener(this);
        picker.init();
        return picker;
    }

    @Override
    public void onAllowSweepSelected() {
        // Closes the dialog and replaces the single authority with OPERATE, updating the label to
        // match.
        authorityDialog.dismiss();
        authorities.clear();
        authorities.add("OPERATE");
        randomShareAuthorityDesc.setText(getResources().getString(R.string.random_share_authority_allow_clean_title));
    }

    @Override
    public void onPersonLimitSelected(int limit) {
        personLimitDialog.dismiss();
        // Stored as given; only 3, 5 and 10 get their own label, any other value shows the "one"
        // text.
        personLimit = limit;
        switch (limit) {
            case 3:
                randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_three));
                break;
            case 5:
                randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_five));
                break;
            case 10:
                randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_ten));
                break;
            default:
                randomSharePersonLimitDesc.setText(getResources().getString(R.string.random_share_person_limit_one));
                break;
        }
    }

    @Override
    public void onDateChanged(Date date) {
        // Only logs; label updates come through the two-argument overload.
        Timber.tag(TAG).i("%s", date);
    }

    @Override
    public void onDateChanged(Date date, TimePicker picker) {
        // Pickers are matched by identity. Nothing is updated until startPicker exists, even for
        // the end picker, and only labels change; the stored minutes wait until the picker is
        // closed.
        if (startPicker == null) {
            return;
        }
        if (startPicker == picker) {
            updateTimeDesc(true);
        }
        if (endPicker == null) {
            return;
        }
        if (endPicker == picker) {
            updateTimeDesc(false);
        }
    }

    @Override
    public void onAllowTimeSelected(int allowTime) {
        allowTimeDialog.dismiss();
        // The dialog reports a choice index: 2 maps to 30 minutes, 3 to 60, and any other index to
        // 15.
        switch (allowTime) {
            case 2:
                allowTimeMinutes = 30;
                randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_two));
                break;
            case 3:
                allowTimeMinutes = 60;
                randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_three));
                break;
            default:
                allowTimeMinutes = 15;
                randomShareAllowTimeDesc.setText(getResources().getString(R.string.random_share_allow_time_one));
                break;
        }
    }
}
