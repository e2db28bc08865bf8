/*
 * Renders an activity's window into a fixed 480 by 800 ARGB bitmap and writes it out as a PNG
 * named after the given label.
 */
package com.solradex.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves what an activity shows as a PNG file (needs native graphics). */
public final class Screenshot {
    private Screenshot() {
    }

    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 480, height = 800;
        // The view tree has to be measured with EXACTLY specs and laid out at this size before
        // drawing, or it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return save(bitmap, name);
    }

    public static File save(Bitmap bitmap, String name) throws IOException {
        // The path is relative to the working directory, and the target directory is not created
        // here.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
