/*
 * Event with no data; its type alone is the signal.
 */
package com.dorrinia.android.robohome.event;

public class EmptyEvent {
}
