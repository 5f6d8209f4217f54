package com.obvizo.v2.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.content.DataManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helpers: waiting on the main looper for the app's work on other threads, opening a detail screen from its list,
 * the state a screen leaves for a new process.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the value is there (not null), for at most the time given: the value. */
	public static <T> T awaitValue(long timeoutMillis, Supplier<T> value) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most the time given. */
	public static void await(long timeoutMillis, BooleanSupplier condition) {
		awaitValue(timeoutMillis, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** The section's tab in the root, its list loaded, a tap on the row: the detail screen of the intent it starts. */
	public static <A extends Activity> A openFromList(Class<A> detailType, String sectionId, int position, long timeoutMillis) {
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class,
				new Intent().putExtra(HomeRootActivity.EXTRA_SECTION_ID, sectionId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = root.getSupportFragmentManager().findFragmentByTag(sectionId).requireView().findViewById(R.id.list_recycler_view);
		await(timeoutMillis, () -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 5000);
			return list.findViewHolderForAdapterPosition(position) != null;
		});
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals(detailType.getName(), detail.getComponent().getClassName());
		A activity = Robolectric.buildActivity(detailType, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The state the screen saves, then the app's process ended: the cache holds none of the feeds' items any more. */
	public static Bundle stateLeftForANewProcess(Class<? extends Activity> type, Intent intent) throws ReflectiveOperationException {
		Bundle state = new Bundle();
		Robolectric.buildActivity(type, intent).setup().saveInstanceState(state);
		Field cache = DataManager.class.getDeclaredField("sInstance");
		cache.setAccessible(true);
		cache.set(null, null);
		return state;
	}
}
