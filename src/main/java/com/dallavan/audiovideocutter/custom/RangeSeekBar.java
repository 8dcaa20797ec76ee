/*
 * Draws a gray track, a colored segment between two round thumbs, and turns touches into a
 * selected range. The selection is kept as doubles in selectedMin and selectedMax. valueToX and
 * xToValue convert between those values and x positions, leaving one thumb radius free at each end
 * of the track. A press picks the nearer thumb, and each move clamps that thumb against the other
 * thumb and the bounds. The listener is then told the new pair in the number type of the range.
 */
package com.dallavan.audiovideocutter.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb bar that selects a range inside [min, max] (milliseconds here). Values come back in
 * the Number type of the range's minimum, so a range set from an int stays Integer.
 */
public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maxThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels converted to screen pixels. It sets the thumb size, the line
     * width (half of it), the margin at each end of the track and the view height (four of it).
     */
    private final float thumbRadius;
    /**
     * Kept as the Number passed to setRangeValues so toRangeType can tell which type to hand back;
     * only its doubleValue enters the math.
     */
    private Number absoluteMin = 0;
    private Number absoluteMax = 100;
    /**
     * The setters clamp each end against the other, so selectedMin never passes selectedMax and
     * both stay within the absolute bounds.
     */
    private double selectedMin = 0;
    private double selectedMax = 100;
    /**
     * The thumb being dragged: 0 none, 1 minimum, 2 maximum.
     */
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(thumbRadius / 2);
        rangePaint.setColor(Color.rgb(33, 150, 243));
        rangePaint.setStrokeWidth(thumbRadius / 2);
        minThumbPaint.setColor(Color.rgb(76, 175, 80));
        maxThumbPaint.setColor(Color.rgb(244, 67, 54));
    }

    /**
     * Sets the bounds and selects all of them.
     */
    public void setRangeValues(Number min, Number max) {
        absoluteMin = min;
        absoluteMax = max;
        // Any earlier selection is dropped, and the listener is not called for this change.
        selectedMin = min.doubleValue();
        selectedMax = max.doubleValue();
        invalidate();
    }

    public Number getAbsoluteMaxValue() {
        return toRangeType(absoluteMax.doubleValue());
    }

    public Number getSelectedMinValue() {
        return toRangeType(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return toRangeType(selectedMax);
    }

    /**
     * Clamped to [range minimum, selected maximum].
     */
    public void setSelectedMinValue(Number value) {
        selectedMin = Math.max(absoluteMin.doubleValue(), Math.min(value.doubleValue(), selectedMax));
        invalidate();
    }

    /**
     * Clamped to [selected minimum, range maximum].
     */
    public void setSelectedMaxValue(Number value) {
        selectedMax = Math.min(absoluteMax.doubleValue(), Math.max(value.doubleValue(), selectedMin));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private Number toRangeType(double value) {
        // Example: with an Integer minimum, 1234.6 ms comes back as 1235. Any type other than
        // Integer or Long returns the double as it is.
        if (absoluteMin instanceof Integer) return (int) Math.round(value);
        if (absoluteMin instanceof Long) return Math.round(value);
        return value;
    }

    private float valueToX(double value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Maps the value to a fraction of the span, then onto the track between the two end
        // margins. Example: range 0..10000, width 220 px, radius 10 px: 5000 gives 10 + 0.5 * 200
        // = 110. An empty or inverted span puts every value at the left end.
        double ratio = span <= 0 ? 0 : (value - absoluteMin.doubleValue()) / span;
        return (float) (thumbRadius + ratio * (getWidth() - 2 * thumbRadius));
    }

    private double xToValue(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // The inverse of valueToX, with the fraction clamped to 0..1. A finger past either end
        // therefore gives the bound itself, never a value outside the range.
        double ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
        return absoluteMin.doubleValue() + ratio * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is four radii, room for the thumbs. resolveSize lets an exact or
        // smaller size from the parent override it.
        int height = (int) (4 * thumbRadius);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        // The full track is drawn first, then the selection over it, then the thumbs on top, so
        // the circles cover the line ends.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, minThumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, maxThumbPaint);
    }

    /**
     * The thumb nearer the finger follows it and the listener hears every move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                // When the thumbs meet, a touch right of them takes the maximum.
                pressedThumb = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin)) ? 1 : 2;
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // The chosen thumb jumps to the touch point at once, so a tap alone moves it.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) moveThumb(x);
                // Reset so that moves arriving without a new press change nothing.
                pressedThumb = 0;
                setPressed(false);
                return true;
        }
        return false;
    }

    private void moveThumb(float x) {
        if (pressedThumb == 1) {
            // Each setter clamps against the other thumb, so dragging one thumb past the other
            // stops it where the other sits.
            setSelectedMinValue(xToValue(x));
        } else {
            setSelectedMaxValue(xToValue(x));
        }
        if (listener != null) {
            // The pair is read back through the getters, so an Integer range reports rounded
            // values.
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
    }
}
