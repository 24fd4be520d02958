/*
 * Opens LeftAndRightActivity with a recordId so it shows a record's detail list. It reads every
 * row as text through fresh adapter views. The checks cover the order of fields and labels, the
 * dial icon's route through OneTouchDailing and back after a call, and Retry after a network
 * failure. They also cover layouts written without arrays, the Related To row, rows recycled
 * between positions, and the Edit and Duplicate menu items.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.OneTouchDailing;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailTest extends AppFixture {

	/**
	 * A recordId makes chooseFragment pick the detail fragment; the module's name serves as its
	 * label too.
	 */
	private LeftAndRightActivity detail(String module, String id, String name) {
		Intent intent = new Intent(app, LeftAndRightActivity.class).putExtra("recordId", id)
				.putExtra("recordName", name).putExtra("moduleName", module).putExtra("moduleLabel", module);
		return start(LeftAndRightActivity.class, intent);
	}

	/**
	 * Waits for the adapter, then builds each row fresh from its position.
	 */
	private View[] rows(LeftAndRightActivity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = adapter.getView(i, null, list);
		}
		return rows;
	}

	/** A contact's detail lists its fields, named ones first; its phone icon dials and the call's end returns to it. */
	@Test
	public void contactDetailDials() throws Exception {
		login();
		String id = server.addRecord("Contacts", Map.of("first_name", "Ann", "last_name", "Lee", "title", "CFO",
				"department", "Finance", "phone_work", "5550100", "phone_mobile", "5550199",
				"primary_address_street", "1 Main St", "email1", "ann@example.com"));
		LeftAndRightActivity a = detail("Contacts", id, "Ann Lee");
		View[] rows = rows(a);
		StringBuilder shown = new StringBuilder();
		for (View row : rows) {
			shown.append(texts(row));
		}
		// Fields with no value show just their label, as Account Name does at the end.
		assertEquals("Name\nAnn Lee\nTitle\nCFO\nMobile\n5550199\nDepartment\nFinance\n"
				+ "Primary Address Street\n1 Main St\nOffice Phone\n5550100\nEmail Address\nann@example.com\n"
				+ "Account Name\n", shown.toString());
		// Row 1 (Title) has no dial icon; row 2 (Mobile) has one.
		assertEquals(View.GONE, rows[1].findViewById(R.id.touchphone).getVisibility());
		View phone = rows[2].findViewById(R.id.touchphone);
		assertEquals(View.VISIBLE, phone.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A touch-down on the icon, not a click, starts OneTouchDailing.
		phone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent dialling = shadowOf(a).getNextStartedActivity();
		assertEquals(OneTouchDailing.class.getName(), dialling.getComponent().getClassName());
		OneTouchDailing dialler = start(OneTouchDailing.class, dialling);
		Intent dial = shadowOf(dialler).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The Mobile row's icon dials the mobile number.
		assertEquals("tel:5550199", dial.getDataString());
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Off-hook then idle is a finished call, which sends the app back to the same detail.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent back = shadowOf(dialler).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(id, back.getStringExtra("recordId"));
		// A later call no longer comes back to the detail.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(dialler).getNextStartedActivity());
	}

	/** Offline, Retry on the detail's error opens the same record again. */
	@Test
	public void retryReopensDetail() throws Exception {
		login();
		String id = server.addRecord("Accounts", Map.of("name", "Acme"));
		// No active network plus a host under the reserved .invalid domain make the detail's load
		// fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sp.edit().putString("instance_url", "http://crm.invalid").commit();
		LeftAndRightActivity a = detail("Accounts", id, "Acme");
		// ProgressDialog is an AlertDialog too, so the wait skips it and stops at the error
		// dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the Retry click posted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(id, again.getStringExtra("recordId"));
	}

	/** Layout rows given as a bare field name or as an object listing its fields show those fields. */
	@Test
	public void layoutRowsWithoutArrays() throws Exception {
		// The edited data turns the layout row ["duration_minutes", "parent_name"] into a bare
		// field name and an object that lists parent_name.
		serveWith("[\"duration_minutes\", \"parent_name\"], [\"description\"]]",
				"\"duration_minutes\", {\"0\": {\"fields\": [{\"name\": \"parent_name\"}]}}, [\"description\"]]");
		login();
		String call = server.addRecord("Calls", Map.of("name", "Intro", "duration_minutes", "15", "description", "Agenda"));
		StringBuilder shown = new StringBuilder();
		for (View row : rows(detail("Calls", call, "Intro"))) {
			shown.append(texts(row));
		}
		// Both edited rows still give Duration Minutes and Related To, and empty fields show their
		// label alone.
		assertEquals("Subject\nIntro\nStatus\nDirection\nStart Date\nDuration Minutes\n15\nRelated To\n"
				+ "Description\nAgenda\n", shown.toString());
	}

	/** A call's Related To row opens the account it names once the accounts are cached, and nothing before. */
	@Test
	public void relatedRowOpensAccount() throws Exception {
		login();
		String account = server.addRecord("Accounts", Map.of("name", "Acme"));
		String call = server.addRecord("Calls", Map.of("name", "Intro", "status", "Planned",
				"parent_type", "Accounts", "parent_id", account));
		LeftAndRightActivity a = detail("Calls", call, "Intro");
		// Row 5 is Related To, showing the account's name.
		View related = rows(a)[5];
		assertEquals("Related To\nAcme\n", texts(related));
		related.performClick();
		// Before the accounts are cached, the click starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Fetches up to 100 Accounts from offset 0, which puts Acme in the cache.
		CommonUtility.getResponseWithModuleName(sp, app, "get_entry_list", "", "Accounts", 0, 100, null);
		related.performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(account, opened.getStringExtra("recordId"));
		assertEquals("Accounts", opened.getStringExtra("moduleName"));
	}

	/** Rows recycled into each other while scrolling: the share icon dials nothing, the phone row shows the dial icon again. */
	@Test
	public void recycledPhoneAndRelatedRows() throws Exception {
		login();
		String acme = server.addRecord("Accounts", Map.of("name", "Acme"));
		String id = server.addRecord("Accounts", Map.of("name", "Bolt", "phone_office", "5550100",
				"parent_type", "Accounts", "parent_id", acme));
		LeftAndRightActivity a = detail("Accounts", id, "Bolt");
		View[] rows = rows(a);
		int phone = 0, related = 0;
		for (int i = 0; i < rows.length; i++) {
			// Finds the Office Phone and Related To rows by their label.
			phone = texts(rows[i]).startsWith("Office Phone\n") ? i : phone;
			related = texts(rows[i]).startsWith("Related To\n") ? i : related;
		}
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// The phone row's view is handed in as convertView for the Related To position, as
		// scrolling would recycle it.
		View row = list.getAdapter().getView(related, rows[phone], list);
		long now = SystemClock.uptimeMillis();
		// The recycled view's icon, now the share icon, must dial nothing.
		row.findViewById(R.id.touchphone).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
		row = list.getAdapter().getView(phone, row, list);
		// Turned back into the phone row, the same view shows the dial drawable again.
		assertEquals(R.drawable.calls, shadowOf(((ImageView) row.findViewById(R.id.touchphone)).getDrawable()).getCreatedFromResId());
	}

	/** Edit and duplicate show for a creatable module and open the form in their modes; not for Users. */
	@Test
	public void menuOpensEditAndDuplicate() throws Exception {
		login();
		String id = server.addRecord("Accounts", Map.of("name", "Acme"));
		LeftAndRightActivity a = detail("Accounts", id, "Acme");
		// Waiting for the rows lets the menu be built before its texts are read.
		rows(a);
		assertTrue(texts(a.getWindow().getDecorView()).endsWith("Edit\nDuplicate\n"));
		shadowOf(a).clickMenuItem(R.id.edit_button);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("edit", edit.getStringExtra("mode"));
		assertEquals(id, edit.getStringExtra("recordId"));
		// A fresh detail, so the next started intent comes from the Duplicate click alone.
		a = detail("Accounts", id, "Acme");
		rows(a);
		shadowOf(a).clickMenuItem(R.id.duplicate_button);
		assertEquals("duplicate", shadowOf(a).getNextStartedActivity().getStringExtra("mode"));
		// For Users the menu has no Edit item.
		a = detail("Users", "1", "Jane Admin");
		rows(a);
		assertFalse(texts(a.getWindow().getDecorView()).contains("Edit"));
	}
}
