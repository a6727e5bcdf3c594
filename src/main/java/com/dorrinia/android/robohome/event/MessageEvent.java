/*
 * Event carrying one string message in a public, mutable field.
 */
package com.dorrinia.android.robohome.event;

public class MessageEvent {

    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
