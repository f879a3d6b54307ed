/*
 * Static helper that turns an image file into a bitmap no larger than a requested box, in three
 * steps: decode the bounds only, decode a subsampled image, then scale exactly.
 */
package hk.com.quavonex.netzhome.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Decodes the image file scaled down to fit inside width x height, keeping its aspect ratio
     * (a smaller image is returned at its own size). Returns null when the file cannot be decoded.
     */
    public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
        // An empty path or a non-positive box is rejected before any file access.
        if (StringUtils.isEmpty(filePath) || width <= 0 || height <= 0) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels; outWidth and
        // outHeight stay at or below zero when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        // Power-of-two subsampling that still leaves at least the requested size.
        int sampleSize = 1;
        // Example: a 4000x3000 file into a 500x500 box doubles sampleSize to 2, then to 4, and
        // stops because 3000/8 = 375 < 500, so the image decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) return null;

        // Continuing the example: scale = min(500/1000, 500/750) = 0.5, giving 500x375, with the
        // aspect ratio kept.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // An image already inside the box (scale of at least 1) is returned as decoded and is
        // never enlarged.
        if (scale >= 1f) return bitmap;

        // Math.max(1, ...) keeps each side at least one pixel for very thin images.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return the same object when the sizes already match, so only a
        // distinct source is recycled; this never returns a recycled bitmap.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }
}
