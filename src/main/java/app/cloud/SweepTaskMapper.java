package app.cloud;

import c.o.m;

import cloud.ellazo.SweepApi;

import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;

import retrofit2.Retrofit;

class SweepTaskMapper implements m<Retrofit, c.e<? extends SweepMoshi>> {
    final SweepTaskRequest request;

    SweepTaskMapper(SweepTaskRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends SweepMoshi> call(Retrofit retrofit) {
        // Reads task.taskId only when call runs, so a null task fails here, not at construction.
        return retrofit.create(SweepApi.class).getSweepDetail(this.request.deviceId, this.request.task.taskId);
    }
}
