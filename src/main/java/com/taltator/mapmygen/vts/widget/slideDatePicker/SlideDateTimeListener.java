package com.taltator.mapmygen.vts.widget.slideDatePicker;

import java.util.Date;

/**
 * Told the date and time picked in a SlideDateTimePicker.
 */
public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);
}
