package com.dorrinia.android.robohome.views.devicecenter;

import c.e;
import c.o.m;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import java.util.List;

/**
 * Turns the page 0 response into the account's full device list. A last page emits its content
 * as-is; otherwise the remaining pages are fetched and appended.
 */
class PagedDeviceLoader implements m<PageMoshi<DeviceMoshi>, e<List<DeviceMoshi>>> {

    final String account;

    PagedDeviceLoader(CenterDeviceActivity parent, String account) {
        this.account = account;
    }

    @Override
    public e<List<DeviceMoshi>> call(final PageMoshi<DeviceMoshi> page) {
        if (page.last) {
            return e.a((Object)page.content);
        } else {
            // Page 0 is already in hand; the other pages come through PageFetcher and are merged
            // into one list.
            return e.a(1, page.totalPages - 1)
                    .a(new PageFetcher(PagedDeviceLoader.this))
                    .a(new m<List<DeviceMoshi>, e<DeviceMoshi>>() {
                        @Override
                        public e<DeviceMoshi> call(List<DeviceMoshi> devices) {
                            return e.a(devices);
                        }
                    })
                    .d()
                    .d(new m<List<DeviceMoshi>, e<List<DeviceMoshi>>>() {
                        @Override
                        public e<List<DeviceMoshi>> call(List<DeviceMoshi> devices) {
                            // The result reuses page 0's content list, which is modified in place.
                            List<DeviceMoshi> foo = page.content;
                            foo.addAll(devices);
                            return e.a((Object)foo);
                        }
                    });
        }
    }
}
