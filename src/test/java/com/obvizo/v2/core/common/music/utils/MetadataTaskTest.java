/*
 * Runs the stream-metadata task against the local stub backend. A listener puts every update and
 * every error into two lists, and the tests then check those lists. Each run builds a new task,
 * waits for its background work, then idles the Robolectric main looper so that posted callbacks
 * reach the listener before the assertions. One test checks a first read and then an unchanged
 * reread, and the other checks that a missing stream gives one error.
 */
package com.obvizo.v2.core.common.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.v2.stubs.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {

	private static final String RADIO = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/radio";

	private final List<MetadataList> updates = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	private final IMetadataListener listener = new IMetadataListener() {
		@Override
		public void onError(String message, boolean ioError) {
			// Errors are stored as "ioError:message", so a test can check the I/O flag with a
			// prefix such as "true:".
			errors.add(ioError + ":" + message);
		}

		@Override
		public void onIceCastMetadata(MetadataList metadataList) {
			updates.add(metadataList);
		}
	};

	@Before
	public void startBackend() {
		BackendServer.ensureRunning();
	}

	private void run(IceCastMetadata lastInstance, String url) throws Exception {
		MetadataTask task = new MetadataTask(listener, lastInstance, " - ", "live");
		// get() blocks until the background work ends, and the idle that follows runs whatever the
		// task posted to the main looper, where the listener is reached.
		task.execute(url).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamTitleComesWithTheMatchingCoverDurationAndBuyLink() throws Exception {
		run(null, RADIO);

		assertEquals(errors.toString(), 1, updates.size());
		IceCastMetadata metadata = updates.get(0).get(0);
		assertTrue(metadata.getStreamTitle(), metadata.getStreamTitle().contains(" - "));
		assertFalse(metadata.getTitle().contains(" - "));
		// The cover URL keeps its literal {SIZE} placeholders, and only the port and the
		// single-digit cover number vary.
		assertTrue(metadata.getCoverartUrl(), metadata.getCoverartUrl().matches("http://127.0.0.1:\\d+/images/cover-\\d-\\{SIZE}x\\{SIZE}.png"));
		assertTrue(metadata.getDuration() > 0);
		assertNotNull(metadata.getPurchaseUrl());

		updates.clear();
		// Passing the first result as the last instance gives the task something to compare with,
		// and an identical reading must produce no update.
		run(metadata, RADIO);
		assertTrue("unchanged metadata sends no update", updates.isEmpty());
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void anUnreachableStreamReportsAnIoError() throws Exception {
		run(null, "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/no-such-radio");

		assertTrue(updates.isEmpty());
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("true:"));
	}
}
