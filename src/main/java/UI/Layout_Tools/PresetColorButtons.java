/*
 * Builds one ImageView per colour, each holding its own oval GradientDrawable, and adds them in
 * order, so a swatch's child index equals its position. A tap first repaints every ring through
 * select and only then calls the listener, so the listener sees the new selection already shown.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of round colour swatches, evenly spread across the width. Tapping one marks it selected
 * with a ring (clearing the others) and reports its position to the OnColorButtonClick given.
 */
public class PresetColorButtons extends LinearLayout {

    public interface OnColorButtonClick {
        void onClick(int position, View view);
    }

    private static final int RING_COLOR = 0xFF888888;

    private OnColorButtonClick listener;
    private int swatchSize;
    private int ringWidth;

    /** From XML the row starts empty. */
    public PresetColorButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new int[0]);
    }

    /** colors are the swatch colours; an RGB value without alpha is shown opaque. */
    public PresetColorButtons(Context context, int[] colors, OnColorButtonClick listener) {
        super(context);
        this.listener = listener;
        init(colors);
    }

    private void init(int[] colors) {
        float density = getResources().getDisplayMetrics().density;
        swatchSize = (int) (36 * density);
        ringWidth = (int) (3 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = (int) (8 * density);
        setPadding(0, margin, 0, margin);
        for (int i = 0; i < colors.length; i++) addSwatch(i, colors[i]);
    }

    private void addSwatch(final int position, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // A zero top byte is read as a colour given without alpha, so 0x3366CC is drawn as
        // 0xFF3366CC; a fully transparent colour is shown opaque as well.
        circle.setColor((color >>> 24) == 0 ? color | 0xFF000000 : color);
        circle.setSize(swatchSize, swatchSize);
        ImageView swatch = new ImageView(getContext());
        swatch.setImageDrawable(circle);
        swatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Width 0 with weight 1 gives every swatch an equal share of the row. CENTER_INSIDE keeps
        // the circle at its set size within that cell unless the cell is smaller.
        swatch.setLayoutParams(new LayoutParams(0, swatchSize, 1f));
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (listener != null) listener.onClick(position, v);
            }
        });
        addView(swatch);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a swatch from addSwatch, or the casts here fail. Unselected
            // swatches get stroke width 0, which removes their ring.
            ImageView swatch = (ImageView) getChildAt(i);
            swatch.setSelected(i == position);
            ((GradientDrawable) swatch.getDrawable()).setStroke(i == position ? ringWidth : 0, RING_COLOR);
        }
    }
}
