/*
 * Wraps an existing top bar layout and keeps public references to its title and to its back and
 * next buttons. Each button holds both a text view and an image view, and the use...As methods
 * show exactly one of them. By default the back button shows its image and the next button shows
 * its text.
 */
package com.mellarix.photo.photo_edit.Genaral;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.photo.photo_edit.R;

public class TopNavBar {
    public ViewGroup topNavBar;
    public TextView titleText;
    public FrameLayout backButton;
    public TextView backButtonText;
    public ImageView backButtonImage;
    public FrameLayout nextButton;
    public TextView nextButtonText;
    public ImageView nextButtonImage;

    /**
     * The given group must contain every looked-up id; a missing child leaves a null field, and
     * the listener and visibility calls below would then throw.
     */
    public TopNavBar(ViewGroup topNavBar) {
        this.topNavBar = topNavBar;

        titleText = topNavBar.findViewById(R.id.top_bar_title_text);

        backButton = topNavBar.findViewById(R.id.top_bar_back_button);
        backButtonText = topNavBar.findViewById(R.id.back_button_text);
        backButtonImage = topNavBar.findViewById(R.id.back_button_image);

        nextButton = topNavBar.findViewById(R.id.top_bar_next_button);
        nextButtonText = topNavBar.findViewById(R.id.next_button_text);
        nextButtonImage = topNavBar.findViewById(R.id.next_button_image);

        backButton.setOnTouchListener(new PressedStateOnTouchListener());
        nextButton.setOnTouchListener(new PressedStateOnTouchListener());

        // Sets the defaults. Callers can switch either button later, because each pair of methods
        // flips both children's visibility together.
        useImageAsBackButton();
        useTextAsNextButton();
    }

    public void setBackgroundColor(int color) {
        topNavBar.setBackgroundColor(color);
    }

    public void useImageAsBackButton() {
        backButtonImage.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden child takes no space in the button.
        backButtonText.setVisibility(View.GONE);
    }

    public void useTextAsBackButton() {
        backButtonImage.setVisibility(View.GONE);
        backButtonText.setVisibility(View.VISIBLE);
    }

    public void useImageAsNextButton() {
        nextButtonImage.setVisibility(View.VISIBLE);
        nextButtonText.setVisibility(View.GONE);
    }

    public void useTextAsNextButton() {
        nextButtonImage.setVisibility(View.GONE);
        nextButtonText.setVisibility(View.VISIBLE);
    }
}
