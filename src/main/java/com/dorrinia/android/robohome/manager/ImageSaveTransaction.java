/*
 * Realm transaction body that copies the downloaded bytes and their hash onto the action's region
 * object. Both writes commit within the same transaction.
 */
package com.dorrinia.android.robohome.manager;

import io.realm.Realm;


class ImageSaveTransaction implements Realm.Transaction {
    final ImageSaveAction action;
    final byte[] bytes;

    ImageSaveTransaction(ImageSaveAction action, byte[] bytes) {
        this.action = action;
        this.bytes = bytes;
    }

    @Override
    public void execute(Realm realm) {
        action.region.updateFile(bytes);
        action.region.updateHash(action.hash);
    }
}
