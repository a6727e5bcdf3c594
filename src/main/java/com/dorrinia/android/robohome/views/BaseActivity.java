/*
 * Base class for the app's screens. Each instance joins a static stack in onCreate and leaves it
 * in onDestroy, and the stack drives the finish-all, finish-others and finish-until helpers. A
 * started-activity counter in onStart and onStop decides whether the app is in the foreground, and
 * that decision starts or stops the MQTT link, the login session and the device containers.
 * Between onStart and onStop each activity is registered with EventBus, so its handlers react to
 * network loss, notifications, auth failure, language change, kick-out and robot system events,
 * with some login and onboarding screens excluded. The class also offers dialog and toast helpers,
 * two logout paths and a filter that drops fast repeated taps.
 */
package com.dorrinia.android.robohome.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import app.cloud.CloudClient;

import app.mqtt.MqttClientManager;
import app.mqtt.model.SystemEventKey;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.EmptyEvent;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.event.NetworkStateEvent;
import com.dorrinia.android.robohome.event.NotificationEvent;
import com.dorrinia.android.robohome.event.PlaceholderEvent;
import com.dorrinia.android.robohome.event.SystemNotificationEvent;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.MediaType2;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.StatusBarHelper;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.menu.ClipActivity;
import com.dorrinia.android.robohome.views.menu.MenuActivity;
import com.dorrinia.android.robohome.views.message.ContentActivity;
import com.dorrinia.android.robohome.views.register.RegisterActivity;
import com.dorrinia.android.robohome.views.register.UserTermActivity;
import com.dorrinia.android.robohome.views.resetpwd.ResetSendVerificationActivity;
import com.dorrinia.android.robohome.views.thirdparty.ThirdPartyLoginActivity;
import com.dorrinia.android.robohome.wxapi.WXEntryActivity;
import com.dorrinia.android.robohome.widgets.dialog.SystemEventDialog;
import com.dorrinia.android.robohome.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all screens in creation order, because onCreate pushes and onDestroy removes.
     * finishActivitiesUntil pops from the top, so the last element must be the newest activity.
     */
    private static Stack<BaseActivity> activityStack = new Stack();
    /**
     * Static, so the 300 ms double-tap window spans screens: a tap on one activity can block the
     * first tap on the next.
     */
    private static long lastClickTime;
    /**
     * Kept equal to startedCount > 0 by onStart and onStop.
     */
    protected static boolean isForeground = false;
    /**
     * Counts activities between onStart and onStop. When screen A opens B, B's onStart runs before
     * A's onStop, so the count goes 1 → 2 → 1 and never reaches 0 during navigation.
     */
    private static int startedCount = 0;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Static guard so that at most one kick-out dialog exists across all activities. It is cleared
     * when OK is pressed or when the dialog could not be shown.
     */
    private static boolean isKickingOut = false;

    /**
     * Only a disconnect schedules work. After 5 s handleNoNetwork checks the connection again, so
     * a drop that recovers within that time shows nothing. The timer sits in subscriptions, so
     * onDestroy cancels it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DisconnectNetwork(NetworkStateEvent event) {

        // ignore disconnect events on these pages
        if (this instanceof CenterDeviceActivity
                || this instanceof LaunchActivity
                || this instanceof LoginActivity
                || this instanceof UserTermActivity
                || this instanceof RegisterActivity
                || this instanceof ResetSendVerificationActivity)
            return;

        if (!event.isConnected()) {
            subscriptions.add(Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            handleNoNetwork();
                        }
                    }));
        }
    }

    /**
     * Runs on the main thread from the 5 s timer. Pressing OK replaces this screen with
     * CenterDeviceActivity.
     */
    private void handleNoNetwork() {
        if (AppHelper.isNetworkConnected(this) == false) {
            //show error dialog
            showMessageDialog(R.string.no_internet, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent centerIntent = new Intent(BaseActivity.this, CenterDeviceActivity.class);
                    startActivity(centerIntent);
                    finish();
                }
            });
        }
    }

    /**
     * finish() only schedules destruction, so the stack is not changed during this loop; each
     * activity removes itself later in its own onDestroy.
     */
    public static void finishAll() {
        for (BaseActivity activity : activityStack) {
            activity.finish();
        }
    }

    /**
     * Also counts a CenterDeviceActivity that is finishing but not yet destroyed, since it stays
     * in the stack until onDestroy.
     */
    public static boolean isCenterDeviceOpen() {
        for (BaseActivity activity : activityStack) {
            if (activity instanceof CenterDeviceActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sticky and never removed here, so a notification posted earlier arrives when a screen
     * registers in onStart. The listed login and launch screens ignore it, and it stays pending
     * for the next screen that registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void NotificationShowEvent(NotificationEvent event) {
        if (this instanceof LoginActivity || this instanceof ResetSendVerificationActivity || this instanceof RegisterActivity || this instanceof LaunchActivity || this instanceof ThirdPartyLoginActivity) {
            //Leave notification behind this page.
        } else {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("type", event.getType());
            intent.putExtra("data", event.getData());

            // Title and creation time come from the message cached under the event's id, not from
            // the event, so MessageManager must already hold that message.
            MessageMoshi msg = MessageManager.getInstance().getMessages().get(event.getMessageId());
            intent.putExtra("broadcast_title", msg.getTitle());
            intent.putExtra("broadcast_time", msg.getCreated());


            startActivity(intent);
        }
    }

    public static boolean isInForeground() {
        return isForeground;
    }

    /**
     * okHandler runs when OK is pressed; onAuthenticationFailed passes a handler that calls
     * logout.
     */
    public void showUnauthorizedDialog(DialogInterface.OnClickListener okHandler) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.unauthorized_failed));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), okHandler);
        builder.create().show();
    }


    /**
     * The final copy lets the anonymous Runnable capture the text. runOnUiThread lets callers on
     * background threads show the toast.
     */
    public void showToast(String text) {
        final String tempText = text;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), tempText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Also a side effect: every call stores the current time. With calls at 1000 and 1250 ms the
     * gap is 250, so the result is true; a later call at 1600 ms gives 350, so false. The first
     * call ever compares against 0 and returns false.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long sinceLastClick = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (sinceLastClick <= 300) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only ACTION_DOWN is filtered; later events of the same gesture still pass to super.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isFastClick()) {
                // Resetting the time when a tap is swallowed means taps every 200 ms are all
                // dropped after the first, until a 300 ms pause.
                lastClickTime = System.currentTimeMillis();
                // Returning true consumes the down event, so no view receives it or the gesture
                // that follows.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clears the account session, its thumbnail and map bytes, the login session, the device
     * containers and MQTT before any screen changes. It then leaves LoginActivity as the only new
     * screen. It differs from forceLogout only in the ContextHelper.onPause call first.
     */
    public void logout() {
        ContextHelper.getInstance().onPause(this);

        AccountSession.getInstance().clearSession();
        AccountSession.getInstance().setThumbnail((byte[]) null);
        AccountSession.getInstance().setMapData((byte[]) null);

        LoginSessionManager.clearInstance();
        DeviceContainerManager.getInstance().releaseAll();
        MqttClientManager.getInstance().disconnect();

        // Must come before this activity's own finish. finishOtherActivities skips this, so the
        // other screens close and this one finishes after LoginActivity is started.
        finishOtherActivities();

        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Compares by identity. Finished activities stay in the stack until their onDestroy.
     */
    protected void finishOtherActivities() {
        for (BaseActivity cls : activityStack) {
            if (cls != this) {
                cls.finish();
            }
        }
    }

    /**
     * Used by the kick-out dialog. Same teardown as logout, without the ContextHelper.onPause
     * call.
     */
    public void forceLogout() {
        AccountSession.getInstance().clearSession();
        AccountSession.getInstance().setThumbnail((byte[]) null);
        AccountSession.getInstance().setMapData((byte[]) null);

        LoginSessionManager.clearInstance();

        DeviceContainerManager.getInstance().releaseAll();
        MqttClientManager.getInstance().disconnect();

        finishOtherActivities();

        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void logoutFromServer() {
        // Local logout follows on the main thread whether revocation emits a value or fails. Only
        // onNext and onError trigger it; onCompleted alone does nothing.
        CloudClient.getInstance().revokeToken().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                logout();
            }

            @Override
            public void onNext(Void aVoid) {
                logout();
            }
        });
    }

    /**
     * Plain information dialog; OK only dismisses it. handleNoNetwork uses showMessageDialog
     * instead, to navigate on OK.
     */
    public void showNoInternetDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_internet));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Like showNoInternetDialog, with the connect-timeout text.
     */
    public void showConnectTimeoutDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.connect_timeout));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sticky and not removed, so a failure posted while no screen was started is shown by the next
     * non-login screen to register. OK runs the full logout.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAuthenticationFailed(PlaceholderEvent event) {
        if (this instanceof LoginActivity ) {
            // ignore in login activity
            return;
        }
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(EmptyEvent event){
        finishOtherActivities();
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onKickUserOutEvent(EmptyEventMarker event) {
        // Removed first so the kick-out is handled once and not redelivered to each activity that
        // registers later.
        EventBus.getDefault().removeStickyEvent(EmptyEventMarker.class);

        ConnectHelper.cancelTimer();

        // Login and Register screens, and a MenuActivity when the stack is empty, only do the two
        // steps above and show nothing.
        if (this instanceof LoginActivity || this instanceof RegisterActivity) {
        } else if (this instanceof MenuActivity && activityStack.isEmpty() == true) {
        } else {
            if (isKickingOut) {
                // the dialog is already showing
                return;
            } else {
                isKickingOut = true;
            }

            // A dialog needs a live window. If there is none, the flag is cleared so a later
            // kick-out event can still show one.
            if (!isDestroyed() && !isFinishing()) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_mqtt_kick_out));
                builder.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // should open LoginActivity in this activity's host
                        forceLogout();
                        isKickingOut = false;
                    }
                });
                // Not cancelable, so OK is the only way out, and it both logs out and clears
                // isKickingOut.
                builder.setCancelable(false);
                builder.create().show();
            } else {
                isKickingOut = false;
            }
        }
    }

    /**
     * The message comes from resId; okHandler decides what OK does, unlike showErrorDialog, which
     * only dismisses.
     */
    public void showMessageDialog(int resId, DialogInterface.OnClickListener okHandler) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(resId));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), okHandler);
        builder.create().show();
    }

    public void showErrorDialog(int resId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(resId));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Resolves the string on the calling thread; showToast then posts the toast to the UI thread.
     */
    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Language index from preferences, default 3 when none is stored.
        int n = PreferenceHelper.getInt(this, "CURRENT_LANGUAGE", 3);
        // Branded builds with the feature disabled may not use Chinese; a stored Chinese choice is
        // replaced by index 1.
        if ( (BrandConfig.getInstance().isFeatureDisabled() && AppHelper.Language.fromIndex(n) == AppHelper.Language.CHINESE)) {
            n = 1;
        }
        Locale locale;
        // 3 follows the system language
        if (n == 3) {
            // API 24+ exposes a locale list, and its first entry is used; older versions have only
            // the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = this.getResources().getConfiguration().locale;
            }
            applyLocale(locale);
        } else {
            AppHelper.Language language = AppHelper.Language.fromIndex(n);
            locale = AppHelper.Language.toLocale(language);
        }
        applyLocale(locale);
        // Status bar styling is skipped on LaunchActivity, and on CenterDeviceActivity for custom
        // brands.
        if (!(this instanceof LaunchActivity) && ! (BrandConfig.getInstance().isCustomBrand() && this instanceof CenterDeviceActivity)) {
            StatusBarHelper.setTransparentStatusBar(this);
            StatusBarHelper.setLightStatusBar(this);
        }
        // Pushed last, after locale and window setup, so the stack order matches creation order.
        activityStack.add(this);
    }

    /**
     * Writes the locale into both this activity's resources and the application's, so strings read
     * through BaseApplication.getAppContext() use the same language.
     */
    private void applyLocale(Locale locale) {
        // The WebView is created and destroyed before the configuration is written, so whatever
        // WebView setup does to resources happens before, not after, the locale override.
        WebView webView = new WebView(this);
        webView.destroy();
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        Resources application_res = BaseApplication.getAppContext().getResources();
        DisplayMetrics application_dm = application_res.getDisplayMetrics();
        // The application configuration is copied before it is changed, while the activity's
        // configuration above is changed in place.
        Configuration application_conf = new Configuration(application_res.getConfiguration());
        application_conf.locale = locale;
        application_res.updateConfiguration(application_conf, application_dm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels pending timers such as the 5 s network check, so handleNoNetwork cannot fire on
        // a destroyed activity.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        // Removing an activity that finishActivitiesUntil already popped changes nothing.
        activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
        // Dialogs queued while no activity could show them appear once this screen is resumed.
        DialogQueue.showPendingDialog(this);

        // Same exclusion list as onStart: launch, login, registration, password reset, terms,
        // third-party login, WeChat entry and clip screens do not start the device containers.
        if (!(this instanceof LaunchActivity)
                && !(this instanceof LoginActivity)
                && !(this instanceof RegisterActivity)
                && !(this instanceof ResetSendVerificationActivity)
                && !(this instanceof UserTermActivity)
                && !(this instanceof ThirdPartyLoginActivity)
                && !(this instanceof WXEntryActivity)
                && !(this instanceof ClipActivity)) {
            DeviceContainerManager.getInstance().startAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering here means EventBus handlers run only between onStart and onStop, and sticky
        // events posted earlier are delivered now.
        EventBus.getDefault().register(this);

        // Pre-increment: the first started activity moves the count from 0 to 1 and sets
        // isForeground.
        isForeground = ++startedCount > 0;

        if (!(this instanceof LaunchActivity)
                && !(this instanceof LoginActivity)
                && !(this instanceof RegisterActivity)
                && !(this instanceof ResetSendVerificationActivity)
                && !(this instanceof UserTermActivity)
                && !(this instanceof ThirdPartyLoginActivity)
                && !(this instanceof WXEntryActivity)
                && !(this instanceof ClipActivity)) {
            if (isForeground) {
                // Only an MQTT link that is down is rebuilt: the client is unsuspended, the
                // containers are restarted and the login session reconnects. Moving between
                // started screens keeps the link.
                if (!MqttClientManager.getInstance().isConnected()) {
                    Timber.d("resume connection");
                    MqttClientManager.getInstance().setSuspended(false);
                    DeviceContainerManager.getInstance().startAll();

                    LoginSessionManager.reconnect();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering here pairs with onStart, so a stopped activity receives no further events.
        EventBus.getDefault().unregister(this);

        isForeground = --startedCount > 0;
        // Runs only when the last started activity stops, that is, when the app leaves the
        // foreground. Stops and resumes the device containers, then drops the login session and
        // MQTT and resets ConnectHelper. onStart rebuilds them when an activity starts again.
        if (!isForeground) {
            MqttClientManager.getInstance().setSuspended(true);
            DeviceContainerManager.getInstance().stopAll();
            DeviceContainerManager.getInstance().resumeAll();
            LoginSessionManager.disconnect();
            MqttClientManager.getInstance().disconnect();
            ConnectHelper.reset();
            Timber.d("disconnect connection");
        }
    }

    /**
     * Pops and finishes from the top until an instance of cls is on top; that instance stays. With
     * a stack of Menu, Device, Settings and cls = MenuActivity, Settings and Device are finished.
     * If nothing matches, the whole stack is emptied and every activity, this one included, is
     * finished.
     */
    protected <T extends BaseActivity> void finishActivitiesUntil(Class<T> cls) {
        while (!activityStack.empty()) {
            if (cls.isInstance(activityStack.lastElement())) {
                break;
            }
            BaseActivity activity = activityStack.pop();
            activity.finish();
        }
    }

    /**
     * Same as showUnauthorizedDialog with the account-forbidden text; okHandler decides what
     * happens next.
     */
    public void showForbiddenDialog(DialogInterface.OnClickListener okHandler) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_msg_account_has_forbidden));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), okHandler);
        builder.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void robotSystemEvent(SystemNotificationEvent event) {
        if (isInForeground()) {

            final SystemEventKey robotEvent = event.getParam().getKeyEnum();

            final SystemEventDialog dialog = new SystemEventDialog(this, R.layout.system_event_dialog_text, MediaType2.Text);
            DevicePresenter presenter = DeviceContainerManager.getInstance().getContainerById(event.getParam().getDeviceId());

            if (presenter != null) {
                dialog.setTitleText(presenter.getDevice().deviceName);
            }

            dialog.setMessageText("");

            // Both keys reset the device presenter and request walls and regions again, then clear
            // the map of each open DeviceActivity showing this device.
            if (robotEvent == SystemEventKey.DeviceRelocalizationFail ||
                    robotEvent == SystemEventKey.DeviceMapAlignRefresh) {

                if (presenter != null) {
                    presenter.resetState();
                    presenter.requestWallsAndRegions();
                }
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_relocalization_fail));

                // clear the map of the matching device page
                Iterator<BaseActivity> iterator = activityStack.iterator();
                while (iterator.hasNext()) {
                    BaseActivity activity = iterator.next();
                    if (activity instanceof DeviceActivity) {
                        if (((DeviceActivity)activity).getCurrentDeviceId().equals(event.getParam().getDeviceId())) {
                            // find map view
                            // clear map view
                            try {
                                // getDeclaredField searches only the exact runtime class, so the
                                // activity's own class must declare mapView. Any missing field or
                                // method, or a failed call, is logged and skips the remaining
                                // clears for that activity.
                                Field mapViewField = ((DeviceActivity)activity).getClass().getDeclaredField("mapView");
                                mapViewField.setAccessible(true);
                                Object mapViewObject = mapViewField.get(activity);
                                Method clearMap = mapViewObject.getClass().getDeclaredMethod("clearMap");
                                Method clearWall = mapViewObject.getClass().getDeclaredMethod("clearWall");
                                Method clearSweepRegion = mapViewObject.getClass().getDeclaredMethod("clearSweepRegion");

                                clearMap.invoke(mapViewObject);
                                clearWall.invoke(mapViewObject);
                                clearSweepRegion.invoke(mapViewObject);

                            } catch (NoSuchFieldException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                                Timber.e(e, "clear map by system event failed");
                            }
                        }
                    }
                }
            } else if (robotEvent == SystemEventKey.DeviceVacuumError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_vacuum_error));
            } else if (robotEvent == SystemEventKey.DeviceDustboxError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_dustbox_error));
            } else if (robotEvent == SystemEventKey.DeviceBackhomeActionError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_backhomeaction_error));
            } else if (robotEvent == SystemEventKey.DeviceLidarError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_lidar_error));
            } else if (robotEvent == SystemEventKey.DeviceScheduletaskTriggered) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_scheduletask_triggered));
            } else if (robotEvent == SystemEventKey.DeviceSideBrushError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_sidebrush_error));
            } else if (robotEvent == SystemEventKey.DeviceRollingBrushError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_rollingbrush_error));
            } else if (robotEvent == SystemEventKey.DeviceBumperError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_bumper_error));
            } else if (robotEvent == SystemEventKey.DeviceWallSensorError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_wallsensor_error));
            } else if (robotEvent== SystemEventKey.DeviceCliffError) {
                dialog.setMessageText(getResources().getString(R.string.warning_robot_system_event_cliff_error));
            } else if (robotEvent == SystemEventKey.DeviceMotionJam) {
                // The device name here comes from AccountSession.findDevice, not from the
                // presenter used for the title.
                String deviceName = AccountSession.getInstance().findDevice(event.getParam().getDeviceId()).deviceName;
                dialog.setMessageText(getResources().getString(R.string.tip_device) + deviceName + getResources().getString(R.string.warnning_robot_system_event_deivice_motion_jam));
            }

            dialog.setConfirm(getResources().getString(R.string.button_ok), new SystemEventDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
            // Both the confirm and cancel paths only dismiss the dialog; no further action depends
            // on the choice.
            dialog.setCancel(null, new SystemEventDialog.CancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });

            // A map-align refresh is handled silently: the refresh and map clearing run, but no
            // dialog appears.
            if (robotEvent != SystemEventKey.DeviceMapAlignRefresh) {
                dialog.show();
            }
        }
    }

    /**
     * OK runs confirmHandler and the system cancel label runs cancelHandler.
     */
    public void showConfirmDialog(int messageResId, DialogInterface.OnClickListener cancelHandler, DialogInterface.OnClickListener confirmHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(messageResId));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), confirmHandler);
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), cancelHandler);
        builder.create().show();
    }
}
