/*
 * Event class that holds no state; receivers can react only to its type.
 */
package com.dorrinia.android.robohome.event;

public class ScreenStateEvent {

    public ScreenStateEvent(boolean visible) {

    }
}
