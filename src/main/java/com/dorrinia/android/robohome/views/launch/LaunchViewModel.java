/*
 * Supplies the splash screen's cloud calls as Observables that the activity subscribes to.
 * connectServer refreshes the credential from a refresh token and passes the resulting Retrofit on
 * unchanged. fetchUser loads the current user and, as a side effect inside map, stores it in
 * AccountSession, records the login, syncs cached devices and may resume notifications. That step
 * reads the context given to setContext, so setContext has to run before fetchUser is subscribed.
 */
package com.dorrinia.android.robohome.views.launch;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;

import app.cloud.CloudClient;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.PreferenceHelper;

import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

public class LaunchViewModel extends AndroidViewModel {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set by the activity in onCreate and used by fetchUser for the preference read and the
     * ContextHelper call.
     */
    private Context context;

    public LaunchViewModel(Application application) {
        super(application);
    }

    /**
     * The map step runs on the thread the refresh emits on, because the activity applies observeOn
     * only after it.
     */
    public Observable<Retrofit> connectServer(String refreshToken) {
        return CloudClient.getInstance()
                .refreshCredential(refreshToken)
                .map(new Func1<Retrofit, Retrofit>() {
                    @Override
                    public Retrofit call(Retrofit retrofit) {
                        upload(retrofit);
                        return retrofit;
                    }

                    public Retrofit upload(Retrofit retrofit) {
                        return retrofit;
                    }
                });
    }

    public void initDevices() {
        DeviceIconCache.getInstance().syncConfig(CloudClient.getInstance());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (null != subscriptions && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * These side effects run inside map, ahead of the activity's observeOn, so they finish before
     * onNext reaches the activity. An error from getCurrentUser skips them entirely.
     */
    public Observable<UserMoshi> fetchUser() {
        return CloudClient.getInstance().getCurrentUser()
                .map(new Func1<UserMoshi, UserMoshi>() {
                    @Override
                    public UserMoshi call(UserMoshi userMoshi) {
                        saveUserData(userMoshi);
                        return userMoshi;
                    }

                    public UserMoshi saveUserData(UserMoshi userMoshi) {
                        AccountSession.getInstance().saveUser(userMoshi);

                        // Records the login with the application context, not the activity context
                        // stored in this class.
                        LoginSessionManager.login(BaseApplication.getAppContext(), userMoshi.userId);
                        List<DeviceMoshi> cachedDevices = AccountSession
                                .getInstance()
                                .getDevices();
                        // Only a non-empty cached device list is pushed to DeviceContainerManager;
                        // a null or empty list leaves it untouched.
                        if (cachedDevices != null && cachedDevices.size() > 0) {
                            DeviceContainerManager.getInstance().syncDevices(cachedDevices);
                        }

                        // A missing preference counts as enabled because the default is true.
                        boolean isOpenMessageNotification = PreferenceHelper
                                .getBoolean(context, "isOpenMessageNotification", true);
                        if (isOpenMessageNotification) {
                            ContextHelper.getInstance().onResume(context);
                        }
                        return userMoshi;
                    }
                });

    }

}
