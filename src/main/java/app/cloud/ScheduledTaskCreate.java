/*
 * Holds the arguments for creating a scheduled task under taskId on deviceId. execute() flatMaps
 * the client's Retrofit into a new ScheduledTaskCreateFunc built around this instance.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import rx.Observable;

class ScheduledTaskCreate implements CloudClient.ApiCall<ScheduledTaskMoshi> {

    final CloudClient client;
    final String deviceId;
    final String taskId;
    final ScheduledTaskMoshi scheduledTask;

    ScheduledTaskCreate(CloudClient client, String deviceId, String taskId, ScheduledTaskMoshi scheduledTask) {
        this.client = client;
        this.deviceId = deviceId;
        this.taskId = taskId;
        this.scheduledTask = scheduledTask;
    }

    @Override
    public Observable<ScheduledTaskMoshi> execute() {
        return client.getApiRetrofit().flatMap(new ScheduledTaskCreateFunc(this));
    }
}
