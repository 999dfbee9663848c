/*
 * Animates four values (x, y, scale and rotation) from their start to their end by the animator's
 * progress. The setters must run before startAnimation, but the values are read on every frame, so
 * changing them mid-run alters the remaining frames. AnimationListener gets the lifecycle events
 * and raw progress, while UpdateListener gets the four interpolated values. On each frame the
 * progress callback comes before the value callback.
 */
package com.mellarix.photo.photo_edit.Crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class ResetManager {

    private float startX;
    private float endX;
    private float startY;
    private float endY;
    private float startScale;
    private float endScale;
    private float startRotation;
    private float endRotation;
    private UpdateListener updateListener;
    private ValueAnimator valueAnimator;
    private AnimationListener animationListener;

    public interface AnimationListener {
        void onResetAnimationStart();

        void onResetAnimationUpdate(float progress);

        void onResetAnimationStop();
    }

    public interface UpdateListener {
        void onResetUpdate(float x, float y, float scale, float rotation);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setX(float startX, float endX) {
        this.startX = startX;
        this.endX = endX;
    }

    public void setY(float startY, float endY) {
        this.startY = startY;
        this.endY = endY;
    }

    public void setScale(float startScale, float endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public void setRotation(float startRotation, float endRotation) {
        this.startRotation = startRotation;
        this.endRotation = endRotation;
    }

    public void startAnimation(long duration) {
        // Restarting while a run is active fires onResetAnimationStop for the old run before the
        // new start callback.
        stopAnimation();
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (animationListener != null) {
                    animationListener.onResetAnimationUpdate(progress);
                }
                if (updateListener != null) {
                    float updatedX = getCurrentValue(startX, endX, progress);
                    float updatedY = getCurrentValue(startY, endY, progress);
                    float updatedScale = getCurrentValue(startScale, endScale, progress);
                    float updatedRotation = getCurrentValue(startRotation, endRotation, progress);
                    updateListener.onResetUpdate(updatedX, updatedY, updatedScale, updatedRotation);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animationListener != null) {
                    animationListener.onResetAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopAnimation();
            }
        });
        valueAnimator.start();
    }

    public void stopAnimation() {
        if (valueAnimator != null) {
            // With listeners removed first, an early stop delivers no final frame at progress 1;
            // the values stay wherever the last frame left them. A natural end has already
            // delivered that frame.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
            valueAnimator.end();
            valueAnimator = null;
            // Only fires when an animator existed, so calling stop while idle reports nothing.
            if (animationListener != null) {
                animationListener.onResetAnimationStop();
            }
        }
    }

    /**
     * Example: start 1, end 2, progress 0.5 gives 1.5.
     */
    private float getCurrentValue(float startValue, float endValue, float progress) {
        return (startValue + (progress * (endValue - startValue)));
    }
}
