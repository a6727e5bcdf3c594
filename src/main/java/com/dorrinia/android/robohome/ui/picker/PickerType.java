package com.dorrinia.android.robohome.ui.picker;

/**
 * The columns a TimePicker shows.
 */
public enum PickerType {
    /** Hour and minute. */
    TYPE_HM,
    /** Year, month and day. */
    TYPE_YMD
}
