package app.cloud;

import c.o.m;

import okhttp3.ResponseBody;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

/**
 * Requests a task's response as a raw ResponseBody. Parsing it is left to the caller.
 */
class TaskResponseCallFunc implements m<Retrofit, c.e<? extends ResponseBody>> {

    final TaskResponseCall query;

    TaskResponseCallFunc(TaskResponseCall query) {
        this.query = query;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).getTaskResponse(this.query.deviceId, this.query.taskId);
    }
}
