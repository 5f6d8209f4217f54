/*
 * Links media sessions and controllers in the same process through four static maps keyed by
 * session token: callbacks, controllers, and the last metadata and playback state. The Session
 * shadow lets the real session handle each call, then records the value and pushes metadata and
 * state to every controller registered for its token. The Controller shadow registers on
 * construction and takes the values already stored, so a controller made after the session still
 * sees them. The Controls shadow finds the callback for its controller's token and posts each
 * transport call to the main looper. A test must idle that looper for the call to arrive.
 */
package com.obvizo.v2.core.common.music;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Test-only stand-in for the system's media session service, which Robolectric lacks (there a
 * controller reaches no session): a controller's transport controls reach its session's callback
 * (posted, as over IPC), and the metadata and playback state a session sets reach its controllers.
 * Use with @Config(shadows = {Session.class, Controller.class, Controls.class}).
 */
public class MediaSessionBridge {

	/**
	 * One callback per token; a later setCallback on the same session replaces the earlier one.
	 */
	private static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();
	private static final Map<MediaSession.Token, List<MediaController>> CONTROLLERS = new HashMap<>();
	private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
	private static final Map<MediaSession.Token, PlaybackState> STATES = new HashMap<>();

	@ForType(MediaSession.class)
	interface SessionReflector {
		@Direct
		void setCallback(MediaSession.Callback callback, Handler handler);

		@Direct
		void setMetadata(MediaMetadata metadata);

		@Direct
		void setPlaybackState(PlaybackState state);
	}

	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		@RealObject
		private MediaSession session;

		@Implementation
		protected void setCallback(MediaSession.Callback callback, Handler handler) {
			reflector(SessionReflector.class, session).setCallback(callback, handler);
			CALLBACKS.put(session.getSessionToken(), callback);
		}

		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			reflector(SessionReflector.class, session).setMetadata(metadata);
			// Storing first lets controllers created later receive this metadata; getOrDefault
			// covers a session with no controllers yet.
			METADATA.put(session.getSessionToken(), metadata);
			for (MediaController controller : CONTROLLERS.getOrDefault(session.getSessionToken(), List.of())) {
				ShadowMediaController shadow = Shadow.extract(controller);
				shadow.setMetadata(metadata);
				// The shadow's value is set before the change is announced, so a listener that
				// reads getMetadata gets the new value.
				shadow.executeOnMetadataChanged(metadata);
			}
		}

		@Implementation
		protected void setPlaybackState(PlaybackState state) {
			reflector(SessionReflector.class, session).setPlaybackState(state);
			STATES.put(session.getSessionToken(), state);
			for (MediaController controller : CONTROLLERS.getOrDefault(session.getSessionToken(), List.of())) {
				ShadowMediaController shadow = Shadow.extract(controller);
				shadow.setPlaybackState(state);
				shadow.executeOnPlaybackStateChanged(state);
			}
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@RealObject
		private MediaController controller;

		@Override
		@Implementation
		protected void __constructor__(Context context, MediaSession.Token token) {
			super.__constructor__(context, token);
			// Registered under the token, then seeded with the stored values, which are null if
			// the session has set none yet.
			CONTROLLERS.computeIfAbsent(token, t -> new ArrayList<>()).add(controller);
			setMetadata(METADATA.get(token));
			setPlaybackState(STATES.get(token));
		}
	}

	@Implements(MediaController.TransportControls.class)
	public static class Controls {
		@RealObject
		private MediaController.TransportControls controls;

		private void send(Consumer<MediaSession.Callback> call) {
			// TransportControls is an inner class, so the synthetic this$0 field holds the
			// MediaController that made it.
			MediaController controller = ReflectionHelpers.getField(controls, "this$0");
			MediaSession.Callback callback = CALLBACKS.get(controller.getSessionToken());
			if (callback != null) {
				// Calls to a session with no callback are dropped. Otherwise the call is posted
				// rather than made in place, which keeps the callback off the caller's stack.
				new Handler(Looper.getMainLooper()).post(() -> call.accept(callback));
			}
		}

		@Implementation
		protected void play() {
			send(MediaSession.Callback::onPlay);
		}

		@Implementation
		protected void playFromMediaId(String mediaId, Bundle extras) {
			send(callback -> callback.onPlayFromMediaId(mediaId, extras));
		}

		@Implementation
		protected void pause() {
			send(MediaSession.Callback::onPause);
		}

		@Implementation
		protected void stop() {
			send(MediaSession.Callback::onStop);
		}

		@Implementation
		protected void seekTo(long position) {
			send(callback -> callback.onSeekTo(position));
		}

		@Implementation
		protected void skipToNext() {
			send(MediaSession.Callback::onSkipToNext);
		}

		@Implementation
		protected void skipToPrevious() {
			send(MediaSession.Callback::onSkipToPrevious);
		}

		@Implementation
		protected void sendCustomAction(String action, Bundle args) {
			send(callback -> callback.onCustomAction(action, args));
		}
	}
}
