package com.mellarix.photo.photo_edit.Genaral;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the view while it is held. The event is not consumed, so the view's click listener still
 * gets it.
 */
public class PressedStateOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
