package app.cloud;

import c.o.m;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

/**
 * Fetches one task. deviceId and taskId are both Strings, so their order must match getTask.
 */
class TaskQueryFunc implements m<Retrofit, c.e<? extends TaskMoshi>> {

    final TaskQuery query;

    TaskQueryFunc(TaskQuery query) {
        this.query = query;
    }

    @Override
    public c.e<? extends TaskMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).getTask(query.deviceId, query.taskId);
    }
}
