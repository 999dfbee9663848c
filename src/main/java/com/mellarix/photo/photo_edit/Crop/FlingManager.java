/*
 * Turns a fling velocity into a stream of per-frame x/y deltas. startFling lets a Scroller compute
 * the decelerating path from origin 0,0 with no bounds. A ValueAnimator with the same duration
 * acts as the frame clock: each tick reads the scroller's position and reports the change since
 * the last tick to the listener. stopFling halts both and runs before any new fling and when the
 * animator ends, so each instance runs at most one fling.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.Scroller;

public class FlingManager {
    /**
     * Computes positions only; no view is scrolled by it.
     */
    private Scroller scroller;
    /**
     * These hold the last reported position and turn the scroller's absolute positions into
     * deltas; they are reset to 0 to match the fling origin.
     */
    private int previousFlingX;
    private int previousFlingY;
    private ValueAnimator flingValueAnimator;
    private FlingUpdateListener flingUpdateListener;

    public FlingManager(Context context) {
        scroller = new Scroller(context);
    }

    public void setFlingUpdateListener(FlingUpdateListener flingUpdateListener) {
        this.flingUpdateListener = flingUpdateListener;
    }

    public void startFling(int velocityX, int velocityY) {
        stopFling();
        // Integer min/max bounds keep the path from being clamped.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        previousFlingX = 0;
        previousFlingY = 0;
        flingValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The animated value is never read; the animator only supplies per-frame ticks, while the
        // scroller keeps its own timing.
        flingValueAnimator.setInterpolator(null);
        flingValueAnimator.setDuration(scroller.getDuration());
        flingValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroller.computeScrollOffset();
                int currentFlingX = scroller.getCurrX();
                int currentFlingY = scroller.getCurrY();
                // Example: positions 0, 12, 20 on successive ticks report deltas 12 and 8.
                int differenceX = currentFlingX - previousFlingX;
                int differenceY = currentFlingY - previousFlingY;
                previousFlingX = currentFlingX;
                previousFlingY = currentFlingY;
                if (flingUpdateListener != null) {
                    flingUpdateListener.onFlingUpdate(differenceX, differenceY);
                }
            }
        });
        flingValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopFling();
            }
        });
        flingValueAnimator.start();
    }

    public void stopFling() {
        if (flingValueAnimator != null) {
            scroller.forceFinished(true);
            // Listeners are removed before end(), so the forced end sends no extra update or end
            // callback back into this class.
            flingValueAnimator.removeAllListeners();
            flingValueAnimator.removeAllUpdateListeners();
            flingValueAnimator.end();
            flingValueAnimator = null;
        }
    }

    public interface FlingUpdateListener {
        void onFlingUpdate(float differenceX, float differenceY);
    }
}
