package com.dorrinia.android.robohome.ui.picker;

import java.util.Date;

/**
 * Told by a TimePicker each time the user turns one of its columns. Both methods are called, the
 * plain one first; the second names the picker, for screens that own several.
 */
public interface PickerListener {
    void onDateChanged(Date date);

    void onDateChanged(Date date, TimePicker picker);
}
