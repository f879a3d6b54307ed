/*
 * Replacement for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), written from the app's
 * callers. The real library decodes with native code; this one decodes the GIF resource's first
 * frame with BitmapFactory and draws it as a still bitmap.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    /** Reads the GIF raw resource; throws when it is missing or not an image. */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null) throw new IOException("cannot decode GIF resource 0x" + Integer.toHexString(id));
            return frame;
        } finally {
            in.close();
        }
    }

    /** How often the animation plays; 0 = without end. Kept only, as just the first frame is shown. */
    public void setLoopCount(int loopCount) {
        if (loopCount < 0 || loopCount > 0xffff) throw new IllegalArgumentException("Loop count of range <0, 65535>");
        this.loopCount = loopCount;
    }
}
