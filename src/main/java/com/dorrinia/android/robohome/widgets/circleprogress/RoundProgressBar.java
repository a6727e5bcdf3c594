/*
 * Draws a ring, a progress arc over it and a centred percentage, at 120 dp square when the parent
 * leaves the size open. setMax and setProgress clamp into volatile fields and call postInvalidate,
 * which may be called off the UI thread; onDraw then reads those fields on the UI thread. The
 * ring's radius is half the shorter padded side minus half the stroke, so the whole stroke stays
 * inside the padding.
 */
package com.dorrinia.android.robohome.widgets.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Circular progress: a grey ring, an arc over it from twelve o'clock clockwise for the progress,
 * and the percentage in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Stroke width of both ring and arc, 8 dp in pixels; onDraw also takes half of it off the
     * radius.
     */
    private final float ringWidth;
    private final int defaultSize;

    /**
     * Volatile so values written on another thread are seen by onDraw; setMax keeps max at least
     * 1, so onDraw never divides by zero.
     */
    private volatile int max = 100;
    private volatile int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.parseColor("#E6E6E6"));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2D9CF0"));

        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public int getMax() {
        return max;
    }

    /** Largest progress value; at least 1. */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Lowering max pulls progress down with it: progress 80 followed by setMax(50) leaves
        // progress 50.
        this.progress = Math.min(progress, this.max);
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        // With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives the 120 dp default for wrap_content, the parent's size when exact, and
        // the smaller of the two under an at-most limit.
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 300 x 200 padded area with a 24 px stroke gives radius 100 - 12 = 88, so the stroke's
        // outer edge meets the short sides.
        float radius = Math.min(width, height) / 2f - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // Read once, so the arc and the text show the same value even if setProgress runs during
        // the draw.
        int value = progress;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is twelve o'clock; 25 of 100 sweeps 360 * 25 / 100 = 90 degrees, computed in
        // float because of 360f.
        canvas.drawArc(arcRect, -90f, 360f * value / max, false, arcPaint);

        // Integer division truncates: 2 of 3 shows 66%, not 67%.
        String text = (value * 100 / max) + "%";
        // Ascent is negative and descent positive, so subtracting their mean from cy centres the
        // glyphs vertically on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, cx, baseline, textPaint);
    }
}
