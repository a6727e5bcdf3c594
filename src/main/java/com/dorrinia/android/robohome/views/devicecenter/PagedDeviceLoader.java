/*
 * Expands the first page of an account's device listing into the full device list. A page marked
 * last passes through as it is. Otherwise the remaining pages are fetched one after another
 * through PageFetcher and appended to the first page's content. The result is one list in page
 * order.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class PagedDeviceLoader implements Func1<PageMoshi<DeviceMoshi>, Observable<List<DeviceMoshi>>> {

    final String account;

    PagedDeviceLoader(CenterDeviceActivity parent, String account) {
        this.account = account;
    }

    @Override
    public Observable<List<DeviceMoshi>> call(final PageMoshi<DeviceMoshi> page) {
        if (page.last) {
            return Observable.just(page.content);
        } else {
            // range(1, totalPages - 1) emits 1 to totalPages - 1, e.g. 3 pages give 1 and 2, and
            // concatMap keeps page order with one request at a time.
            return Observable.range(1, page.totalPages - 1)
                    .concatMap(new PageFetcher(PagedDeviceLoader.this))
                    .concatMap(new Func1<List<DeviceMoshi>, Observable<DeviceMoshi>>() {
                        @Override
                        public Observable<DeviceMoshi> call(List<DeviceMoshi> devices) {
                            return Observable.from(devices);
                        }
                    })
                    .toList()
                    .flatMap(new Func1<List<DeviceMoshi>, Observable<List<DeviceMoshi>>>() {
                        @Override
                        public Observable<List<DeviceMoshi>> call(List<DeviceMoshi> devices) {
                            List<DeviceMoshi> foo = page.content;
                            // Appends to the first page's own content list and emits it; a failure
                            // on any page makes the whole chain fail.
                            foo.addAll(devices);
                            return Observable.just(foo);
                        }
                    });
        }
    }
}
