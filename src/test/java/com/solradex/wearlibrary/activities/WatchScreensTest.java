/*
 * Tests the watch's own battery and calendar poll services and its agenda and calendar screens.
 * Service output is caught as local broadcasts on WearServiceHelper.ACTION_DATA_MAP, each decoded
 * into toFace. Calendar rows come from FakeCalendarProvider, which is registered before each test
 * under the wearable calendar authority. The provider's rows and the default time zone are shared
 * static state, so setUp empties the rows and tearDown restores the zone. READ_CALENDAR is granted
 * only in the steps that need it, and without it both the service and the agenda hand over to
 * ActivityRequestPermissions.
 */
package com.solradex.wearlibrary.activities;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.solradex.host.FakeCalendarProvider;
import com.solradex.host.Host;
import com.solradex.omegawatchface.R;
import com.solradex.wearlibrary.WearServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {
    /**
     * Maps received from the services, in arrival order; tests wait on its size and read entries
     * by index.
     */
    private final List<DataMap> toFace = new ArrayList<>();
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        FakeCalendarProvider.rows.clear();
        Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.google.android.wearable.provider.calendar");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The map arrives as bytes in the dataMap extra and is rebuilt with
                // DataMap.fromByteArray.
                toFace.add(DataMap.fromByteArray(intent.getByteArrayExtra("dataMap")));
            }
        }, new IntentFilter(WearServiceHelper.ACTION_DATA_MAP));
    }

    private static void poll(String service, String action) throws Exception {
        // Starts the service by class name with the given action, and Host.runStartedServices then
        // runs what was started.
        app().startService(new Intent(action).setClassName(app(), service));
        Host.runStartedServices();
    }

    @Test
    public void watchBatteryAndCalendarPollsReachTheFace() throws Exception {
        // A sticky broadcast stays available to later readers, so the battery service sees level 2
        // of scale 3; the expected 66 is that ratio as a percentage with the fraction (66.7)
        // dropped.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 3));
        poll("com.solradex.wearlibrary.services.PollWearBatteryService", "com.example.omegawatchface.action.poll_battery");
        Host.idleUntil(() -> !toFace.isEmpty());
        assertEquals("66", toFace.get(0).getString("watchBatteryLevel"));

        long now = System.currentTimeMillis(), hour = 3600000;
        FakeCalendarProvider.add(now - hour, now + hour, false, true, 1, "Ongoing", "Lab");
        FakeCalendarProvider.add(now + hour, now + 2 * hour, false, true, 1, "Next", "");
        // Without READ_CALENDAR the calendar poll opens ActivityRequestPermissions instead of
        // sending a map.
        poll("com.solradex.wearlibrary.services.PollWearCalendarService", "com.example.omegawatchface.action.poll_calendar");
        Intent[] opened = new Intent[1];
        // A lambda cannot assign a local variable, so the started activity is kept in a
        // one-element array.
        Host.idleUntil(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(ActivityRequestPermissions.class.getName(), opened[0].getComponent().getClassName());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        poll("com.solradex.wearlibrary.services.PollWearCalendarService", "com.example.omegawatchface.action.poll_calendar");
        // Once permission is granted a second map arrives, and the event already in progress is
        // the one sent, ahead of the later one.
        Host.idleUntil(() -> toFace.size() == 2);
        assertEquals("Ongoing", toFace.get(1).getString("eventName"));
        // The most recent query must go to the instances/when path of the wearable calendar
        // provider.
        assertTrue(FakeCalendarProvider.queries.get(FakeCalendarProvider.queries.size() - 1).toString()
                .startsWith("content://com.google.android.wearable.provider.calendar/instances/when/"));
    }

    private static String text(View item, int id) {
        // Returns null for a hidden view, so checks can tell a hidden field from an empty text.
        TextView view = item.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void agendaListsTheComingEventsWithOneDateHeaderPerDay() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // a zone where the morning's events fall on two UTC days
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane"));
        // Tomorrow at 09:00 local time, with seconds and milliseconds left as they are now; in
        // Brisbane (UTC+10, no daylight saving) 09:00 is 23:00 UTC of the day before, while the
        // 11:00 event falls at 01:00 UTC.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        long nine = day.getTimeInMillis(), hour = 3600000;
        FakeCalendarProvider.add(nine, nine + hour, false, true, 1, "Stand-up", "");
        FakeCalendarProvider.add(nine + 2 * hour, nine + 3 * hour, false, true, 1, "Review", "Room 2");
        // Of these four rows, the one added with its second flag false is left out, and the one
        // with its first flag true, spanning a whole day, shows as All day, so three items are
        // listed.
        FakeCalendarProvider.add(nine + 2 * hour, nine + 3 * hour, false, false, 1, "Hidden", "");
        FakeCalendarProvider.add(nine + 24 * hour, nine + 48 * hour, true, true, 1, "Holiday", "");

        ActivityController<ActivityAgenda> controller = Robolectric.buildActivity(ActivityAgenda.class).setup();
        ActivityAgenda agenda = controller.get();
        RecyclerView.Adapter adapter = ((WearableRecyclerView) agenda.findViewById(R.id.recycler_launcher_view)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        List<View> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Holders are created and bound by hand, with view type 0 and a plain FrameLayout
            // parent, so each row's views can be read without laying out the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(agenda), 0);
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        // Only the first event of a day carries the date header, formatted as EEE, MMM d in the
        // default locale; the second event of the same day has it hidden.
        assertEquals(new java.text.SimpleDateFormat("EEE, MMM d").format(day.getTime()), text(items.get(0), R.id.date_text_view));
        assertEquals("09:00 - 10:00", text(items.get(0), R.id.time_text_view));
        // An empty location hides its view, while Room 2 is shown.
        assertEquals(null, text(items.get(0), R.id.location_text_view));
        assertEquals(null, text(items.get(1), R.id.date_text_view));
        assertEquals("Room 2", text(items.get(1), R.id.location_text_view));
        assertEquals("All day", text(items.get(2), R.id.time_text_view));

        // back on the screen after the calendar changed, the list is shown anew
        FakeCalendarProvider.add(nine + hour, nine + 2 * hour, false, true, 1, "Coffee", "");
        boolean[] changed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Pausing and resuming reloads the list: the observer must see a change, and the added row
        // makes four items.
        controller.pause().resume();
        assertTrue(changed[0]);
        assertEquals(4, adapter.getItemCount());

        // A click on the title closes the screen.
        agenda.agendaTitleClick(null);
        assertTrue(agenda.isFinishing());
    }

    @Test
    public void agendaWithoutEventsShowsTheRangeAndWithoutPermissionHandsOver() {
        // Without READ_CALENDAR the agenda starts ActivityRequestPermissions and finishes itself.
        ActivityAgenda refused = Robolectric.buildActivity(ActivityAgenda.class).setup().get();
        assertEquals(ActivityRequestPermissions.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        ActivityAgenda empty = Robolectric.buildActivity(ActivityAgenda.class).setup().get();
        // With permission but no rows, the no-event layout is shown and the range text holds the
        // separator between its start and end dates.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_event_layout).getVisibility());
        assertEquals("No upcoming events", ((TextView) empty.findViewById(R.id.no_event_text_view)).getText().toString());
        assertTrue(((TextView) empty.findViewById(R.id.date_range_text_view)).getText().toString().contains(" - \n "));
    }

    @Test
    public void calendarOpensOnTodayAndClosesOnAPickedDate() throws Exception {
        ActivityCalendar screen = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
        MaterialCalendarView calendar = screen.findViewById(R.id.calendarView);
        // The calendar opens with today selected, on a black background.
        assertEquals(CalendarDay.today(), calendar.getSelectedDate());
        assertEquals(Color.BLACK, ((ColorDrawable) ((View) calendar.getParent()).getBackground()).getColor());
        ArrayList<View> labels = new ArrayList<>();
        // findViewsWithText matches substrings regardless of case, so labels such as 10 or 21 are
        // found too; removeIf keeps only the exact 1, whose text must be light, above half
        // luminance.
        calendar.findViewsWithText(labels, "1", View.FIND_VIEWS_WITH_TEXT);
        labels.removeIf(label -> !((TextView) label).getText().toString().equals("1"));
        assertTrue(Color.luminance(((TextView) labels.get(0)).getCurrentTextColor()) > 0.5f);
        // The click handler is not public, so it is called by reflection to pick a date, which
        // must close the screen.
        Method dateClicked = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        dateClicked.setAccessible(true);
        dateClicked.invoke(calendar, CalendarDay.from(2026, 11, 24), true);
        assertTrue(screen.isFinishing());
    }
}
