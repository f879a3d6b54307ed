/*
 * onDraw replaces ImageView's drawing only when the drawable holds a bitmap and the view has room
 * inside its padding; every other case falls back to normal ImageView drawing. The crop runs on
 * every draw and produces a square bitmap the size of the smaller padded side, drawn centred in
 * the padded area.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap cropped to a circle. getCroppedBitmap does the same crop for
 * callers that put the result into an ordinary ImageView.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The w and h checks also keep size positive, since Bitmap.createBitmap rejects a zero or
        // negative size.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null || w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        int size = Math.min(w, h);
        Bitmap round = getCroppedBitmap(((BitmapDrawable) drawable).getBitmap(), size);
        canvas.drawBitmap(round, getPaddingLeft() + (w - size) / 2f, getPaddingTop() + (h - size) / 2f, null);
    }

    /**
     * Centre-crops bmp to a square, scales it to size x size pixels and clips it to a circle with
     * a transparent outside.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Scaling by the shorter side makes that side exactly size and lets the longer side
        // overflow, and the translate centres the overflow. A 400 x 200 bitmap at size 100 gets
        // scale 0.5, becomes 200 x 100 and shifts by (-50, 0), so the middle square remains.
        float scale = (float) size / Math.min(bmp.getWidth(), bmp.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bmp.getWidth() * scale) / 2f, (size - bmp.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // Only pixels inside the circle are painted; the rest of the ARGB_8888 output stays
        // transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
