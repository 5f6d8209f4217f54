/*
 * Shows one podcast sound on a detail page: a cover image, a title, an optional info line, an
 * equalizer, player controls and a web view for the sound's page, all styled from per-section
 * settings. The fragment arguments carry only ids and indexes, and the sound itself is looked up
 * in the DataManager details cache. onCreate reads the section's shape, background and margins,
 * and onCreateView builds and sizes the views from them. Player controls follow the shared
 * GBSoundPlayerManager LiveData streams, filtered by whether this sound is the one playing.
 * Scrolling, drag state and inset changes then adjust the corner background, the bottom padding
 * and the player page height.
 */
package com.obvizo.v2.core.sounds.detail.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.PlayerSound;
import com.obvizo.v2.core.common.music.PlayerState;
import com.obvizo.v2.core.common.music.PlayerStatus;
import com.obvizo.v2.core.common.music.SoundEventData;
import com.obvizo.v2.core.common.music.SoundEventType;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.core.live.views.EqualizatorLayout;
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView;
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView;
import com.obvizo.v2.data.Settings;

public class SoundPodcastDetailFragment extends BaseSoundDetailFragment implements IDataManager.ImageListener {

    private GBBackgroundViewV2 mSoundContentView;
    private LinearLayout mSoundInfosView;
    private ContentCornerBackgroundView mContentCornerBackgroundView;
    /**
     * Section margins, read once in onCreate and used directly as view padding in pixels;
     * mMarginTop is also the scroll offset at which the corner background appears.
     */
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;
    private EqualizatorLayout mEqualizatorLayout;
    private PremiumStickerView mPremiumStickerView;

    /**
     * Stores the sound's id rather than the sound, so gbSound must be non-null, and the item must
     * be in the DataManager details cache when the fragment is created, or mSound stays null.
     */
    public static SoundPodcastDetailFragment newInstance(String sectionId, GBSound gbSound, int textSize, int subsectionIndex, int soundIndex) {
        SoundPodcastDetailFragment fragment = new SoundPodcastDetailFragment();

        Bundle args = new Bundle();
        args.putString("section_id", sectionId);
        args.putString("sound_id", gbSound.getId());
        args.putInt("text_size", textSize);
        args.putInt("subsection_index", subsectionIndex);
        args.putInt("sound_index", soundIndex);
        fragment.setArguments(args);

        return fragment;
    }

    public SoundPodcastDetailFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Copies the section id, sound id, text size and subsection index from the bundle and resolves
     * mSound from the cache by id; a null bundle leaves every field unchanged, and a cache miss
     * leaves mSound null, which onCreateView checks before each use.
     */
    private void recoverBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSectionId = savedInstanceState.getString("section_id");
            mSoundId = savedInstanceState.getString("sound_id");
            mTextFontSize = savedInstanceState.getInt("text_size");
            mSubsectionIndex = savedInstanceState.getInt("subsection_index");
            mSound = (GBSound) DataManager.instance().getItemFromCacheForDetails(mSoundId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the Settings reads below, because each of them is keyed on mSectionId
        // taken from the arguments.
        recoverBundle(getArguments());
        configureOpenPhotoInterface();

        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int playerPageHeight;

        View v = inflater.inflate(R.layout.sound_podcast_detail_classic_fragment, container, false);
        RelativeLayout playerPage = v.findViewById(R.id.player_page);
        mSoundInfosView = v.findViewById(R.id.sound_infos_view);
        mSoundContentView = v.findViewById(R.id.sound_content_view);
        mSoundContentView.setSettingsShape(mShape);
        mSoundContentView.setSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId), mShape);
        mSoundContentView.setSettingsBackground(mBackground);

        GBSettingsBorder border = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mSoundContentView.setBorderColor(border.getColor());
        mSoundContentView.setBorderSize(UiUtils.convertDpToPixel(border.getSize()));

        // A left or right margin sets the last two flags of the background shape info; with both
        // side margins at zero they stay false.
        boolean isMargin = mMarginLeft > 0 || mMarginRight > 0;
        mSoundContentView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, isMargin, isMargin));
        int navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        // The collapsed navbar height is added to the top margin so content starts below the bar,
        // e.g. margin 16 plus navbar 56 gives a top padding of 72.
        mSoundContentView.setPadding(mMarginLeft, mMarginTop + navbarHeight, mMarginRight, mMarginBottom);

        mScrollView = v.findViewById(R.id.sound_scrollview);
        mScrollView.setDisallowChildFocus();

        // With no body content the bottom margin is also subtracted so the player page fits the
        // screen exactly; e.g. screen 2000, top 20, navbar 100, bottom 30 gives 1850 without
        // content and 1880 with it.
        if (mSound == null || mSound.getContent().isEmpty()) {
            playerPageHeight = UiUtils.getScreenHeightMinusNavigationBar(getContext()) - mMarginTop - navbarHeight - mMarginBottom;
        } else {
            playerPageHeight = UiUtils.getScreenHeightMinusNavigationBar(getContext()) - mMarginTop - navbarHeight;
        }

        playerPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerPageHeight));

        final LinearLayout thumbContainer = v.findViewById(R.id.thumb_container);
        final RelativeLayout thumbnail = v.findViewById(R.id.sound_thumb_container);
        final GBImageView thumbnailImage = v.findViewById(R.id.sound_thumb);

        // A copy of the section shape, so the cover-radius override below does not change mShape,
        // which the content view and outline also use.
        GBSettingsShape thumbnailShape = new GBSettingsShape(mShape);

        boolean isCoverRadius = Settings.getGbsettingsSectionDetailCoverRadius(mSectionId);
        if (isCoverRadius) {
            thumbnailShape.setType(GBUIShape.ShapeType.CUSTOM);
            // Half of the thumbnail size plus the cover border width makes the container's corners
            // round into a circle; e.g. 200 + 8 gives a radius of 104.
            thumbnailShape.setRadius((getResources().getDimensionPixelSize(R.dimen.soundcloud_detail_thumb_size) + getResources().getDimensionPixelSize(R.dimen.sound_classic_cover_border_w)) / 2);
        }
        // The image gets its own custom radius, the inner radius that GBUiUtils derives from the
        // container shape with 4.0f, converted from pixels to dp, so the image corners sit inside
        // the clipped container.
        int radius = (int) UiUtils.convertPixelsToDp((int) GBUiUtils.INSTANCE.getInnerRadiusForShape(getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(thumbnailShape), 4.0f));
        GBSettingsShape shape = new GBSettingsShape();
        shape.setType(GBUIShape.ShapeType.CUSTOM);
        shape.setRadius(radius);
        thumbnailImage.setGBSettingsShape(shape);

        thumbnail.setClipToOutline(true);
        thumbnail.setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(thumbnailShape),
                true, true, true, true));

        // A null or missing cover URL is still passed to loadItemImage along with the section's
        // default thumbnail bitmap.
        final String coverUrl = mSound != null ? mSound.getXXLargeThumbnailByDensity() : null;
        Bitmap defaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
        DataManager.instance().loadItemImage(coverUrl, thumbnailImage, defaultThumb);

        // The tap-to-open gallery is only wired when a non-empty cover URL exists, and each tap
        // also checks both section switches that can disable it.
        if (mSound != null && mSound.getXXLargeThumbnailByDensity() != null && !mSound.getXXLargeThumbnailByDensity().isEmpty()) {
            thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId)
                            && !Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId)) {
                        float density = getResources().getDisplayMetrics().density;
                        // Sums the tops of each nested parent, from the image up to
                        // mSoundContentView, then divides by screen density to get a dp value for
                        // the gallery; e.g. a 480 px sum at density 3 gives 160.
                        int top = Math.round((v.getTop()
                                + thumbContainer.getTop()
                                + playerPage.getTop()
                                + mSoundInfosView.getTop()
                                + mSoundContentView.getTop()
                        ) / density);
                        int height = Math.round(v.getHeight() / density);
                        mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true,
                                top,
                                height,
                                0,
                                0);
                    }
                }
            });
        }

        if (Settings.getGbsettingsSectionDetailCoverbordersenabled(mSectionId)) {
            int colorPlayerTint = Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId);
            thumbnail.setBackgroundColor(UiUtils.addOpacity(colorPlayerTint, 0.25f)); // alpha should be around 25%
        }

        GBSettingsFont soundTitleFont = Settings.getGbsettingsSectionDetailTitlefont(mSectionId);
        GBTextView soundTitle = v.findViewById(R.id.sound_title);
        soundTitle.setGBSettingsFont(soundTitleFont);
        soundTitle.setText(mSound != null ? mSound.getTitle() : null);

        if (Settings.getGbsettingsSectionsDetailShowInfo(mSectionId)) {

            String contentInfo;

            // The section's info template, or the given tag string when none is set, is filled in
            // from the sound by replaceTagsInString; without a sound the text is empty.
            contentInfo = Settings.getGbsettingsSectionsDetailInfosbottomTemplate(mSectionId, "[DATETXT4]");

            String infoText = mSound != null ? mSound.replaceTagsInString(contentInfo) : "";

            GBTextView soundInfo = v.findViewById(R.id.sound_info);
            soundInfo.setGBSettingsFont(Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId));
            soundInfo.setText(infoText);
        }

        LinearLayout llMainContainerEqualizator = v.findViewById(R.id.llMainContainerEqualizator);

        // The equalizer is always created and coloured, even when disabled, because
        // updatePlayerStatus calls start and stop on it for every status; it is only added to the
        // layout when enabled.
        mEqualizatorLayout = new EqualizatorLayout(getActivity());
        int equalizerColor = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
        float equalizerOpacity = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);
        mEqualizatorLayout.setColorEqualizator(UiUtils.addOpacity(equalizerColor, equalizerOpacity));

        if (Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId)) {
            llMainContainerEqualizator.addView(mEqualizatorLayout);
        }

        // Must run before the first updatePlayerStatus call below, which uses the play button,
        // seek bar and progress bar.
        setupPlayer(v);

        mWebView = v.findViewById(R.id.sound_webview);
        configureWebView();
        PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, mSubsectionIndex, params));

        if (mSound != null) {
            mWebView.setGbHref(mSound.getUrl());
        }

        mWebView.setPageParams(getPageParams());

        // The controls start in the stopped state until the player LiveData reports this sound as
        // playing.
        updatePlayerStatus(PlayerStatus.STOPPED);

        GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().observe(getViewLifecycleOwner(), new Observer<PlayerState>() {
            @Override
            public void onChanged(@Nullable PlayerState playerState) {
                // Only the current sound gets the full state and duration update; for any other
                // sound only a STOPPED status resets the controls.
                if (isSongCurrentlyPlayed()) {
                    updatePlayerState(playerState);
                } else if (playerState.getStatus() == PlayerStatus.STOPPED) {
                    updatePlayerStatus(playerState.getStatus());
                }
            }
        });

        // Position updates are dropped unless this sound is the one playing, so another sound's
        // progress never moves this seek bar.
        GBSoundPlayerManager.INSTANCE.getCurrentSoundPositionMillis().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long positionMillis) {
                if (isSongCurrentlyPlayed()) {
                    updateProgress(positionMillis);
                }
            }
        });

        GBSoundPlayerManager.INSTANCE.getSoundEventDispatcherLiveData().observe(getViewLifecycleOwner(), new Observer<SoundEventData>() {
            @Override
            public void onChanged(@Nullable SoundEventData data) {
                // A finished sound resets the controls to stopped without checking which sound
                // finished.
                if (data != null && data.getEventType() == SoundEventType.SOUND_FINISHED) {
                    updatePlayerStatus(PlayerStatus.STOPPED);
                }
            }
        });

        // The premium sticker appears for any subscription item; the obstructive overlay appears
        // only when the full version is unavailable, with its top padding pushed below the
        // collapsed navbar.
        if (mSound != null && mSound.isAvailableForSubscription()) {
            mPremiumStickerView = v.findViewById(R.id.sound_premium_sticker);
            configurePremiumSticker();
            if (!mSound.isFullVersion()) {
                RestrictedObstrusiveView soundObstrusiveView = v.findViewById(R.id.sound_obstrusive_view);
                soundObstrusiveView.initUI(mSectionId);
                soundObstrusiveView.setPadding(soundObstrusiveView.getPaddingLeft(),
                        soundObstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                        soundObstrusiveView.getPaddingRight(),
                        soundObstrusiveView.getPaddingBottom());
                soundObstrusiveView.setVisibility(View.VISIBLE);
            }
        }

        mContentCornerBackgroundView = v.findViewById(R.id.content_corner_view);
        int backgroundColor = mBackground.getColor();
        // The corner background is set up only for a non-sharp shape with a non-zero background
        // colour at exactly full opacity.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP
                && backgroundColor != 0
                && mBackground.getOpacity() == 1.0f) {
            mContentCornerBackgroundView.initUI(mSectionId, mMarginLeft, mMarginRight);
            // With no top margin the corner background shows at once; otherwise onScroll shows it
            // once the scroll reaches mMarginTop.
            if (mMarginTop == 0) {
                mContentCornerBackgroundView.displayBackground();
            }
            // Over an opaque navbar the corner view is shifted down by the collapsed navbar height
            // so it starts below the bar.
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.setY(NavbarUtils.getCollapsedNavbarHeight(mSectionId));
            }
            mSoundInfosView.setClipToOutline(true);
            mSoundInfosView.setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(mShape),
                    true, true, true, mMarginLeft > 0 || mMarginRight > 0));
        }

        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);
        // Any non-zero drag translation hides the corner background; at rest it follows the same
        // scroll threshold as onScroll.
        mViewModel.getDragType().observe(getViewLifecycleOwner(),
                dragType -> {
                    if (dragType.getTranslationY() != 0) {
                        mContentCornerBackgroundView.hideBackground();
                    } else if (mScrollView.getScrollY() >= mMarginTop) {
                        mContentCornerBackgroundView.displayBackground();
                    } else {
                        mContentCornerBackgroundView.hideBackground();
                    }
                });

        setScrollViewClipPadding();

        InsetsManager.INSTANCE.getScreenState(getInsetsId()).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(@Nullable InsetsManager.OnScreenState screenState) {
                // Bottom padding becomes the section margin plus the current bottom inset, and is
                // recomputed on each screen-state change.
                int bottomMargin = (mMarginBottom + InsetsManager.INSTANCE.getInsetValue(getInsetsId()));
                mSoundContentView.setPadding(
                        mSoundContentView.getPaddingLeft(),
                        mSoundContentView.getPaddingTop(),
                        mSoundContentView.getPaddingRight(),
                        bottomMargin);

                int bottomInset = InsetsManager.INSTANCE.getInsetValue(getInsetsId());
                int playerPageHeight;
                // Same rule as the first sizing, but from the full screen height minus the bottom
                // inset; e.g. screen 2100, navbar 100, inset 80, top 20, bottom 30 gives 1870
                // without content and 1900 with it.
                if (mSound == null || mSound.getContent().isEmpty()) {
                    playerPageHeight = UiUtils.getScreenHeight(getContext()) - NavbarUtils.getCollapsedNavbarHeight(mSectionId)
                            - bottomInset - mMarginBottom - mMarginTop;
                } else {
                    playerPageHeight = UiUtils.getScreenHeight(getContext()) - NavbarUtils.getCollapsedNavbarHeight(mSectionId)
                            - bottomInset - mMarginTop;
                }
                playerPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        playerPageHeight));
            }
        });

        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is registered after the view exists, so onScroll fires only once the
        // corner background view has been looked up.
        setOnScrollCallListener();
    }

    @Override
    public void onScroll(int x, int y) {
        super.onScroll(x, y);
        // At or past the top margin the corner background is shown; e.g. with a top margin of 24,
        // y = 24 shows it and y = 23 hides it.
        if (y >= mMarginTop) {
            mContentCornerBackgroundView.displayBackground();
        } else {
            mContentCornerBackgroundView.hideBackground();
        }
    }

    /**
     * The player view must be assigned before configureSoundPlayerView runs, since that call
     * configures mPlayer.
     */
    private void setupPlayer(View v) {
        mPlayer = v.findViewById(R.id.sound_player);
        configureSoundPlayerView();
    }

    /**
     * A null state or no sound currently playing leaves the controls unchanged; otherwise the
     * duration is refreshed before the status.
     */
    private void updatePlayerState(PlayerState playerState) {
        if (playerState != null) {
            PlayerSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying();

            if (sound != null) {
                updateDuration(sound);
                updatePlayerStatus(playerState.getStatus());
            }
        }
    }

    /**
     * Play button selected means playing; the seek bar is enabled only while playing or paused;
     * the spinner shows only while loading.
     */
    private void updatePlayerStatus(PlayerStatus playerStatus) {
        switch (playerStatus) {
            case PLAYING:
                mPlayButton.setSelected(true);
                mPlayButton.setEnabled(true);
                mSeekBar.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                mEqualizatorLayout.start();
                mPlayButton.setContentDescription(Languages.getAccessibilitySoundPauseButton());
                break;
            case PAUSED:
                mPlayButton.setSelected(false);
                mPlayButton.setEnabled(true);
                mSeekBar.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                mEqualizatorLayout.stop();
                mPlayButton.setContentDescription(Languages.getAccessibilitySoundPlayButton());
                break;
            // Loading disables the play button and leaves its accessibility description as it was.
            case LOADING:
                mPlayButton.setEnabled(false);
                mPlayButton.setSelected(false);
                mSeekBar.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
                mEqualizatorLayout.stop();
                break;
            // Only the stopped state resets the seek bar progress to zero.
            case STOPPED:
                mPlayButton.setSelected(false);
                mPlayButton.setEnabled(true);
                mSeekBar.setEnabled(false);
                mProgressBar.setVisibility(View.GONE);
                mSeekBar.setProgress(0);
                mEqualizatorLayout.stop();
                mPlayButton.setContentDescription(Languages.getAccessibilitySoundPlayButton());
                break;
        }
    }

    @Override
    public String getPlaylistID() {
        // Concatenates section id and subsection index, e.g. "news" and 2 give "news2".
        return mSectionId + String.valueOf(mSubsectionIndex);
    }

    private void configurePremiumSticker() {
        mPremiumStickerView.setVisibility(View.VISIBLE);
        int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        // Sides and bottom use the shared common padding, while the top is a fixed 10 dp converted
        // to pixels.
        mPremiumStickerView.setPadding(padding, UiUtils.convertDpToPixel(10f), padding, padding);
        mPremiumStickerView.setAlignment("center");
    }
}
