/*
 * Defines the share modes a share screen can be switched into, plus the calls that show an error
 * state or an empty state.
 */
package com.dorrinia.android.robohome.views.sharedevice;

public interface ShareView {

    enum ShareMode {
        ADDSHARE,
        SHAREMANAGER,
        SHAREDEVICE,
        RANDOM_SHARE,
    }

    void setShareMode(ShareMode mode);

    void showError();

    void showEmpty();
}
