/*
 * Immutable event pairing an enabled flag with a bind error type from the device-binding
 * controller.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.robohome.views.addnewdevice.BindDeviceController.BindErrorType;

public final class AddDeviceEvent {

    private final boolean enabled;

    private final BindErrorType target;

    public AddDeviceEvent(boolean enabled, BindErrorType target) {
        this.enabled = enabled;
        this.target = target;
    }

    public BindErrorType getTarget() {
        return target;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
