package app.cloud;

import c.o.m;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

/**
 * Sends the whole stored ScheduledTaskMoshi for deviceId to updateScheduledTask. Unlike the create
 * call, no separate task id is passed.
 */
class ScheduledTaskUpdateFunc implements m<Retrofit, c.e<? extends ScheduledTaskMoshi>> {

    final ScheduledTaskUpdate query;

    ScheduledTaskUpdateFunc(ScheduledTaskUpdate query) {
        this.query = query;
    }

    @Override
    public c.e<? extends ScheduledTaskMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).updateScheduledTask(this.query.deviceId, this.query.scheduledTask);
    }
}
