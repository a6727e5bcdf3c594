/*
 * Holds a device id and a full ScheduledTaskMoshi for the update request. Each execute() builds a
 * new ScheduledTaskUpdateFunc around this instance and flatMaps the client's Retrofit into it, so
 * the request runs once per emitted Retrofit.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import rx.Observable;

class ScheduledTaskUpdate implements CloudClient.ApiCall<ScheduledTaskMoshi> {

    final CloudClient client;
    final String deviceId;
    final ScheduledTaskMoshi scheduledTask;

    ScheduledTaskUpdate(CloudClient client, String deviceId, ScheduledTaskMoshi scheduledTask) {
        this.client = client;
        this.deviceId = deviceId;
        this.scheduledTask = scheduledTask;
    }

    @Override
    public Observable<ScheduledTaskMoshi> execute() {
        return client.getApiRetrofit().flatMap(new ScheduledTaskUpdateFunc(this));
    }
}
