/*
 * Tests the paged record list in LeftAndRightActivity: 20 rows at first, more on scrolling, a
 * further fetch near the end of each hundred, refresh, row clicks, the add form, an empty module,
 * a failed fetch, and the defaults. The helpers read the list through its adapter. `open` waits
 * for the first row, `count` reads the adapter's size, and `scrollToEnd` selects the last row and
 * waits for the list to grow. Records are seeded on the stub server before the screen opens, and
 * the server's request counts show when a fetch happened.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.garvelio.edit.EditView;
import org.garvelio.list.record.Composer;
import org.garvelio.list.record.DynamicListView;
import org.garvelio.list.record.RecordList;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.crm.CrmServer;

public class RecordListTest extends AppFixture {

	private LeftAndRightActivity open(String module) throws Exception {
		LeftAndRightActivity a = start(LeftAndRightActivity.class, new Intent(app, LeftAndRightActivity.class)
				.putExtra("moduleName", module).putExtra("moduleLabel", module));
		waitFor(() -> list(a).getChildCount() > 0);
		return a;
	}

	private static DynamicListView list(LeftAndRightActivity a) {
		return (DynamicListView) a.findViewById(R.id.lsComposer);
	}

	private static int count(LeftAndRightActivity a) {
		// A missing adapter counts as 0, so count can be polled before the list loads.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	private static void scrollToEnd(LeftAndRightActivity a) throws Exception {
		int before = count(a);
		// Selecting the last row triggers the next page; the wait then needs at least one more
		// row, so call this only when more records are due.
		list(a).setSelection(before - 1);
		waitFor(() -> count(a) > before);
	}

	private void addAccounts(int n) {
		for (int i = 0; i < n; i++) {
			// %03d zero-pads the number, so i = 7 gives "Acme 007" and names sort in numeric
			// order, with "Acme 000" first.
			server.addRecord("Accounts", Map.of("name", String.format("Acme %03d", i), "industry", "Banking",
					"account_type", "Customer"));
		}
	}

	/** A module's 25 records show 20 with subtitles, 25 after scrolling, and Refresh shows one added since. */
	@Test
	public void pagesWithSubtitlesScrollsAndRefreshes() throws Exception {
		login();
		addAccounts(25);
		LeftAndRightActivity a = open("Accounts");
		assertEquals(20, count(a));
		String row = texts(list(a).getChildAt(0));
		// A row shows the name, then the industry and type lines.
		assertTrue(row, row.contains("Acme 000\nIndustry: Banking\nType: Customer"));
		scrollToEnd(a);
		assertEquals(25, count(a));

		// "Aardvark Ltd" sorts before every "Acme" name, so after refresh it must be first. It has
		// no industry or type, so both show N/A, and paging restarts at 20 rows.
		server.addRecord("Accounts", Map.of("name", "Aardvark Ltd"));
		shadowOf(a).clickMenuItem(R.id.refresh_button);
		waitFor(() -> count(a) == 20 && texts(list(a)).startsWith("Aardvark Ltd\nIndustry: N/A\nType: N/A"));
	}

	/** A refresh while the loading footer shows leaves no footer once every record is loaded. */
	@Test
	public void refreshLeavesNoStaleFooter() throws Exception {
		login();
		addAccounts(27);
		LeftAndRightActivity a = open("Accounts");
		// With 27 records, only 20 show, so the loading footer is present.
		assertEquals(1, list(a).getFooterViewsCount());
		shadowOf(a).clickMenuItem(R.id.refresh_button);
		// The second get_entry_list request and a visible list mark the refresh as done.
		waitFor(() -> server.requestCount("get_entry_list") == 2 && list(a).getVisibility() == View.VISIBLE);
		scrollToEnd(a);
		assertEquals(27, count(a));
		// Once all 27 rows show, the footer must be removed.
		assertEquals(0, list(a).getFooterViewsCount());
	}

	/** A row opens its record; on a second visit, from the cached rows, Add shows and opens the add form in place. */
	@Test
	public void addButtonAndRowClick() throws Exception {
		login();
		String id = server.addRecord("Accounts", Map.of("name", "Acme"));
		LeftAndRightActivity a = open("Accounts");
		list(a).getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("recordId"));
		assertEquals("Acme", next.getStringExtra("recordName"));

		LeftAndRightActivity b = open("Accounts");
		// Still one request: the second visit shows cached rows without fetching again.
		assertEquals(1, server.requestCount("get_entry_list"));
		assertTrue(texts(b.getWindow().getDecorView()).contains("Add"));
		shadowOf(b).clickMenuItem(R.id.add_button);
		waitFor(() -> b.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof EditView.EditViewFragment);
		// The add form opens in the same activity, which records mode=add on its own intent rather
		// than starting a new screen.
		assertEquals("add", b.getIntent().getStringExtra("mode"));
		waitFor(() -> texts(b.findViewById(android.R.id.content)).startsWith("Name*"));
		assertEquals("Add Accounts", b.getTitle().toString());
	}

	/** An empty module shows the inert "No record found" row; a module the server won't create in has no add button. */
	@Test
	public void emptyModuleAndNoCreateRight() throws Exception {
		// Copies the data with the Contacts entry's edit acl turned from true to false; $1 keeps
		// the matched prefix unchanged.
		String data = Files.readString(Path.of("stubs/crm-data.json")).replaceFirst(
				"(\"Contacts\",\\s*\"acls\": \\{\"edit\": )true", "$1false");
		Path file = Files.createTempFile("crm", ".json");
		Files.writeString(file, data);
		server.stop();
		server = new CrmServer(file.toString());
		// Port 0 asks for any free port; start returns the port used, and the app is pointed at it
		// before logging in.
		sp.edit().putString("instance_url", "http://127.0.0.1:" + server.start(0)).commit();
		login();
		LeftAndRightActivity a = open("Contacts");
		assertEquals("No record found\n", texts(list(a)));
		// performClick returns false when no click listener handled the row.
		assertFalse(list(a).getChildAt(0).performClick());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(texts(a.getWindow().getDecorView()).contains("Add"));
	}

	/** A fetch of the next hundred that fails, here with the server gone, closes its progress dialog. */
	@Test
	public void failedFetchClosesItsDialog() throws Exception {
		login();
		addAccounts(60);
		LeftAndRightActivity a = open("Accounts");
		// Stopping the server after the first page makes the next fetch fail.
		server.stop();
		scrollToEnd(a);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Started without extras, the list shows the Tasks module, as its defaults say. */
	@Test
	public void noExtrasShowsTasks() throws Exception {
		login();
		server.addRecord("Tasks", Map.of("name", "Pay rent"));
		RecordList a = start(RecordList.class, new Intent(app, RecordList.class));
		waitFor(() -> texts(a.getWindow().getDecorView()).contains("Pay rent"));
		assertEquals("Tasks", a.getTitle().toString());
	}

	/** Near the end of the first 100 records the next 100 are fetched, so all 120 can be reached. */
	@Test
	public void fetchesTheNextHundredNearTheEnd() throws Exception {
		login();
		addAccounts(120);
		LeftAndRightActivity a = open("Accounts");
		// Scrolling to 80 rows brings the list near the end of the first hundred records, which
		// triggers the fetch of the next hundred.
		while (count(a) < 80) {
			scrollToEnd(a);
		}
		waitFor(() -> server.requestCount("get_entry_list") == 2 && !ShadowDialog.getLatestDialog().isShowing());
		while (count(a) < 120) {
			scrollToEnd(a);
		}
		// Item 119 is the last of the 120 zero-padded names.
		assertEquals("Acme 119", ((Composer) list(a).getAdapter().getItem(119)).name);
	}
}
