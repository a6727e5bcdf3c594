package com.dorrinia.android.robohome.ui.picker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Inline wheel picker: year, month and day columns for TYPE_YMD, hour and minute columns for
 * TYPE_HM. The screens add it to a layout of their own and read the chosen values back with
 * getYear/getMonth/getDay or getHour/getMin.
 *
 * Set it up with setStartDate (the moment it shows first, now if never set), optionally
 * setSelectedDate (shown instead of the start date) and setYearLimt (the years offered reach that
 * many years before and after the start date's year), then call init(), show() or prepare() to
 * build the columns. Turning a column tells the PickerListener; values set from code do not.
 */
public class TimePicker extends LinearLayout {

    private static final int DEFAULT_YEAR_LIMIT = 5;

    private final PickerType type;
    private final Calendar calendar = Calendar.getInstance();
    private Date startDate = new Date();
    private int yearLimit = DEFAULT_YEAR_LIMIT;
    private PickerListener listener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private final NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            readColumns();
            Date date = calendar.getTime();
            if (listener != null) {
                listener.onDateChanged(date);
                listener.onDateChanged(date, TimePicker.this);
            }
        }
    };

    public TimePicker(Context context, PickerType type) {
        super(context);
        this.type = type == null ? PickerType.TYPE_YMD : type;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        calendar.setTime(startDate);
        clearBelowMinutes();
    }

    public PickerType getType() {
        return type;
    }

    /**
     * The moment shown first; the year range is also counted from its year. Null keeps the current
     * one.
     */
    public void setStartDate(Date date) {
        if (date == null) {
            return;
        }
        startDate = date;
        calendar.setTime(date);
        clearBelowMinutes();
    }

    /**
     * Shows this date instead of the start date. Null keeps the start date.
     */
    public void setSelectedDate(Date date) {
        if (date == null) {
            return;
        }
        calendar.setTime(date);
        clearBelowMinutes();
    }

    /**
     * Number of years offered before and after the start date's year. Negative counts as zero.
     */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = Math.max(0, yearLimit);
    }

    public void setOnChangeLisener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the columns from the dates and the year limit set so far. Calling it again rebuilds
     * them.
     */
    public void init() {
        removeAllViews();
        yearPicker = monthPicker = dayPicker = hourPicker = minutePicker = null;
        if (type == PickerType.TYPE_HM) {
            hourPicker = addColumn(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
            addSeparator(":");
            minutePicker = addColumn(0, 59, calendar.get(Calendar.MINUTE));
        } else {
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            int firstYear = start.get(Calendar.YEAR) - yearLimit;
            int lastYear = start.get(Calendar.YEAR) + yearLimit;
            int year = Math.max(firstYear, Math.min(lastYear, calendar.get(Calendar.YEAR)));
            calendar.set(Calendar.YEAR, year);
            yearPicker = addColumn(firstYear, lastYear, year);
            yearPicker.setFormatter(null);
            addSeparator("-");
            monthPicker = addColumn(1, 12, calendar.get(Calendar.MONTH) + 1);
            addSeparator("-");
            dayPicker = addColumn(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** Same as init(). */
    public void show() {
        init();
    }

    /** Same as init(). */
    public void prepare() {
        init();
    }

    /**
     * Moves the hour and minute columns (hour 0..23, minute 0..59, out-of-range values are
     * clamped). The listener is not told.
     */
    public void setTime(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, Math.max(0, Math.min(23, hour)));
        calendar.set(Calendar.MINUTE, Math.max(0, Math.min(59, minute)));
        if (hourPicker != null) {
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        }
        if (minutePicker != null) {
            minutePicker.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** 1 for January to 12 for December. */
    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMin() {
        return calendar.get(Calendar.MINUTE);
    }

    /** The chosen moment: the shown columns over the start or selected date. */
    public Date getSelectedDate() {
        return calendar.getTime();
    }

    private void clearBelowMinutes() {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Copies the columns into the calendar. The day column is cut to the chosen month's length
     * first, so 31 January turned to February gives the last day of February.
     */
    private void readColumns() {
        if (type == PickerType.TYPE_HM) {
            calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            calendar.set(Calendar.MINUTE, minutePicker.getValue());
            return;
        }
        int day = dayPicker.getValue();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.min(day, maxDay);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        if (dayPicker.getMaxValue() != maxDay) {
            dayPicker.setMaxValue(maxDay);
        }
        dayPicker.setValue(day);
    }

    private NumberPicker addColumn(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(twoDigits);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(changeListener);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, params);
        return picker;
    }

    private void addSeparator(String text) {
        TextView separator = new TextView(getContext());
        separator.setText(text);
        separator.setGravity(Gravity.CENTER);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
