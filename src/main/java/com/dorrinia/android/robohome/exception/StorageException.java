/*
 * Checked exception with no message or cause; callers must catch or declare it.
 */
package com.dorrinia.android.robohome.exception;

public final class StorageException extends Exception {
    public StorageException() {
        super();
    }
}
