/*
 * Maps a Retrofit instance to the sweep-detail fetch, passing the request's device id and the task
 * id read from its task model at call time.
 */
package app.cloud;

import cloud.ellazo.SweepApi;

import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class SweepTaskMapper implements Func1<Retrofit, Observable<? extends SweepMoshi>> {
    final SweepTaskRequest request;

    SweepTaskMapper(SweepTaskRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends SweepMoshi> call(Retrofit retrofit) {
        return retrofit.create(SweepApi.class).getSweepDetail(this.request.deviceId, this.request.task.taskId);
    }
}
