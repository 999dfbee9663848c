/*
 * Lets the user add and edit text layers on the photo. Three things open a TextEditDialog: the add
 * button, the start of adding when no text layer exists yet, and a click on an existing text
 * layer. The dialog then calls back around its open and close animations. While it is open, the
 * edited object is taken out of the shared layerObjectList and the bottom bar and options fade
 * out. On close the object is put back only if its text is non-empty, the layer view is redrawn
 * and the dialog is dismissed.
 */
package com.mellarix.photo.photo_edit.Layer.Text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.Layer.LayerBaseFragment;
import com.mellarix.photo.photo_edit.Layer.LayerObject;
import com.mellarix.photo.photo_edit.Layer.LayerView;
import com.mellarix.photo.photo_edit.R;

public class TextFragment extends LayerBaseFragment implements TextEditDialog.Listener, LayerView.LayerObjectClickListener {

    public TextFragment(EditPhotoActivity.Option navOption) {
        super(navOption);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes taps on drawn layers to onLayerObjectClicked, so existing text can be reopened
        // for editing.
        layerView.setLayerObjectClickListener(this);

        LayoutInflater inflater = getLayoutInflater();
        // The options layout goes into optionsHolderFL, and add_text_button is then looked up
        // inside that holder, so this inflate must come first.
        inflater.inflate(R.layout.fragment_edit_text_options_view, optionsHolderFL);


        View addTextButton = optionsHolderFL.findViewById(R.id.add_text_button);
        addTextButton.setOnTouchListener(new PressedStateOnTouchListener());

        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means no existing layer is handed to the dialog for editing.
                openTextWindow(null);
            }
        });
    }


    @Override
    public void onAddingStarted() {
        super.onAddingStarted();
        // Opens the editor automatically only when the list holds no text layer yet; if one or
        // more exist, the user taps a layer or the button instead.
        boolean containsTextObject = false;
        for (int i = 0; i < layerObjectList.size(); i++) {
            if (layerObjectList.get(i) instanceof TextLayerObject) {
                containsTextObject = true;
                break;
            }
        }
        if (!containsTextObject) {
            openTextWindow(null);
        }
    }

    private void openTextWindow(TextLayerObject textLayerObject) {
        TextEditDialog dialog = new TextEditDialog(getContext(), this, getTitleText());

        dialog.setTextLayerObject(textLayerObject);
        // The active rect is read here, before the opening-animation callback removes the object
        // from the list and refreshes the view.
        dialog.setLayerObjectDrawRectOnScreen(layerView.getActiveRectOnScreen());
        dialog.create();
        dialog.show();
    }

    private void runAlphaAnim(View view, float endAlpha, long duration) {
        view.animate()
                .alpha(endAlpha)
                .setDuration(duration)
                .start();
    }

    @Override
    public void onLayerObjectClicked(LayerObject layerObject) {
        if (layerObject instanceof TextLayerObject) {
            openTextWindow(((TextLayerObject) layerObject));
        }
    }

    @Override
    protected String getTitleText() {
        return "Text";
    }

    @Override
    public void onTextEditWindowOpeningAnimationStart(TextEditDialog textEditDialog) {
        // Takes the edited object out of the list so the layer view stops drawing it behind the
        // dialog; it is added back on close if text remains.
        layerObjectList.remove(textEditDialog.getTextLayerObject());
        layerView.refresh();
        runAlphaAnim(bottomBarHolderFL, 0f, textEditDialog.getOpenCloseAnimationDuration());
        runAlphaAnim(optionsHolderFL, 0f, textEditDialog.getOpenCloseAnimationDuration());
    }

    @Override
    public void onTextEditWindowOpeningAnimationEnd(TextEditDialog textEditDialog) {
    }

    @Override
    public void onTextEditWindowClosingAnimationStart(TextEditDialog textEditDialog) {
        runAlphaAnim(bottomBarHolderFL, 1f, textEditDialog.getOpenCloseAnimationDuration());
        runAlphaAnim(optionsHolderFL, 1f, textEditDialog.getOpenCloseAnimationDuration());
    }

    @Override
    public void onTextEditingWindowClosingAnimationEnd(final TextEditDialog textEditDialog) {
        // setText strips only leading and trailing newlines, so text made only of newlines ends up
        // as "" and the layer is dropped here.
        if (textEditDialog.getTextLayerObject().getText().length() > 0) {
            layerObjectList.add(textEditDialog.getTextLayerObject());
        }
        layerView.refresh();
        layerView.invalidate();
        // Dismissal is posted to the view's queue, so it runs on a later pass of the main thread,
        // after this callback returns and the refresh and invalidate above have been issued.
        layerView.post(new Runnable() {
            @Override
            public void run() {
                textEditDialog.dismiss();
            }
        });
    }
}
