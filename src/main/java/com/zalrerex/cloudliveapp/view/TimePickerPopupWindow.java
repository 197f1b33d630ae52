/*
 * A popup with a date picker and a 24-hour time picker, filled with the current time and turned
 * back into epoch millis on confirm. Clicks on the root view, cancel and confirm all go to
 * onClick, which dismisses the popup in every case.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.zalrerex.cloudliveapp.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date and time picker over a dimmed screen. Confirm reports the picked minute, then closes;
 * cancel or a tap on the dimmed part only closes.
 */
public class TimePickerPopupWindow extends PopupWindow implements View.OnClickListener {
    private final OnTimeChangedListener listener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public interface OnTimeChangedListener {
        void onTimeChanged(long timeInMillis);
    }

    public TimePickerPopupWindow(Context context, OnTimeChangedListener listener) {
        super(View.inflate(context, R.layout.popup_time_picker, null));
        this.listener = listener;
        View view = getContentView();
        datePicker = view.findViewById(R.id.dp_date);
        timePicker = view.findViewById(R.id.tp_time);
        // Hours are shown and read as 0–23.
        timePicker.setIs24HourView(true);
        setCurrentTime(System.currentTimeMillis());
        setFocusable(true);
        // The root view covers the dimmed area, so a tap there is handled like cancel.
        view.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public void setCurrentTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Calendar months are 0-based, like DatePicker's, so the month is passed on unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onClick(View v) {
        // The listener hears the time before dismiss, whose listener clears the screen's selection.
        if (v.getId() == R.id.tv_confirm) {
            // The calendar uses the default time zone, with seconds and milliseconds at 0, so the
            // result always falls on a whole minute.
            listener.onTimeChanged(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute()).getTimeInMillis());
        }
        dismiss();
    }
}
