// Stand-in for the Wear support library's WearableCalendarContract (not served by any registry):
// the watch's copy of the phone's calendar instances, queried as CalendarContract.Instances is.
package android.support.wearable.provider;

import android.net.Uri;

public class WearableCalendarContract {
    public static final class Instances {
        public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.wearable.provider.calendar/instances/when");
    }
}
