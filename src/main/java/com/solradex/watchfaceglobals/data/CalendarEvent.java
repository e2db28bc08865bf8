/*
 * Mutable holder for one calendar event; the constructor starts with an empty title and location,
 * null start and end times, and allDay false.
 */
package com.solradex.watchfaceglobals.data;

import java.util.Date;

public class CalendarEvent {
    public String title;
    public String location;
    public Date startTime;
    public Date endTime;
    public boolean allDay;

    public CalendarEvent() {
        title = "";
        location = "";
        startTime = null;
        endTime = null;
        allDay = false;
    }
}
