package app.cloud;

import okhttp3.ResponseBody;

class ServiceBodyRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String pin;

    ServiceBodyRequest(CloudClient client, String account, String pin) {
        this.client = client;
        this.account = account;
        this.pin = pin;
    }

    @Override
    public c.e<ResponseBody> execute() {
        // Goes through getTokenRetrofit, not getApiRetrofit like most requests in this package.
        return this.client.getTokenRetrofit().d(new ServiceBodyMapper(this));
    }
}
