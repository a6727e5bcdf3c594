/*
 * Fetches one given page of the loader's account devices from CloudClient and unwraps its content
 * list; PagedDeviceLoader applies it with concatMap to each page after the first.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class PageFetcher implements Func1<Integer, Observable<List<DeviceMoshi>>> {

    /**
     * Only the loader's account is read.
     */
    final PagedDeviceLoader loader;

    PageFetcher(PagedDeviceLoader loader) {
        this.loader = loader;
    }

    @Override
    public Observable<List<DeviceMoshi>> call(Integer page) {
        // Despite the method name, the page index passed in is requested, so each call returns
        // that page.
        return CloudClient.getInstance().listDevicesFirstPage(loader.account, page.intValue())
                .flatMap(new Func1<PageMoshi<DeviceMoshi>, Observable<List<DeviceMoshi>>>() {
                    @Override
                    public Observable<List<DeviceMoshi>> call(PageMoshi<DeviceMoshi> devices) {
                        return Observable.just(devices.content);
                    }
                });
    }
}
