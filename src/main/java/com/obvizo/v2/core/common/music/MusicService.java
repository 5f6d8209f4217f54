/*
 * GBSoundPlayerManager starts this service when no session is running. onCreate then gives the
 * manager a controller on the new session, so later play, pause and skip requests arrive in
 * SessionCallback. load replaces the MediaPlayer and prepares it asynchronously; once prepared,
 * start plays it and posts the position tick, plus the metadata tick for a live stream. release
 * cancels both ticks and any metadata task and frees the player. Every status change goes through
 * setState, which updates the session's playback state and the manager's LiveData together.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.music.utils.IMetadataListener;
import com.obvizo.v2.core.common.music.utils.IceCastMetadata;
import com.obvizo.v2.core.common.music.utils.MetadataList;
import com.obvizo.v2.core.common.music.utils.MetadataTask;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Plays the sound that GBSoundPlayerManager holds with a MediaPlayer, behind a media session that
 * the notification (MusicNotificationManager) and the app control. For a live stream it reads the
 * stream's metadata (MetadataTask) while it plays and puts it in the session's metadata.
 */
public class MusicService extends MediaBrowserServiceCompat implements IMetadataListener {

	private static final String TAG = "MusicService";
	/**
	 * The position is reported once a second and live metadata is asked for every ten seconds.
	 */
	private static final long POSITION_TICK_MILLIS = 1000;
	private static final long METADATA_TICK_MILLIS = 10000;
	/** The size put for {SIZE} in the music search's cover addresses. */
	private static final String COVER_SIZE = "300";

	/**
	 * Main looper: the ticks and the cover callback run on the main thread, the same one as the
	 * service's lifecycle methods.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaSessionCompat mSession;
	private MediaMetadataCompat mMetadata;
	private MusicNotificationManager mNotificationManager;
	private MediaPlayer mPlayer;
	/** The sound loaded in mPlayer. */
	private PlayerSound mLoadedSound;
	/**
	 * True only between onPrepared and release; every call to mPlayer that needs a prepared player
	 * checks it.
	 */
	private boolean mPrepared;
	/**
	 * Passed to each MetadataTask, and cleared by load so one stream's metadata does not carry
	 * over to the next.
	 */
	private IceCastMetadata mLastMetadata;
	private MetadataTask mMetadataTask;

	/**
	 * Reposts itself only while the player plays, so the chain ends by itself after a pause, stop
	 * or completion, and start begins it again.
	 */
	private final Runnable mPositionTick = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
				GBSoundPlayerManager.INSTANCE.updatePosition(mPlayer.getCurrentPosition());
				mHandler.postDelayed(this, POSITION_TICK_MILLIS);
			}
		}
	};

	/**
	 * Each run starts a new MetadataTask on the stream URL, with " - " as the artist–title
	 * separator, then reposts itself while the loaded sound is live.
	 */
	private final Runnable mMetadataTick = new Runnable() {
		@Override
		public void run() {
			if (mLoadedSound != null && mLoadedSound.isLive()) {
				mMetadataTask = new MetadataTask(MusicService.this, mLastMetadata, " - ", mLoadedSound.getSectionId());
				mMetadataTask.execute(mLoadedSound.getUrl());
				mHandler.postDelayed(this, METADATA_TICK_MILLIS);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSession = new MediaSessionCompat(this, TAG);
		mSession.setCallback(new SessionCallback());
		setSessionToken(mSession.getSessionToken());
		mSession.setActive(true);
		// From here on, GBSoundPlayerManager.play goes through this session instead of starting
		// the service again.
		GBSoundPlayerManager.INSTANCE.setController(new MediaControllerCompat(this, mSession.getSessionToken()));
		// If the notification manager can't be made, playback goes on without a notification;
		// every use checks for null.
		try {
			mNotificationManager = new MusicNotificationManager(this);
		} catch (RemoteException e) {
			GBLog.e(TAG, "no notification: " + e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started by GBSoundPlayerManager.play while no session ran: plays what it holds.
		if (mNotificationManager != null) {
			mNotificationManager.startMusicDefaultNotification();
		}
		// A null sound makes load release the player and return, so nothing plays.
		load(GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying());
		// Not sticky: a killed service is not restarted, so a process restart does not bring back
		// a playlist that lived only in memory.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		mHandler.removeCallbacksAndMessages(null);
		if (mNotificationManager != null) {
			mNotificationManager.stopNotification();
		}
		// Cleared so that the next play starts the service again rather than using a dead session.
		GBSoundPlayerManager.INSTANCE.setController(null);
		mSession.release();
		super.onDestroy();
	}

	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
		// Only this app's own package may connect as a browser; a null root refuses every other
		// client.
		return getPackageName().equals(clientPackageName) ? new BrowserRoot(TAG, null) : null;
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		// Nothing is browsable; the session exists for transport controls.
		result.sendResult(new ArrayList<>());
	}

	public void startForegroundForMusicService(int id, Notification notification) {
		startForeground(id, notification);
	}

	public void stopForegroundForMusicService(boolean removeNotification) {
		stopForeground(removeNotification);
	}

	/** Loads the sound in a new player, which starts once prepared. */
	private void load(PlayerSound sound) {
		// Releasing first drops the previous player and ticks. When the sound is null,
		// mLoadedSound still refers to the old sound.
		release();
		if (sound == null) {
			return;
		}
		mLoadedSound = sound;
		mLastMetadata = null;
		// First metadata comes from the sound itself, so the notification has a title while the
		// player buffers.
		setMetadata(sound.getTitle(), sound.getSubtitle(), sound.getThumbnailUrl(), sound.getDurationMillis(), null);
		setState(PlaybackStateCompat.STATE_BUFFERING, PlayerStatus.LOADING);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_MEDIA).build());
		// For a sound that is not live, the duration is known only once prepared, so the metadata
		// is sent again with it.
		mPlayer.setOnPreparedListener(mp -> {
			mPrepared = true;
			if (!sound.isLive()) {
				sound.setDurationMillis(mp.getDuration());
				setMetadata(sound.getTitle(), sound.getSubtitle(), sound.getThumbnailUrl(), sound.getDurationMillis(), null);
			}
			start();
		});
		// Completion does not move to the next sound here; it only reports stopped and dispatches
		// SOUND_FINISHED.
		mPlayer.setOnCompletionListener(mp -> {
			setState(PlaybackStateCompat.STATE_STOPPED, PlayerStatus.STOPPED);
			GBSoundPlayerManager.INSTANCE.dispatchEvent(SoundEventType.SOUND_FINISHED);
		});
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		mPlayer.setOnErrorListener((mp, what, extra) -> {
			GBLog.e(TAG, "can't play " + sound.getUrl() + ": " + what + "/" + extra);
			release();
			setState(PlaybackStateCompat.STATE_STOPPED, PlayerStatus.STOPPED);
			return true;
		});
		try {
			mPlayer.setDataSource(sound.getUrl());
			mPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			GBLog.e(TAG, "can't play " + sound.getUrl() + ": " + e);
			release();
			setState(PlaybackStateCompat.STATE_STOPPED, PlayerStatus.STOPPED);
		}
	}

	private void start() {
		// Reached only with a prepared player: from onPrepared, or from the resume path in
		// onPlayFromMediaId.
		mPlayer.start();
		setState(PlaybackStateCompat.STATE_PLAYING, PlayerStatus.PLAYING);
		// Removing before posting keeps a single position chain when start runs again on a resume.
		mHandler.removeCallbacks(mPositionTick);
		mHandler.post(mPositionTick);
		if (mLoadedSound.isLive()) {
			mHandler.removeCallbacks(mMetadataTick);
			mHandler.post(mMetadataTick);
		}
		if (mNotificationManager != null) {
			mNotificationManager.startMusicNotification(mLoadedSound.getSectionId(), mLoadedSound.getPlaylistId());
		}
	}

	/**
	 * May run with nothing loaded, since each step checks first; afterwards mPlayer is null and
	 * mPrepared false.
	 */
	private void release() {
		mHandler.removeCallbacks(mPositionTick);
		mHandler.removeCallbacks(mMetadataTick);
		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
			mMetadataTask = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	private void setState(int state, PlayerStatus status) {
		// Play, pause, stop and seek are always offered. Skip actions appear only when the
		// playlist has a sound on that side, e.g. index 0 of 3 offers next but not previous.
		long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
				| PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;
		if (GBSoundPlayerManager.INSTANCE.hasNext()) {
			actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
		}
		if (GBSoundPlayerManager.INSTANCE.hasPrevious()) {
			actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
		}
		// Without a prepared player the session shows position 0; the speed is 1.
		long position = mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
		mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
				.setState(state, position, 1f).build());
		GBSoundPlayerManager.INSTANCE.updateState(status);
	}

	/** The session's metadata, with the keys MusicNotificationManager reads. */
	private void setMetadata(String title, String subtitle, String artUrl, long durationMillis, String purchaseUrl) {
		// Captured so the cover callback can tell whether this sound is still the loaded one.
		// mLoadedSound is never null here because load sets it before the first call.
		PlayerSound sound = mLoadedSound;
		mMetadata = new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sound.getSectionId())
				.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
				.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl)
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMillis)
				.putString("__SECTION_ID__", sound.getSectionId())
				.putString("__PLAYLIST_ID__", sound.getPlaylistId())
				.putString("__UNFORMATTED_ID__", sound.getItemId())
				.putString("__LARGE_THUMBNAIL__", artUrl)
				.putString("__PURCHASE_URL__", purchaseUrl)
				.build();
		mSession.setMetadata(mMetadata);
		// When the cover is not cached it is fetched. On arrival, the rebuild finds it cached and
		// fetches nothing more; if another sound was loaded meanwhile, the callback does nothing.
		if (artUrl != null && AlbumArtCache.getInstance().getBigImage(artUrl) == null) {
			// once the cover is here, the same metadata again makes the notification show it
			AlbumArtCache.getInstance().fetch(artUrl, (url, bitmap) -> {
				if (sound == mLoadedSound) {
					setMetadata(title, subtitle, artUrl, durationMillis, purchaseUrl);
				}
			});
		}
	}

	@Override
	public void onIceCastMetadata(MetadataList metadataList) {
		// The newest metadata is at index 0; it is dropped if the loaded sound is no longer live.
		IceCastMetadata metadata = metadataList.get(0);
		if (mLoadedSound == null || !mLoadedSound.isLive()) {
			return;
		}
		mLastMetadata = metadata;
		// The size is put into the address, so "{SIZE}x{SIZE}" becomes "300x300"; no cover leaves
		// the art null.
		String cover = metadata.getCoverartUrl() == null ? null : metadata.getCoverartUrl().replace("{SIZE}", COVER_SIZE);
		// The track's title, artist, cover, duration and purchase link replace the station's in
		// the session and the notification.
		setMetadata(metadata.getTitle(), metadata.getArtist(), cover, metadata.getDuration(), metadata.getPurchaseUrl());
	}

	@Override
	public void onError(String message, boolean ioError) {
		// Only logged; the metadata tick tries again on its next run.
		GBLog.w(TAG, "live metadata: " + message);
	}

	private class SessionCallback extends MediaSessionCompat.Callback {

		/** The media id is the section's: the sound GBSoundPlayerManager holds plays, resumed if loaded. */
		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			// mediaId is not read: the sound GBSoundPlayerManager holds decides what plays.
			PlayerSound sound = GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying();
			// Same item id (null for both on a live stream), same URL and a prepared player mean a
			// resume. A stopped live stream asked again goes on from its buffer, without
			// reloading.
			if (sound != null && mLoadedSound != null && mPlayer != null && mPrepared
					&& Objects.equals(sound.getItemId(), mLoadedSound.getItemId()) && sound.getUrl().equals(mLoadedSound.getUrl())) {
				// the same sound (perhaps asked again by its page): it goes on where it is
				sound.setDurationMillis(mLoadedSound.getDurationMillis());
				mLoadedSound = sound;
				start();
			} else {
				load(sound);
			}
		}

		@Override
		public void onPlay() {
			// Plays or resumes the held sound through the same path as a media id request.
			onPlayFromMediaId(null, null);
		}

		@Override
		public void onPause() {
			if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
				// Only the metadata tick needs removing; the position tick ends by itself once the
				// player no longer plays.
				mHandler.removeCallbacks(mMetadataTick);
				setState(PlaybackStateCompat.STATE_PAUSED, PlayerStatus.PAUSED);
			}
		}

		/** A live stream keeps its buffer when stopped (ACTION_RESET drops it); other sounds rewind. */
		@Override
		public void onStop() {
			// Live: paused with its buffer kept. Otherwise a prepared player pauses and rewinds to
			// 0. Without a prepared player everything is released.
			if (mPlayer != null && mPrepared && mLoadedSound.isLive()) {
				mPlayer.pause();
				mHandler.removeCallbacks(mMetadataTick);
			} else if (mPlayer != null && mPrepared) {
				mPlayer.pause();
				mPlayer.seekTo(0);
				GBSoundPlayerManager.INSTANCE.updatePosition(0);
			} else {
				release();
			}
			// Every branch ends in the stopped state, in the session and in the LiveData.
			setState(PlaybackStateCompat.STATE_STOPPED, PlayerStatus.STOPPED);
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// Releases the player entirely, so the next play finds mPlayer null and reloads from
			// the URL.
			if ("ACTION_RESET".equals(action)) {
				release();
				setState(PlaybackStateCompat.STATE_STOPPED, PlayerStatus.STOPPED);
			}
		}

		@Override
		public void onSeekTo(long pos) {
			if (mPlayer != null && mPrepared) {
				// MediaPlayer takes an int of milliseconds, and the position is reported at once
				// instead of at the next tick.
				mPlayer.seekTo((int) pos);
				GBSoundPlayerManager.INSTANCE.updatePosition(pos);
			}
		}

		@Override
		public void onSkipToNext() {
			// skip moves the playlist index only if the target exists; at either end it returns
			// null and the current sound keeps playing.
			PlayerSound next = GBSoundPlayerManager.INSTANCE.skip(1);
			if (next != null) {
				load(next);
			}
		}

		@Override
		public void onSkipToPrevious() {
			PlayerSound previous = GBSoundPlayerManager.INSTANCE.skip(-1);
			if (previous != null) {
				load(previous);
			}
		}
	}
}
