/*
 * Wraps the parameter object of a system notification message so it can be delivered as an event
 * and read through getParam.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.mqttservice.messages.NotificationSystemEventParamMoshi;

public class SystemNotificationEvent {

    private NotificationSystemEventParamMoshi param;

    public SystemNotificationEvent(NotificationSystemEventParamMoshi param, String serial) {
        this.param = param;
    }

    public NotificationSystemEventParamMoshi getParam() {
        return param;
    }
}
