package app.cloud;

import okhttp3.ResponseBody;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Deletes a scheduled task; the answer comes back as a raw ResponseBody.
 */
class TaskResponseCallFunc implements Func1<Retrofit, Observable<? extends ResponseBody>> {

    final TaskResponseCall query;

    TaskResponseCallFunc(TaskResponseCall query) {
        this.query = query;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).deleteScheduledTask(this.query.deviceId, this.query.taskId);
    }
}
