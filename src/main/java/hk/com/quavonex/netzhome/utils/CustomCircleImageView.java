/*
 * Circular image view whose onDraw first fits a circle into the padded content area. It then
 * draws, in order, the optional background circle, the drawable through a centre-crop shader, the
 * corner image, and the bubble with its text. The setters only change fields and call invalidate,
 * so each change shows on the next draw. getImageBitmap renders a non-bitmap drawable into a
 * bitmap once and reuses it while that same drawable object stays set.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into a circle, over an optional filled background
 * circle. It can also show a small corner image at the bottom right and a count bubble (text set
 * with setText) at the top right.
 */
public class CustomCircleImageView extends ImageView {

    /**
     * Fully opaque ARGB colour used to fill the bubble.
     */
    private static final int BUBBLE_COLOR = 0xFFE53935;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * Stays false until setBackgroundCircleColor is first called; no setter turns it off again.
     */
    private boolean hasBackgroundCircle = false;
    private boolean showBubble = false;
    /**
     * Never null, because setText maps null to "", and onDraw measures this string without a null
     * check.
     */
    private String text = "";
    private Drawable cornerImage;

    // Bitmap rendered from the current drawable, rebuilt when the drawable or size changes.
    private Bitmap cachedBitmap;
    /**
     * Compared by identity only, so a drawable object whose content changes in place keeps its old
     * cached bitmap.
     */
    private Drawable cachedDrawable;

    public CustomCircleImageView(Context context) {
        super(context);
        init();
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(BUBBLE_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // 11sp is converted to pixels with the display metrics, so the text follows the user's
        // font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setBackgroundCircleColor(int color) {
        backgroundPaint.setColor(color);
        hasBackgroundCircle = true;
        invalidate();
    }

    public void setShowBubble(boolean show) {
        showBubble = show;
        invalidate();
    }

    /**
     * Text shown in the bubble, e.g. a device count.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setCornerImage(int resId) {
        // A resource id of 0 removes the corner image.
        cornerImage = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle uses the shorter padded side, centred in the content area. Example: a 200x120
        // view with 10px padding on every side gives content 180x100, diameter 100, radius 50 and
        // centre (100, 60).
        int diameter = Math.min(contentW, contentH);
        // Nothing is drawn until layout gives a positive size.
        if (diameter <= 0) return;

        float radius = diameter / 2f;
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;

        if (hasBackgroundCircle) {
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
        }

        Bitmap bitmap = getImageBitmap(diameter);
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // centre-crop the bitmap onto the circle
            float scale = Math.max((float) diameter / bitmap.getWidth(), (float) diameter / bitmap.getHeight());
            // The scale is the larger ratio, so the bitmap covers the whole circle. Example: a
            // 400x200 bitmap at diameter 100 gives max(0.25, 0.5) = 0.5, i.e. 200x100, centred on
            // (cx, cy) with the sides cropped.
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            imagePaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, imagePaint);
        }

        if (cornerImage != null) {
            // The corner image is a square one third of the diameter, aligned to the bottom-right
            // of the circle's bounding square rather than to the view edges.
            int cornerSize = Math.round(diameter / 3f);
            int right = Math.round(cx + radius);
            int bottom = Math.round(cy + radius);
            cornerImage.setBounds(right - cornerSize, bottom - cornerSize, right, bottom);
            cornerImage.draw(canvas);
        }

        if (showBubble) {
            // The bubble radius is the largest of a third of the circle radius, 0.8 of the text
            // size, and half the text width plus padding, so longer text widens the bubble.
            float bubbleRadius = Math.max(radius / 3f, textPaint.getTextSize() * 0.8f);
            bubbleRadius = Math.max(bubbleRadius, textPaint.measureText(text) / 2f + textPaint.getTextSize() * 0.3f);
            // 0.7071 is about 1/√2, which puts the bubble centre on the circle at 45 degrees up
            // and right; min and max pull it back inside the view's right and top edges.
            float bx = Math.min(cx + radius * 0.7071f, getWidth() - bubbleRadius);
            float by = Math.max(cy - radius * 0.7071f, bubbleRadius);
            canvas.drawCircle(bx, by, bubbleRadius, bubblePaint);
            if (!text.isEmpty()) {
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Ascent is negative, so subtracting half of ascent plus descent centres the
                // glyphs vertically on by.
                canvas.drawText(text, bx, by - (fm.ascent + fm.descent) / 2f, textPaint);
            }
        }
    }

    private Bitmap getImageBitmap(int size) {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        // A BitmapDrawable's own bitmap is used directly, without copying or caching.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // A drawable without an intrinsic size is rendered at the requested diameter.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        // Each cache miss allocates a new ARGB_8888 bitmap; the previously cached one is replaced,
        // not recycled.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
