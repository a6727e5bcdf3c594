/*
 * Stores a boxed Long message id and Boolean read flag and sends them by flat-mapping the client's
 * API Retrofit through a DeviceBindMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class DeviceBindRequest implements CloudClient.ApiCall<ResponseBody> {
    final CloudClient client;
    final Long messageId;
    final Boolean read;

    DeviceBindRequest(CloudClient client, Long messageId, Boolean read) {
        this.client = client;
        this.messageId = messageId;
        this.read = read;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceBindMapper(this));
    }
}
