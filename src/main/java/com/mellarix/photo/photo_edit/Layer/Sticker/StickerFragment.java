/*
 * Builds the sticker picker panel and adds a StickerLayerObject for each sticker the user is
 * allowed to pick. Locked stickers open a PremiumDialog instead. Watching a rewarded ad adds that
 * sticker's resource id to rewardedStickerImagesIds and refreshes the view maker, while the
 * purchase button opens a store screen found by class name. A new rewarded ad is requested when
 * the view is created and after each ad closes. onResume reads the purchase flag again so a
 * purchase made elsewhere shows up.
 */
package com.mellarix.photo.photo_edit.Layer.Sticker;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellarix.android.sticker.Sticker;
import com.mellarix.android.sticker.StickerCategory;
import com.mellarix.android.sticker.StickerViewMaker;
import com.mellarix.android.sticker.sticker_data.ArtworkStickerData;
import com.mellarix.android.sticker.sticker_data.ShapeStickerData;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.Layer.LayerBaseFragment;
import com.mellarix.photo.photo_edit.R;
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

public class StickerFragment extends LayerBaseFragment {

    private FrameLayout optionView;
    private StickerViewMaker stickerViewMaker;
    private boolean stickerViewHidden;

    private RewardedAd rewardedAd;
    /**
     * The view maker receives this list in setupStickers; replacing it through the setter after
     * that point does not reach the view maker.
     */
    private List<Integer> rewardedStickerImagesIds = new ArrayList<>();
    //used to get the image id of the sticker if user watch the ad and got the reward
    private int currentStickerImageResIdForReward;


    /**
     * Load results are not tracked here; whether an ad is ready is checked with isLoaded when the
     * user asks to watch one.
     */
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
        public void onRewardedAdOpened() {
            super.onRewardedAdOpened();
        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // A shown ad is not reused, so a fresh one is requested after each close for the next
            // watch request.
            createAndLoadRewardedAd();
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            //when user has got reward
            rewardedStickerImagesIds.add(currentStickerImageResIdForReward);
            // The id comes from the last locked sticker whose dialog was opened, because each
            // pre-select overwrites it.
            stickerViewMaker.refresh();
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            super.onRewardedAdFailedToShow(adError);
        }
    };

    private PremiumDialog.ButtonClickListener premiumDialogButtonClickListener = new PremiumDialog.ButtonClickListener() {
        @Override
        public void onCancelButtonClicked() {

        }

        @Override
        public void onWatchAdClicked() {
            // rewardedAd is set in onViewCreated and isLoaded stays false until loading succeeds;
            // in any other case the user sees a toast.
            if (rewardedAd != null && rewardedAd.isLoaded())
                rewardedAd.show(parentActivity, rewardedAdCallback);
            else
                Toast.makeText(parentActivity, getString(R.string.ad_not_available_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPurchaseButtonClicked() {
            try {
                // The store screen is looked up by name at run time; if the lookup or the start
                // throws, the click has no effect.
                Class<?> c = Class.forName("com.mellarix.photo.edit.StoreActivity");
                Intent intent = new Intent(getContext(), c);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    };

    public void setRewardedStickerImagesIds(List<Integer> rewardedStickerImagesIds) {
        this.rewardedStickerImagesIds = rewardedStickerImagesIds;
    }

    public StickerFragment(EditPhotoActivity.Option option) {
        super(option);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Point screenSize = UtilityClass.getScreenSize(getContext());
        // Same sizing as the emoji panel: screen height minus screen width and two top bars, at
        // least 200dp.
        int parallelHeight = (int) (screenSize.y - screenSize.x -
                2 * getResources().getDimension(R.dimen.top_bar_height));
        int minViewHeight = UtilityClass.convertDpToPixel(200, getContext());

        optionView = new FrameLayout(getContext());
        optionsHolderFL.addView(optionView);
        optionView.getLayoutParams().height = Math.max(parallelHeight, minViewHeight);

        // The reward list is passed to the view maker inside setupStickers, so ids set through the
        // setter must be in place before this call.
        setupStickers();
        createAndLoadRewardedAd();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupStickers() {
        List<StickerCategory> stickerCategories = new ArrayList<>();
        stickerCategories.add(new StickerCategory("Artwork", ArtworkStickerData.getData()));
        stickerCategories.add(new StickerCategory("Shape", ShapeStickerData.getData()));

        stickerViewMaker = new StickerViewMaker(getContext())
                .setFragmentManager(getChildFragmentManager())
                .setParentView(optionView)
                .setTabbedBarBackgroundColor(getResources().getColor(R.color.purple))
                .setTabIndicatorColor(getResources().getColor(R.color.purple_very_light))
                .setStickerCategoryList(stickerCategories)
                .setStickerSelectionListener(new StickerViewMaker.StickerSelectionListener() {
                    @Override
                    public boolean onStickerPreSelect(Sticker sticker) {
                        // For a locked sticker the id is kept for the reward, the dialog shows its
                        // image, and false is returned; unlocked stickers return true.
                        if (stickerViewMaker.isStickerLocked(sticker)) {
                            //displaying the dialog if the sticker is locked
                            currentStickerImageResIdForReward = sticker.getImageResId();
                            PremiumDialog dialog = new PremiumDialog(getContext());
                            dialog.setButtonClickListener(premiumDialogButtonClickListener);
                            dialog.setContentDrawable(getContext().getDrawable(sticker.getImageResId()));
                            dialog.create();
                            dialog.show();
                            return false;
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public void onStickerSelected(Sticker sticker) {
                        StickerLayerObject stickerLayerObject = new StickerLayerObject(sticker.getImageResId());
                        // Each pick adds a separate layer that holds only the resource id.
                        addLayerObject(stickerLayerObject);
                    }
                })
                .setAllStickersPurchased(SharedPrefsUtil.isAppPurchased(getContext()))
                .setPurchasedStickerImageResIds(rewardedStickerImagesIds)
                .makeView();

        final ImageView imageView = new ImageView(getContext());
        stickerViewMaker.getTabbedBarExtraView().addView(imageView);
        imageView.setBackgroundColor(getResources().getColor(R.color.purple));
        int size = UtilityClass.convertDpToPixel(50, getContext());
        imageView.getLayoutParams().width = size;
        imageView.getLayoutParams().height = size;
        imageView.setImageResource(R.drawable.emoji_bar_show_hide_icon_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerViewHidden = !stickerViewHidden;
                imageView.animate().rotation(stickerViewHidden ? 180 : 0).setDuration(200).start();
                optionView.animate().y(stickerViewHidden ?
                        optionView.getHeight() - stickerViewMaker.getTabbedBar().getHeight() : 0)
                        .setDuration(200).start();
            }
        });
    }

    public void createAndLoadRewardedAd() {
        String adUnitId = getString(R.string.admob_rewarded_id);

        // Each call replaces the previous ad object, and the new one reports isLoaded as false
        // until its load succeeds.
        rewardedAd = new RewardedAd(getContext(), adUnitId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedAdLoadCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickerViewMaker != null) {
            stickerViewMaker.destroyView();
            stickerViewMaker = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //to consider that the user may have been bought sticker pack.
        if (stickerViewMaker != null) {
            // Returning from the store screen resumes this fragment, so the flag is read again and
            // the view maker refreshed.
            stickerViewMaker.setAllStickersPurchased(SharedPrefsUtil.isAppPurchased(getContext()));
            stickerViewMaker.refresh();
        }
    }

    @Override
    protected String getTitleText() {
        return "Sticker";
    }
}
