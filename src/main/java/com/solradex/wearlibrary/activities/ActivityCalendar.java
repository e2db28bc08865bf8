/*
 * Shows a month calendar with today selected. Picking any date, or tapping the blank title, closes
 * the activity, so it only displays dates and returns nothing.
 */
package com.solradex.wearlibrary.activities;

import android.os.Bundle;
import android.view.View;

import com.solradex.omegawatchface.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;

public class ActivityCalendar extends BaseWearActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar);

        MaterialCalendarView materialCalendarView = (MaterialCalendarView)findViewById(R.id.calendarView);
        materialCalendarView.setSelectedDate(Calendar.getInstance());
        // The listener ignores both the chosen day and the selected flag; any selection change
        // just finishes.
        materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
            {
                finish();
            }
        });

        findViewById(R.id.calendar_blank_title).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
