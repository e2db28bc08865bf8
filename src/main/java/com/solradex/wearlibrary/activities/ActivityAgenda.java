/*
 * Lists the calendar events of the next 14 days on each resume. If calendar access is missing, it
 * opens the permission screen and closes. Otherwise it reads the time format, date format and
 * no-event text from shared preferences, queries the wearable calendar instances for the window
 * and keeps the visible rows. An empty result shows a panel with the searched range; otherwise the
 * rows go to AgendaAdapter, which formats them with the activity's current formats at bind time.
 */
package com.solradex.wearlibrary.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.provider.WearableCalendarContract;
import android.support.wearable.view.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.data.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityAgenda extends BaseWearActivity
{
    /**
     * Start-up formats; onResume replaces both from the settings, and the adapter reads these
     * fields whenever it binds a row.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());

    /**
     * Closes the agenda; its public (View) signature is the form an android:onClick handler takes.
     */
    public void agendaTitleClick(View view)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume, since the permission can be withdrawn while the activity is
        // stopped. Without it, the permission screen opens in a new task, this activity finishes,
        // and the return skips the calendar query.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Intent permissionIntent = new Intent(this, ActivityRequestPermissions.class);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(permissionIntent);
            finish();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();

        // The 24-hour setting defaults to true; the 12-hour pattern has no AM/PM marker.
        String timeFormatString = prefs.getBoolean(resources.getString(R.string.twenty_four_hour_key), true) ? "HH:mm" : "h:mm";
        timeFormat = new SimpleDateFormat(timeFormatString, Locale.getDefault());

        // A stored pattern that SimpleDateFormat cannot parse throws IllegalArgumentException
        // here.
        String dateFormatString = prefs.getString(resources.getString(R.string.date_format_key), getResources().getString(R.string.date_format_default));
        dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());

        String defaultNoEventText = resources.getString(R.string.no_event_text_default);
        String noEventText = prefs.getString(resources.getString(R.string.no_event_text_key), defaultNoEventText);

        Date startDate = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        // The window runs from now to the same time 14 days later; add rolls over month and year
        // ends.
        calendar.add(Calendar.DAY_OF_YEAR, 14);
        Date endDate = calendar.getTime();
        Uri.Builder builder =
                WearableCalendarContract.Instances.CONTENT_URI.buildUpon();
        // The begin and end times in milliseconds are appended as two path segments, which the
        // instances URI reads as the range.
        ContentUris.appendId(builder, startDate.getTime());
        ContentUris.appendId(builder, endDate.getTime());

        // A null projection returns all columns. The query may return null, which leaves the event
        // list empty.
        Cursor calendarCursor = getContentResolver().query(builder.build(), null, null, null, null);

        List<CalendarEvent> events = new ArrayList<>();
        if (calendarCursor != null) {
            long startTime, endTime;

            while (calendarCursor.moveToNext()) {
                startTime = calendarCursor.getLong(calendarCursor.getColumnIndex("begin"));
                endTime = calendarCursor.getLong(calendarCursor.getColumnIndex("end"));

                Date eventStartDate = new Date(startTime);
                Date eventEndDate = new Date(endTime);
                // Rows with visible set to 0 are skipped; the rest keep the provider's order,
                // which bindEvent relies on for its date headers.
                boolean visible = calendarCursor.getInt(calendarCursor.getColumnIndex("visible")) > 0;

                if (visible) {
                    CalendarEvent event = new CalendarEvent();
                    event.startTime = eventStartDate;
                    event.endTime = eventEndDate;
                    event.allDay = calendarCursor.getInt(calendarCursor.getColumnIndex("allDay")) > 0;
                    event.title = calendarCursor.getString(calendarCursor.getColumnIndex("title"));
                    event.location = calendarCursor.getString(calendarCursor.getColumnIndex("eventLocation"));

                    events.add(event);
                }
            }
            calendarCursor.close();
        }

        WearableRecyclerView recyclerView = (WearableRecyclerView)findViewById(R.id.recycler_launcher_view);
        LinearLayout noEventLayout = (LinearLayout)findViewById(R.id.no_event_layout);
        // With no events the list is hidden and the panel shows the searched range, with a line
        // break after the dash.
        if (events.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noEventLayout.setVisibility(View.VISIBLE);

            TextView dateRangeText = (TextView)findViewById(R.id.date_range_text_view);
            dateRangeText.setText(dateFormat.format(startDate) + " " + timeFormat.format(startDate) + " - \n "
                    + dateFormat.format(endDate) + " " + timeFormat.format(endDate));

            TextView noEventTextView = (TextView)findViewById(R.id.no_event_text_view);
            noEventTextView.setText(noEventText);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noEventLayout.setVisibility(View.GONE);

            // On later resumes the existing adapter is reused and given the new list, which
            // redraws every row with the current formats.
            if (recyclerView.getAdapter() != null) {
                ((AgendaAdapter) recyclerView.getAdapter()).setEvents(events);
            } else {
                recyclerView.setAdapter(new AgendaAdapter(events));
            }
        }
    }

    class AgendaAdapter extends RecyclerView.Adapter
    {
        private List<CalendarEvent> events;
        /**
         * 86,400,000 ms, held in a long for the local day numbers computed in bindEvent.
         */
        private final long dayMillis = 24 * 60 * 60 * 1000;

        AgendaAdapter(List<CalendarEvent> events)
        {
            this.events = events;
        }

        void setEvents(List<CalendarEvent> events)
        {
            this.events = events;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createAgendaViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindEvent((AgendaViewHolder)holder, position);
        }


        @Override
        public int getItemCount()
        {
            return events.size();
        }

        public AgendaViewHolder createAgendaViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_item, parent, false);
            return new AgendaViewHolder(layout);
        }

        public void bindEvent(AgendaViewHolder viewHolder, int position)
        {
            CalendarEvent event = events.get(position);
            boolean sameDay = false;
            // Compares only with the previous item, so the date header shows once per run of
            // same-day events in list order. Day numbers are counted from the epoch in the local
            // zone.
            if (position > 0) {
                long prevStart = events.get(position-1).startTime.getTime();
                long thisStart = event.startTime.getTime();
                long prevDay = (prevStart + TimeZone.getDefault().getOffset(prevStart)) / dayMillis;
                long thisDay = (thisStart + TimeZone.getDefault().getOffset(thisStart)) / dayMillis;
                // With a +2 hour offset, starts at 21:00 and 23:30 UTC on the same UTC day become
                // local 23:00 and 01:30. They therefore get different day numbers, and the second
                // event gets its own header.
                sameDay = prevDay == thisDay;
            }

            // Both branches set visibility because holders are recycled and may still carry the
            // other state.
            if (sameDay) {
                viewHolder.dateText.setText("");
                viewHolder.dateText.setVisibility(View.GONE);
            } else {
                viewHolder.dateText.setText(dateFormat.format(event.startTime));
                viewHolder.dateText.setVisibility(View.VISIBLE);
            }

            // All-day events show a fixed string in place of a time range.
            if (event.allDay) {
                viewHolder.timeText.setText(R.string.all_day);
            } else {
                String eventTime = timeFormat.format(event.startTime);
                String endTime = timeFormat.format(event.endTime);

                String timeText = eventTime + " - " + endTime;
                viewHolder.timeText.setText(timeText);
            }

            // A null or empty title or location hides its view; only the shown case sets text.
            if (event.title != null && event.title.length() > 0) {
                viewHolder.nameText.setText(event.title);
                viewHolder.nameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameText.setVisibility(View.GONE);
            }

            if (event.location != null && event.location.length() > 0) {
                viewHolder.locationText.setText(event.location);
                viewHolder.locationText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.locationText.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up the four text views once per inflated item, so binding does not search the
         * layout again.
         */
        class AgendaViewHolder extends RecyclerView.ViewHolder
        {
            final TextView dateText, timeText, nameText, locationText;

            AgendaViewHolder(View itemView)
            {
                super(itemView);

                dateText = (TextView)itemView.findViewById(R.id.date_text_view);
                timeText = (TextView)itemView.findViewById(R.id.time_text_view);
                nameText = (TextView)itemView.findViewById(R.id.name_text_view);
                locationText = (TextView)itemView.findViewById(R.id.location_text_view);
            }
        }
    }
}
