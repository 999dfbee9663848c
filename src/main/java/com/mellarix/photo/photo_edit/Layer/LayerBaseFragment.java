/*
 * Shared base for the layer editing screens (text, emoji, sticker). It places a LayerView beneath
 * the fragment's other views and keeps it pointed at the same LayerObjectList the fragment edits.
 * Every add, remove or clear refreshes that view. During the base class's adding and removing
 * phases it swaps in a static preview image. editImage flattens a list of layers onto a bitmap,
 * drawing them in list order.
 */
package com.mellarix.photo.photo_edit.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellarix.photo.photo_edit.BaseEditFragment;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiFragment;
import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiLayerObject;
import com.mellarix.photo.photo_edit.Layer.Sticker.StickerFragment;
import com.mellarix.photo.photo_edit.Layer.Sticker.StickerLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.TextFragment;
import com.mellarix.photo.photo_edit.Layer.Text.TextLayerObject;
import com.mellarix.photo.photo_edit.R;

import java.util.ArrayList;
import java.util.List;

public class LayerBaseFragment extends BaseEditFragment implements LayerView.Listener {

    public static final int LAYER_TYPE_TEXT = 0;
    public static final int LAYER_TYPE_EMOJI = 1;
    public static final int LAYER_TYPE_STICKER = 2;

    /**
     * Starts empty; setLayerObjectList must be called before onViewCreated for a supplied list to
     * reach layerView.
     */
    protected LayerObjectList layerObjectList = new LayerObjectList();
    protected LayerView layerView;

    public LayerBaseFragment(EditPhotoActivity.Option option) {
        super(option);
    }

    public void setLayerObjectList(LayerObjectList layerObjectList) {
        this.layerObjectList = layerObjectList;
    }

    public LayerObjectList getLayerObjectList() {
        return layerObjectList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((RelativeLayout.LayoutParams) optionsHolderFL.getLayoutParams()).bottomMargin = 0;
        ((RelativeLayout.LayoutParams) optionsHolderFL.getLayoutParams()).topMargin = 0;
        optionsHolderFL.requestLayout();

        // Index 0 puts layerView below all other children of the fragment's root, so the controls
        // stay on top of it.
        layerView = new LayerView(getContext());
        layerView.setListener(this);
        layerView.setInactiveColor(getResources().getColor(R.color.purple_light));
        layerView.setImage(mainEditableImage);
        layerView.setLayerObjectList(layerObjectList);
        ((ViewGroup) view).addView(layerView, 0);

        // Replaces the next button with a Clear action that removes only this fragment's kind of
        // layer.
        topNavBar.nextButtonText.setText("Clear");
        topNavBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
        // Runs after layerView is created, so any base-class call to the setPreviewRectOnScreen
        // override below can already use it.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAddingStarted() {
        super.onAddingStarted();
        // While adding, the plain previewImage is shown and layerView is made fully transparent;
        // onAddingFinished removes the preview and restores alpha 1.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(previewImage);
        preview.addView(imageView);
        layerView.setAlpha(0);
    }

    @Override
    public void onAddingFinished() {
        super.onAddingFinished();
        preview.removeAllViews();
        layerView.setAlpha(1);
    }

    @Override
    public void onRemovingStarted() {
        super.onRemovingStarted();
        ImageView imageView = new ImageView(getContext());
        // While removing, the preview shows the layers already flattened onto mainEditableImage.
        imageView.setImageBitmap(editImage(mainEditableImage, layerObjectList));
        preview.addView(imageView);
    }

    @Override
    public void onRemovingFinished() {
        super.onRemovingFinished();
    }

    @Override
    protected void setPreviewRectOnScreen(Rect previewRectOnScreen) {
        super.setPreviewRectOnScreen(previewRectOnScreen);

        int[] location = new int[2];
        layerView.getLocationOnScreen(location);
        // Converts the preview rect from screen to layerView coordinates, e.g. preview left 100
        // with layerView at screen x 40 gives x = 60.
        float x = previewRectOnScreen.left - location[0];
        float y = previewRectOnScreen.top - location[1];
        float w = previewRectOnScreen.width();
        float h = previewRectOnScreen.height();
        layerView.setActiveRect(x, y, x + w, y + h);
    }

    @Override
    public void onShow(LayerView view) {
        final View allContentHolder = getView().findViewById(R.id.all_content_holder);
        // Fades the surrounding content out over the LayerView's own duration, then sets it
        // INVISIBLE so it no longer draws once transparent.
        allContentHolder.animate()
                .alpha(0)
                .setDuration(view.getShowHideAnimationDuration())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        allContentHolder.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    @Override
    public void onHide(LayerView view) {
        final View allContentHolder = getView().findViewById(R.id.all_content_holder);
        // Made visible before fading in; otherwise an invisible holder would not show the alpha
        // animation.
        allContentHolder.setVisibility(View.VISIBLE);
        allContentHolder.animate()
                .alpha(1)
                .setDuration(view.getShowHideAnimationDuration())
                .start();
    }

    @Override
    public void onLayerObjectRemove(LayerObject removingLayerObject) {
        removeLayerObject(removingLayerObject);
    }

    protected void addLayerObject(LayerObject layerObject) {
        layerObjectList.add(layerObject);
        layerView.refresh();
    }

    protected void removeLayerObject(LayerObject layerObject) {
        layerObjectList.remove(layerObject);
        layerView.refresh();
    }

    protected void clear() {
        // Matches are collected first and removed in one call, so the loop's indexes do not shift.
        // In a TextFragment only TextLayerObjects are removed, and emoji or sticker layers stay.
        List<LayerObject> cl = new ArrayList<>();
        for (int i = 0; i < layerObjectList.size(); i++) {
            LayerObject lo = layerObjectList.get(i);
            if ((this instanceof EmojiFragment && lo instanceof EmojiLayerObject)
                    || (this instanceof TextFragment && lo instanceof TextLayerObject)
                    || (this instanceof StickerFragment && lo instanceof StickerLayerObject))
                cl.add(lo);
        }
        layerObjectList.removeAll(cl);
        layerView.refresh();
    }

    public static Bitmap editImage(Bitmap originalImage, List<LayerObject> layerObjectList) {
        // For a null or empty list the same bitmap object is returned, not a copy.
        if (layerObjectList == null || layerObjectList.size() == 0)
            return originalImage;
        // The new bitmap has the source's size and config, and the original is drawn first at 0,0
        // as the bottom layer.
        Bitmap editedImage = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), originalImage.getConfig());
        Canvas canvas = new Canvas(editedImage);
        // Each layer is given the whole bitmap as its target rect.
        RectF drawOnCanvasRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalImage, 0, 0, paint);
        // List order is drawing order, so later layers cover earlier ones.
        for (int i = 0; i < layerObjectList.size(); i++) {
            LayerObject lo = layerObjectList.get(i);
            lo.draw(canvas, drawOnCanvasRect);
        }
        return editedImage;
    }

}
