/*
 * Final marker class with no fields; only its type carries meaning.
 */
package com.dorrinia.android.robohome.event;

public final class EmptyEventMarker {
}
