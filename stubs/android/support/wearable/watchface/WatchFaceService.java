// Stand-in for the Wear support library's WatchFaceService (android.support.wearable, not served
// by any registry): a wallpaper service whose engine the watch's face host switches between
// interactive and ambient mode and hands taps to. The host (here Robolectric, or a test) calls
// these methods.
package android.support.wearable.watchface;

import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        private boolean ambient;

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onTimeTick() {
        }
    }
}
