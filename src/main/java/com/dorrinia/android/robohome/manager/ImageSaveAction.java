package com.dorrinia.android.robohome.manager;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.AdRegionConfigRealm;

import io.realm.x;

/**
 * Takes the downloaded image bytes and writes them to the region inside a Realm transaction.
 * parent is accepted but not kept.
 */
class ImageSaveAction implements c.o.b_2<byte[]> {
    final AdRegionConfigRealm region;
    final String hash;

    ImageSaveAction(AdConfigManager parent, AdRegionConfigRealm region, String hash) {
        this.region = region;
        this.hash = hash;
    }

    @Override
    public void call(byte[] bytes) {
        x realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
        realm.a(new ImageSaveTransaction(this, bytes));
    }
}
