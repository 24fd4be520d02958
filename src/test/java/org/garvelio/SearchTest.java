/*
 * Tests searching the Accounts list: an empty query, a miss, matches, a screen rebuilt from its
 * intent, opening a match, and going home. The `search` helper opens the list once per test, fills
 * the search dialog, and starts SearchedList from the intent the list recorded. It returns null
 * when the list starts nothing.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.garvelio.list.DetailList;
import org.garvelio.list.SearchedList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppFixture {

	/**
	 * JUnit 4 builds a new test instance for each test, so this starts null every test and is
	 * reused only across searches within one test.
	 */
	private LeftAndRightActivity accounts;

	/** Opens the Accounts list, searches it for text and returns the SearchedList it starts (null if none). */
	private SearchedList search(String text) throws Exception {
		if (accounts == null) {
			accounts = start(LeftAndRightActivity.class, new Intent(app, LeftAndRightActivity.class)
					.putExtra("moduleName", "Accounts").putExtra("moduleLabel", "Accounts"));
			waitFor(() -> ((ListView) accounts.findViewById(R.id.lsComposer)).getChildCount() > 0);
		}
		shadowOf(accounts).clickMenuItem(R.id.search_button);
		// The dialog opens after the menu click, so the test waits until it is showing before
		// filling it in.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_query)).setText(text);
		dialog.findViewById(R.id.search).performClick();
		// A refused search starts no activity, so callers see null.
		Intent next = shadowOf(accounts).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		SearchedList found = start(SearchedList.class, next);
		waitFor(() -> list(found).getChildCount() > 0);
		return found;
	}

	private static ListView list(SearchedList a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** A search lists the server's matches, a click opens the record's detail, and home goes back to the list. */
	@Test
	public void findsTwoOfThreeAndOpensOne() throws Exception {
		login();
		String id = server.addRecord("Accounts", Map.of("name", "Blue Harbor"));
		server.addRecord("Accounts", Map.of("name", "Red Mill"));
		server.addRecord("Accounts", Map.of("name", "Old Blue Inn"));
		SearchedList found = search("blue");
		// The two names containing "blue" are listed, and "Red Mill" is left out, so the match
		// ignores case.
		assertEquals("Blue Harbor\nOld Blue Inn\n", texts(list(found)));
		assertEquals("Searched Accounts", found.getTitle().toString());
		// Turned, the screen is built again from its saved state and lists the same matches.
		ActivityController<SearchedList> turned = Robolectric.buildActivity(SearchedList.class, found.getIntent()).setup();
		waitFor(() -> list(turned.get()).getChildCount() > 0);
		SearchedList again = turned.recreate().get();
		waitFor(() -> list(again).getChildCount() > 0);
		assertEquals("Blue Harbor\nOld Blue Inn\n", texts(list(again)));

		// Row 0 is "Blue Harbor", whose id is the one expected in the detail intent.
		shadowOf(list(found)).performItemClick(0);
		Intent detail = shadowOf(found).getNextStartedActivity();
		assertEquals(DetailList.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("recordId"));
		assertEquals("Accounts", detail.getStringExtra("moduleName"));

		shadowOf(found).clickMenuItem(android.R.id.home);
		Intent back = shadowOf(found).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Accounts", back.getStringExtra("moduleName"));
	}

	/** Empty text is refused with an alert; a miss shows the empty-result row, which opens nothing. */
	@Test
	public void emptyTextAndMissShowTheirMessages() throws Exception {
		login();
		server.addRecord("Accounts", Map.of("name", "Blue Harbor"));
		// The empty query starts nothing and leaves an alert with the empty_search message.
		assertNull(search(""));
		assertEquals(app.getString(R.string.empty_search),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		SearchedList found = search("zebra");
		assertEquals(app.getString(R.string.empty_searchResult) + "\n", texts(list(found)));
		// The row for an empty result has no record, so a click on it starts no activity.
		shadowOf(list(found)).performItemClick(0);
		assertNull(shadowOf(found).getNextStartedActivity());
	}
}
