/*
 * Glide bitmap transformation that yields a circular image. transform ignores the requested output
 * size and delegates to circleCrop. circleCrop draws the source through a shader onto a square
 * bitmap, taken from Glide's pool when one is available and created otherwise.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that centre-crops the image to a square and cuts it to a circle; the
 * corners are transparent.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The square side is the shorter edge. Example: a 300x200 source gives size 200, dx 50 and
        // dy 0, so the middle 200 columns are kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        float dx = (source.getWidth() - size) / 2f;
        float dy = (source.getHeight() - size) / 2f;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else {
            // A pooled bitmap may still hold old pixels, so it is cleared to transparent before
            // drawing; a newly created one already starts transparent.
            result.eraseColor(0);
        }

        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The negative translation moves the source so that its centred square lines up with the
        // result's origin.
        matrix.setTranslate(-dx, -dy);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float r = size / 2f;
        // Drawing a circle of radius size/2 at the centre fills the inscribed circle and leaves
        // the corners untouched, which makes them transparent.
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // Every instance returns the same id, which stays correct only while the transformation
        // has no per-instance settings.
        return getClass().getName();
    }
}
