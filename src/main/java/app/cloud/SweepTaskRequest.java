/*
 * Holds a device id and task model and fetches the sweep details by flat-mapping the client's API
 * Retrofit through a SweepTaskMapper; only the task's id is sent, read when the mapper runs.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;

import rx.Observable;

class SweepTaskRequest implements CloudClient.ApiCall<SweepMoshi> {
    final CloudClient client;
    final String deviceId;
    final TaskMoshi task;

    SweepTaskRequest(CloudClient client, String deviceId, TaskMoshi task) {
        this.client = client;
        this.deviceId = deviceId;
        this.task = task;
    }

    @Override
    public Observable<SweepMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new SweepTaskMapper(this));
    }
}
