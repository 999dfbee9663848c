/*
 * Shows a non-cancelable dialog with three buttons and an optional content image. Each button
 * click is forwarded to one ButtonClickListener, and the dialog then closes. A drawable can be
 * supplied before or after the dialog's views exist, because it is kept in a field and applied
 * again once onCreate has found the image view.
 */
package com.mellarix.photo.photo_edit.Genaral;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mellarix.photo.photo_edit.R;

public class PremiumDialog extends Dialog implements View.OnClickListener {

    /**
     * May stay null; every callback in onClick is guarded, so clicks without a listener only
     * dismiss the dialog.
     */
    private ButtonClickListener buttonClickListener;
    private Drawable contentDrawable;
    private ImageView contentImageView;

    public PremiumDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.premium_dialog_layout);
        getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation_style;
        // Touching outside does not close the dialog; the back key is handled separately by
        // onBackPressed.
        setCancelable(false);

        findViewById(R.id.watch_ad_button).setOnClickListener(this);
        findViewById(R.id.purchase_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        contentImageView = findViewById(R.id.content_image);
        // Applies a drawable that was stored before onCreate, when contentImageView was still
        // null.
        setContentDrawable(contentDrawable);
    }

    public void setContentDrawable(Drawable contentDrawable) {
        this.contentDrawable = contentDrawable;
        // Before onCreate the drawable is only remembered; the call in onCreate shows it later.
        if (contentImageView != null)
            contentImageView.setImageDrawable(contentDrawable);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.watch_ad_button) {
            if (buttonClickListener != null) {
                buttonClickListener.onWatchAdClicked();
            }
        } else if (view.getId() == R.id.purchase_btn) {
            if (buttonClickListener != null) {
                buttonClickListener.onPurchaseButtonClicked();
            }
        } else if (view.getId() == R.id.cancel_btn) {
            if (buttonClickListener != null) {
                buttonClickListener.onCancelButtonClicked();
            }
        }
        // Runs after any of the three buttons, so the dialog always closes once the listener
        // returns.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog without calling any listener method, so callers cannot tell it
        // apart from a silent dismissal.
        dismiss();
        super.onBackPressed();
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public interface ButtonClickListener {

        void onWatchAdClicked();

        void onPurchaseButtonClicked();

        void onCancelButtonClicked();
    }

}
