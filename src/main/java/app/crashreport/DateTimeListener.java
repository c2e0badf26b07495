/*
 * Callback receiving the date a DateAndTimePicker reports after a change.
 */
package app.crashreport;

import com.dralavo.android.audiomemos.util.DateAndTimePicker;

import java.util.Date;

public interface DateTimeListener {
    void onDateChanged(DateAndTimePicker picker, Date date);
}
