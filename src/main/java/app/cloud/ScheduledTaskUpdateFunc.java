package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends the whole stored ScheduledTaskMoshi for deviceId to createScheduledTask. Unlike the create
 * call, no separate task id is passed.
 */
class ScheduledTaskUpdateFunc implements Func1<Retrofit, Observable<? extends ScheduledTaskMoshi>> {

    final ScheduledTaskUpdate query;

    ScheduledTaskUpdateFunc(ScheduledTaskUpdate query) {
        this.query = query;
    }

    @Override
    public Observable<? extends ScheduledTaskMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).createScheduledTask(this.query.deviceId, this.query.scheduledTask);
    }
}
