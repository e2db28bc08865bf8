// Stand-in for the Wear support library's CanvasWatchFaceService (not served by any registry): an
// engine that draws each frame on a Canvas. invalidate() draws on the engine's surface when the
// host has given it one; without a surface the host calls onDraw itself.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {
    public class Engine extends WatchFaceService.Engine {
        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void invalidate() {
            SurfaceHolder holder = getSurfaceHolder();
            if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid())
                return;
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                onDraw(canvas, holder.getSurfaceFrame());
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
