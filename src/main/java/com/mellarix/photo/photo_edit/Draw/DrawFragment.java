/*
 * Hosts the freehand drawing step of the photo editor, in a normal mode and a magic-brush mode
 * chosen at construction. A PaintView is laid over the preview, and slider, option-list and
 * brush-list callbacks all funnel into it; its DrawListener callback in turn refreshes the undo,
 * redo, clear and erase controls. Paid brush items are gated by a purchase flag or a shared list
 * of ad-rewarded ids, which a rewarded ad appends to before both brush lists are rebound. On done,
 * the strokes and canvas size are saved into DrawParams, and the static editImage later replays
 * them onto a full-size bitmap.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.BaseEditFragment;
import com.mellarix.photo.photo_edit.Draw.Brush.Brush;
import com.mellarix.photo.photo_edit.Draw.Brush.SimplePen;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.ListSpacingRecyclerItemDecoration;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import top.defaults.colorpicker.ColorPickerPopup;

public class DrawFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener,
        DrawOptionsAdapter.ClickListener, BrushTipsAdapter.SelectionListener, MagicBrushAdapter.SelectionListener,
        PaintView.DrawListener {

    /**
     * Size limits stay zero until the PaintView has been measured; the posted runnable in
     * onViewCreated derives them from its width and height.
     */
    private float MIN_BRUSH_SIZE;
    private float MAX_BRUSH_SIZE;
    private float DEFAULT_BRUSH_SIZE;
    /**
     * Opacity slider range; the lower bound of 0.1 keeps a brush from ever becoming fully
     * transparent.
     */
    private float MIN_BRUSH_OPACITY = 0.1f;
    private float MAX_BRUSH_OPACITY = 1;
    private float DEFAULT_BRUSH_OPACITY = 1;

    /**
     * Kept as one instance for the fragment's life: setDrawParams copies into it rather than
     * replacing it, and onDone writes the result back into it.
     */
    private DrawParams drawParams = new DrawParams();

    private PaintView paintView;
    /**
     * Index 0 is the size slider and index 1 the opacity slider; each SeekBar carries its index as
     * its tag so the shared listener can tell them apart.
     */
    private View[] seekItems = new View[2];
    private DrawOptionsAdapter drawOptionsAdapter;
    private BrushTipsAdapter brushTipsAdapter;
    private MagicBrushAdapter magicBrushAdapter;
    /**
     * Holds the draw-options list at index 0 and the brush-tips list at index 1;
     * showHideViewsShowIndex records which one is visible and starts at 0.
     */
    private List<View> showHideViews = new ArrayList<>();
    private int showHideViewsShowIndex;

    private final TYPE type;

    /**
     * Brush remembered across eraser use so that picking Brush again restores it; in magic mode
     * onViewCreated replaces it with the first magic brush, which needs a Context.
     */
    private Brush lastBrush = BrushTipData.getBrush(0);

    /**
     * Ids unlocked by watching an ad; setRewardedIds stores the caller's list itself, so rewards
     * earned here are added to that same list.
     */
    private List<Integer> rewardedIds = new ArrayList<>();

    private RewardedAd rewardedAd;
    /**
     * Id of the locked item whose premium dialog was opened last; the reward callback unlocks this
     * id, so it must be set before the ad is shown.
     */
    private int currentBrushTipIdForReward;
    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            super.onRewardedAdLoaded();
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            super.onRewardedAdFailedToLoad(loadAdError);
        }
    };
    private RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Unlocks the pending item, then rebinds both brush lists so the item no longer shows
            // as locked.
            rewardedIds.add(currentBrushTipIdForReward);
            brushTipsAdapter.notifyDataSetChanged();
            magicBrushAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // A rewarded ad is shown once, so a fresh one is requested as soon as this one closes,
            // ready for the next locked item.
            createAndLoadRewardedAd();

        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            super.onRewardedAdFailedToShow(adError);
        }

        @Override
        public void onRewardedAdOpened() {
            super.onRewardedAdOpened();
        }
    };

    private PremiumDialog.ButtonClickListener premiumDialogButtonClickListener = new PremiumDialog
            .ButtonClickListener() {
        @Override
        public void onWatchAdClicked() {
            // Shows the ad only when one has finished loading; otherwise the user just gets a
            // short message and nothing is unlocked.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show(parentActivity, rewardedAdCallback);
            } else {
                Toast.makeText(parentActivity, getString(R.string.ad_not_available_message), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPurchaseButtonClicked() {
            try {
                // The store screen is looked up by class name at run time; if that lookup or the
                // launch throws, the click does nothing.
                Intent intent = new Intent(getContext(), Class.forName("com.mellarix.photo.edit.StoreActivity"));
                startActivity(intent);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onCancelButtonClicked() {

        }
    };

    public DrawFragment(EditPhotoActivity.Option option, TYPE type) {
        super(option);
        this.type = type;
    }

    public void setRewardedIds(List<Integer> rewardedIds) {
        this.rewardedIds = rewardedIds;
    }

    /**
     * A null argument leaves the current params untouched; to restore earlier strokes this must
     * run before onViewCreated, which hands drawParams.brushes to the PaintView.
     */
    public void setDrawParams(@Nullable DrawParams params) {
        if (params != null) {
            this.drawParams.set(params);
        }
    }

    public DrawParams getDrawParams() {
        return drawParams;
    }

    public TYPE getType() {
        return type;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Replaces the default brush before it is handed to the PaintView further down.
        if (type == TYPE.MAGIC_BRUSH) {
            lastBrush = BrushTipData.getMagicBrush(0, getContext());
        }

        // Removes the inherited margins around the options holder so the sliders and lists fill
        // it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) optionsHolderFL.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        optionsHolderFL.requestLayout();

        // The top bar's next-button slot is emptied and refilled with undo, redo and clear
        // controls, which setStateOfUndoRedoClearButton later looks up again by id.
        FrameLayout frameLayout = topNavBar.nextButton;
        frameLayout.removeAllViews();

        getLayoutInflater().inflate(R.layout.draw_top_bar_right_layout, frameLayout, true);
        View view1 = frameLayout.findViewById(R.id.undo_btn);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        view1 = frameLayout.findViewById(R.id.redo_btn);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });
        view1 = frameLayout.findViewById(R.id.clear_btn);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });


        getLayoutInflater().inflate(R.layout.fragment_edit_draw_options_view, optionsHolderFL, true);

        LinearLayout seekBarsHolder = (LinearLayout) optionsHolderFL.findViewById(R.id.seek_bars_holder);

        // Builds the two slider rows; every row except the last gets a 7dp bottom margin, so with
        // two rows only the size row is spaced.
        for (int i = 0; i < seekItems.length; i++) {

            seekItems[i] = getLayoutInflater().inflate(R.layout.draw_seek_item, seekBarsHolder, false);
            if (i < seekItems.length - 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = UtilityClass.convertDpToPixel(7f, getContext());
                seekBarsHolder.addView(seekItems[i], params);
            } else {
                seekBarsHolder.addView(seekItems[i]);
            }

            // Rows stay invisible until the posted runnable has computed the size limits, so a
            // slider can't be moved while those limits are still zero.
            seekItems[i].setVisibility(View.INVISIBLE);

            TextView nameText = (TextView) seekItems[i].findViewById(R.id.name_text);
            SeekBar seekBar = (SeekBar) seekItems[i].findViewById(R.id.seek_bar);

            seekBar.setTag(i);
            seekBar.setOnSeekBarChangeListener(this);
            nameText.setText(i == 0 ? "Size" : "Opacity");

        }

        RecyclerView recyclerViewDrawOptions = (RecyclerView) optionsHolderFL.findViewById(R.id.options_recycler);
        drawOptionsAdapter = new DrawOptionsAdapter();

        drawOptionsAdapter.setClickListener(this);

        ListSpacingRecyclerItemDecoration itemDecoration = new ListSpacingRecyclerItemDecoration(UtilityClass
                .convertDpToPixel(5f, getContext()), 0);

        recyclerViewDrawOptions.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        recyclerViewDrawOptions.setAdapter(drawOptionsAdapter);
        recyclerViewDrawOptions.addItemDecoration(itemDecoration);

        RecyclerView recyclerViewTips = (RecyclerView) optionsHolderFL.findViewById(R.id.brush_tips_recycler);
        brushTipsAdapter = new BrushTipsAdapter(this);

        brushTipsAdapter.setSelectionListener(this);

        itemDecoration = new ListSpacingRecyclerItemDecoration(UtilityClass.convertDpToPixel(5f, getContext()), 0);

        recyclerViewTips.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        recyclerViewTips.setAdapter(brushTipsAdapter);
        recyclerViewTips.addItemDecoration(itemDecoration);

        // Only these two lists take part in showView's cross-fade; the magic-brush list is shown
        // or hidden once, by type, further down.
        showHideViews.add(recyclerViewDrawOptions);
        showHideViews.add(recyclerViewTips);

        RecyclerView recyclerViewMagicBrush = (RecyclerView) optionsHolderFL.findViewById(R.id.magic_brush_recycler);
        magicBrushAdapter = new MagicBrushAdapter(this);
        magicBrushAdapter.setSelectionListener(this);
        itemDecoration = new ListSpacingRecyclerItemDecoration(UtilityClass.convertDpToPixel(5f, getContext()), 0);
        recyclerViewMagicBrush.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL
                , false));
        recyclerViewMagicBrush.setAdapter(magicBrushAdapter);
        recyclerViewMagicBrush.addItemDecoration(itemDecoration);

        paintView = new PaintView(getContext());
        paintView.setMainImageBitmap(mainEditableImage);
        paintView.setKindOfBrush(lastBrush);
        paintView.setBrushOpacity(DEFAULT_BRUSH_OPACITY);
        // Passes in any strokes restored through setDrawParams, so reopening the step continues
        // the earlier drawing.
        paintView.setBrushes(drawParams.brushes);
        paintView.setDrawListener(this);
        preview.addView(paintView);

        // Runs after layout, when the PaintView has a real size. Example: a 1000x600 view gives
        // size 800, so min 8, max 200 and default 24 pixels; in magic mode max becomes 56 and
        // default 16.
        paintView.post(new Runnable() {
            @Override
            public void run() {
                float size = (paintView.getWidth() + paintView.getHeight()) / 2f;
                MIN_BRUSH_SIZE = size * 0.01f;
                MAX_BRUSH_SIZE = size * 0.25f;
                DEFAULT_BRUSH_SIZE = size * 0.03f;

                if (getType() == TYPE.MAGIC_BRUSH) {
                    MAX_BRUSH_SIZE = size * 0.07f;
                    DEFAULT_BRUSH_SIZE = size * 0.02f;
                }

                paintView.setBrushSize(DEFAULT_BRUSH_SIZE);
                for (int i = 0; i < seekItems.length; i++) {
                    seekItems[i].setVisibility(View.VISIBLE);
                    SeekBar seekBar = (SeekBar) seekItems[i].findViewById(R.id.seek_bar);
                    // Turns each default into a slider position in the range 0 to the bar's max,
                    // using the same limits that onProgressChanged maps back through.
                    int progress = (int) Helper.mapValueToNewRange(
                            i == 0 ? DEFAULT_BRUSH_SIZE : DEFAULT_BRUSH_OPACITY,
                            i == 0 ? MIN_BRUSH_SIZE : MIN_BRUSH_OPACITY,
                            i == 0 ? MAX_BRUSH_SIZE : MAX_BRUSH_OPACITY,
                            0, seekBar.getMax());
                    seekBar.setProgress(progress);
                    setSeekBarProgressText(i);
                }
            }
        });

        // Brings the buttons in line with any restored strokes before the user touches anything.
        setStateOfUndoRedoClearButton();
        setDrawOptionColorButtonColor();
        setEraseButtonState();

        // set visibility of two recycler views
        if (getType() == TYPE.NORMAL) {
            recyclerViewDrawOptions.setVisibility(View.VISIBLE);
            recyclerViewMagicBrush.setVisibility(View.INVISIBLE);
        } else if (getType() == TYPE.MAGIC_BRUSH) {
            recyclerViewDrawOptions.setVisibility(View.INVISIBLE);
            recyclerViewMagicBrush.setVisibility(View.VISIBLE);
        }

        createAndLoadRewardedAd();
    }

    /**
     * Erase is enabled only once the PaintView has at least one stroke.
     */
    private void setEraseButtonState() {
        drawOptionsAdapter.setEraseButtonEnabled(paintView.getBrushes().size() > 0);
        drawOptionsAdapter.notifyDataSetChanged();
    }

    private void setDrawOptionColorButtonColor() {
        drawOptionsAdapter.setColorButtonColor(paintView.getBrushColor());
        drawOptionsAdapter.notifyDataSetChanged();
    }

    /**
     * Enabled controls get the purple tint or text color; disabled undo and redo lose their tint,
     * and a disabled clear button turns gray.
     */
    private void setStateOfUndoRedoClearButton() {
        FrameLayout frameLayout = topNavBar.nextButton;
        ImageButton undoButton = (ImageButton) frameLayout.findViewById(R.id.undo_btn);
        ImageButton redoButton = (ImageButton) frameLayout.findViewById(R.id.redo_btn);
        TextView clearButton = (TextView) frameLayout.findViewById(R.id.clear_btn);

        int mainColor = getContext().getResources().getColor(R.color.purple);
        int disableColor = getContext().getResources().getColor(R.color.gray);
        ColorStateList mainColorTint = ColorStateList.valueOf(mainColor);

        if (paintView.canUndo()) {
            undoButton.setEnabled(true);
            ImageViewCompat.setImageTintList(undoButton, mainColorTint);
        } else {
            undoButton.setEnabled(false);
            ImageViewCompat.setImageTintList(undoButton, null);
        }

        if (paintView.canRedo()) {
            redoButton.setEnabled(true);
            ImageViewCompat.setImageTintList(redoButton, mainColorTint);
        } else {
            redoButton.setEnabled(false);
            ImageViewCompat.setImageTintList(redoButton, null);
        }

        if (paintView.canClear()) {
            clearButton.setEnabled(true);
            clearButton.setTextColor(mainColor);
        } else {
            clearButton.setEnabled(false);
            clearButton.setTextColor(disableColor);
        }
    }

    /**
     * Each of these actions refreshes the buttons right after changing the history, because the
     * PaintView call alone doesn't update them.
     */
    private void undo() {
        if (paintView != null) {
            paintView.unDo();
            setStateOfUndoRedoClearButton();
        }
    }

    private void redo() {
        if (paintView != null) {
            paintView.redo();
            setStateOfUndoRedoClearButton();
        }
    }

    private void clear() {
        if (paintView != null) {
            paintView.clear();
            setStateOfUndoRedoClearButton();
        }
    }

    /**
     * Called by the PaintView whenever its stroke list may have grown or shrunk, keeping history
     * buttons and the erase option in step with drawing.
     */
    @Override
    public void onBrushListSizeMightChanged(PaintView paintView) {
        setStateOfUndoRedoClearButton();
        setEraseButtonState();
    }

    @Override
    public void onDrawOptionClicked(DrawOption drawOption) {
        if (drawOption == DrawOption.BRUSH) {
            // A fresh copy of the remembered brush is used, so the eraser can't leave the saved
            // brush in a changed state.
            paintView.setBrushType(Brush.TYPE.BRUSH);
            paintView.setKindOfBrush(lastBrush.createNew());
        } else if (drawOption == DrawOption.ERASE) {
            paintView.setBrushType(Brush.TYPE.ERASER);
            paintView.setKindOfBrush(new SimplePen());
        } else if (drawOption == DrawOption.BRUSH_TIP) {
            // Brush Tip cross-fades from the options list to the tips list; onDone and onCancel
            // fade back instead of leaving.
            showView(1);
        } else if (drawOption == DrawOption.COLOR) {
            // Alpha is turned off here, so transparency comes only from the opacity slider.
            new ColorPickerPopup.Builder(getContext())
                    .initialColor(paintView.getBrushColor()) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(false) // Enable alpha slider or not
                    .okTitle("PICK")
                    .cancelTitle("Cancel")
                    .showIndicator(true)
                    .showValue(false)
                    .build()
                    .show(new ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            paintView.setBrushColor(color);
                            setDrawOptionColorButtonColor();
                        }
                    });
        }
    }

    @Override
    public boolean onPreSelectBrush(int brushIndex, Drawable contentImage) {
        if (brushTipsAdapter.getBrushTipItems().get(brushIndex).getId() == -1001) {
            try {
                startActivity(new Intent(getContext(), Class.forName("com.mellarix.photo.edit.StoreActivity")));
            } catch (Exception ignored) {
            }
            return false;
        } else if (isBrushItemLocked(brushIndex)) {
            // Recorded before the dialog opens so that a reward earned from it unlocks exactly
            // this item.
            currentBrushTipIdForReward = brushTipsAdapter.getBrushTipItems().get(brushIndex).getId();
            PremiumDialog premiumDialog = new PremiumDialog(getContext());
            premiumDialog.setButtonClickListener(premiumDialogButtonClickListener);
            premiumDialog.setContentDrawable(contentImage);
            premiumDialog.create();
            premiumDialog.show();

            return false;
        }
        return true;
    }

    @Override
    public void onBrushTipSelected(int i) {
        Brush brush = BrushTipData.getBrush(brushTipsAdapter.getBrushTipItems().get(i).getId());
        lastBrush = brush;
        if (paintView.getBrushType() == Brush.TYPE.BRUSH) paintView.setKindOfBrush(brush);
    }

    @Override
    public boolean onPreSelectMagicBrush(int selectedMagicBrushIndex, Drawable contentImage) {
        if (magicBrushAdapter.getBrushTipItems().get(selectedMagicBrushIndex).getId() == -1001) {
            try {
                startActivity(new Intent(getContext(), Class.forName("com.mellarix.photo.edit.StoreActivity")));
            } catch (Exception ignored) {
            }
            return false;
        } else if (isMagicBrushItemLocked(selectedMagicBrushIndex)) {
            currentBrushTipIdForReward = magicBrushAdapter.getBrushTipItems().get(selectedMagicBrushIndex).getId();
            PremiumDialog premiumDialog = new PremiumDialog(getContext());
            premiumDialog.setButtonClickListener(premiumDialogButtonClickListener);
            premiumDialog.setContentDrawable(contentImage);
            premiumDialog.create();
            premiumDialog.show();

            return false;
        }

        return true;

    }

    @Override
    public void onMagicBrushSelected(int selectedMagicBrushIndex) {
        Brush brush = BrushTipData.getMagicBrush(magicBrushAdapter.getBrushTipItems().get(selectedMagicBrushIndex).getId(), getContext());
        lastBrush = brush;
        paintView.setKindOfBrush(brush);
    }

    public boolean isBrushItemLocked(int index) {
        return isBrushItemLocked(brushTipsAdapter.getBrushTipItems().get(index));
    }

    public boolean isMagicBrushItemLocked(int index) {
        return isBrushItemLocked(magicBrushAdapter.getBrushTipItems().get(index));
    }

    /**
     * Free items are never locked; a paid item unlocks when the app is purchased or when its id is
     * in rewardedIds.
     */
    public boolean isBrushItemLocked(BrushTipItem brushTipItem) {
        if (brushTipItem.isPaid()) {
            return !(SharedPrefsUtil.isAppPurchased(getContext()) || rewardedIds.contains(brushTipItem.getId()));
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setSeekBarProgressText((Integer) seekBar.getTag());
        if ((Integer) seekBar.getTag() == 0) {
            float size = Helper.mapValueToNewRange(progress, 0, seekBar.getMax(), MIN_BRUSH_SIZE, MAX_BRUSH_SIZE);
            paintView.setBrushSize(size);
        } else {
            float opacity = Helper.mapValueToNewRange(progress, 0, seekBar.getMax(), MIN_BRUSH_OPACITY,
                    MAX_BRUSH_OPACITY);
            paintView.setBrushOpacity(opacity);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showSeekBarProgressValue((Integer) seekBar.getTag());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideSeekBarProgressValue((Integer) seekBar.getTag());
    }

    @Override
    protected void onDone() {
        if (showHideViewsShowIndex == 1) {
            showView(0);
        } else {
            drawParams.brushes = paintView.getBrushes();
            drawParams.width = paintView.getDrawWidth();
            drawParams.height = paintView.getDrawHeight();
            super.onDone();
        }
    }

    @Override
    protected void onCancel() {
        if (showHideViewsShowIndex == 1) {
            showView(0);
        } else {
            super.onCancel();
        }
    }

    public void createAndLoadRewardedAd() {
        // Builds a new ad object on each call, dropping any previous one, and starts loading it
        // with the ad unit id from resources.
        rewardedAd = new RewardedAd(getContext(), getString(R.string.admob_rewarded_id));
        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedAdLoadCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (brushTipsAdapter != null) {
            brushTipsAdapter.notifyDataSetChanged();
        }
        if (magicBrushAdapter != null) {
            magicBrushAdapter.notifyDataSetChanged();
        }
    }

    private void showSeekBarProgressValue(int index) {
        View view = seekItems[index];
        view.findViewById(R.id.value_text).animate().alpha(1f).start();
        view.findViewById(R.id.name_text).animate().alpha(0f).start();
    }

    private void hideSeekBarProgressValue(int index) {
        View view = seekItems[index];
        view.findViewById(R.id.value_text).animate().alpha(0f).start();
        view.findViewById(R.id.name_text).animate().alpha(1f).start();
    }

    /**
     * The label shows progress on a 1 to 100 scale rather than the raw size or opacity value.
     */
    private void setSeekBarProgressText(int index) {
        View view = seekItems[index];
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        float percent = Helper.mapValueToNewRange(seekBar.getProgress(), 0, seekBar.getMax(), 1, 100);
        ((TextView) view.findViewById(R.id.value_text)).setText((int) percent + "");
    }

    /**
     * Cross-fades over 200 ms; the index is updated first so a quick repeated call sees the new
     * state, and the outgoing view is made invisible only when its fade ends.
     */
    private void showView(int index) {
        if (showHideViewsShowIndex == index) {
            return;
        }
        View showView = showHideViews.get(index);
        View hideView = showHideViews.get(showHideViewsShowIndex);

        showHideViewsShowIndex = index;

        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        showView.animate().alpha(1f).setDuration(200).start();

        hideView.setAlpha(1f);
        hideView.setVisibility(View.VISIBLE);
        hideView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                hideView.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Returns the input bitmap itself when there is nothing to draw or the recorded size isn't
     * positive; otherwise it returns a new bitmap and leaves mainImage untouched.
     */
    public static Bitmap editImage(Bitmap mainImage, DrawParams drawParams) {
        if (drawParams == null || drawParams.brushes == null || drawParams.brushes.size() < 1 || drawParams.width < 1 ||
                drawParams.height < 1) {
            return mainImage;
        }

        // Strokes are replayed at the on-screen drawing size first, so they keep their recorded
        // coordinates.
        Bitmap drawBitmap = Bitmap.createBitmap(drawParams.width, drawParams.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);

        for (Brush brush : drawParams.brushes) {
            brush.draw(canvas);
        }

        Bitmap imageBitmap = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(imageBitmap);
        canvas1.drawBitmap(mainImage, 0, 0, null);

        float scale;
        // The scale follows the image's longer side. Example: a 2000x1500 image drawn at width
        // 1000 gives scale 2; a 1200x1600 image drawn at height 800 also gives 2.
        if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
            scale = (float) imageBitmap.getWidth() / drawParams.width;
        } else {
            scale = (float) imageBitmap.getHeight() / drawParams.height;
        }

        // Save and restore confine the scale to the stroke layer; the temporary layer is then
        // recycled because only the merged bitmap is returned.
        canvas1.save();
        canvas1.scale(scale, scale);
        canvas1.drawBitmap(drawBitmap, 0, 0, null);
        canvas1.restore();
        drawBitmap.recycle();

        return imageBitmap;
    }

    /**
     * Fixed at construction; it decides the brush size limits, the starting brush and which option
     * list is shown.
     */
    public enum TYPE {NORMAL, MAGIC_BRUSH}

    /**
     * Entries in the draw-options list, each with the label and icon that DrawOptionsAdapter can
     * read through the getters.
     */
    public enum DrawOption {
        BRUSH("Brush", R.drawable.draw_brush_icon), ERASE("Erase", R.drawable.draw_erase_icon),
        BRUSH_TIP("Brush Tip", R.drawable.draw_brush_tip_icon), COLOR("Color", R.drawable.draw_color_icon);

        private final String name;
        private final int iconId;

        DrawOption(String name, int iconId) {
            this.name = name;
            this.iconId = iconId;
        }

        public String getName() {
            return name;
        }

        public int getIconId() {
            return iconId;
        }
    }
}
