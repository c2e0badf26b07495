/*
 * Dialog fragment that lets the user pick a date and a time and hands the result to its host,
 * which must implement DateTimeListener. A date set before the dialog exists is kept in
 * pendingDate and pushed into the pickers once onCreateDialog inflates them. getSelectedDate reads
 * the pickers when they exist and pendingDate otherwise. Across recreation, onSaveInstanceState
 * stores the picker fields and restoreState reapplies them after the pending date, so the saved
 * values win. Only the positive button reports the chosen date.
 */
package com.dralavo.android.audiomemos.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.DateTimeListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialog for picking a date and a time.
 */
public class DateAndTimePicker extends DialogFragment
        implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener{

    /**
     * 0 means not yet decided; onCreateDialog sets it once to 1 for 24-hour display or -1 for
     * 12-hour display, following the system setting.
     */
    private int hourFormat = 0;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private DateTimeListener listener;
    private Date pendingDate;

    public static boolean is24Hour(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    private void updatePickers(Date date) {
        // Before the views exist this does nothing, and setDate keeps the value in pendingDate. A
        // null date shows the current time, since a new GregorianCalendar starts at now.
        if (datePicker==null||timePicker==null) return;
        Calendar cal = new GregorianCalendar();
        if (date!=null) cal.setTime(date);
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    public Date getSelectedDate() {
        if (datePicker==null||timePicker==null) return pendingDate;
        // The month is zero-based in both Calendar and DatePicker, and seconds stay at zero. For
        // example, 14 and 30 on the time picker give 14:30:00 in the default time zone.
        Calendar cal = new GregorianCalendar(
                datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return cal.getTime();
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Called only from onCreateDialog after the pickers are inflated, since it uses timePicker
        // directly; the keys match those written in onSaveInstanceState.
        if (savedInstanceState==null) return;
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        boolean hour24 = savedInstanceState.getBoolean("is24hour");
        timePicker.setIs24HourView(hour24);
        setDateTime(year, month, day, hour, minute);
    }

    public void setDateTime(int year, int month, int day, int hour, int minute) {
        Calendar cal = new GregorianCalendar(year, month, day, hour, minute);
        setDate(cal.getTime());
    }

    public void setDate(Date date) {
        pendingDate = date;
        updatePickers(date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the host, so a host that lacks the
            // listener fails as soon as the fragment attaches.
            listener = (DateTimeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDateAndTimeSetListener");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener!=null && which==DialogInterface.BUTTON_POSITIVE) {
            // Clearing focus makes the pickers commit any value still being typed into a field
            // before getSelectedDate reads them.
            datePicker.clearFocus();
            timePicker.clearFocus();
            listener.onDateChanged(this, getSelectedDate());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.date_time_picker_dialog, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        if (hourFormat==0) {
            hourFormat = is24Hour(getActivity())?1:-1;
        }
        timePicker.setIs24HourView(hourFormat==1);

        // initialize the initial date
        timePicker.setOnTimeChangedListener(this);
        updatePickers(pendingDate);
        // Runs after updatePickers, so a selection saved before recreation overrides pendingDate.
        restoreState(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.generic_verb_set, this)
                .setNegativeButton(R.string.generic_verb_cancel, this)
                .setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", datePicker.getYear());
        outState.putInt("month", datePicker.getMonth());
        outState.putInt("day", datePicker.getDayOfMonth());
        outState.putInt("hour", timePicker.getCurrentHour());
        outState.putInt("minute", timePicker.getCurrentMinute());
        outState.putBoolean("is24hour", timePicker.is24HourView());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
    }
}
