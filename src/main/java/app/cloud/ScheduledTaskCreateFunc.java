package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Creates a scheduled task under taskId on deviceId. The arguments go to updateScheduledTask in
 * this order, and two of them are Strings.
 */
class ScheduledTaskCreateFunc implements Func1<Retrofit, Observable<? extends ScheduledTaskMoshi>> {

    final ScheduledTaskCreate query;

    ScheduledTaskCreateFunc(ScheduledTaskCreate query) {
        this.query = query;
    }

    @Override
    public Observable<? extends ScheduledTaskMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).updateScheduledTask(this.query.deviceId, this.query.taskId, this.query.scheduledTask);
    }
}
