package app.cloud;

import c.o.m;

import cloud.ellazo.MessageApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class DeviceBindMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final DeviceBindRequest request;

    DeviceBindMapper(DeviceBindRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls setMessageRead with the message id and read flag, returning the raw response body.
        return retrofit.create(MessageApi.class).setMessageRead(this.request.messageId, this.request.read);
    }
}
