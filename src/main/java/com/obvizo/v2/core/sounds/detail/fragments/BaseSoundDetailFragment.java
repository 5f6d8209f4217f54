package com.obvizo.v2.core.sounds.detail.fragments;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.fragments.ContentWebViewBaseFragment;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.PlayerSound;
import com.obvizo.v2.core.common.music.PlayerState;
import com.obvizo.v2.core.common.music.PlayerStatus;
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The base of a sound's detail page: the sound's player controls (play/pause, position), which
 * ask GBSoundPlayerManager to play the section's sounds from this one, and its web content.
 */
public abstract class BaseSoundDetailFragment extends ContentWebViewBaseFragment
		implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	protected String mSectionId;
	protected String mSoundId;
	protected int mTextFontSize;
	protected int mSubsectionIndex;
	protected GBSound mSound;
	protected GBSettingsShape mShape;
	protected GBSettingsBackground mBackground;
	protected ObservableScrollView mScrollView;
	protected PluginWebView mWebView;
	protected OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
	/** The id of the cover in the page's gallery. */
	protected String mHeaderImageId;
	protected DetailsViewModel mViewModel;
	protected View mPlayer;
	protected View mPlayButton;
	protected SeekBar mSeekBar;
	protected ProgressBar mProgressBar;
	private TextView mElapsedView;
	private TextView mDurationView;

	/** The id of the playlist this page plays (its sounds, from this one). */
	public abstract String getPlaylistID();

	/** The cover is the gallery's one image. */
	protected void configureOpenPhotoInterface() {
		mHeaderImageId = "header-" + mSoundId;
		LinkedHashMap<String, GBPhotoGalleryContent> photos = new LinkedHashMap<>();
		if (mSound != null) {
			photos.put(mHeaderImageId, new GBPhotoGalleryContent(mSound.getXXLargeThumbnailByDensity(), mSound.getXXLargeThumbnailByDensity()));
		}
		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), photos, this,
				Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
	}

	/** The page's images are the sound's cover alone, which the page loads itself: nothing to do. */
	@Override
	public void imageRetrieved(String imageId, String imageFile) {
	}

	protected void configureWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return mWebView.interpretUrl(url);
			}
		});
	}

	/** The sound's text below the player; no web view when it has none. */
	@Override
	protected void loadWV() {
		if (mSound == null || mSound.getContent().isEmpty()) {
			mWebView.setVisibility(View.GONE);
			return;
		}
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
				+ (mTextFontSize > 0 ? "<body style=\"font-size:" + mTextFontSize + "px\">" : "<body>") + mSound.getContent() + "</body></html>";
		mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL() + "/", html, "text/html", "UTF-8", null);
	}

	/** Whether the player's sound is this page's. */
	protected boolean isSongCurrentlyPlayed() {
		PlayerSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying();
		return sound != null && !sound.isLive() && mSectionId.equals(sound.getSectionId()) && mSoundId.equals(sound.getItemId());
	}

	protected void updateProgress(Long positionMillis) {
		long position = positionMillis == null ? 0 : positionMillis;
		mSeekBar.setProgress((int) position);
		mElapsedView.setText(formatTime(position));
	}

	protected void updateDuration(PlayerSound sound) {
		mSeekBar.setMax((int) sound.getDurationMillis());
		mDurationView.setText(formatTime(sound.getDurationMillis()));
	}

	private static String formatTime(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** The content may be drawn under the scroll view's padding (under the navbar and the insets). */
	protected void setScrollViewClipPadding() {
		mScrollView.setClipToPadding(false);
	}

	public String getInsetsId() {
		return getActivity() instanceof DetailSwipeActivity ? ((DetailSwipeActivity) getActivity()).getInsetsId() : mSectionId + "details";
	}

	/** The play button plays the section's sounds from this one, or pauses it; the bar seeks in it. */
	protected void configureSoundPlayerView() {
		mPlayButton = mPlayer.findViewById(R.id.sound_player_play);
		mSeekBar = mPlayer.findViewById(R.id.sound_player_seekbar);
		mProgressBar = mPlayer.findViewById(R.id.sound_player_progress);
		mElapsedView = mPlayer.findViewById(R.id.sound_player_elapsed);
		mDurationView = mPlayer.findViewById(R.id.sound_player_duration);
		mPlayButton.setOnClickListener(v -> {
			PlayerState state = GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().getValue();
			if (isSongCurrentlyPlayed() && state != null && state.getStatus() == PlayerStatus.PLAYING) {
				GBSoundPlayerManager.INSTANCE.pause();
			} else {
				play();
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (isSongCurrentlyPlayed()) {
					GBSoundPlayerManager.INSTANCE.seekTo(seekBar.getProgress());
				}
			}
		});
	}

	/** Plays the section's sounds that the user may hear in full, from this one (a restricted one plays not). */
	private void play() {
		if (mSound == null || !mSound.isFullVersion()) {
			return;
		}
		List<PlayerSound> playlist = new ArrayList<>();
		int position = 0;
		for (GBItem item : DataManager.instance().getItemsFromCache(mSectionId)) {
			if (item instanceof GBSound && item.isFullVersion()) {
				GBSound sound = (GBSound) item;
				if (sound.getId().equals(mSoundId)) {
					position = playlist.size();
				}
				playlist.add(new PlayerSound(mSectionId, sound.getId(), getPlaylistID(),
						DataManager.instance().getItemsAbsoluteUrl(sound.getSoundUrl()), sound.getTitle(), sound.getSubtitle(),
						DataManager.instance().getItemsAbsoluteUrl(sound.getXXLargeThumbnailByDensity()), false));
			}
		}
		GBSoundPlayerManager.INSTANCE.play(requireContext(), playlist, position);
	}

	protected void setOnScrollCallListener() {
		mScrollView.addOnScrollChangedCallback(this);
	}

	/** The drag layout may close the page only where it can't scroll further. */
	@Override
	public void onScroll(int x, int y) {
		if (mViewModel != null) {
			mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
		}
	}
}
