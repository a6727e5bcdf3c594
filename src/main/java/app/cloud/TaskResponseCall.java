package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Arguments for deleting a scheduled task. deviceId and taskId are both Strings, so constructor
 * order matters.
 */
class TaskResponseCall implements CloudClient.ApiCall<ResponseBody> {

    final CloudClient client;
    final String deviceId;
    final String taskId;

    TaskResponseCall(CloudClient client, String deviceId, String taskId) {
        this.client = client;
        this.deviceId = deviceId;
        this.taskId = taskId;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return client.getApiRetrofit().flatMap(new TaskResponseCallFunc(this));
    }
}
