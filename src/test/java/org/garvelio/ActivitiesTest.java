/*
 * Checks the upcoming-activity list against records placed on the CrmServer. The records are added
 * in shuffled order, some in the past. The tests check the list's date order and its exclusion of
 * past records, a reload through the Refresh button, the extras of the intent a row click starts,
 * and the single empty row when nothing lies ahead.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.garvelio.list.record.ActivityList;
import org.junit.Test;

public class ActivitiesTest extends AppFixture {

	private ActivityList activity;

	/**
	 * The server's time format in UTC, hours from now; a negative count gives a past time, for
	 * example -24 for yesterday.
	 */
	private static String inHours(int hours) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
				.format(ZonedDateTime.now(ZoneOffset.UTC).plusHours(hours));
	}

	private static String row(ListView list, int i) {
		// A fresh row view each time (null convertView), so its texts come only from the item at
		// i.
		return texts(list.getAdapter().getView(i, null, list)).trim();
	}

	private ListView open() throws Exception {
		login();
		activity = start(ActivityList.class, new Intent(app, ActivityList.class));
		return (ListView) activity.findViewById(R.id.activitieslist);
	}

	/** Lists calls, meetings and tasks ahead soonest first, reloads on Refresh, and a click opens the record. */
	@Test
	public void upcomingListRefreshesAndOpensRecord() throws Exception {
		// Added out of time order, with one call a day in the past, so only the sort can give the
		// expected order and only the past filter the count of three.
		server.addRecord("Calls", Map.of("name", "Call later", "date_start", inHours(48)));
		server.addRecord("Tasks", Map.of("name", "Task last", "date_due", inHours(72)));
		server.addRecord("Meetings", Map.of("name", "Meeting first", "date_start", inHours(24)));
		server.addRecord("Calls", Map.of("name", "Call past", "date_start", inHours(-24)));
		ListView list = open();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Meeting first", row(list, 0));
		assertEquals("Call later", row(list, 1));
		assertEquals("Task last", row(list, 2));

		// Added after the first load, so it shows only through the Refresh button, and two hours
		// ahead it must land first.
		String id = server.addRecord("Calls", Map.of("name", "Call soon", "date_start", inHours(2)));
		activity.findViewById(R.id.RefreshButton).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Call soon", row(list, 0));

		// Row 0 is now the new call, so the started intent must carry its id, name and module.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("recordId"));
		assertEquals("Call soon", next.getStringExtra("recordName"));
		assertEquals("Calls", next.getStringExtra("moduleName"));
	}

	/** With nothing ahead the list shows the single empty row, and its click opens nothing. */
	@Test
	public void noneAheadShowsEmptyRow() throws Exception {
		// Due an hour ago, the only task is past, so nothing lies ahead.
		server.addRecord("Tasks", Map.of("name", "Task done", "date_due", inHours(-1)));
		ListView list = open();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.empty_activityResult), row(list, 0));
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
