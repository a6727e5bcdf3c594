/*
 * Holds the filters for listing a device's tasks. On execute(), it flatMaps the client's Retrofit
 * into TaskListQueryFunc, which passes them to listTasks.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;

import java.util.List;

import rx.Observable;

class TaskListQuery implements CloudClient.ApiCall<List<TaskMoshi>> {
    final CloudClient client;
    final String deviceId;
    final String name;
    /**
     * A primitive, so unlike the String filters it can never be null; it always carries true or
     * false.
     */
    final boolean enabled;
    final int limit;
    final String keyword;

    TaskListQuery(CloudClient client, String deviceId, String name, boolean enabled, int limit, String keyword) {
        this.client = client;
        this.deviceId = deviceId;
        this.name = name;
        this.enabled = enabled;
        this.limit = limit;
        this.keyword = keyword;
    }

    @Override
    public Observable<List<TaskMoshi>> execute() {
        return client.getApiRetrofit().flatMap(new TaskListQueryFunc(this));
    }
}
