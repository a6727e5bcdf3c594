/*
 * Checked exception carrying no message or cause; callers must catch or declare it.
 */
package com.dorrinia.android.robohome.exception;

public final class SyncException extends Exception {
    public SyncException() {
        super();
    }
}
