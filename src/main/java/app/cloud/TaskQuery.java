package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import rx.Observable;

/**
 * Arguments for fetching one task. The Retrofit instance is taken from the client each time execute()
 * runs.
 */
class TaskQuery implements CloudClient.ApiCall<TaskMoshi> {

    final CloudClient client;
    final String deviceId;
    final String taskId;

    TaskQuery(CloudClient client, String deviceId, String taskId) {
        this.client = client;
        this.deviceId = deviceId;
        this.taskId = taskId;
    }

    @Override
    public Observable<TaskMoshi> execute() {
        return client.getApiRetrofit().flatMap(new TaskQueryFunc(this));
    }
}
