/*
 * Receives a downloaded image as bytes and writes it to Realm. It opens the application's Realm
 * and runs an ImageSaveTransaction built from this action's region and hash, so the region's file
 * and hash are committed together or not at all. The parent constructor argument is not kept.
 */
package com.dorrinia.android.robohome.manager;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.AdRegionConfigRealm;

import io.realm.Realm;

import rx.functions.Action1;


class ImageSaveAction implements Action1<byte[]> {
    final AdRegionConfigRealm region;
    final String hash;

    ImageSaveAction(AdConfigManager parent, AdRegionConfigRealm region, String hash) {
        this.region = region;
        this.hash = hash;
    }

    @Override
    public void call(byte[] bytes) {
        Realm realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
        realm.executeTransaction(new ImageSaveTransaction(this, bytes));
    }
}
