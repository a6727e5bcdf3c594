/*
 * Event class with no data; only its type is the signal.
 */
package com.dorrinia.android.robohome.event;

public class PlaceholderEvent {
}
