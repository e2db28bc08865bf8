/*
 * Engine for WatchFaceBase: it passes size changes, frames, taps and destruction to the face, and
 * redraws on mode changes and time ticks.
 */
package com.solradex.wearlibrary;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.SurfaceHolder;

/**
 * The face's engine: it hands the host's frames, mode changes, size changes and taps to the
 * WatchFaceBase that created it.
 */
public class WatchFaceConfig extends CanvasWatchFaceService.Engine {
    private final WatchFaceBase face;

    public WatchFaceConfig(WatchFaceBase face) {
        // The Engine is an inner class of the service, so the face must be its outer instance.
        face.super();
        this.face = face;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        face.setScreenSize(width, height);
    }

    @Override
    public void onDraw(Canvas canvas, Rect bounds) {
        face.drawFace(canvas, isInAmbientMode());
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        super.onAmbientModeChanged(inAmbientMode);
        // Redraws so the frame matches the new mode.
        invalidate();
    }

    @Override
    public void onTimeTick() {
        super.onTimeTick();
        invalidate();
    }

    @Override
    public void onTapCommand(int tapType, int x, int y, long eventTime) {
        // Only completed taps; touch and cancel events are ignored.
        if (tapType == WatchFaceService.TAP_TYPE_TAP)
            face.onTap(x, y);
    }

    @Override
    public void onDestroy() {
        // The face stops listening before the engine is torn down.
        face.stop();
        super.onDestroy();
    }
}
