package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import java.util.List;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Argument order must match listTasks. Three of the five are Strings, so a swap still compiles.
 */
class TaskListQueryFunc implements Func1<Retrofit, Observable<? extends List<TaskMoshi>>> {

    final TaskListQuery query;

    TaskListQueryFunc(TaskListQuery query) {
        this.query = query;
    }

    @Override
    public Observable<? extends List<TaskMoshi>> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).listTasks(query.deviceId, query.name, query.enabled, query.limit, query.keyword);
    }
}
