/*
 * Checks the event list sections on a root activity opened on a chosen section, with feeds from
 * the stub backend. open builds the root, takes that section's fragment view and recycler into
 * fields for the helpers, and waits until enough rows are loaded and laid out. Agenda lists group
 * events by day under a floating date bullet that follows the topmost group while scrolling.
 * Festival lists run in hour mode, with each cell's own time or an all-day icon. The last test
 * covers loading the next page and the bullet giving way to a cell's own date when scrolling back
 * up.
 */
package com.obvizo.v2.core.events.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.events.list.indicator.EventListCardIndicator;
import com.obvizo.v2.core.events.list.views.EventListCardCell;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	private View section;
	private RecyclerView list;

	@Before
	public void startBackend() {
		BackendServer.ensureRunning();
	}

	/** Runs the main looper until the condition holds (the feed comes from another thread). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Screens.await(10000, condition);
	}

	/**
	 * rows is the smallest adapter count to wait for, and the child-count check makes sure at
	 * least one cell is laid out before the tests read views.
	 */
	private HomeRootActivity open(String sectionId, int rows) throws InterruptedException {
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class,
				new Intent().putExtra(HomeRootActivity.EXTRA_SECTION_ID, sectionId)).setup().get();
		// Idling after setup lets the section fragment be attached before it is looked up by its
		// tag, which is the section id.
		shadowOf(Looper.getMainLooper()).idle();
		section = root.getSupportFragmentManager().findFragmentByTag(sectionId).getView();
		list = section.findViewById(R.id.list_recycler_view);
		waitFor(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0);
		return root;
	}

	private EventListCardIndicator indicator(int position) {
		// Each adapter position has an indicator object that carries the event and its day-group
		// info.
		return (EventListCardIndicator) ((GBBaseRecyclerAdapter<?>) list.getAdapter()).getGBRecycleViewIndicator(position);
	}

	/** The date bullet over the list (the cells' date containers have the same id). */
	private static View floatingBullet(View view) {
		// Searches depth-first from the given view, and the ConstraintLayout check is what keeps a
		// cell's date container from matching; null comes back when no bullet exists.
		if (view instanceof ConstraintLayout && view.getId() == R.id.event_date_indicator) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View bullet = floatingBullet(((ViewGroup) view).getChildAt(i));
			if (bullet != null) {
				return bullet;
			}
		}
		return null;
	}

	private static String text(View container, int id) {
		return ((TextView) container.findViewById(id)).getText().toString();
	}

	@Test
	public void theAgendaListsItsEventsByDayUnderTheFloatingBulletThatFollowsTheScroll() throws InterruptedException {
		HomeRootActivity root = open("agenda", 6);

		// in date order, one group a day: the 14th (two events), the 15th, the 17th, the 20th (two)
		String[] titles = { "Morning market tour", "Open-air cinema", "Street art weekend", "Jazz on the roof", "Harbour run", "Kite festival" };
		int[] groups = { 0, 0, 1, 2, 3, 3 };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], indicator(i).getEvent().getTitle());
			assertEquals(groups[i], indicator(i).getGroupInfo().getGroupIndex());
			// A row is first in its group when it is row 0 or its group differs from the previous
			// row's: row 1 (group 0 after 0) is not first, and row 2 (group 1 after 0) is.
			assertEquals(i == 0 || groups[i] != groups[i - 1], indicator(i).getGroupInfo().isFirstInTheGroup());
		}
		View bullet = floatingBullet(section);
		assertEquals(View.VISIBLE, bullet.getVisibility());
		assertEquals("14", text(bullet, R.id.event_date_day));

		// scrolled until the 15th's event is the topmost one, the bullet shows the 15th
		while (list.getChildAdapterPosition(list.getChildAt(0)) < 2 || list.getChildAt(0).getBottom() < bullet.getBottom()) {
			list.scrollBy(0, 4);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("15", text(bullet, R.id.event_date_day));
		assertEquals(View.VISIBLE, bullet.getVisibility());

		// the all-day event's cell says so
		EventListCardCell allDay = (EventListCardCell) list.getLayoutManager().findViewByPosition(2);
		// Position 2 is the all-day event, and its info text is the all-day string resource rather
		// than a time.
		assertEquals(root.getString(R.string.event_all_day), allDay.getMInfos().getText().toString());

		// a tap opens the event's detail
		allDay.performClick();
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals("com.obvizo.v2.core.events.detail.activities.EventDetailActivity", detail.getComponent().getClassName());
		// selectedItem carries the tapped cell's adapter position, 2 here.
		assertEquals(2, detail.getIntExtra("selectedItem", -1));
	}

	@Test
	public void inHourModeEachCellShowsItsOwnTimeAndAnAllDayEventItsIcon() throws InterruptedException {
		open("festival", 4);

		// In hour mode the floating bullet is hidden, and each cell shows its own date container
		// without the day number.
		assertEquals(View.GONE, floatingBullet(section).getVisibility());
		// Each of the first three rows is scrolled into view first, so that its cell exists when
		// looked up by position.
		for (int position = 0; position < 3; position++) {
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			EventListCardCell cell = (EventListCardCell) list.getLayoutManager().findViewByPosition(position);
			assertEquals(View.VISIBLE, cell.getMDateContainer().getVisibility());
			assertEquals(View.GONE, cell.getMDateDay().getVisibility());
			if (indicator(position).getEvent().isAllDay()) {
				assertEquals("Crafts village", indicator(position).getEvent().getTitle());
				assertEquals(View.VISIBLE, cell.getMAllDayIcon().getVisibility());
				assertEquals(View.GONE, cell.getMTimeText().getVisibility());
			} else {
				// The expected time uses the default locale's short time format, so it agrees with
				// the cell whatever locale the test runs in.
				String hour = DateFormat.getTimeInstance(DateFormat.SHORT).format(indicator(position).getEvent().getDateObject());
				assertEquals(hour, cell.getMTimeText().getText().toString());
				assertEquals(View.GONE, cell.getMAllDayIcon().getVisibility());
			}
		}
	}

	@Test
	public void atTheEndTheNextPageKeepsTheAllDayTimeAndBackUpADaysDateGoesDownWithTheBottomOfItsCell() throws InterruptedException {
		open("agenda", 6);
		View bullet = floatingBullet(section);
		// the end of the list brings the next page (the concert of the 25th); the all-day event keeps its noon
		list.scrollToPosition(5);
		waitFor(() -> list.getAdapter().getItemCount() == 7);
		assertEquals("2030-06-15 12:00:00", indicator(2).getEvent().getDate());

		// scrolled back up until the 15th's cell reaches the bullet, which hides
		while ((list.getChildAdapterPosition(list.getChildAt(0)) != 2 || bullet.getVisibility() == View.VISIBLE) && list.canScrollVertically(-1)) {
			list.scrollBy(0, -4);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the 15th's date is at the bottom of its cell, in sight where the bullet was
		EventListCardCell cell = (EventListCardCell) list.getChildAt(0);
		assertEquals("15", cell.getMDateDay().getText().toString());
		assertEquals(View.VISIBLE, cell.getMDateContainer().getVisibility());
		int[] date = new int[2];
		cell.getMDateContainer().getLocationInWindow(date);
		int[] place = new int[2];
		bullet.getLocationInWindow(place);
		// A y of 0 or more keeps the date inside the window, and a y no greater than the bullet's
		// puts it no lower than the bullet's top edge.
		assertTrue("date at " + date[1] + ", bullet at " + place[1], date[1] >= 0 && date[1] <= place[1]);
	}
}
