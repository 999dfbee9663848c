/*
 * Runs the photo editor screen. The source image is decoded at preview size on a background thread
 * and shown as two stacked image views, the untouched base underneath and the edited result on
 * top. Each tool button opens one edit fragment seeded with that tool's settings. When the
 * fragment reports done, its settings are copied back into this activity's fields, the whole edit
 * chain is re-run on the preview base, and the preview grows back from the fragment's rectangle.
 * The Option enum fixes the order edits are applied in. "Next" rebuilds the image at output size,
 * applies every edit, writes it to the output path and opens the share screen.
 */
package com.mellarix.photo.photo_edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mellarix.photo.photo_edit.Crop.Background.BackgroundData;
import com.mellarix.photo.photo_edit.Crop.CropFragment;
import com.mellarix.photo.photo_edit.Crop.CropParams;
import com.mellarix.photo.photo_edit.Crop.ImageCropView;
import com.mellarix.photo.photo_edit.Draw.DrawFragment;
import com.mellarix.photo.photo_edit.Draw.DrawParams;
import com.mellarix.photo.photo_edit.Filter.FilterFragment;
import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.Genaral.TopNavBar;
import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiFragment;
import com.mellarix.photo.photo_edit.Layer.LayerBaseFragment;
import com.mellarix.photo.photo_edit.Layer.LayerObjectList;
import com.mellarix.photo.photo_edit.Layer.Sticker.StickerFragment;
import com.mellarix.photo.photo_edit.Layer.Text.TextFragment;
import com.mellarix.photo.photo_edit.Layer.Text.TextOptions;
import com.mellarix.photo.photo_edit.Perspective.PerspectiveFragment;
import com.mellarix.photo.photo_edit.Perspective.PerspectiveParams;
import com.mellarix.photo.photo_edit.Utils.BitmapOperation;
import com.mellarix.photo.photo_edit.Utils.FileOperation;
import com.mellarix.photo.photo_edit.Utils.Helper;
import com.mellarix.photo.photo_edit.Utils.JsonOperator;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click handler for every tool button and as the done/cancel callback for the edit
 * fragments it opens, so each fragment's result always returns here before the preview changes.
 */
public class EditPhotoActivity extends BaseActivity implements View.OnClickListener, BaseEditFragment.DoneOrCancelListenerOfIndividualEditOption {

    /**
     * Intent extra keys the caller must supply: where to read the photo from and where the
     * finished image is written.
     */
    public static final String SOURCE_IMAGE_PATH_KEY = "source_image_path", OUTPUT_IMAGE_PATH_KEY = "output_image_path";

    //screen and sizes
    private Point SCREEN_SIZE;
    /**
     * Pixel length of the screen diagonal, truncated to int. For example, 1080x1920 gives
     * sqrt(1166400 + 3686400) ≈ 2202.9, stored as 2202. The crop tool loads the source image at
     * this size.
     */
    private int SCREEN_DIAGONAL;
    /**
     * Set to half the diagonal in onCreate, e.g. 1101 for a 1080x1920 screen. Both the initial
     * decode and every re-crop of the preview base use this cap.
     */
    private int MAX_PREVIEW_IMAGE_SIZE;//maximum size of the longer side of the preview image
    /**
     * Set to 1920 in onCreate and used only when building the final saved image.
     */
    private int MAX_OUTPUT_IMAGE_SIZE;//allowed maximum width if image is horizontal and allowed maximum height if image is vertical

    //dialog and ad
    private ProgressDialog progressDialog;
    /**
     * The banner is destroyed whenever an edit fragment slides in and loaded again when it slides
     * out.
     */
    private AdView bannerAdView;
    /**
     * Reloaded from its close callback, so after each showing the next ad starts loading straight
     * away.
     */
    private InterstitialAd interstitialAd;

    //preview
    private Rect previewRectOnScreen = new Rect();
    /**
     * Container that holds both inactive_image_view and active_image_view at the same size and
     * position.
     */
    private View preview;

    //values of editing
    private List<String> keysForSavingValues = new ArrayList<>(), valuesForSaving = new ArrayList<>();

    private PerspectiveParams perspectiveParams = new PerspectiveParams();
    /**
     * Maps a filter position string to its intensity string, filled from the saved filter values.
     */
    public HashMap<String, String> filterIntensityHashMap = new HashMap<>();
    public List<Integer> rewardedFilterIds = new ArrayList<>();
    /**
     * One string per FilterFragment.Value entry. Values are stored as strings and saved under keys
     * "Filter0", "Filter1" and so on.
     */
    private String[] filterValues = new String[FilterFragment.Value.values().length];
    /**
     * One float per AdjustmentFragment.Option, indexed by that enum's ordinal.
     */
    private float[] adjustmentValues = new float[AdjustmentFragment.Option.values().length];
    private String[] focusValues = new String[FocusFragment.Value.values().length];
    private float sharpenValue, vignetteValue;
    private DrawParams drawParams = new DrawParams();
    public List<Integer> rewardedBrushIds = new ArrayList<>();
    private DrawParams magicBrushParams = new DrawParams();
    public List<Integer> rewardedMagicBrushIds = new ArrayList<>();
    /**
     * Fragments receive a clone of this list. It is replaced only when a layer fragment reports
     * done, so a cancelled layer session leaves it as it was.
     */
    private LayerObjectList layerObjectList = new LayerObjectList();
    private List<Integer> rewardedStickerImagesIds = new ArrayList<>();

    //edit values
    private Bitmap mainCroppedImageBitmap, editedImageBitmap;
    /**
     * Stays null until crop settings are restored or the crop tool reports done.
     * getFinalEditedImage uses this to choose between re-cropping the source and decoding it
     * plainly.
     */
    private CropParams cropParams;

    //files
    private String imagePath, outputImagePath;
    private BitmapOperation bitmapOperation;
    private File imageCropInfoFile, imageInfoFile, imageLayerInfoFile;
    /**
     * Source of the saved filter, adjustment, sharpen, focus and vignette values. Any failure
     * while reading it leaves the defaults in place.
     */
    private JSONObject imageInfoJson;

    //preview animation
    private float startX, endX, startY, endY, startWidth, endWidth, startHeight, endHeight, startAlpha, endAlpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_photo);

        // Screen size drives the two preview size caps computed below.
        SCREEN_SIZE = UtilityClass.getScreenSize(this);
        SCREEN_DIAGONAL = (int) Math.sqrt(Math.pow(SCREEN_SIZE.x, 2) + Math.pow(SCREEN_SIZE.y, 2));
        MAX_PREVIEW_IMAGE_SIZE = SCREEN_DIAGONAL / 2;
        MAX_OUTPUT_IMAGE_SIZE = 1920;

        // Text options are prepared before any text fragment can be built.
        TextOptions.initialize(this);

        MobileAds.initialize(this);
        initBannerAd();
        loadBannerAd();

        // The interstitial is loaded now so it can be shown right after a successful save.
        // isLoaded guards the case where it is not ready yet.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

        bitmapOperation = new BitmapOperation(this);

        // Either extra may be absent. A missing source path makes decoding fail, which leads to
        // the error toast and a cancelled result.
        imagePath = getIntent().getStringExtra(SOURCE_IMAGE_PATH_KEY);
        outputImagePath = getIntent().getStringExtra(OUTPUT_IMAGE_PATH_KEY);

        TopNavBar topNavBar = new TopNavBar((ViewGroup) findViewById(R.id.top_bar));
        topNavBar.titleText.setText("Edit");
        topNavBar.backButtonText.setText("Cancel");
        topNavBar.nextButtonText.setText("Next");
        topNavBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        topNavBar.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextOperation();
            }
        });

        // Holding a finger on the preview compares the edit against the untouched base underneath.
        preview = findViewById(R.id.preview);
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//when user touch the image preview, it hides the active image and shows the inactive image
                    preview.findViewById(R.id.active_image_view).setVisibility(View.INVISIBLE);
                }
                // Releasing or cancelling the touch brings the edited image back. Returning true
                // keeps later events of the gesture coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    preview.findViewById(R.id.active_image_view).setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // Every tool button, and the store button, goes through the shared onClick of this
        // activity.
        setCLickListener(findViewById(R.id.crop_button));
        setCLickListener(findViewById(R.id.filter_button));
        setCLickListener(findViewById(R.id.adjustment_button));
        setCLickListener(findViewById(R.id.sharpen_button));
        setCLickListener(findViewById(R.id.focus_button));
        setCLickListener(findViewById(R.id.vignette_button));
        setCLickListener(findViewById(R.id.draw_button));
        setCLickListener(findViewById(R.id.magic_brush_button));
        setCLickListener(findViewById(R.id.emoji_button));
        setCLickListener(findViewById(R.id.text_button));
        setCLickListener(findViewById(R.id.sticker_button));
        setCLickListener(findViewById(R.id.purchase_premium_button));
        setCLickListener(findViewById(R.id.perspective_button));

        // Each setting is first set to its default and then overwritten by its saved value.
        // Because every loader swallows its own errors, this order is what leaves a usable default
        // whenever loading fails.
        setSavedCropParams();

        setDefaultFilterValues();
        setSavedFilterValues();

        setDefaultAdjustmentValues();
        setSavedAdjustmentValues();

        setDefaultSharpenValue();
        setSavedSharpenValue();

        setDefaultFocusValues();
        setSavedFocusValues();

        setDefaultVignetteValue();
        setSavedVignetteValue();

        setSavedLayerObjects();

        // The progress dialog is not cancelable, so it blocks input until the first decode
        // finishes.
        showProgressBar();

        // Decoding happens off the UI thread. Views are touched only inside runOnUiThread.
        new Thread() {
            public void run() {
                mainCroppedImageBitmap = getBitmapFromPath(MAX_PREVIEW_IMAGE_SIZE);
                // No edits are applied at load time, so the edited view starts out identical to
                // the base.
                editedImageBitmap = mainCroppedImageBitmap;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap means getBitmapFromPath caught a failure. In that case the
                        // screen closes with RESULT_CANCELED.
                        if (mainCroppedImageBitmap == null) {
                            Toast.makeText(EditPhotoActivity.this, "Can't edit this photo. Try another one please.", Toast.LENGTH_SHORT).show();
                            hideProgressBar();
                            finishActivityWithResult(Activity.RESULT_CANCELED);
                        } else {
                            determinePreviewSize();
                            setPreviewImages();
                            // Posting waits until the resized preview has been laid out. Reading
                            // its rectangle earlier would return the old position.
                            preview.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewRectOnScreen = UtilityClass.getRectOnScreen(preview);
                                    hideProgressBar();
                                }
                            });
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks before discarding. Only the positive button ends the activity, with RESULT_CANCELED;
     * "No" just dismisses the dialog.
     */
    private void closePage() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle("Discard Changes");

        // Setting Dialog Message
        alertDialogBuilder.setMessage("Are you sure you want to discard your current changes?");

        alertDialogBuilder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishActivityWithResult(Activity.RESULT_CANCELED);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The dialog returns its buttons only after it has been shown, so the red colour
                // is set from the show listener.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
            }
        });

        // Showing Alert Dialog
        alertDialog.show();
    }

    /**
     * Shows nothing when the app is purchased or when no ad has finished loading yet.
     */
    private void showInterstitialAdIfAppNotPurchased() {
        if (!SharedPrefsUtil.isAppPurchased(this)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Combines the pressed-state touch feedback with this activity's click handling.
     */
    private void setCLickListener(View v) {
        v.setOnTouchListener(new PressedStateOnTouchListener());
        v.setOnClickListener(this);
    }

    /**
     * Resizes the preview container so it fits the bitmap's aspect ratio inside preview_holder. It
     * does nothing when no base bitmap exists.
     */
    private void determinePreviewSize() {
        if (mainCroppedImageBitmap == null) return;

        ViewGroup previewHolder = findViewById(R.id.preview_holder);

        int imageWidth = mainCroppedImageBitmap.getWidth();
        int imageHeight = mainCroppedImageBitmap.getHeight();

        UtilityClass.centerFitView(preview, new Size(imageWidth, imageHeight), previewHolder);
    }

    /**
     * The lower view gets the untouched base and the upper view gets the edited result, which is
     * what the hold-to-compare touch relies on.
     */
    private void setPreviewImages() {
        if (mainCroppedImageBitmap != null)
            ((ImageView) preview.findViewById(R.id.inactive_image_view)).setImageBitmap(mainCroppedImageBitmap);

        if (editedImageBitmap != null)
            ((ImageView) preview.findViewById(R.id.active_image_view)).setImageBitmap(editedImageBitmap);
    }

    @Override
    public void onClick(View v) {
        // The store screen is found by class name at runtime. If the class cannot be loaded, the
        // exception is ignored and nothing opens.
        if (v.getId() == R.id.purchase_premium_button) {
            try {
                startActivity(new Intent(EditPhotoActivity.this, Class.forName(MainModuleConstants.STORE_ACTIVITY_NAME)));
            } catch (Exception e) {
            }
        } else {
            editButtonClickOperation(v.getId());
        }
    }

    /**
     * The fragment is built on a worker thread because building it decodes and edits bitmaps. It
     * is attached on the UI thread. An unknown button id gives null, so only the progress dialog
     * is shown and then hidden.
     */
    private void editButtonClickOperation(final int buttonID) {
        showProgressBar();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseEditFragment editFragment;

                if (buttonID == R.id.crop_button)
                    editFragment = getEditFragment(Option.CROP);
                else if (buttonID == R.id.filter_button)
                    editFragment = getEditFragment(Option.FILTER);
                else if (buttonID == R.id.adjustment_button)
                    editFragment = getEditFragment(Option.ADJUSTMENT);
                else if (buttonID == R.id.sharpen_button)
                    editFragment = getEditFragment(Option.SHARPEN);
                else if (buttonID == R.id.focus_button)
                    editFragment = getEditFragment(Option.FOCUS);
                else if (buttonID == R.id.vignette_button)
                    editFragment = getEditFragment(Option.VIGNETTE);
                else if (buttonID == R.id.draw_button)
                    editFragment = getEditFragment(Option.DRAW);
                else if (buttonID == R.id.magic_brush_button)
                    editFragment = getEditFragment(Option.MAGIC_BRUSH);
                else if (buttonID == R.id.emoji_button)
                    editFragment = getEditFragment(Option.LAYER, LayerBaseFragment.LAYER_TYPE_EMOJI);
                else if (buttonID == R.id.text_button)
                    editFragment = getEditFragment(Option.LAYER, LayerBaseFragment.LAYER_TYPE_TEXT);
                else if (buttonID == R.id.sticker_button)
                    editFragment = getEditFragment(Option.LAYER, LayerBaseFragment.LAYER_TYPE_STICKER);
                else if (buttonID == R.id.perspective_button)
                    editFragment = getEditFragment(Option.PERSPECTIVE);
                else
                    editFragment = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (editFragment != null) addFragment(editFragment);
                        hideProgressBar();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Passes layer type 0, which is read only for the LAYER option.
     */
    private BaseEditFragment getEditFragment(final Option option) {
        return getEditFragment(option, 0);
    }

    /**
     * Builds the fragment for one tool and seeds it with the current settings and preview bitmaps.
     * It returns null only for an option with no branch here.
     */
    private BaseEditFragment getEditFragment(final Option option, final int layerType) {
        BaseEditFragment fragment = null;

        if (option == Option.CROP) {
            // The crop tool needs the whole uncropped source, so it decodes from the file at
            // screen-diagonal size instead of using the cropped preview base.
            Bitmap imageBitmap = getBitmapFromPath(SCREEN_DIAGONAL);
            // A square centre crop (ratio 1) scaled to 30dp, used as the icon for the blur
            // background choice.
            Bitmap croppedBitmapForBlur = BitmapOperation.getCenterCroppedBitmap(imageBitmap, 1f, UtilityClass.convertDpToPixel(30, EditPhotoActivity.this));

            fragment = new CropFragment(option);
            ((CropFragment) fragment).setCropImageBitmap(imageBitmap);
            ((CropFragment) fragment).setDefaultCropParams(cropParams);
            ((CropFragment) fragment).setImagePath(imagePath);
            ((CropFragment) fragment).setBitmapForBlurBackgroundIcon(croppedBitmapForBlur);
            // Returns early, so the crop fragment never receives the preview, pre-edited or
            // inactive images set below.
            return fragment;
        } else if (option == Option.PERSPECTIVE) {
            fragment = new PerspectiveFragment(option);
            ((PerspectiveFragment) fragment).setDefaultPerspectiveParams(perspectiveParams);
        } else if (option == Option.FILTER) {
            fragment = new FilterFragment(option);
            ((FilterFragment) fragment).setValues(filterValues);
            ((FilterFragment) fragment).setRewardedIds(rewardedFilterIds);
        } else if (option == Option.ADJUSTMENT) {
            fragment = new AdjustmentFragment(option);
            ((AdjustmentFragment) fragment).setOptionValues(adjustmentValues);
        } else if (option == Option.SHARPEN) {
            fragment = new SharpenFragment(option);
            ((SharpenFragment) fragment).setValue(sharpenValue);
        } else if (option == Option.FOCUS) {
            fragment = new FocusFragment(option);
            ((FocusFragment) fragment).setValues(focusValues);
        } else if (option == Option.VIGNETTE) {
            fragment = new VignetteFragment(option);
            ((VignetteFragment) fragment).setValue(vignetteValue);
        } else if (option == Option.DRAW) {
            fragment = new DrawFragment(option, DrawFragment.TYPE.NORMAL);
            ((DrawFragment) fragment).setDrawParams(drawParams);
            ((DrawFragment) fragment).setRewardedIds(rewardedBrushIds);
        } else if (option == Option.MAGIC_BRUSH) {
            fragment = new DrawFragment(option, DrawFragment.TYPE.MAGIC_BRUSH);
            ((DrawFragment) fragment).setDrawParams(magicBrushParams);
            ((DrawFragment) fragment).setRewardedIds(rewardedMagicBrushIds);
        } else if (option == Option.LAYER) {
            // Any layer type other than emoji or text falls through to the sticker fragment.
            if (layerType == LayerBaseFragment.LAYER_TYPE_EMOJI) {
                fragment = new EmojiFragment(option);
            } else if (layerType == LayerBaseFragment.LAYER_TYPE_TEXT) {
                fragment = new TextFragment(option);
            } else {
                fragment = new StickerFragment(option);
                ((StickerFragment) fragment).setRewardedStickerImagesIds(rewardedStickerImagesIds);
            }
            ((LayerBaseFragment) fragment).setLayerObjectList(layerObjectList.getCloned());
        }

        if (fragment == null) {
            return null;
        } else {
            // The base with every option ordered before this one applied, plus any same-priority
            // partner. For FILTER that is CROP and PERSPECTIVE, and CROP is a no-op in editImage.
            // The fragment edits this image, while setPreviewImage shows it the current full
            // result.
            Bitmap preEditedImage = getPreEditedImage(mainCroppedImageBitmap, option);
            fragment.setPreviewImage(editedImageBitmap);
            fragment.setMainEditableImage(preEditedImage);
            //if the active/inactive preview system is used, the image edited with the post options is set as the inactive preview
            if (fragment.isActiveInactivePreviewSystemEnabled())
                fragment.setInactivePreviewImage(getPostEditedImage(preEditedImage, option));
            return fragment;
        }
    }


    private void addFragment(BaseEditFragment fragment) {
        addOrRemoveEditFragment(true, fragment);
    }

    private void removeFragment(BaseEditFragment fragment) {
        addOrRemoveEditFragment(false, fragment);
    }

    /**
     * Animates the main preview between its own rectangle and the fragment's preview rectangle
     * while the fragment holder fades. Touch stays disabled from the start until the animation
     * ends.
     */
    private void addOrRemoveEditFragment(final boolean add, final BaseEditFragment fragment) {
        setTouchEnabled(false);//disabling touch

        boolean tmpFragmentPreviewNeedNotToScale = false;
        // Crop and perspective show their own differently laid-out preview, so only the main
        // preview is moved for them and their fragment preview is left alone.
        if (fragment instanceof CropFragment || fragment instanceof PerspectiveFragment) {//the previews of these fragments are not scaled
            tmpFragmentPreviewNeedNotToScale = true;
        }
        final boolean fragmentPreviewNeedNotToScale = tmpFragmentPreviewNeedNotToScale;

        final View editFragmentHolder = findViewById(R.id.edit_fragment_holder);

        // The run takes 200 ms, or 300 ms for crop and perspective, and the value goes linearly
        // from 0 to 1.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        valueAnimator.setInterpolator(null);//linear, easing is applied in the update listener
        if (fragmentPreviewNeedNotToScale) valueAnimator.setDuration(300);
        // On opening, the fragment is attached while the holder is still transparent. The
        // animation cannot start until the fragment's preview has a known rectangle.
        if (add) {//if we want to add a fragment
            stopBannerAd();
            //setting layout visibilities
            editFragmentHolder.setVisibility(View.VISIBLE);
            editFragmentHolder.setAlpha(0);

            //add the fragment
            getSupportFragmentManager().beginTransaction().add(editFragmentHolder.getId(), fragment).commit();

            //setting values for animation
            startAlpha = 0;
            endAlpha = 1;

            // onReady fires once the fragment has laid out its preview. Only then are the start
            // and end rectangles captured and the animation started.
            fragment.setReadyListener(new BaseEditFragment.ReadyListener() {
                @Override
                public void onReady() {
                    startX = previewRectOnScreen.left;
                    endX = fragment.getPreviewRectOnScreen().left;
                    startY = previewRectOnScreen.top;
                    endY = fragment.getPreviewRectOnScreen().top;
                    startWidth = previewRectOnScreen.width();
                    endWidth = fragment.getPreviewRectOnScreen().width();
                    startHeight = previewRectOnScreen.height();
                    endHeight = fragment.getPreviewRectOnScreen().height();

                    fragment.onAddingStarted();
                    valueAnimator.start();
                }
            });
        } else {
            // On closing, both rectangles are already known, so the animation starts at once.
            loadBannerAd();

            startAlpha = 1;
            endAlpha = 0;
            startX = fragment.getPreviewRectOnScreen().left;
            endX = previewRectOnScreen.left;
            startY = fragment.getPreviewRectOnScreen().top;
            endY = previewRectOnScreen.top;
            startWidth = fragment.getPreviewRectOnScreen().width();
            endWidth = previewRectOnScreen.width();
            startHeight = fragment.getPreviewRectOnScreen().height();
            endHeight = previewRectOnScreen.height();
            fragment.onRemovingStarted();

            valueAnimator.start();
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (float) animation.getAnimatedValue();

                float targetPosition = position;
                // When opening crop or perspective, the preview move finishes in the first half of
                // the run. For example, position 0.25 becomes 0.5, and any position of 0.5 or more
                // becomes 1.
                if (fragmentPreviewNeedNotToScale && add) {
                    targetPosition = Math.min(position / 0.5f, 1);
                }
                targetPosition = Helper.getPositionWithAccelerateDecelerateInterpolation(targetPosition);

                //calculating values according to target position of fragment preview scale
                float currentX = Helper.getCurrentValue(startX, endX, targetPosition);
                float currentY = Helper.getCurrentValue(startY, endY, targetPosition);
                float currentWidth = Helper.getCurrentValue(startWidth, endWidth, targetPosition);
                float currentHeight = Helper.getCurrentValue(startHeight, endHeight, targetPosition);

                //setting values for main preview image according to target position of fragment preview scale
                UtilityClass.setLocationOnScreen(preview, (int) currentX, (int) currentY);
                // With the pivot at the top-left corner, scaling leaves the corner at the position
                // just set. Scale is target size over real size, e.g. 540 / 1080 = 0.5.
                preview.setPivotX(0);
                preview.setPivotY(0);
                preview.setScaleX(currentWidth / preview.getWidth());
                preview.setScaleY(currentHeight / preview.getHeight());

                // A scaling fragment preview tracks the main preview exactly, so the two images
                // appear as one moving picture.
                if (!fragmentPreviewNeedNotToScale) {//if the fragment need scale
                    //get the fragment's preview image view and do x, y position and scale according to the target position of fragment preview scale
                    View fragmentPreview = fragment.getPreview();
                    UtilityClass.setLocationOnScreen(fragmentPreview, (int) currentX, (int) currentY);
                    fragmentPreview.setPivotX(0);
                    fragmentPreview.setPivotY(0);
                    fragmentPreview.setScaleX(currentWidth / fragmentPreview.getWidth());
                    fragmentPreview.setScaleY(currentHeight / fragmentPreview.getHeight());
                }

                //setting edit fragment layout's alpha changing as setting value from startAlpha to endAlpha
                position = Helper.getPositionWithAccelerateDecelerateInterpolation(position);
                editFragmentHolder.setAlpha(Helper.getCurrentValue(startAlpha, endAlpha, position));
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (add) {
                    fragment.onAddingFinished();
                } else {//on removal, remove the fragment and hide its holder
                    // The fragment is removed only after the close animation, because the
                    // animation keeps reading the fragment's preview while it runs.
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                    editFragmentHolder.setVisibility(View.INVISIBLE);
                    editFragmentHolder.setAlpha(0);

                    fragment.onRemovingFinished();
                }
                setTouchEnabled(true);
            }
        });
    }

    @Override
    public void onIndividualOptionEditingDone(final BaseEditFragment fragment) {
        showProgressBar();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof CropFragment) {
                    final CropParams tmpParams = ((CropFragment) fragment).getCropParams();
                    // A null result from the crop fragment keeps the previous crop settings.
                    if (tmpParams != null) cropParams = tmpParams;
                    try {
                        // The crop is baked into the base rather than applied in editImage, so the
                        // base must be rebuilt from the source file at preview size after every
                        // crop change.
                        mainCroppedImageBitmap = getCroppedImageForCropParams(MAX_PREVIEW_IMAGE_SIZE);
                    } catch (Exception e) {
                    }
                } else if (fragment instanceof PerspectiveFragment) {
                    perspectiveParams = ((PerspectiveFragment) fragment).getPerspectiveParams();
                } else if (fragment instanceof FilterFragment) {
                    // The existing field array is passed as the target, so references to
                    // filterValues held elsewhere, such as by getEditFragment, see the new values.
                    Helper.setArrayValuesFromAnotherArray(filterValues, ((FilterFragment) fragment).getValues());
                } else if (fragment instanceof AdjustmentFragment) {
                    Helper.setArrayValuesFromAnotherArray(adjustmentValues, ((AdjustmentFragment) fragment).getOptionValues());
                } else if (fragment instanceof SharpenFragment) {
                    sharpenValue = ((SharpenFragment) fragment).getValue();
                } else if (fragment instanceof FocusFragment) {
                    Helper.setArrayValuesFromAnotherArray(focusValues, ((FocusFragment) fragment).getValues());
                } else if (fragment instanceof VignetteFragment) {
                    vignetteValue = ((VignetteFragment) fragment).getValue();
                } else if (fragment instanceof DrawFragment) {
                    DrawFragment drawFragment = (DrawFragment) fragment;
                    // Both brush tools share DrawFragment. The fragment's type decides which
                    // settings field receives the result.
                    if (drawFragment.getType() == DrawFragment.TYPE.NORMAL) {
                        drawParams = drawFragment.getDrawParams();
                    } else {//i.e. MAGIC_BRUSH
                        magicBrushParams = drawFragment.getDrawParams();
                    }
                } else if (fragment instanceof LayerBaseFragment) {
                    layerObjectList = ((LayerBaseFragment) fragment).getLayerObjectList();
                }

                // All edits are re-run because any change can affect the options after it in the
                // chain.
                editedImageBitmap = applyAllEditingToImage(mainCroppedImageBitmap);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        determinePreviewSize();
                        setPreviewImages();
                        // The fragment is removed only after the preview has its new size, so the
                        // close animation ends on the updated rectangle.
                        preview.post(new Runnable() {
                            @Override
                            public void run() {
                                previewRectOnScreen = UtilityClass.getRectOnScreen(preview);
                                removeFragment(fragment);
                                hideProgressBar();
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onIndividualOptionEditingCanceled(BaseEditFragment fragment) {
        removeFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // While an edit fragment occupies the holder, the back key goes to that fragment.
        // Otherwise it asks whether to discard.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.edit_fragment_holder);
        if (fragment != null && fragment instanceof BaseEditFragment) {
            ((BaseEditFragment) fragment).onBackPressed();
        } else {
            closePage();
        }
    }

    private void finishActivityWithResult(int resultCode) {
        // The result always carries an empty intent. The output file path is already known to the
        // caller.
        Intent data = new Intent();
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Any earlier dialog is dismissed first, so at most one spinner shows. The spinner is
     * transparent, does not dim the screen and cannot be cancelled by the user.
     */
    private void showProgressBar() {
        hideProgressBar();
        progressDialog = ProgressDialog.show(EditPhotoActivity.this, null, null);
        progressDialog.setContentView(new ProgressBar(EditPhotoActivity.this));
        progressDialog.setCancelable(false);
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The field is cleared even when the dialog was already gone, so the next show starts fresh.
     */
    private void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Purchased users never see the banner.
     */
    private void initBannerAd() {
        bannerAdView = (AdView) findViewById(R.id.ad_view);
        bannerAdView.setVisibility(SharedPrefsUtil.isAppPurchased(this) ? View.GONE : View.VISIBLE);
    }

    private void loadBannerAd() {
        if (!SharedPrefsUtil.isAppPurchased(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }
    }

    private void stopBannerAd() {
        bannerAdView.destroy();
    }

    /**
     * Reads a serialized CropParams from the crop info file. Any failure leaves cropParams null.
     * Closing happens in a separate try, so a stream that was never opened is skipped silently.
     */
    private void setSavedCropParams() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(imageCropInfoFile);
            objectInputStream = new ObjectInputStream(fileInputStream);

            cropParams = (CropParams) objectInputStream.readObject();
        } catch (Exception e) {
        }

        try {
            fileInputStream.close();
            objectInputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes cropParams with Java serialization, so the class must stay serialization-compatible
     * with files already on disk.
     */
    private void saveCropParamsToFile() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageCropInfoFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(cropParams);
        } catch (Exception e) {
        }

        try {
            fileOutputStream.close();
            objectOutputStream.close();
        } catch (Exception e) {
        }
    }

    private void setDefaultFilterValues() {
        FilterFragment.setupDefaultValues(filterValues);
    }

    /**
     * Keys are the option name plus the index, e.g. "Filter0". If a read fails partway, earlier
     * slots hold saved values and the remaining slots keep their defaults.
     */
    private void setSavedFilterValues() {
        try {
            for (int i = 0; i < filterValues.length; i++) {
                filterValues[i] = imageInfoJson.getString(Option.FILTER.name + i);
            }
            // Records the intensity saved for the selected filter position, keyed by that position
            // string.
            filterIntensityHashMap.put(filterValues[FilterFragment.Value.POSITION.ordinal()], filterValues[FilterFragment.Value.INTENSITY.ordinal()]);
        } catch (Exception e) {
        }
    }

    private void setFilterValuesToListForSaving() {
        for (int i = 0; i < filterValues.length; i++) {
            keysForSavingValues.add(Option.FILTER.name + i);
            valuesForSaving.add(filterValues[i]);
        }
    }

    private void setDefaultAdjustmentValues() {
        AdjustmentFragment.setupDefaultValues(adjustmentValues);
    }

    /**
     * Saved values are strings and are parsed back to float. A missing key or a bad number stops
     * the loop and keeps the defaults for the rest.
     */
    private void setSavedAdjustmentValues() {
        try {
            for (int i = 0; i < adjustmentValues.length; i++) {
                adjustmentValues[i] = Float.parseFloat(imageInfoJson.getString(Option.ADJUSTMENT.name + i));
            }
        } catch (Exception e) {
        }
    }

    private void setAdjustmentValuesToListForSaving() {
        for (int i = 0; i < adjustmentValues.length; i++) {
            keysForSavingValues.add(Option.ADJUSTMENT.name + i);
            valuesForSaving.add(Float.toString(adjustmentValues[i]));
        }
    }

    private void setDefaultSharpenValue() {
        sharpenValue = SharpenFragment.DEFAULT_VALUE;
    }

    /**
     * Sharpen has a single value, so its key is the bare option name "Sharpen" with no index.
     */
    private void setSavedSharpenValue() {
        try {
            sharpenValue = Float.parseFloat(imageInfoJson.getString(Option.SHARPEN.name));
        } catch (Exception e) {
        }
    }

    private void setSharpenValueToListForSaving() {
        keysForSavingValues.add(Option.SHARPEN.name);
        valuesForSaving.add(Float.toString(sharpenValue));
    }

    private void setDefaultFocusValues() {
        FocusFragment.setupDefaultValues(focusValues);
    }

    /**
     * Same pattern as filters, with keys "Focus0", "Focus1" and so on.
     */
    private void setSavedFocusValues() {
        try {
            for (int i = 0; i < focusValues.length; i++) {
                focusValues[i] = imageInfoJson.getString(Option.FOCUS.name + i);
            }
        } catch (Exception e) {
        }
    }

    private void setFocusValuesToListForSaving() {
        for (int i = 0; i < focusValues.length; i++) {
            keysForSavingValues.add(Option.FOCUS.name + i);
            valuesForSaving.add(focusValues[i]);
        }
    }

    private void setDefaultVignetteValue() {
        vignetteValue = VignetteFragment.DEFAULT_VALUE;
    }

    /**
     * A single value stored under the bare key "Vignette".
     */
    private void setSavedVignetteValue() {
        try {
            vignetteValue = Float.parseFloat(imageInfoJson.getString(Option.VIGNETTE.name));
        } catch (Exception e) {
        }
    }

    private void setVignetteValueToListForSaving() {
        keysForSavingValues.add(Option.VIGNETTE.name);
        valuesForSaving.add(Float.toString(vignetteValue));
    }

    /**
     * Layers are stored as a serialized list of string maps, one map per layer object, and rebuilt
     * through LayerObjectList.create. Any failure keeps the empty list.
     */
    private void setSavedLayerObjects() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(imageLayerInfoFile);
            objectInputStream = new ObjectInputStream(fileInputStream);

            List<HashMap<String, String>> tmpIntentsValues = (List<HashMap<String, String>>) objectInputStream.readObject();
            layerObjectList = LayerObjectList.create(tmpIntentsValues);
        } catch (Exception e) {
        }

        try {
            fileInputStream.close();
            objectInputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Saves the layer list in the same string-map form that setSavedLayerObjects reads back.
     */
    private void saveLayerObjectsToFile() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageLayerInfoFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(layerObjectList.getHashmapListOfValues());
        } catch (Exception e) {
        }

        try {
            fileOutputStream.close();
            objectOutputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the two lists first so repeated calls do not duplicate keys. It then collects filter,
     * adjustment, sharpen, focus and vignette values, writes them as one JSON file, and saves crop
     * settings and layers to their own files. Any exception stops the remaining steps silently.
     */
    private void saveEditingValuesToFile() {
        try {
            keysForSavingValues.clear();
            valuesForSaving.clear();

            setFilterValuesToListForSaving();
            setAdjustmentValuesToListForSaving();
            setSharpenValueToListForSaving();
            setFocusValuesToListForSaving();
            setVignetteValueToListForSaving();

            JsonOperator.setValues(
                    keysForSavingValues.toArray(new String[keysForSavingValues.size()]),
                    valuesForSaving.toArray(new String[valuesForSaving.size()]),
                    imageInfoFile);

            saveCropParamsToFile();
            saveLayerObjectsToFile();
        } catch (Exception e) {
        }
    }

    //does not recycle the original bitmap
    private Bitmap applyAllEditingToImage(Bitmap original) {
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < Option.values().length; i++) {
            options.add(Option.values()[i]);
        }

        return editImage(original, options);
    }

    /**
     * Crops the source file with cropParams into a bitmap whose longer side is capped at maxSize.
     * It returns null on any failure, including when cropParams is null.
     */
    private Bitmap getCroppedImageForCropParams(int maxSize) {
        try {
            Rect cropRect = new Rect(cropParams.imageCropRectLeft, cropParams.imageCropRectTop, cropParams.imageCropRectRight, cropParams.imageCropRectBottom);

            // The output takes the crop's own longer side unless that side exceeds the cap. For
            // example, a 3000x2000 crop with cap 1101 gives 1101, and an 800x600 crop gives 800.
            int defaultMaxSize = Math.max(cropRect.width(), cropRect.height());
            if (defaultMaxSize > maxSize) defaultMaxSize = maxSize;

            // The saved background type is stored as an index into the BackgroundType values.
            BackgroundData.BackgroundType backgroundType = BackgroundData.BackgroundType.values()[cropParams.backgroundTypePosition];

            Bitmap centerCroppedBitmap = null;
            if (backgroundType == BackgroundData.BackgroundType.BLUR) {
                // A blur background is built from a small centre crop at a quarter of the output
                // size, e.g. 275 for 1101, since it is blurred anyway.
                centerCroppedBitmap = bitmapOperation.getCenterCroppedBitmapFromPath(imagePath, cropParams.ratio, (int) (defaultMaxSize * .25f));
            }

            Drawable backgroundDrawable = BackgroundData.getDrawable(backgroundType, cropParams.backgroundPosition, centerCroppedBitmap, this);

            Bitmap bitmap = ImageCropView.cropImage(imagePath, cropRect, cropParams.rotation, cropParams.flipState, backgroundDrawable, cropParams.ratio, defaultMaxSize);

            // The temporary background source is recycled after cropping so only the result stays
            // in memory.
            if (centerCroppedBitmap != null) centerCroppedBitmap.recycle();

            return bitmap;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Decodes the source with both sides capped at maxSize. If the decoder still returns something
     * larger, it resizes and recycles the oversized bitmap. It returns null on any failure.
     */
    private Bitmap getBitmapFromPath(int maxSize) {
        try {
            Bitmap bitmap = bitmapOperation.getBitmapFromPath(imagePath, maxSize, maxSize, true);
            if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                Bitmap resizedBitmap = BitmapOperation.createResizedBitmap(bitmap, maxSize);
                // Recycling only when the resize made a new bitmap avoids recycling the one being
                // returned.
                if (bitmap != resizedBitmap)
                    bitmap.recycle();//if resized bitmap is different from original bitmap, then recycle the original bitmap

                bitmap = resizedBitmap;//now use resized bitmap
            }

            return bitmap;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Rebuilds the image at output size from the source file rather than scaling up the preview,
     * then applies every edit. It returns null when the source cannot be loaded.
     */
    private Bitmap getFinalEditedImage() {
        Bitmap finalBitmap;

        // With crop settings, the crop and its background are rebuilt from the source. Without
        // them, the whole photo is decoded at output size.
        if (cropParams != null) {//if cropParams has been made, we have to crop and get the final image by this method
            finalBitmap = getCroppedImageForCropParams(MAX_OUTPUT_IMAGE_SIZE);
        } else {
            finalBitmap = getBitmapFromPath(MAX_OUTPUT_IMAGE_SIZE);
        }

        if (finalBitmap != null) {//if a bitmap could be loaded, use it as the base of the final image
            Bitmap editedBitmap = applyAllEditingToImage(finalBitmap);//creating final edited bitmap
            // editImage never recycles its input, so the unedited full-size copy is released here
            // once a new bitmap exists.
            if (finalBitmap != editedBitmap) finalBitmap.recycle();//if edited is on separate location of memory then finalBitmap then recycle finalBitmap, as not needed

            return editedBitmap;
        }

        return null;
    }

    /**
     * Builds and writes the final image off the UI thread, then opens the share screen on the UI
     * thread with the output path.
     */
    private void nextOperation() {
        showProgressBar();
        new Thread() {
            public void run() {
                boolean saved = false;
                try {
                    Bitmap finalBitmap = getFinalEditedImage();
                    // Any exception, including one caused by a null final bitmap, deletes the
                    // output file so no partial image is left behind.
                    FileOperation.saveImageToFile(finalBitmap, new File(outputImagePath), true, 100);
                    finalBitmap.recycle();
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(outputImagePath).delete();
                }
                final boolean success = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean opened = false;
                        try {
                            if (success) {
                                // The share screen is found by class name at runtime. If it cannot
                                // be loaded, opened stays false and the error toast appears.
                                Intent intent = new Intent(EditPhotoActivity.this, Class.forName(MainModuleConstants.SHARE_ACTIVITY_NAME));
                                intent.putExtra(MainModuleConstants.SHARE_ACTIVITY_IMAGE_PATH_KEY, outputImagePath);
                                startActivity(intent);

                                opened = true;
                                // The interstitial is shown after the share screen has been
                                // started.
                                showInterstitialAdIfAppNotPurchased();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!opened) Toast.makeText(EditPhotoActivity.this, "Problem occurred", Toast.LENGTH_SHORT).show();
                        hideProgressBar();
                    }
                });
            }
        }.start();
    }

    /**
     * Applies every option that comes before the given one in the chain, plus any same-priority
     * partner that comes after it.
     */
    public Bitmap getPreEditedImage(Bitmap bitmap, Option option) {
        return editImage(bitmap, Option.getPreOptions(option));
    }

    /**
     * Applies every option after the given one, minus any same-priority partner already covered by
     * getPreOptions.
     */
    public Bitmap getPostEditedImage(Bitmap bitmap, Option option) {
        return editImage(bitmap, Option.getPostOptions(option));
    }

    //does not recycle the original bitmap
    private Bitmap editImage(Bitmap original, List<Option> editingOptions) {
        Bitmap editedBitmap = original;

        for (int i = 0; i < editingOptions.size(); i++) {
            Bitmap tmpEditedBitmap = editedBitmap;//creating a temp bitmap for saving the value of the main editedBitmap. we have to do some editin' next with editedBitmap

            Option option = editingOptions.get(i);
            // CROP has no branch here, so a CROP entry leaves the bitmap unchanged.
            if (option == Option.PERSPECTIVE) {
                editedBitmap = PerspectiveFragment.editImage(editedBitmap, perspectiveParams);
            } else if (option == Option.FILTER) {
                editedBitmap = FilterFragment.editImage(editedBitmap, this, filterValues);
            } else if (option == Option.ADJUSTMENT) {
                editedBitmap = AdjustmentFragment.editImage(editedBitmap, this, adjustmentValues);
            } else if (option == Option.SHARPEN) {
                editedBitmap = SharpenFragment.editImage(editedBitmap, this, sharpenValue);
            } else if (option == Option.FOCUS) {
                editedBitmap = FocusFragment.editImage(editedBitmap, this, focusValues);
            } else if (option == Option.VIGNETTE) {
                editedBitmap = VignetteFragment.editImage(editedBitmap, this, vignetteValue);
            } else if (option == Option.DRAW) {
                editedBitmap = DrawFragment.editImage(editedBitmap, drawParams);
            } else if (option == Option.MAGIC_BRUSH) {
                editedBitmap = DrawFragment.editImage(editedBitmap, magicBrushParams);
            } else if (option == Option.LAYER) {
                editedBitmap = LayerBaseFragment.editImage(editedBitmap, layerObjectList);
            }

            //checking if the tmpEditedBitmap will need to be recycled or not. if tmpEditedBitmap will use in editedBitmap then we dont have to recycle it
            if (tmpEditedBitmap != editedBitmap) {//if editedBitmap isn't referencing to tmpEditedBitmap only then we will recycle it
                if (tmpEditedBitmap != original)
                    tmpEditedBitmap.recycle();//we  can't recycle the original resource
            }
        }

        return editedBitmap;
    }

    /**
     * The ordinal order is the order edits are applied in. The name field is the prefix for saved
     * JSON keys; LAYER's name is empty and is never used as a key.
     */
    public enum Option {
        CROP("Crop"), PERSPECTIVE("Perspective"), FILTER("Filter"), ADJUSTMENT("Adjustment"), SHARPEN("Sharpen"), FOCUS("Focus"), VIGNETTE("Vignette"),
        DRAW("Draw"), MAGIC_BRUSH("Magic Brush"), LAYER("");

        final String name;

        Option(String name) {
            this.name = name;
        }

        /**
         * ADJUSTMENT and FOCUS count as the same priority, so while editing either one, the other
         * is treated as already applied.
         */
        private static Option[] getSamePriorityOptions(Option option) {
            if (option == ADJUSTMENT) {
                return new Option[]{FOCUS};
            } else if (option == FOCUS) {
                return new Option[]{ADJUSTMENT};
            }
            return null;
        }

        /**
         * With ordinals CROP 0 through LAYER 9, ADJUSTMENT (3) gets CROP, PERSPECTIVE, FILTER and
         * then FOCUS. FOCUS (5) gets CROP through SHARPEN, which already contains ADJUSTMENT, so
         * nothing more is added.
         */
        public static List<Option> getPreOptions(Option option) {
            List<Option> preOptions = new ArrayList<>();
            for (int i = 0; i < option.ordinal(); i++) preOptions.add(Option.values()[i]);

            Option[] samePriorityOptions = getSamePriorityOptions(option);
            if (samePriorityOptions != null) {
                for (int i = 0; i < samePriorityOptions.length; i++) {
                    if (samePriorityOptions[i].ordinal() > option.ordinal()) {
                        preOptions.add(samePriorityOptions[i]);
                    }
                }
            }

            return preOptions;
        }

        /**
         * ADJUSTMENT gets SHARPEN, VIGNETTE, DRAW, MAGIC_BRUSH and LAYER, with FOCUS removed
         * because getPreOptions already applied it. FOCUS gets VIGNETTE onward unchanged, since
         * its partner comes earlier.
         */
        public static List<Option> getPostOptions(Option option) {
            List<Option> postOptions = new ArrayList<>();
            for (int i = option.ordinal() + 1; i < Option.values().length; i++) postOptions.add(Option.values()[i]);

            Option[] samePriorityOptions = getSamePriorityOptions(option);
            if (samePriorityOptions != null) {
                for (int i = 0; i < samePriorityOptions.length; i++) {
                    if (samePriorityOptions[i].ordinal() > option.ordinal()) {
                        postOptions.remove(samePriorityOptions[i]);
                    }
                }
            }

            return postOptions;
        }
    }
}
