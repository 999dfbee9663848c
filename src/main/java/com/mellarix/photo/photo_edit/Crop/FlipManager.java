/*
 * Keeps an integer flip state together with the state before it, and runs a 0-to-1 progress
 * animation between them. setCurrentFlipState shifts the old value into previous,
 * startFlipAnimation then drives progress, and each onFlipAnimationUpdate lets the listener read
 * getProgress or getCurrentValue. Stopping, whether early or at the natural end, resets progress
 * to 0 and notifies once more.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class FlipManager {
    private int currentFlipState = 0;
    private int previousFlipState = 0;
    private ValueAnimator valueAnimator;
    private FlipAnimationUpdateListener updateListener;
    private float progress;

    public void setUpdateListener(FlipAnimationUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Setting the same value twice makes previous and current equal.
     */
    public void setCurrentFlipState(int currentState) {
        previousFlipState = this.currentFlipState;
        currentFlipState = currentState;
    }

    public int getCurrentFlipState() {
        return currentFlipState;
    }

    public int getPreviousFlipState() {
        return previousFlipState;
    }

    public void startFlipAnimation(long duration) {
        stopFlipAnimation();
        // Progress is reset before the animator starts, so a listener reading early sees 0 rather
        // than the last run's value.
        progress = 0;
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                if (updateListener != null) {
                    updateListener.onFlipAnimationUpdate();
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopFlipAnimation();
            }
        });
        valueAnimator.start();
    }

    public void stopFlipAnimation() {
        if (valueAnimator != null) {
            // Listeners come off before end(), so stopping early skips the jump-to-1 update and
            // goes straight to the reset below.
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.end();
            valueAnimator = null;
            // Progress returns to 0, not 1, when the animation finishes, so afterwards
            // getCurrentValue returns its start argument; the notification lets the listener
            // redraw with that.
            progress = 0;
            if (updateListener != null) {
                updateListener.onFlipAnimationUpdate();
            }
        }
    }

    /**
     * Returns false after a natural end, because the end callback clears the animator.
     */
    public boolean isFlipAnimationRunning() {
        return valueAnimator != null && valueAnimator.isRunning();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Example: start 0, end 180, progress 0.25 gives 45.
     */
    public float getCurrentValue(float start, float end) {
        return (start + (progress * (end - start)));
    }

    public interface FlipAnimationUpdateListener {
        void onFlipAnimationUpdate();
    }
}
