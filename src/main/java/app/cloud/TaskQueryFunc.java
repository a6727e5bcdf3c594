/*
 * Maps each Retrofit emitted for a TaskQuery to DeviceApi.getTask, passing deviceId then taskId.
 * Both are Strings, so swapping them would still compile.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class TaskQueryFunc implements Func1<Retrofit, Observable<? extends TaskMoshi>> {

    final TaskQuery query;

    TaskQueryFunc(TaskQuery query) {
        this.query = query;
    }

    @Override
    public Observable<? extends TaskMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).getTask(query.deviceId, query.taskId);
    }
}
