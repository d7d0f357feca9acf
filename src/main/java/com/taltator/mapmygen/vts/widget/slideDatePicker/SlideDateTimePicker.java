/*
 * Builder fills one picker object with the listener, initial date, theme, clock format and button
 * colour. show() then hands that object to a PickerDialog fragment by direct field assignment. The
 * dialog seeds a DatePicker and a TimePicker from the initial date and shows the date page first.
 * The positive button moves to the time page, then merges both pickers into one Calendar and
 * passes its Date to the listener.
 */
package com.taltator.mapmygen.vts.widget.slideDatePicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.taltator.mapmygen.vts.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date, then a time, starting at the initial date, and hands the result to
 * the listener. Cancel hands nothing.
 */
public class SlideDateTimePicker {
    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    /**
     * Only 1 selects the dark alert theme; any other value, including the default 0, gives the
     * light one.
     */
    private int mTheme;
    private boolean mIs24HourTime;
    private int mIndicatorColor;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.mPicker = this;
        dialog.show(mFragmentManager, "SlideDateTimePicker");
    }

    /**
     * Every setter writes straight into the single picker that build() returns, so a setter called
     * after build() still changes that picker.
     */
    public static class Builder {
        private SlideDateTimePicker mPicker;

        public Builder(FragmentManager fragmentManager) {
            mPicker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mPicker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            mPicker.mInitialDate = initialDate;
            return this;
        }

        /**
         * 1 for a dark dialog, 2 for a light one.
         */
        public Builder setTheme(int theme) {
            mPicker.mTheme = theme;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            mPicker.mIs24HourTime = is24HourTime;
            return this;
        }

        /**
         * Colour of the dialog's buttons.
         */
        public Builder setIndicatorColor(int indicatorColor) {
            mPicker.mIndicatorColor = indicatorColor;
            return this;
        }

        public SlideDateTimePicker build() {
            return mPicker;
        }
    }

    /**
     * Shows the date page with "Next", then the time page with "OK".
     */
    public static class PickerDialog extends DialogFragment {
        private SlideDateTimePicker mPicker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The null parent works because the dialog takes the layout through setView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.slide_date_time_picker, null);
            final DatePicker datePicker = view.findViewById(R.id.sdtp_date);
            final TimePicker timePicker = view.findViewById(R.id.sdtp_time);
            // One Calendar first seeds the pickers and later assembles the result. Fields that are
            // not set on confirm, the seconds and milliseconds, keep the initial date's values.
            final Calendar calendar = Calendar.getInstance();
            // mInitialDate must be set through the Builder before show(), because it is read here.
            calendar.setTime(mPicker.mInitialDate);
            // Calendar.MONTH is zero-based, like DatePicker's month, so it passes through
            // unchanged.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setIs24HourView(mPicker.mIs24HourTime);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), mPicker.mTheme == 1
                    ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(view)
                    .setPositiveButton("Next", null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The buttons exist only once the dialog is shown, so colouring them and
                    // wiring the click happen here.
                    final Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnOk.setTextColor(mPicker.mIndicatorColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mPicker.mIndicatorColor);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The date picker's visibility serves as the page state. While it is
                            // visible, a tap moves to the time page and relabels the button OK;
                            // otherwise the tap confirms.
                            if (datePicker.getVisibility() == View.VISIBLE) {
                                datePicker.setVisibility(View.GONE);
                                timePicker.setVisibility(View.VISIBLE);
                                btnOk.setText(android.R.string.ok);
                            } else {
                                // For example, month index 2, day 5, 14:30 sets exactly those
                                // fields and leaves the seconds from the initial date.
                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                                dismiss();
                                // The listener runs after dismiss() and must have been set, since
                                // it is called without a check.
                                mPicker.mListener.onDateTimeSet(calendar.getTime());
                            }
                        }
                    });
                }
            });
            return dialog;
        }
    }
}
