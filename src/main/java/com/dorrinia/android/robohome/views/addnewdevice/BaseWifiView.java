/*
 * A RelativeLayout base for the Wi-Fi step views; every subclass must implement release().
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.content.Context;
import android.widget.RelativeLayout;

abstract class BaseWifiView extends RelativeLayout {
    public BaseWifiView(Context context) {
        super(context);
    }

    abstract void release();
}
