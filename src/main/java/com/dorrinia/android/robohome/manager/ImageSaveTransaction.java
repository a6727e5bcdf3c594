package com.dorrinia.android.robohome.manager;

import io.realm.x;

class ImageSaveTransaction implements x.a_2 {
    final ImageSaveAction action;
    final byte[] bytes;

    ImageSaveTransaction(ImageSaveAction action, byte[] bytes) {
        this.action = action;
        this.bytes = bytes;
    }

    /**
     * File and hash are set in one transaction, so the stored hash changes only together with the
     * stored bytes.
     */
    @Override
    public void a(x realm) {
        action.region.updateFile(bytes);
        action.region.updateHash(action.hash);
    }
}
