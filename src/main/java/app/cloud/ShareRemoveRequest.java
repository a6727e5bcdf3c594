package app.cloud;

import okhttp3.ResponseBody;

class ShareRemoveRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String deviceId;

    /**
     * Takes deviceId before account; both are Strings, so a swapped call site still compiles.
     */
    ShareRemoveRequest(CloudClient client, String deviceId, String account) {
        this.client = client;
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    public c.e<ResponseBody> execute() {
        return this.client.getApiRetrofit().d(new ShareRemoveMapper(this));
    }
}
