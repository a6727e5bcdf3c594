package com.dorrinia.android.robohome.views.devicecenter;

import c.e;
import c.o.m;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import java.util.List;

/**
 * Fetches one page of the account's devices by index and emits only its content list.
 */
class PageFetcher implements m<Integer, e<List<DeviceMoshi>>> {

    final PagedDeviceLoader loader;

    PageFetcher(PagedDeviceLoader loader) {
        this.loader = loader;
    }

    @Override
    public e<List<DeviceMoshi>> call(Integer page) {
        // Despite the method name, the requested page index is passed through.
        return CloudClient.getInstance().listDevicesFirstPage(loader.account, page.intValue())
                .d(new m<PageMoshi<DeviceMoshi>, e<List<DeviceMoshi>>>() {
                    @Override
                    public e<List<DeviceMoshi>> call(PageMoshi<DeviceMoshi> devices) {
                        return e.a((Object)devices.content);
                    }
                });
    }
}
