/*
 * Robolectric tests of the podcast detail page opened by a deep link through the launcher, of its
 * player together with the music service and media notification, of a restore after process death,
 * and of a premium item. The config installs the MediaSessionBridge shadows so session and
 * controller calls run under Robolectric. setUp gives every media source a fixed duration.
 * openPage sends the link to SplashscreenActivity, waits for the SoundDetailActivity intent it
 * starts, builds that activity and returns its first fragment's view. Player state is read from
 * the GBSoundPlayerManager.INSTANCE singleton, which the page and the service both update.
 */
package com.obvizo.v2.core.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.MediaSessionBridge;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.music.PlayerStatus;
import com.obvizo.v2.core.sounds.detail.activities.SoundDetailActivity;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import java.time.Duration;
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
public class SoundPodcastDetailTest {

	// Started activities and services are read from this application's shadow, because the splash
	// screen and the page start them from different contexts.
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		BackendServer.ensureRunning();
		// Every data source reports a duration of 125000 ms and a preparation delay of 10 ms,
		// which fixes the seek bar maximum and the "2:05" label asserted below.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(125000, 10));
	}

	private static <T> T await(Supplier<T> value) throws InterruptedException {
		// Waits up to 10000 ms for the supplier to produce a value, then returns it.
		return Screens.awaitValue(10000, value);
	}

	/** The page that the app's link to the podcast's item opens, through the launcher as from the notification. */
	private View openPage(String itemId) throws InterruptedException {
		// ACTION_VIEW with the link as data is the same shape as the notification's content
		// intent, which is checked in the first test.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=podcast&item=" + itemId));
		// Only setup is needed here; the splash activity itself is not kept.
		Robolectric.buildActivity(SplashscreenActivity.class, link).setup();
		Intent detail = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(SoundDetailActivity.class.getName(), detail.getComponent().getClassName());
		SoundDetailActivity activity = Robolectric.buildActivity(SoundDetailActivity.class, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The detail page is taken to be the first fragment the activity holds.
		return activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void aPodcastLinkShowsItsPageWhosePlayButtonPlaysItWithItsNotification() throws Exception {
		View page = openPage("podcast-1");
		assertEquals("Harbour talks: the festival team", text(page, R.id.sound_title));
		assertEquals("December 15, 2026 · Ana Ruiz", text(page, R.id.sound_info));
		// The thumbnail arrives asynchronously, so this waits until the image view has a drawable.
		await(() -> ((ImageView) page.findViewById(R.id.sound_thumb)).getDrawable());
		View play = page.findViewById(R.id.sound_player_play);
		SeekBar seekBar = page.findViewById(R.id.sound_player_seekbar);
		assertFalse(play.isSelected());
		assertFalse(seekBar.isEnabled());

		play.performClick();
		// The click sets LOADING at once, before any service has run.
		assertEquals(PlayerStatus.LOADING, GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().getValue().getStatus());
		Intent start = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the service is built from the recorded
		// intent and handed a start command with flags 0 and start id 1.
		MusicService service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
		// Advancing 100 ms covers the 10 ms preparation delay, so the player is prepared and
		// playing before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(play.isSelected());
		assertTrue(seekBar.isEnabled());
		assertEquals(125000, seekBar.getMax());
		// 125000 ms is 125 s, that is 2 minutes and 5 seconds, shown as "2:05".
		assertEquals("2:05", text(page, R.id.sound_player_duration));

		// the notification: the sound's title, play/pause and next (a next sound the user may hear), the link to its page
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
		assertEquals("Harbour talks: the festival team", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, notification.actions.length);
		assertEquals("Pause", notification.actions[0].title.toString());
		assertEquals("Next", notification.actions[1].title.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification goes back through the splash screen with the item's link, the
		// same route openPage takes.
		assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=podcast&item=podcast-1", open.getDataString());

		// its pause reaches the session, and the page follows
		notification.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerStatus.PAUSED, GBSoundPlayerManager.INSTANCE.getPlayerStateLiveData().getValue().getStatus());
		assertFalse(play.isSelected());

		// the notification now offers play, which resumes the sound
		notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
		assertEquals("Play", notification.actions[0].title.toString());
		notification.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isSelected());

		// next: the next sound the user may hear (the premium one is left out), with previous and no next
		notification.actions[1].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
		assertEquals("Cycling the river", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, notification.actions.length);
		assertEquals("Previous", notification.actions[0].title.toString());
		assertEquals("Pause", notification.actions[1].title.toString());
		// The service was created by hand, so the test ends its lifecycle itself.
		service.onDestroy();
	}

	@Test
	public void aPageRestoredAfterTheProcessDiedClosesToTheRoot() throws Exception {
		// Reuses the exact intent the link produced, taken from the page's activity.
		Intent intent = ((Activity) openPage("podcast-1").getContext()).getIntent();
		Bundle state = Screens.stateLeftForANewProcess(SoundDetailActivity.class, intent);
		// Restoring with state that a fresh process would hand back makes the activity finish
		// instead of showing the page.
		SoundDetailActivity restored = Robolectric.buildActivity(SoundDetailActivity.class, intent).setup(state).get();
		assertTrue(restored.isFinishing());
	}

	@Test
	public void aPremiumPodcastStaysRestrictedAndDoesNotPlay() throws Exception {
		View page = openPage("podcast-3");
		// A premium item shows both the premium sticker and the overlay that covers the page.
		assertEquals(View.VISIBLE, page.findViewById(R.id.sound_premium_sticker).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.sound_obstrusive_view).getVisibility());
		page.findViewById(R.id.sound_player_play).performClick();
		// No service start is recorded, so the click did not begin playback.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
