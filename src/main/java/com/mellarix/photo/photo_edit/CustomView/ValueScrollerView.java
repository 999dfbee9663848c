/*
 * A horizontal ruler picker: a scroll view holds a strip of tick marks that is wider than the
 * widget, and the scroll offset maps to a value between minus and plus the range bound held in
 * value. onMeasure sizes the strip and finds scrollXForStartingValue, the offset that means zero.
 * onScrollChanged turns each new offset back into currentValue and notifies the listener, while
 * setCurrentValue goes the other way through getScrollPositionAgainstValue. After the finger
 * lifts, a Handler polls the offset every 100 ms and reports the stop once it holds still. A fixed
 * centre indicator and two fading edge shadows sit above the scroller.
 */
package com.mellarix.photo.photo_edit.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ValueScrollerView extends FrameLayout {
    private String TAG = getClass().getName();

    private Scroller scrollView;

    private View currentValueIndicatorView;
    private ValueView valueView;
    private float scrollXForStartingValue;

    /**
     * Both start at negative numbers that no measured size can equal, so the first onMeasure
     * always computes the layout.
     */
    private int viewWidth = -1103;
    private int viewHeight = -1023;

    /**
     * Set in onMeasure to 40% of the height, and ticks run from this inset down to the same inset
     * above the bottom edge; for example, a height of 100 gives ticks from y 40 to y 60.
     */
    private int lineTopBottomPadding;

    // Subclass
    private class Scroller extends HorizontalScrollView {
        boolean valueChangingEnabled = true;

        private int initialScrollPosition;
        private int newCheckDuration = 100;
        private Handler scrollEndCheckerHandler;
        private Runnable scrollerTask;
        Scroller(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);

            scrollEndCheckerHandler = new Handler();
            scrollerTask = new Runnable() {
                public void run() {
                    // This is the difference between the offset recorded 100 ms earlier and the
                    // offset now. Zero means the scroll has settled; otherwise the check records
                    // the new offset and schedules itself again, so a fling keeps polling until it
                    // ends.
                    int newPosition = initialScrollPosition - getScrollX();
                    if (newPosition == 0) {
                        if (valueListener != null) {
                            valueListener.onValueScrollingStopped(currentValue);
                        }
                    } else {
                        startScrollEndChecking();
                    }
                }
            };
        }
        private void startScrollEndChecking() {
            initialScrollPosition = getScrollX();
            scrollEndCheckerHandler.postDelayed(scrollerTask, newCheckDuration);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Lifting the finger starts polling because a fling may still carry the scroll on, and
            // a new touch-down drops any pending checks so no stop is reported in the middle of a
            // drag.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                startScrollEndChecking();
            }else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollEndCheckerHandler.removeCallbacksAndMessages(null);
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The stored value is reapplied after each layout, so when onMeasure has moved
            // scrollXForStartingValue, the strip scrolls to the same value at its new offset.
            setCurrentValue(currentValue);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            if (valueChangingEnabled) {
                float offset = getScrollX(); // the x-coordinate of the left edge of the scroll view
                // The distance from the zero offset is taken as a fraction of that offset, clamped
                // to -1..1 and scaled by value. Example: a widget 1080 px wide with value 45 and
                // 36 px per unit has its zero offset at 1620, so an offset of 1980 gives 360 /
                // 1620 ≈ 0.222, which makes currentValue ≈ 10.
                float scrollPortion = (offset - scrollXForStartingValue) / scrollXForStartingValue;

                if (scrollPortion < -1) {
                    scrollPortion = -1;
                }else if(scrollPortion > 1){
                    scrollPortion = 1;
                }
                float oldValue = currentValue;
                currentValue = scrollPortion * value;
                if (currentValue != oldValue && valueListener != null) {

                    valueListener.onValueChanged(currentValue, oldValue);
                }
            }
        }
    }

    // Subclass
    private class ValueView extends View {
        Paint paint;
        ValueView(Context context) {
            super(context);
            paint = new Paint();
            paint.setStrokeWidth(convertDpToPixel(1));
            paint.setColor(Color.WHITE);
        }

        void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Ticks are drawn in mirrored pairs from the centre outward, one pixelsPerOneValue
            // apart, until a pair leaves the view; the strip is symmetric, so both sides end
            // together.
            float startingX = getWidth() / 2.0f;
            for (int i = 0; ; i++) {
                float xRight = startingX + pixelsPerOneValue * i;
                float xLeft = startingX - pixelsPerOneValue * i;
                if (xRight > getWidth() || xLeft < 0) {
                    break;
                }

                float topY = lineTopBottomPadding;
                float bottomY = getHeight() - lineTopBottomPadding;
                // Every fifth tick is opaque and its top is raised to 80% of the inset, for
                // example from y 40 to y 32; the other ticks are half transparent.
                if (i % 5 == 0) {
                    topY *= .8f;
                    paint.setAlpha(255);
                }else{
                    paint.setAlpha(127);
                }
                // Ticks past the range bound fill the half-widget margins at each end of the strip
                // and are drawn faint there.
                if (xRight - startingX > value * pixelsPerOneValue) { // Out of value range.
                    paint.setAlpha(38);
                }
                canvas.drawLine(xRight, topY, xRight, bottomY, paint);
                canvas.drawLine(xLeft, topY, xLeft, bottomY, paint);
            }
            super.onDraw(canvas);
        }
    }

    public ValueScrollerView(Context context) {
        super(context);
        initialize(context);
    }

    public ValueScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ValueScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private int convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // densityDpi divided by 160 gives the scale, and the result is truncated to whole pixels,
        // so 12 dp at 480 dpi is 36 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    private void initialize(Context context){
        // The shadow views must exist before setBackgroundColor runs below, because the override
        // passes the colour on to setShadowColor.
        scrollView = new Scroller(context);
        valueView = new ValueView(context);
        currentValueIndicatorView = new View(context);
        leftShadowView = new View(context);
        rightShadowView = new View(context);

        scrollView.setBackgroundColor(Color.TRANSPARENT);
        valueView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(valueView);
        scrollView.addView(layout);

        // Children are added in this order so the indicator and the shadows draw on top of the
        // scroller.
        addView(scrollView);
        addView(currentValueIndicatorView);
        addView(leftShadowView);
        addView(rightShadowView);

        rightShadowView.setRotation(180); // Mirror the left shadow to create the right shadow.

        // Background color
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        setCurrentValueIndicatorColor(Color.YELLOW);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Keeping the shadows in the background colour makes the ticks fade into the background at
        // both edges.
        setShadowColor(color);
    }

    private View leftShadowView;
    private View rightShadowView;
    public void setShadowColor(int color) {
        // The gradient runs from the colour to transparent, left to right. One drawable serves
        // both views, and the right view's 180° rotation reverses its direction.
        GradientDrawable shadowGD = new GradientDrawable();
        shadowGD.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowGD.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        shadowGD.setColors(new int[]{color, Color.TRANSPARENT});
        leftShadowView.setBackground(shadowGD);
        rightShadowView.setBackground(shadowGD);
    }

    // Value ////////////////////////////////////////////////////////////////////
    // Listener
    public interface ValueListener {
        void onValueChanged(float currentValue, float previosValue);
        void onValueScrollingStopped(float currentValue);
    }
    // Property
    private ValueListener valueListener;
    private float value = 45;
    private int pixelsPerOneValue = convertDpToPixel(12);
    private float currentValue = 0;
    // Getter, Setter
    public void setValueListener(ValueListener listener) {
        valueListener = listener;
    }
    public void setValue(float value) {
        this.value = value;
    }
    public void setPixelsPerOneValue(int pixelsPerOneValue) {
        this.pixelsPerOneValue = pixelsPerOneValue;
    }
    public void setValueDividerLineColor(int color) {
        valueView.setColor(color);
    }
    public void setCurrentValueIndicatorColor(int color) {
        currentValueIndicatorView.setBackgroundColor(color);
    }
    public void setCurrentValue(float value) {
        if (value == currentValue) {
            scrollView.valueChangingEnabled = false; // Prevent doubled call of onScrollChanged method.
        }
        // When the value differs, a change in offset calls onScrollChanged, which recomputes
        // currentValue from the rounded offset and notifies the listener. When the value is equal,
        // the scroll only repositions and no listener call is made.
        currentValue = value;
        int offset = getScrollPositionAgainstValue(value);
        scrollView.scrollTo(offset, 0);
        scrollView.valueChangingEnabled = true;
    }
    public float getValue() {
        return value;
    }
    public int getPixelsPerOneValue() {
        return pixelsPerOneValue;
    }
    public float getCurrentValue() {
        return currentValue;
    }
    /**
     * This is the inverse of onScrollChanged's mapping: with the zero offset at 1620 and 36 px per
     * unit, value 10 gives 1620 + 360 = 1980.
     */
    public int getScrollPositionAgainstValue(float value) {
        return Math.round(scrollXForStartingValue + value * pixelsPerOneValue);
    }

    public HorizontalScrollView getScroller() {
        return scrollView;
    }

    public View getValueDividerLineView() {
        return valueView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The derived layout is recomputed only when the measured width or height differs from the
        // previous pass, so range or spacing changes take effect at the next such pass.
        if (newWidth != viewWidth || newHeight != viewHeight) {

            viewWidth = newWidth;
            viewHeight = newHeight;

            // The strip is the widget width plus the full range on both sides, so either end value
            // can scroll under the centre: 1080 + ceil(45 × 36 × 2) = 4320.
            int totalFrameWidth = viewWidth + (int)Math.ceil(value * pixelsPerOneValue * 2);

            lineTopBottomPadding = Math.round(viewHeight * .4f);

            // Half of the extra width is the offset that puts the strip's centre under the
            // widget's centre: 4320 / 2 − 1080 / 2 = 1620.
            scrollXForStartingValue = (totalFrameWidth / 2.0f) - (viewWidth / 2.0f);

            int currentValueIndicatorWidth = convertDpToPixel(2);
            currentValueIndicatorView.getLayoutParams().width = currentValueIndicatorWidth;
            // The indicator is tall enough to reach the lower end of the ticks and is centred
            // horizontally on the widget.
            currentValueIndicatorView.getLayoutParams().height = viewHeight - lineTopBottomPadding;
            currentValueIndicatorView.setX((viewWidth / 2.0f)- (currentValueIndicatorWidth / 2.0f));
            currentValueIndicatorView.setY(0);
            currentValueIndicatorView.requestLayout();

            valueView.getLayoutParams().width = totalFrameWidth;
            valueView.requestLayout();
            valueView.invalidate();

            // Shadow.
            int shadowWidth = (int) (viewWidth / 4.46423f);
            leftShadowView.getLayoutParams().width = shadowWidth;
            leftShadowView.setX(0);
            leftShadowView.requestLayout();
            rightShadowView.getLayoutParams().width = shadowWidth;
            rightShadowView.setX(viewWidth - shadowWidth);
            rightShadowView.requestLayout();
        }
    }
}
