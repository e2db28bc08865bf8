/*
 * Handles a calendar poll intent. It loads search preferences, checks READ_CALENDAR, queries event
 * instances between now and a cutoff, and keeps the single earliest instance that passes the
 * filters. That instance, or an empty CalendarEvent if none passes, goes to resultListener as a
 * DataMap of strings, and the poll time is then stored under lastCalendarUpdate. The cutoff is
 * either the coming midnight or now plus hoursToSearch hours, and onHandleIntent appends both ends
 * of the window to the builder that buildCalendarUri returns.
 */
package com.solradex.watchfaceglobals.weather;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;

import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.data.CalendarEvent;
import com.google.android.gms.wearable.DataMap;

import java.util.Calendar;
import java.util.Date;

public class CalendarPollService extends PollIntentServiceBase {

    /**
     * These fields are refilled by loadPreferences at the start of every poll, so a changed
     * preference takes effect on the next intent.
     */
    protected int hoursToSearch;
    protected boolean ignoreAllDay, sameDayEvents, showOngoingEvent;

    public CalendarPollService(String name) {
        super(name);
    }

    @Override
    protected String getTimestampKey() {
        return "lastCalendarUpdate";
    }

    protected void loadPreferences(){
        Resources res = getResources();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The hours value is stored as a string and defaults to 24; Integer.parseInt throws
        // NumberFormatException if the stored text is not a whole number.
        hoursToSearch = Integer.parseInt(sp.getString(res.getString(AppResources.PreferenceKeys.calendar_hours_to_search_key), "24"));
        ignoreAllDay = sp.getBoolean(res.getString(AppResources.PreferenceKeys.ignore_all_day_key), true);
        sameDayEvents = sp.getBoolean(res.getString(AppResources.PreferenceKeys.same_day_events_key), false);
        showOngoingEvent = sp.getBoolean(res.getString(AppResources.PreferenceKeys.show_ongoing_event_key), true);
    }

    /**
     * Returns null in this class; onHandleIntent appends the window's start and end millis to
     * whatever builder this returns before querying.
     */
    protected Uri.Builder buildCalendarUri(){
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null || intent.getAction() == null)
            return;

        if(intent.getAction().equals("com.example.omegawatchface.action.poll_calendar")) {
            logEvent("PollCalendarServiceBase", "polling_calendar", "", "polling_begin", "", true);

            loadPreferences();

            logEvent("PollCalendarServiceBase", "polling_calendar", "hoursToSearch: " + String.valueOf(hoursToSearch)
                    + ", ignoreAllDay: " + String.valueOf(ignoreAllDay) + ", sameDayEvents: "
                    + String.valueOf(sameDayEvents) + ", ongoingEvent: " + String.valueOf(showOngoingEvent), "preferences_loaded", "", false);

            // Without the permission only onNoPermission is called, so no DataMap is sent and the
            // last-update timestamp is left as it was.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                resultListener.onNoPermission();
            else {
                Log.d("PollCalendarServiceBase", "Checking calendar");

                Calendar maxTime = Calendar.getInstance();
                // Same-day mode moves to the next day and zeroes the clock, giving the coming
                // midnight: at 15:20 on day 100 the cutoff is 00:00 on day 101, and the lenient
                // Calendar rolls a day past year end into January. Otherwise the cutoff is now
                // plus hoursToSearch, so 24 gives this time tomorrow.
                if(sameDayEvents){
                    maxTime.set(Calendar.DAY_OF_YEAR, maxTime.get(Calendar.DAY_OF_YEAR) + 1);
                    maxTime.set(Calendar.HOUR_OF_DAY, 0);
                    maxTime.set(Calendar.MINUTE, 0);
                    maxTime.set(Calendar.SECOND, 0);
                    maxTime.set(Calendar.MILLISECOND, 0);
                }
                else
                    maxTime.add(Calendar.HOUR_OF_DAY, hoursToSearch);

                CalendarEvent calendarEvent = new CalendarEvent();
                Uri.Builder builder = buildCalendarUri();
                // Each appendId adds a path segment, first the window start (now) and then the
                // cutoff, both in epoch millis.
                ContentUris.appendId(builder, System.currentTimeMillis());
                ContentUris.appendId(builder, maxTime.getTimeInMillis());
                Cursor cursor = getContentResolver().query(builder.build(), null, null, null, null);
                // A null cursor skips the scan, so the empty CalendarEvent is reported.
                if(cursor != null){
                    Date now = Calendar.getInstance().getTime();
                    while(cursor.moveToNext()){
                        Date startTime = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
                        Date endTime = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END)));
                        boolean allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) > 0;
                        boolean visible = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.VISIBLE)) > 0;
                        int eventStatus = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.STATUS));
                        // Because before is strict, the first instance seen wins when two start at
                        // the same millisecond.
                        boolean earlierThanBest = calendarEvent.startTime == null || startTime.before(calendarEvent.startTime);
                        // In ongoing mode an instance passes until it ends; otherwise it must not
                        // have started. A meeting that began ten minutes ago and ends in twenty
                        // passes only in ongoing mode.
                        boolean startsInFuture = !startTime.before(now);
                        boolean endsInFuture = !endTime.before(now);

                        Log.d("PollCalendarServiceBase", "Found " + cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)));

                        // Skip ignored all-day, already finished/started, hidden, later or cancelled events
                        if ((allDay && ignoreAllDay) || (showOngoingEvent ? !endsInFuture : !startsInFuture) || !visible
                                || !earlierThanBest || eventStatus == CalendarContract.EventsEntity.STATUS_CANCELED)
                            continue;

                        // Only an instance that passes every check replaces the best so far, so
                        // after the loop calendarEvent holds the earliest qualifying start.
                        calendarEvent.allDay = allDay;
                        calendarEvent.title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                        calendarEvent.location = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION));
                        calendarEvent.startTime = startTime;
                        calendarEvent.endTime = endTime;
                        Log.d("PollCalendarServiceBase", "Found passing event " + calendarEvent.title + " from " +
                                calendarEvent.startTime.toString() + " to " + calendarEvent.endTime.toString());
                    }
                    cursor.close();

                    Log.d("PollCalendarServiceBase", "Finished checking calendar");
                }

                DataMap wearDataMap = new DataMap();
                // String.valueOf turns a null title into the text "null". Location and the two
                // times are put as real nulls when absent, and present times go as epoch-millis
                // strings.
                wearDataMap.putString("eventName", String.valueOf(calendarEvent.title));
                wearDataMap.putString("eventLocation", calendarEvent.location);
                wearDataMap.putString("eventStartTime", calendarEvent.startTime == null ? null : String.valueOf(calendarEvent.startTime.getTime()));
                wearDataMap.putString("eventEndTime", calendarEvent.endTime == null ? null : String.valueOf(calendarEvent.endTime.getTime()));
                wearDataMap.putString("eventIsAllDay", String.valueOf(calendarEvent.allDay));

                // Sent even when nothing qualified; the title is then empty, the times null and
                // eventIsAllDay "false".
                resultListener.onDataReady(wearDataMap);
                saveLastUpdate();

                logEvent("PollCalendarServiceBase", "polling_calendar", "", "polling_complete", "", true);
            }
        }
    }
}
