/*
 * Shows and keeps up to date the media notification for a music service, and turns the
 * notification's buttons back into playback commands. A media controller bound to the service's
 * session token feeds playback state and metadata into the callback, and each change rebuilds the
 * notification under id 103. Tapping a button fires a package-scoped broadcast that this same
 * object receives and forwards to the session's transport controls. startMusicNotification must
 * come before the callback and receiver are registered, and stopNotification undoes both.
 * mNotificationDisplayed tracks whether they are registered.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.crashlog.manager.GBCrashlogManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Acts as the broadcast receiver for its own notification buttons. It is registered only while a
 * notification is displayed.
 */
public class MusicNotificationManager extends BroadcastReceiver {
    /**
     * Owning service; supplies the session token, resources, package name and foreground control.
     */
    private MusicService mMusicService;
    /**
     * Cached so updateSessionToken can tell when the service's session has changed.
     */
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    // Other variables
    private NotificationManagerCompat mNotificationManager;
    /**
     * The five button intents share request code 100 but differ in action, so each one is a
     * distinct PendingIntent.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    private final int mNotificationColor;
    /**
     * Refreshed from the metadata on every rebuild and read by onReceive to pick the stop
     * behaviour.
     */
    private String mSectionId;
    private String mPlaylistId;
    /**
     * True between a successful startMusicNotification and stopNotification, or as set by
     * setStarted. It gates receiver and callback unregistering and the playback-state part of each
     * rebuild.
     */
    private boolean mNotificationDisplayed;

    // Playback state info
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    /**
     * True when the settings list the current section's type as LIVE. It switches pause to stop
     * and drops the chronometer.
     */
    private boolean mIsLiveStream;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // On stop or no state, the service leaves the foreground with false, so the
            // notification is kept and, being no longer ongoing after the rebuild, can be
            // dismissed.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE) {
                mMusicService.stopForegroundForMusicService(false);
            }
            // Rebuilt so its play/pause button, chronometer and ongoing flag follow the new state.
            Notification notification = createNotification();
            if (notification != null) {
                // Rebuilt notifications reuse id 103 so they replace the foreground one instead of
                // adding a new entry.
                mNotificationManager.notify(103, notification);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(103, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // The session behind the token is gone; a fresh token from the service, if any, gets a
            // new controller.
            super.onSessionDestroyed();
            try {
                // A RemoteException here leaves the old controller in place.
                updateSessionToken();
            } catch (RemoteException ignored) {
                // Do nothing
            }
        }
    };

    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        // Sets up mController and mTransportControls. Every later method relies on them, so the
        // constructor fails if the controller cannot be built.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        final int flags = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);

        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.exampleapp.pause").setPackage(pkg), flags);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.exampleapp.play").setPackage(pkg), flags);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.exampleapp.stop").setPackage(pkg), flags);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.exampleapp.prev").setPackage(pkg), flags);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.exampleapp.next").setPackage(pkg), flags);

        // Clears any notifications this app still shows from before, such as a stale player
        // notification.
        mNotificationManager.cancelAll();
    }

    public void startMusicNotification(String sectionId, String playlistId) {
        GBCrashlogManager.INSTANCE.logTimestamp("MusicNotificationManager.startNotification");

        // Either id missing means no notification and no registration.
        if (sectionId == null || playlistId == null)
            return;

        // SETTINGS: check if the section's notification is enabled
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId))
            return;

        // Init atributes
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        // The notification must be updated after setting playback state
        Notification notification = createNotification();

        // If the playlist is different, register the listeners again
        if (!mNotificationDisplayed || !playlistId.equals(mPlaylistId)) {
            // Register a listener for events
            if (notification != null) {
                if (mNotificationDisplayed) {
                    // Already registered: dropped first, so each broadcast is handled once.
                    mController.unregisterCallback(mCb);
                    mMusicService.unregisterReceiver(this);
                }
                mController.registerCallback(mCb);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.exampleapp.next");
                // Both stop and pause: addPlayPauseAction picks stop for live streams, pause for
                // others, and the sound can change to or from a live stream while it is shown.
                filter.addAction("com.obvizo.exampleapp.stop");
                filter.addAction("com.obvizo.exampleapp.pause");
                filter.addAction("com.obvizo.exampleapp.play");
                filter.addAction("com.obvizo.exampleapp.prev");

                // Not exported, so only broadcasts from inside the app reach onReceive.
                ContextCompat.registerReceiver(mMusicService, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }

        if (notification != null) {
            mNotificationDisplayed = true;
            // Displays the notification and put the service in the foreground
            mMusicService.startForegroundForMusicService(103, notification);
        }
    }

    /**
     * Placeholder notification with the app name and a loading text. It uses the same id 103, so
     * the real player notification later replaces it in place.
     */
    public void startMusicDefaultNotification() {
        GBCrashlogManager.INSTANCE.logTimestamp("MusicService.startForegroundDefaultNotification");

        String channelId = createNotificationChannel("media_channel", "gb_media_channel");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, channelId);
        notificationBuilder.setColorized(true);
        notificationBuilder
                    .setStyle(new MediaStyle()
                            .setShowCancelButton(true))
                    .setColor(Color.DKGRAY)
                    .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentTitle(GBApplication.getAppName())
                    .setContentText(Languages.getPullToRefreshLoading());
        mMusicService.startForegroundForMusicService(103, notificationBuilder.build());
    }

    /**
     * Called on every build. Re-creating a channel with an existing id does not raise its
     * importance or reset the user's choices for it. Returns the id it was given so callers can
     * pass it straight to the builder.
     */
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Does nothing unless a notification is displayed. The flag is cleared first so any callback
     * arriving during teardown skips the playback-state settings.
     */
    public void stopNotification() {
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;

            mController.unregisterCallback(mCb);
            // true removes the notification along with the foreground state; the cancel below
            // covers a notification shown without foreground.
            mMusicService.stopForegroundForMusicService(true);

            try {
                mNotificationManager.cancel(103);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Only sets the flag; it neither registers nor unregisters the receiver or callback.
     */
    public void setStarted(boolean isStarted) {
        mNotificationDisplayed = isStarted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) return;

        switch (action) {
            case "com.obvizo.exampleapp.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.exampleapp.play":
                // Resume the current media by its id
                String currentMedia = mMetadata.getDescription().getMediaId();
                // If the id is not valid, the tap does nothing.
                if (Utils.isStringValid(currentMedia)) {
                    mTransportControls.playFromMediaId(currentMedia, null);
                }
                break;
            case "com.obvizo.exampleapp.stop":
                // A per-section setting chooses between the custom "ACTION_RESET" action and a
                // normal stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                else
                    mTransportControls.stop();
                break;
            case "com.obvizo.exampleapp.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.exampleapp.prev":
                mTransportControls.skipToPrevious();
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // Acts when the token goes from null to a value, or from a value to anything different,
        // including null. An unchanged token leaves the controller and its callback alone.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            // Drops the callback from the old controller so it stops receiving events from the old
            // session.
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            // If the new token is null, the old controller and transport controls are kept but no
            // longer get callbacks.
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // Re-attached only while shown, matching the registration done by
                // startMusicNotification.
                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        final Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // SINGLE_TOP lets a tap reuse an existing top instance of the splash activity instead of
        // stacking a new one.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));

        return PendingIntent.getActivity(mMusicService, 100, openUI, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

    }

    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId, playlistId, link = "";
        sectionId = description.getMediaId();
        playlistId = mMetadata.getString("__UNFORMATTED_ID__");
        // The link stays empty unless both ids are present.
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(playlistId)) {
            link = String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, playlistId);
        }
        return link;
    }

    private Notification createNotification() {
        // Returns null until both metadata and playback state are known; every caller checks for
        // this.
        if (mMetadata == null || mPlaybackState == null) return null;

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a null section id into the text "null", so the settings lookup
        // never gets null.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        String channelId = createNotificationChannel("media_channel", "gb_media_channel");

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, channelId);
        final MediaDescriptionCompat description = mMetadata.getDescription();

        String fetchArtUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        Bitmap art;
        // No URL falls back to the app icon. A URL that isn't in the cache falls back to the
        // audio-track icon.
        if (fetchArtUrl == null || fetchArtUrl.isEmpty()) {
            art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        } else {
            // use a placeholder art when the art isn't cached
            art = AlbumArtCache.getInstance().getBigImage(fetchArtUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }

        // Index of the play/pause button for the compact view. With previous, play/pause and next
        // it is 1, the second action; without previous it is 0.
        int compactActionIndex = 0;
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            compactActionIndex = 1;
        }

        // Always added, between the optional previous and next buttons.
        addPlayPauseAction(notificationBuilder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);
        notificationBuilder
                .setStyle(new MediaStyle()
                        .setShowActionsInCompactView(compactActionIndex)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // Set here for non-live streams; setNotificationPlaybackState may still turn it off when
        // not playing.
        if (!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    private PendingIntent createActionIntent() {
        // The KeyEvent is ACTION_DOWN with key code 0; the code above does not use it.
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        i.setPackage(mMusicService.getPackageName());
        i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
        return PendingIntent.getBroadcast(mMusicService, 0, i, IntentUtils.getPendingIntentFlags(0));
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        final String label;
        final int icon;
        final PendingIntent intent;
        // Only the playing state shows the pause (or, for live streams, stop) button; buffering,
        // paused and any other state show play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // When not displayed, the service is taken out of the foreground and the builder keeps
        // only what createNotification set.
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Back-dates "when" by the playback position so the chronometer shows elapsed time.
            // For example, 30000 ms in gives now minus 30 s and the chronometer reads 0:30.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            // Off the playing state, the timestamp and chronometer are cleared so a frozen clock
            // isn't shown.
            builder.setWhen(0).setShowWhen(false).setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
