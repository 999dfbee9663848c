/*
 * Provides the shared frame for one photo-edit screen: a top bar, a preview area, an options area
 * filled by subclasses, a Done/Cancel bar and a banner ad. onCreateView builds the views and, if a
 * subclass enabled it, stacks an edited preview over an unedited image. onViewCreated keeps the
 * view hidden until the preview is fitted to the image and its screen rect is recorded, then
 * notifies the ReadyListener. With the editing flag set, startEditing replaces any running
 * EditingTask with one that runs edit off the UI thread, passes the result through the activity
 * and shows it. Done, Cancel and back report to the host activity.
 */
package com.mellarix.photo.photo_edit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellarix.photo.photo_edit.Genaral.PressedStateOnTouchListener;
import com.mellarix.photo.photo_edit.Genaral.TopNavBar;
import com.mellarix.photo.photo_edit.Utils.SharedPrefsUtil;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseEditFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Set in onCreateView from the context, so it is null until the view exists. The editing task
     * checks it before using it.
     */
    protected EditPhotoActivity parentActivity;

    protected TopNavBar topNavBar;
    protected FrameLayout previewHolder, preview, optionsHolderFL, bottomBarHolderFL;
    protected ImageView previewImageView, inactivePreviewImageView;
    protected LinearLayout bottomBarLL;
    protected TextView cancelButtonTV, doneButtonTV;
    protected EditPhotoActivity.Option editOption;
    /**
     * mainEditableImage is the input to every edit, and previewImage is the latest result, shown
     * on top. inactivePreviewImage is shown underneath while the preview is held.
     */
    protected Bitmap inactivePreviewImage, mainEditableImage, previewImage;
    protected Rect previewRectOnScreen = new Rect();
    protected ReadyListener readyListener = null;
    /**
     * Both flags are read in onCreateView or onViewCreated, so they must be set before the
     * fragment's view is created.
     */
    protected boolean makePreviewCenterFit = true;
    protected boolean activeInactivePreviewSystemEnabled = false;
    private boolean ready, generalEditingSystemEnabled = false;
    private EditingTask editingTask;
    private DoneOrCancelListenerOfIndividualEditOption doneOrCancelListener;

    public BaseEditFragment(EditPhotoActivity.Option editOption) {
        this.editOption = editOption;
    }

    public void setDoneOrCancelListener(DoneOrCancelListenerOfIndividualEditOption doneOrCancelListener) {
        this.doneOrCancelListener = doneOrCancelListener;
    }

    public void enableActiveInactivePreviewSystem() {
        this.activeInactivePreviewSystemEnabled = true;
    }

    public void enableGeneralEditingSystem() {
        this.generalEditingSystemEnabled = true;
    }

    public void setMainEditableImage(Bitmap mainEditableImage) {
        this.mainEditableImage = mainEditableImage;
    }

    public void setMakePreviewCenterFit(boolean makePreviewCenterFit) {
        this.makePreviewCenterFit = makePreviewCenterFit;
    }

    public void setInactivePreviewImage(Bitmap inactivePreviewImage) {
        this.inactivePreviewImage = inactivePreviewImage;
    }

    public void setPreviewImage(Bitmap previewImage) {
        this.previewImage = previewImage;
    }

    public View getPreview() {
        return preview;
    }

    public Rect getPreviewRectOnScreen() {
        return previewRectOnScreen;
    }

    public boolean isActiveInactivePreviewSystemEnabled() {
        return activeInactivePreviewSystemEnabled;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Empty when no option was given. The text becomes the back-button label.
     */
    protected String getTitleText() {
        return editOption == null ? "" : editOption.name;
    }


    /**
     * Final, so subclasses add their controls in onViewCreated, after this method has bound shared
     * views such as optionsHolderFL and topNavBar.
     */
    @Override
    public final
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be an EditPhotoActivity, or this cast throws. The activity also becomes
        // the done/cancel listener, replacing any earlier one.
        parentActivity = (EditPhotoActivity) getContext();
        setDoneOrCancelListener(parentActivity);

        @SuppressWarnings("UnnecessaryLocalVariable")
        View view = inflater.inflate(R.layout.fragment_base_edit_photo, container, false);

        topNavBar = new TopNavBar((ViewGroup) view.findViewById(R.id.top_bar));
        topNavBar.titleText.setVisibility(View.GONE);
        topNavBar.useTextAsBackButton();
        topNavBar.backButtonText.setText(getTitleText());
        topNavBar.backButtonText.setTypeface(topNavBar.backButtonText.getTypeface(), Typeface.BOLD);
        topNavBar.nextButton.setOnClickListener(this);

        previewHolder = view.findViewById(R.id.preview_holder);
        preview = view.findViewById(R.id.preview);
        optionsHolderFL = view.findViewById(R.id.options_holder);
        bottomBarHolderFL = view.findViewById(R.id.bottom_bar_holder);
        bottomBarLL = view.findViewById(R.id.bottom_bar);
        cancelButtonTV = view.findViewById(R.id.cancel_button);
        doneButtonTV = view.findViewById(R.id.done_button);

        cancelButtonTV.setOnTouchListener(new PressedStateOnTouchListener());
        doneButtonTV.setOnTouchListener(new PressedStateOnTouchListener());
        cancelButtonTV.setOnClickListener(this);
        doneButtonTV.setOnClickListener(this);

        // The inactive view is added first so it sits under the edited view. Hiding the top view
        // reveals it.
        if (activeInactivePreviewSystemEnabled) {
            previewImageView = new ImageView(parentActivity);
            inactivePreviewImageView = new ImageView(parentActivity);
            preview.addView(inactivePreviewImageView);
            preview.addView(previewImageView);

            // holding the preview shows the unedited image underneath
            preview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        previewImageView.setVisibility(View.INVISIBLE);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        previewImageView.setVisibility(View.VISIBLE);
                    }

                    // Returning true keeps the gesture, so the UP or CANCEL event that restores
                    // the preview is delivered here.
                    return true;
                }
            });

            setImageToInactivePreviewImageView();
            setImageToPreviewImageView();
        }

        AdView adView = view.findViewById(R.id.ad_view);
        // Purchasers see no banner. Everyone else gets a new ad request each time the view is
        // created.
        if (SharedPrefsUtil.isAppPurchased(getContext())) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept invisible until the preview is sized and measured, so the unfitted layout is never
        // shown.
        view.setVisibility(View.INVISIBLE);

        // The first post waits for layout, so centerFitView sees the holder's size. The inner post
        // waits for the resized preview's layout, so getRectOnScreen returns its final position.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (makePreviewCenterFit && mainEditableImage != null) {
                    int imgWidth = mainEditableImage.getWidth();
                    int imgHeight = mainEditableImage.getHeight();
                    UtilityClass.centerFitView(preview, new Size(imgWidth, imgHeight), previewHolder);
                }

                preview.post(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewRectOnScreen(UtilityClass.getRectOnScreen(preview));
                        view.setVisibility(View.VISIBLE);

                        // onReady fires only here, once per created view, so a listener set after
                        // this point is not called for that view.
                        if (readyListener != null) {
                            readyListener.onReady();
                        }

                        ready = true;

                    }
                });
            }
        });
    }

    protected void setPreviewRectOnScreen(Rect rect) {
        // Copies into the existing Rect, so callers holding the object from getPreviewRectOnScreen
        // see the update.
        this.previewRectOnScreen.set(rect);
    }


    /**
     * First hides the bar, because its height is unknown until layout. After layout the bar moves
     * down by its own height, becomes visible, and slides up to 0 over 300 ms.
     */
    public void onAddingStarted() {
        if (bottomBarLL != null) {
            bottomBarLL.setAlpha(0);
            bottomBarLL.post(new Runnable() {
                @Override
                public void run() {
                    bottomBarLL.setY(bottomBarLL.getHeight());
                    bottomBarLL.setAlpha(1);
                    bottomBarLL.animate().y(0).setDuration(300).start();
                }
            });
        }
    }

    /**
     * Slides the bar down by its own height over 200 ms.
     */
    public void onRemovingStarted() {
        if (bottomBarLL != null) {
            bottomBarLL.animate().y(bottomBarLL.getHeight()).setDuration(200).start();
        }
    }

    /**
     * This hook and onRemovingFinished are empty here and left for subclasses to override.
     */
    public void onAddingFinished() {

    }

    public void onRemovingFinished() {

    }


    /**
     * Lets a subclass send its own buttons to onClick with the same pressed-state feedback as Done
     * and Cancel. onClick must then be overridden to handle their ids.
     */
    protected void setClickListener(View view) {
        view.setOnTouchListener(new PressedStateOnTouchListener());
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.cancel_button) {
            onCancel();

        } else if (id == R.id.done_button) {
            onDone();
        }
    }


    protected void onDone() {
        if (doneOrCancelListener != null) {
            doneOrCancelListener.onIndividualOptionEditingDone(this);
        }
    }

    protected void onCancel() {
        if (doneOrCancelListener != null) {
            doneOrCancelListener.onIndividualOptionEditingCanceled(this);
        }
    }

    /**
     * Back is handled exactly as Cancel.
     */
    public void onBackPressed() {
        onCancel();
    }


    protected void setImageToPreviewImageView() {
        if (previewImageView != null && previewImage != null) {
            previewImageView.setImageBitmap(previewImage);
        }
    }


    protected void setImageToInactivePreviewImageView() {
        if (inactivePreviewImageView != null && inactivePreviewImage != null) {
            inactivePreviewImageView.setImageBitmap(inactivePreviewImage);
        }
    }

    /**
     * Shows the last result at once, then replaces any running task. cancel(false) does not
     * interrupt a task already inside doInBackground. Because onPostExecute is skipped for a
     * cancelled task, only the newest task updates the view.
     */
    protected void startEditing() {
        if (!generalEditingSystemEnabled) return;

        setImageToPreviewImageView();

        cancelEditing();
        editingTask = new EditingTask();
        editingTask.execute();
    }

    protected void cancelEditing() {
        if (editingTask != null) {
            editingTask.cancel(false);
        }
    }


    protected void performEditingTaskExecutionAction() {

        // Runs on the background thread. The activity post-processes the edit for this option, and
        // its result becomes previewImage.
        if (mainEditableImage != null && parentActivity != null) {
            Bitmap editedImage = edit(mainEditableImage);
            previewImage = parentActivity.getPostEditedImage(editedImage, this.editOption);

            // free the intermediate bitmap unless it is still in use
            if (editedImage != mainEditableImage &&
                    editedImage != previewImage) {
                editedImage.recycle();
            }
        }

    }

    /**
     * Runs on the UI thread, only after a task that was not cancelled.
     */
    protected void performEditingTaskPostExecutionAction() {
        setImageToPreviewImageView();
    }

    @Override
    public void onDestroyView() {
        // The banner goes with the view that holds it.
        ((AdView) getView().findViewById(R.id.ad_view)).destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending edit from updating the preview after the fragment is
        // destroyed.
        cancelEditing();
        super.onDestroy();
    }

    /**
     * The default returns the input itself, which the execution step then leaves alone. An
     * override that returns a new bitmap gives it up to that step, which recycles it unless the
     * activity kept it as the preview.
     */
    protected Bitmap edit(Bitmap image) {
        return image;
    }

    public interface DoneOrCancelListenerOfIndividualEditOption {
        void onIndividualOptionEditingDone(BaseEditFragment fragment);

        void onIndividualOptionEditingCanceled(BaseEditFragment fragment);
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * The String parameter and result carry no data. The task works entirely through the
     * fragment's fields.
     */
    private class EditingTask extends AsyncTask<String, Void, String> {

        @SuppressLint("StaticFieldLeak")

        @Override
        protected String doInBackground(String... params) {
            // Checked once at the start, so a cancel that comes during the edit still lets it
            // finish and write previewImage.
            if (!isCancelled()) {
                performEditingTaskExecutionAction();
            }
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                performEditingTaskPostExecutionAction();
            }
        }

    }
}
