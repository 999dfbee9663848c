package com.mellarix.photo.photo_edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Touch can be switched off while animations and renders run. The application context is kept so
 * drawables can be loaded from worker threads too.
 */
public class BaseActivity extends AppCompatActivity {

    private static Context appContext;
    private boolean touchEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchEnabled && super.dispatchTouchEvent(ev);
    }

    /**
     * Needs an activity of this kind to have been created first.
     */
    public static Drawable getResourceDrawable(int resId) {
        return ContextCompat.getDrawable(appContext, resId);
    }
}
