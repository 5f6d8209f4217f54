/*
 * Tests the music service together with GBSoundPlayerManager: a live link, a podcast asked for
 * again from another playlist id, and a stream started after a podcast. The manager asks for
 * MusicService to start, and startedService builds the service from that recorded intent and runs
 * its start command. From then on the test reads the status from the manager's live data and the
 * notification posted under id 103. It drives playback by sending the notification actions'
 * pending intents, which reach the session callback through the MediaSessionBridge shadows
 * installed by @Config. Each test destroys the service at its end.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controller.class, MediaSessionBridge.Controls.class})
public class MusicServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		BackendServer.ensureRunning();
		// Every data source reports 600000 ms of length and is prepared after 10 ms, so playback
		// starts without real media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 10));
	}

	/** The service that GBSoundPlayerManager started, created and started as the system would. */
	private MusicService startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		// Flags 0 and start id 1. Idling 100 ms covers the 10 ms preparation, so the player has
		// started by the time the service is returned.
		MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return service;
	}

	private static <T> T await(Supplier<T> value) throws InterruptedException {
		return Screens.awaitValue(10000, value);
	}

	private Notification shown() {
		// Null when nothing is posted under id 103, which the await below treats as not yet shown.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
	}

	private static PlayerStatus status() {
		// The current value of the manager's live data.
		return GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().getValue().getStatus();
	}

	@Test
	public void aLiveLinkPlaysTheStreamWhoseTitleAndCoverReachTheNotification() throws Exception {
		// the Radio link of the Discover tab's page
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class,
				new Intent().putExtra(HomeRootActivity.EXTRA_SECTION_ID, "scratch")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = root.findViewById(R.id.from_scratch_webview);
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=radio";
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"" + link + "\""));
		// Returns true when the app handles the link itself. Handling it starts the stream and
		// asks for the service, which startedService then builds.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		MusicService service = startedService();
		assertEquals(PlayerStatus.PLAYING, status());

		// first the section's title with the app icon, then the stream's title, then its cover
		// (the placeholder note is 24 px wide until then; the cover is scaled to the icon's 48)
		Notification notification = await(() -> {
			Notification n = shown();
			boolean streamTitle = n != null && !"Radio".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			return streamTitle && ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth() > 24 ? n : null;
		});
		String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		String artist = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// Read from the working directory. The artist and title have to appear as one entry of
		// this stub catalogue, not just anywhere in it.
		String catalogue = new String(Files.readAllBytes(Paths.get("stubs/backend/content/itunes-catalogue.json")), StandardCharsets.UTF_8);
		assertTrue(artist + " - " + title, catalogue.contains("\"artistName\": \"" + artist + "\", \"trackName\": \"" + title + "\""));

		// live: the notification's action is stop, which reaches the session; its tap opens the section
		assertEquals(1, notification.actions.length);
		assertEquals("Pause", notification.actions[0].title.toString());
		assertEquals("shown, without sound", NotificationManager.IMPORTANCE_LOW,
				((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()).getImportance());
		// The pending intent runs the stop, which is posted to the session callback; idling
		// delivers it before the status is checked.
		notification.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerStatus.STOPPED, status());
		assertEquals("rebuilt for the new state", "Play", shown().actions[0].title.toString());
		// The tap goes through the splash activity with empty data, since a stream has no item to
		// open.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a stream has no item to show: the launcher opens the app", "", open.getDataString());
		service.onDestroy();
	}

	private static List<PlayerSound> podcasts(String playlistId) {
		List<PlayerSound> sounds = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			// Item ids podcast-1 to podcast-3 under the given playlist id, so two calls with
			// different ids ask for the same sounds.
			sounds.add(new PlayerSound("podcast", "podcast-" + i, playlistId, "http://127.0.0.1/podcast-" + i + ".mp3", "Podcast " + i, "", null, false));
		}
		return sounds;
	}

	@Test
	public void theSameSoundAskedFromAnotherPlaylistGoesOnAndNextSkipsOneSound() throws Exception {
		GBSoundPlayerManager.INSTANCE.play(app, podcasts("podcast0"), 0);
		MusicService service = startedService();
		try {
			assertEquals(PlayerStatus.PLAYING, status());
			// Asks for podcast-1 again under another playlist id while it plays; the idle lets the
			// notification be rebuilt.
			GBSoundPlayerManager.INSTANCE.play(app, podcasts("podcast1"), 0);
			shadowOf(Looper.getMainLooper()).idle();

			// first sound: play/pause, then next
			assertEquals("Next", shown().actions[1].title.toString());
			shown().actions[1].actionIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			// One tap on Next moves from the first sound to the second, not further.
			assertEquals("podcast-2", GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying().getItemId());
		} finally {
			// In finally, so the service is destroyed even when an assertion fails.
			service.onDestroy();
		}
	}

	@Test
	public void aStreamPlayedAfterAPodcastStopsFromItsNotification() throws Exception {
		GBSoundPlayerManager.INSTANCE.play(app, podcasts("podcast0"), 0);
		MusicService service = startedService();
		try {
			// A live stream replaces the podcast that is playing; the 100 ms idle covers the 10 ms
			// preparation.
			GBSoundPlayerManager.INSTANCE.playLive(app, "radio");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(PlayerStatus.PLAYING, status());
			// the stream's one action stops it
			shown().actions[0].actionIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PlayerStatus.STOPPED, status());
		} finally {
			service.onDestroy();
		}
	}
}
