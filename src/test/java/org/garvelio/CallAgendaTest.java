/*
 * Drives the Calls and Meetings agenda that LeftAndRightActivity opens for those modules, with
 * records placed on the CrmServer a given number of days ahead. Rows are compared as text, with
 * section headers as rows of their own. Ticking Held is checked on the server, on the row and in
 * the DataBase cache. Reminders are checked through the scheduled alarms and notifications the
 * shadows expose. Paging is checked by scrolling to the last row.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.list.TimeAlarm;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class CallAgendaTest extends AppFixture {

	/**
	 * date_start is the local date a number of days ahead plus the given time, such as 2 and
	 * "10:00:00".
	 */
	private String add(String module, String name, String status, int days, String time) {
		return server.addRecord(module, Map.of("name", name, "status", status,
				"date_start", LocalDate.now().plusDays(days) + " " + time));
	}

	/**
	 * Without a recordId, a Calls or Meetings module name makes chooseFragment pick
	 * CallListFragment; the wait is for the first row drawn.
	 */
	private ListView agenda(String module) throws Exception {
		login();
		Intent intent = new Intent(app, LeftAndRightActivity.class).putExtra("moduleName", module)
				.putExtra("moduleLabel", module);
		ListView list = (ListView) start(LeftAndRightActivity.class, intent).findViewById(R.id.ca_list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/** Rows the adapter holds, each as its shown texts joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', '|'));
		}
		return out;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * The intent wrapped in the alarm's PendingIntent, whose extras name the record.
	 */
	private static Intent fired(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/**
	 * A Planned call with no direction shows these texts after its name.
	 */
	private static final String PLANNED = "|Direction: N/A|Status: Planned";

	/** Calls sit in their day sections; ticking Held reaches the server and the cache; a future call's alarm notifies. */
	@Test
	public void agendaHeldAndReminder() throws Exception {
		// 23:59:59 keeps the call ahead of the current time for the whole day, so it stays a
		// future call under Today.
		add("Calls", "Call today", "Planned", 0, "23:59:59");
		String tomorrow = add("Calls", "Call tomorrow", "Planned", 1, "10:00:00");
		String later = add("Calls", "Call in five days", "Planned", 5, "10:00:00");
		ListView list = agenda("Calls");
		assertEquals(List.of("Today", "Call today" + PLANNED, "Tomorrow", "Call tomorrow" + PLANNED,
				"Next 7 Days", "Call in five days" + PLANNED), rows(list));

		// Row 3 is Call tomorrow: Today's header, today's call and Tomorrow's header come before
		// it.
		CheckBox held = list.getChildAt(3).findViewById(R.id.checkBox1);
		// Pressed first, as a touch would leave the box before its click.
		held.setPressed(true);
		held.performClick();
		waitFor(() -> "Held".equals(server.record("Calls", tomorrow).get("status")));
		waitFor(() -> rows(list).get(3).equals("Call tomorrow|Direction: N/A|Status: Held"));
		TextView title = list.getAdapter().getView(3, null, list).findViewById(R.id.list_item_entry_title);
		// A Held call's title is drawn struck through.
		assertNotEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		DataBase db = new DataBase(app);
		// In the cache only the ticked call changed; the other two stay Planned.
		for (Record r : db.selectAll("Calls")) {
			assertEquals(r.getId().equals(tomorrow) ? "Held" : "Planned", r.getEventStatus());
		}
		db.close();

		// The alarm is found through the id extra of its intent.
		ScheduledAlarm alarm = alarms().stream().filter(a -> later.equals(fired(a).getStringExtra("id"))).findFirst().get();
		// The alarm fires at the call's start read as UTC, so 10:00 five days ahead is the trigger
		// time in epoch milliseconds.
		assertEquals(LocalDate.now().plusDays(5).atTime(10, 0).toInstant(ZoneOffset.UTC).toEpochMilli(), alarm.triggerAtTime);
		// The alarm's firing is played by finding the receiver that the intent resolves to and
		// calling its onReceive directly.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(fired(alarm), 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(app, fired(alarm));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Call in five days", shadowOf(n).getContentTitle().toString());
		// The notification opens the detail of the call that set the alarm.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LeftAndRightActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(later, open.getStringExtra("recordId"));
	}

	/** A ticked Held box stays ticked after the next page loads. */
	@Test
	public void heldStaysTickedAfterPaging() throws Exception {
		// Eleven calls today, at 23:00 and then 23:11 to 23:20, so Call 0 comes first and one call
		// falls past the first page.
		String first = add("Calls", "Call 0", "Planned", 0, "23:00:00");
		for (int i = 1; i < 11; i++) {
			add("Calls", "Call " + i, "Planned", 0, "23:" + (10 + i) + ":00");
		}
		ListView list = agenda("Calls");
		// Row 1 follows the Today header and holds Call 0.
		CheckBox held = list.getChildAt(1).findViewById(R.id.checkBox1);
		held.setPressed(true);
		held.performClick();
		waitFor(() -> "Held".equals(server.record("Calls", first).get("status")));
		waitFor(() -> rows(list).get(1).endsWith("Status: Held"));
		// Selecting the last loaded row makes the list load the next page.
		list.setSelection(9);
		// The footer's removal marks the end of the load, and more than ten rows means the
		// eleventh call was added.
		waitFor(() -> list.getFooterViewsCount() == 0 && rows(list).size() > 10);
		// A freshly built row for Call 0 still shows the tick after the adapter took the new page.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox1)).isChecked());
	}

	/** A Held tick that cannot reach the server is taken back. */
	@Test
	public void heldNotSavedIsUnticked() throws Exception {
		String call = add("Calls", "Call today", "Planned", 0, "23:59:59");
		ListView list = agenda("Calls");
		// With the server down, the status update cannot be sent.
		server.stop();
		CheckBox held = list.getChildAt(1).findViewById(R.id.checkBox1);
		held.setPressed(true);
		held.performClick();
		// The box clears again by itself once the update fails.
		waitFor(() -> !((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		assertEquals("Planned", server.record("Calls", call).get("status"));
	}

	/** Calls' and meetings' alarms stand side by side, and each fired reminder keeps its notification and its record. */
	@Test
	public void remindersKeepTheirOwnAlarmNotificationAndRecord() throws Exception {
		String a = add("Calls", "Call A", "Planned", 2, "10:00:00");
		String b = add("Calls", "Call B", "Planned", 3, "10:00:00");
		add("Meetings", "Meeting A", "Planned", 2, "11:00:00");
		add("Meetings", "Meeting B", "Planned", 3, "11:00:00");
		// Opening each agenda schedules the reminders of its future, unheld records.
		agenda("Calls");
		agenda("Meetings");
		// Four alarms, one per record, so a meeting's alarm does not replace a call's.
		assertEquals(Set.of("Call A", "Call B", "Meeting A", "Meeting B"),
				alarms().stream().map(x -> fired(x).getStringExtra("name")).collect(Collectors.toSet()));
		for (ScheduledAlarm alarm : alarms()) {
			if (fired(alarm).getStringExtra("name").startsWith("Call")) {
				// Only the two calls' alarms fire, through TimeAlarm directly.
				new TimeAlarm().onReceive(app, fired(alarm));
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// toMap throws on a repeated title, so two notifications with the same title, or one
		// replacing the other, would fail the check.
		Map<String, String> opens = shadowOf(nm).getAllNotifications().stream().collect(Collectors.toMap(
				n -> shadowOf(n).getContentTitle().toString(),
				n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("recordId")));
		assertEquals(Map.of("Call A", a, "Call B", b), opens);
	}

	/** Day 7 is in Next 7 Days, day 8 in Later; Held and past calls get no alarm. */
	@Test
	public void sectionBoundariesAndAlarmRules() throws Exception {
		// Midnight today is already past, yet it still sits under Today.
		add("Calls", "Early today", "Planned", 0, "00:00:00");
		add("Calls", "Day seven", "Planned", 7, "09:00:00");
		add("Calls", "Day eight", "Planned", 8, "09:00:00");
		add("Calls", "Day eight done", "Held", 8, "10:00:00");
		ListView list = agenda("Calls");
		// Seven days ahead still counts as Next 7 Days and eight as Later; with nothing tomorrow,
		// the Tomorrow header is left out.
		assertEquals(List.of("Today", "Early today" + PLANNED, "Next 7 Days", "Day seven" + PLANNED, "Later",
				"Day eight" + PLANNED, "Day eight done|Direction: N/A|Status: Held"), rows(list));
		// Row 6, the Held call, shows its box ticked.
		assertTrue(((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.checkBox1)).isChecked());
		// No alarm for the past call at midnight or for the Held one, leaving only the two future
		// Planned calls.
		assertEquals(Set.of("Day seven", "Day eight"),
				alarms().stream().map(a -> fired(a).getStringExtra("name")).collect(Collectors.toSet()));
	}

	/** An agenda with no calls shows the "No record found" row, which opens nothing. */
	@Test
	public void emptyAgenda() throws Exception {
		ListView list = agenda("Calls");
		// The agenda shows a single row with this text.
		assertEquals(List.of("No record found"), rows(list));
		// Clicking that row starts nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Meetings page 10 rows at a time, and scrolling to the end loads the rest, even a single row. */
	@Test
	public void scrollingLoadsNextPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten meetings three days ahead, at 10:00 to 19:00 in order.
			add("Meetings", "Meeting " + i, "Planned", 3, "1" + i + ":00:00");
		}
		ListView list = agenda("Meetings");
		// The first load holds ten rows.
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		// Eleven rows after paging are the header and the ten meetings, with Meeting 9 last, so it
		// came only with the next page.
		waitFor(() -> list.getFooterViewsCount() == 0 && rows(list).size() == 11);
		assertEquals("Meeting 9", rows(list).get(10).split("\\|")[0]);
	}
}
