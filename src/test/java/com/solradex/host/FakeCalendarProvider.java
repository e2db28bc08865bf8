/*
 * Serves canned calendar instances to the code under test. Tests add rows through add, every query
 * returns all of them and logs its URI, and insert, update and delete change nothing.
 */
package com.solradex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A device calendar for tests: answers every instances query with the rows added.
 */
public class FakeCalendarProvider extends ContentProvider {
    /**
     * Both lists are static, so rows and logged URIs build up across queries and instances until a
     * test clears them.
     */
    public static final List<Object[]> rows = new ArrayList<>();
    public static final List<Uri> queries = new ArrayList<>();

    /** Adds an instance: begin and end in ms, all-day, visible, status, title, location. */
    public static void add(long begin, long end, boolean allDay, boolean visible, int status, String title, String location) {
        // The flags become 1 or 0, and the order of values must match the columns named in query.
        rows.add(new Object[]{begin, end, allDay ? 1 : 0, visible ? 1 : 0, status, title, location});
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries.add(uri);
        // Projection, selection, arguments and sort order are all ignored, and each row comes back
        // in these seven columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{"begin", "end", "allDay", "visible", "eventStatus", "title", "eventLocation"});
        for (Object[] row : rows)
            cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
