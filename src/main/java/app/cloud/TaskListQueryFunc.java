package app.cloud;

import c.o.m;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import java.util.List;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

/**
 * Argument order must match getTasks. Three of the five are Strings, so a swap still compiles.
 */
class TaskListQueryFunc implements m<Retrofit, c.e<? extends List<TaskMoshi>>> {

    final TaskListQuery query;

    TaskListQueryFunc(TaskListQuery query) {
        this.query = query;
    }

    @Override
    public c.e<? extends List<TaskMoshi>> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).getTasks(query.deviceId, query.name, query.enabled, query.limit, query.keyword);
    }
}
