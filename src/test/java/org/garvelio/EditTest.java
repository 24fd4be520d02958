/*
 * Drives the edit form in LeftAndRightActivity against the stub server. Each test logs in, builds
 * the module layouts, opens the form as new, edit or duplicate, fills the views the form builds,
 * and saves through the menu. The helpers share the current activity in host and its controller,
 * so open must run before pickDate, dialog, pickRelated or save, and a recreate must replace host.
 * Results are checked both in the server's stored record and in the local DataBase. Field views
 * are found by their position in the form, counting from 0.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;
import java.util.Map;

import org.garvelio.database.DataBase;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.DatetimeActivity;
import org.garvelio.versionutils.IntentActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditTest extends AppFixture {

	private LeftAndRightActivity host;
	private ActivityController<LeftAndRightActivity> controller;

	/**
	 * Opens an Accounts form; a null mode means a new record and a null id means no record.
	 */
	private LinearLayout open(String mode, String id) throws Exception {
		return open("Accounts", mode, id);
	}

	/**
	 * Logs in and generates the module layouts before the activity starts, then waits for the
	 * first field so callers get a filled layout.
	 */
	private LinearLayout open(String module, String mode, String id) throws Exception {
		login();
		LayoutAndRecordFetchActivity.ModuleViewGenerator(sp, app);
		Intent intent = new Intent(app, LeftAndRightActivity.class).putExtra("moduleName", module)
				.putExtra("moduleLabel", module).putExtra("recordId", id).putExtra("mode", mode);
		controller = Robolectric.buildActivity(LeftAndRightActivity.class, intent).setup();
		host = controller.get();
		// A record the server does not have returns null at once, because no field will ever
		// appear and the wait below would never end; missingRecordReported relies on this.
		if (id != null && server.record(module, id) == null) {
			return null;
		}
		if (mode == null) {
			IntentActivity.AddInEdit(host, "Accounts", "Accounts");
		}
		// Waits until the layout exists and holds at least one field view; returning earlier would
		// hand the caller a null or empty layout.
		waitFor(() -> host.findViewById(R.id.editview_linearlayout) != null
				&& ((ViewGroup) host.findViewById(R.id.editview_linearlayout)).getChildCount() > 0);
		return (LinearLayout) host.findViewById(R.id.editview_linearlayout);
	}

	/**
	 * Clicks a date field, runs the DatetimeActivity it started, sets the date and 09:05, and
	 * hands the picker's result back to host before returning the field's text. The month is
	 * zero-based as in DatePicker, so month 2 shows as 03 in the text.
	 */
	private String pickDate(View button, int year, int month, int day) throws Exception {
		button.performClick();
		Intent asked = shadowOf(host).getNextStartedActivity();
		DatetimeActivity picker = start(DatetimeActivity.class, asked);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(9);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(5);
		picker.findViewById(R.id.buttonSet).performClick();
		// The result must be delivered by hand for the same intent that was started, or the field
		// would stay unchanged.
		shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		return ((TextView) button).getText().toString();
	}

	private static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the fragment with this tag exists in host's current fragment manager and has
	 * created its dialog.
	 */
	private Dialog dialog(String tag) throws Exception {
		waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * The search button is the second child of the field's row. It opens the query dialog, whose
	 * search lists matches in a second dialog, and the first match is picked.
	 */
	private void pickRelated(View field, String text) throws Exception {
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		Dialog first = dialog("firstSearchDialog");
		((EditText) first.findViewById(R.id.search_query)).setText(text);
		first.findViewById(R.id.search).performClick();
		ListView found = (ListView) dialog("secondDialog").findViewById(R.id.list);
		// Matches arrive only after the search, so the list is empty until then.
		waitFor(() -> found.getChildCount() > 0);
		found.performItemClick(found.getChildAt(0), 0, 0);
	}

	/**
	 * Saving ends by starting the saved record's detail screen; its recordId extra is the id the
	 * server gave the record.
	 */
	private String save() throws Exception {
		shadowOf(host).clickMenuItem(R.id.save_button);
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity().getStringExtra("recordId");
	}

	/** An account added with every field type, dates picked and relations searched, is saved, stored, and its detail opens. */
	@Test
	public void addAccount() throws Exception {
		// The contact and parent are added after the form opens; they are only reached through the
		// searches further down.
		LinearLayout form = open(null, null);
		String contact = server.addRecord("Contacts", Map.of("first_name", "Bob", "last_name", "Stone"));
		String parent = server.addRecord("Accounts", Map.of("name", "Globex"));
		((EditText) form.findViewById(0)).setText("Initech");
		((EditText) form.findViewById(1)).setText("5550123");
		((Spinner) form.findViewById(2)).setSelection(1);
		((Spinner) form.findViewById(3)).setSelection(2);
		((EditText) form.findViewById(4)).setText("initech.example");
		assertEquals("2024-03-07", pickDate(form.findViewById(5), 2024, 2, 7));
		// A date-time field shows the picked time with seconds, while the date field at 5 shows
		// only the date.
		assertEquals("2025-11-20 09:05:00", pickDate(form.findViewById(6), 2025, 10, 20));
		form.findViewById(7).performClick();
		pickRelated(form.findViewById(8), "Sto");
		pickRelated(form.findViewById(9), "Glob");
		// A new form starts assigned to the logged-in user, and the pick then replaces that with
		// Jim Sales, whose id is 2.
		assertEquals("Jane Admin", text(form, 10));
		pickRelated(form.findViewById(10), "Jim");
		String id = save();
		// The saved record is also written to the local database under the server's id.
		assertEquals(id, new DataBase(app).selectidmodule("Initech").get(0).getId());
		// Pairs of field name and expected stored value. Selections 1 and 2 of the two spinners
		// are stored as Partner and Technology, the checked box as 1, and each relation stores
		// both a name and an id.
		String[] want = {"name", "Initech", "phone_office", "5550123", "account_type", "Partner", "industry", "Technology",
				"website", "initech.example", "founded", "2024-03-07", "next_review", "2025-11-20 09:05:00",
				"is_partner", "1", "contact_name", "Bob Stone", "contact_id", contact, "parent_name", "Globex",
				"parent_id", parent, "parent_type", "Accounts", "assigned_user_name", "Jim Sales", "assigned_user_id", "2"};
		for (int i = 0; i < want.length; i += 2) {
			// The field name is the assertion message, so a failure names the field.
			assertEquals(want[i], want[i + 1], server.record("Accounts", id).get(want[i]));
		}
	}

	/** A time field's picker gives the picked date rather than emptying the field. */
	@Test
	public void timeFieldKeepsPickedDate() throws Exception {
		// The served layout has its date type swapped for time, so field 5 becomes a time field.
		serveWith("\"type\": \"date\"", "\"type\": \"time\"");
		assertEquals("2024-03-07", pickDate(open(null, null).findViewById(5), 2024, 2, 7));
	}

	/** Edit fills the form from the record and updates it and its stored row; duplicate saves a second record. */
	@Test
	public void editAndDuplicate() throws Exception {
		String parent = server.addRecord("Accounts", Map.of("name", "Globex"));
		String id = server.addRecord("Accounts", Map.of("name", "Acme", "industry", "Banking", "founded", "2020-01-02",
				"is_partner", "1", "assigned_user_id", "2", "parent_type", "Accounts", "parent_id", parent));
		LinearLayout form = open("edit", id);
		CommonUtility.getResponseWithModuleName(sp, app, "get_entry_list", "", "Accounts", 0, 100, null);
		// A single string compares six shown values: name, industry, founded, checkbox, parent
		// name and the assigned user's name.
		assertEquals("[Acme, Banking, 2020-01-02, true, Globex, Jim Sales]", List.of(text(form, 0),
				((Spinner) form.findViewById(3)).getSelectedItem(), text(form, 5),
				((CheckBox) form.findViewById(7)).isChecked(), text(form, 9), text(form, 10)).toString());
		((EditText) form.findViewById(0)).setText("Acme Corp");
		assertEquals(id, save());
		// There are still two records, Globex and Acme, so the edit updated Acme in place.
		assertEquals(2, server.records("Accounts").size());
		Map<String, String> edited = server.record("Accounts", id);
		assertEquals("[Acme Corp, Banking, 2, Globex]", List.of(edited.get("name"), edited.get("industry"),
				edited.get("assigned_user_id"), edited.get("parent_name")).toString());
		// A field left empty in the record stays empty after the save.
		assertEquals("", edited.get("account_type"));
		assertEquals(id, new DataBase(app).selectidmodule("Acme Corp").get(0).getId());
		open("duplicate", id);
		String copy = save();
		assertEquals(3, server.records("Accounts").size());
		// Name and is_partner are joined, so "Acme Corp" and "1" give "Acme Corp1".
		assertEquals("Acme Corp1", server.record("Accounts", copy).get("name") + server.record("Accounts", copy).get("is_partner"));
		// The local database now holds both the original and the copy under the same name.
		assertEquals(2, new DataBase(app).selectidmodule("Acme Corp").size());
	}

	/** Editing a call related to a contact shows that type and keeps the type and the contact. */
	@Test
	public void editKeepsParent() throws Exception {
		String contact = server.addRecord("Contacts", Map.of("first_name", "Bob", "last_name", "Stone"));
		String id = server.addRecord("Calls", Map.of("name", "Call Bob", "parent_type", "Contacts", "parent_id", contact));
		LinearLayout form = open("Calls", "edit", id);
		View parent = form.findViewById(4);
		assertEquals("Bob Stone", ((TextView) parent).getText().toString());
		// The parent-type spinner is the first child of the row two levels above the parent field.
		assertEquals("Contacts", ((Spinner) ((ViewGroup) parent.getParent().getParent()).getChildAt(0)).getSelectedItem());
		((EditText) form.findViewById(0)).setText("Call Bob again");
		assertEquals(id, save());
		Map<String, String> call = server.record("Calls", id);
		assertEquals("[Call Bob again, Contacts, " + contact + "]",
				List.of(call.get("name"), call.get("parent_type"), call.get("parent_id")).toString());
	}

	/** Both search dialogs come back after a rotation, and the pick still fills the form and is saved. */
	@Test
	public void searchDialogsSurviveRotation() throws Exception {
		String contact = server.addRecord("Contacts", Map.of("first_name", "Bob", "last_name", "Stone"));
		String id = server.addRecord("Accounts", Map.of("name", "Acme"));
		((ViewGroup) open("edit", id).findViewById(8).getParent()).getChildAt(1).performClick();
		// Waits for the first dialog, so that it is already showing when the rotation happens.
		dialog("firstSearchDialog");
		// recreate replaces the activity, so host must be updated or dialog would search the old
		// one.
		host = controller.recreate().get();
		Dialog first = dialog("firstSearchDialog");
		((EditText) first.findViewById(R.id.search_query)).setText("Sto");
		first.findViewById(R.id.search).performClick();
		dialog("secondDialog");
		host = controller.recreate().get();
		ListView found = (ListView) dialog("secondDialog").findViewById(R.id.list);
		// The form is rebuilt after the rotation, so field 8 has to exist again before a pick can
		// fill it.
		waitFor(() -> found.getChildCount() > 0 && host.findViewById(8) != null);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Reads through the new window, because the layout from before the rotation belongs to the
		// destroyed activity.
		assertEquals("Bob Stone", text(host.getWindow().getDecorView(), 8));
		assertEquals(id, save());
		assertEquals(contact, server.record("Accounts", id).get("contact_id"));
	}

	/** Editing a record the server no longer has tells the user the form could not be loaded. */
	@Test
	public void missingRecordReported() throws Exception {
		// open returns early here, because the server has no such record.
		open("edit", "gone");
		// A ProgressDialog is also an AlertDialog, so it is skipped to reach the error alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("The form could not be loaded completely.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A duplicate is linked to the same contact, parent and assigned user as its original. */
	@Test
	public void duplicateKeepsRelations() throws Exception {
		String contact = server.addRecord("Contacts", Map.of("first_name", "Bob", "last_name", "Stone"));
		String id = server.addRecord("Accounts", Map.of("name", "Acme", "contact_id", contact, "assigned_user_id", "2",
				"parent_type", "Contacts", "parent_id", contact));
		open("duplicate", id);
		String copy = save();
		for (String field : new String[] {"contact_id", "assigned_user_id", "parent_type", "parent_id"}) {
			assertEquals(field, server.record("Accounts", id).get(field), server.record("Accounts", copy).get(field));
		}
	}

	/** An empty mandatory field is refused with its alert and nothing reaches the server. */
	@Test
	public void emptyMandatoryRefused() throws Exception {
		open(null, null);
		shadowOf(host).clickMenuItem(R.id.save_button);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Mandatory field Name can't be Empty.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A set_entry count of zero shows that nothing was sent.
		assertEquals(0, server.requestCount("set_entry"));
	}

	/**
	 * Fake contacts provider: its query returns one phone number when the first selection argument
	 * is 7 and an empty cursor for any other; the other operations do nothing.
	 */
	public static class Phones extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {Phone.NUMBER});
			if (args[0].equals("7")) c.addRow(new Object[] {"5550777"});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone field's button picks a contact and fills in its number; one without a number clears it. */
	@Test
	public void phoneFromContacts() throws Exception {
		// Registered under the contacts authority, so the URI of the picked contact is answered by
		// Phones.
		Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
		View phone = open(null, null).findViewById(1);
		// Contact 7 fills the number. Contact 8 follows it to show that a contact with no number
		// clears the field rather than keeping 5550777.
		for (String contact : new String[] {"7", "8"}) {
			((ViewGroup) phone.getParent()).getChildAt(1).performClick();
			Intent asked = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			shadowOf(host).receiveResult(asked, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contact)));
			assertEquals(contact.equals("7") ? "5550777" : "", ((TextView) phone).getText().toString());
		}
	}
}
