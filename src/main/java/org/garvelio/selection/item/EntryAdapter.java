/*
 * Shows a list that mixes section headers with entry rows, where each entry has a checkbox meaning
 * its status is "Held". The ckvalue list holds one flag per position in items. The constructor and
 * setchkbox build it from each entry's eventstatus, and getView reads it to set the box,
 * strike-through and colour. A user tap calls checkchnage, which sends the new status to the
 * server off the UI thread. Only after that succeeds does it update the local database, the flag
 * and the item, then redraw. If items changes length, ckvalue has to be rebuilt before the next
 * redraw or getView will index past it.
 */
package org.garvelio.selection.item;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.garvelio.R;
import org.garvelio.database.DataBase;
import org.garvelio.edit.EditViewHelper;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;

public class EntryAdapter extends ArrayAdapter<Item> {

	private Context context;
	/**
	 * This is the same list handed to super, so replacing an element here changes what the adapter
	 * draws.
	 */
	public ArrayList<Item> items;
	private LayoutInflater vi;
	/**
	 * Index-aligned with items: true when that entry's eventstatus is exactly "Held", and always
	 * false for sections.
	 */
	private ArrayList<Boolean> ckvalue = null;
	private SharedPreferences mSP;
	/**
	 * Selects the server layout and record and the database module, and "Calls" decides which
	 * subtitle carries the status text.
	 */
	private String moduleName;

	public EntryAdapter(Context context, ArrayList<Item> items,
			String moduleName) {
		super(context, 0, items);
		this.items = items;
		this.context = context;
		this.moduleName = moduleName;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		ckvalue = new ArrayList<Boolean>();

		// Adds exactly one flag per item, headers included, so a position in items is also a
		// position in ckvalue.
		for (int i = 0; i < items.size(); i++) {
			Item values = items.get(i);

			if (!values.isSection()) {
				EntryItem ei = (EntryItem) values;
				if (ei.eventstatus.equals("Held")) {
					ckvalue.add(true);
				} else {
					ckvalue.add(false);

				}
			} else {
				ckvalue.add(false);
			}

		}
	}

	/**
	 * Overide getView so that we are able to create list item rows in n number
	 * of ways.  We are choose between Section items and Entry items.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final Item i = items.get(position);

		if (i != null) {
			if (i.isSection()) {
				SectionItem si = (SectionItem) i;
				// A new row is inflated on every call and convertView is not reused, so a header
				// view never has to be turned back into an entry view.
				v = vi.inflate(R.layout.list_item_section, null);
				// Header rows take no taps or long presses.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());

				// When the header is the only row, for example when there are no entries, its
				// title is drawn larger.
				if (items.size() == 1) {
					sectionView.setTextSize(22);
				}
			} else {
				final EntryItem ei = (EntryItem) i;
				v = vi.inflate(R.layout.list_item_entry, null);
				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				final TextView subtitle1 = (TextView) v
						.findViewById(R.id.list_item_entry_summary1);
				final TextView subtitle2 = (TextView) v
						.findViewById(R.id.list_item_entry_summary2);
				
				CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkBox1);
				// The listener is attached before setChecked below, so the isPressed test is what
				// keeps that programmatic call from reaching checkchnage.
				chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only react to user taps, not to programmatic setChecked calls
						if (buttonView.isPressed() && !i.isSection()) {
							if (isChecked) {
								// The tapped state is only the requested status, and ckvalue stays
								// unchanged until the server save succeeds.
								checkchnage(ei, true, position);
							} else {
								checkchnage(ei, false, position);
							}
						}
					}
				});

				chkbox.setChecked(ckvalue.get(position));
				if (title != null) {
					title.setText(ei.name);
				}
				// Each subtitle is shown only when non-blank and is rendered as HTML, so markup
				// such as the bold "Status: " prefix written by checkchnage displays formatted.
				if (ei.subtitle1.trim().length() > 0) {
					subtitle1.setText(Html.fromHtml(ei.subtitle1));
					subtitle1.setVisibility(View.VISIBLE);
				}
				if (ei.subtitle2 != null && ei.subtitle2.trim().length() > 0) {
					subtitle2.setText(Html.fromHtml(ei.subtitle2));
					subtitle2.setVisibility(View.VISIBLE);
				}
				// OR-ing the flag adds strike-through and AND-ing its complement removes it,
				// leaving the other paint flags untouched. For example, a "Held" row is drawn
				// struck through in gray and any other row plain in white.
				if (ckvalue.get(position)) {
					title.setPaintFlags(title.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					title.setTextColor(Color.GRAY);

				} else {
					title.setPaintFlags(title.getPaintFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG);
					title.setTextColor(Color.WHITE);

				}
			}
		}

		return v;
	}

	/**
	 * Rebuilds the flags from the current eventstatus values with the same rule as the
	 * constructor, for use after items or their statuses change outside checkchnage.
	 */
	public void setchkbox() {
		ckvalue.clear();

		for (int i = 0; i < items.size(); i++) {
			Item values = items.get(i);

			if (!values.isSection()) {
				EntryItem ei = (EntryItem) values;
				if (ei.eventstatus.equals("Held")) {
					ckvalue.add(true);
				} else {
					ckvalue.add(false);

				}
			} else {
				ckvalue.add(false);
			}

		}
	}

	/**
	 * Loads the edit layout and the full record, then sends the record back with status "Held" or
	 * "Not Held". Afterwards it updates the local database and this row on the UI thread. context
	 * must be an Activity. On an exception the flags are left unchanged, the row is redrawn from
	 * them and the error goes to LoginAgain.
	 */
	void checkchnage(final EntryItem ei, final boolean ck, final int pos) {
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog;
			JSONArray moduleLayout = null;
			JSONObject mJsonRetrieve = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The final false argument makes the dialog non-cancelable, so it stays up until
				// onPostExecute.
				dialog = ProgressDialog.show(context, "", "Loading....", false,
						false);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// This runs after doInBackground returns, by which point the UI update has been
				// posted but may not have run yet.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// The edit layout comes first because the record fetch uses it. The record
					// maps each field name to an object whose "value" holds the data.
					moduleLayout = LayoutAndRecordFetchActivity
							.GetModuleLayout(mSP, context, "edit", moduleName);

					mJsonRetrieve = CommonUtility.getResponseJsonObject(mSP,
							ei.id, moduleName, moduleLayout);

					Iterator<?> k = mJsonRetrieve.keys();

					String status = "";
					if (ck) {
						status = "Held";
					} else {
						status = "Not Held";
					}

					System.out.println("status " + status);

					JSONObject editjson = new JSONObject();
					// Each field is flattened to its plain value. A "status" field, when present,
					// is overwritten with the new status, and when absent no status is sent.
					while (k.hasNext()) {
						String key = (String) k.next();
						String value = mJsonRetrieve.getJSONObject(key)
								.getString("value");
						editjson.put(key, value);
						if (key.equalsIgnoreCase("status"))
							editjson.put("status", status);

					}
					// The id and name are always included, so the server receives the identity of
					// the existing record.
					editjson.put("id", ei.id);
					editjson.put("name", ei.name);

					EditViewHelper.InsertRecordOnServer(mSP, moduleName,
							editjson);
					// Copied into a final local so the UI-thread runnable can read it.
					final String s = status;
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DataBase db = new DataBase(context);
							// For "Calls" the status becomes subtitle2, for example "<b>Status:
							// </b>Held". Other modules store the start date as subtitle1 in the
							// database while ei.subtitle1 itself is left as it was.
							if (moduleName.equals("Calls")) {
								ei.subtitle2 = "<b>Status: </b>" + s;
								db.update(ei.id, ei.name, moduleName, s,
										ei.subtitle1, ei.subtitle2,
										ei.date_start);
							} else {
								db.update(ei.id, ei.name, moduleName, s,
										"<b>Start Date: </b>" + ei.date_start,
										ei.subtitle2, ei.date_start);
							}
							db.close();

							// The only place a flag changes, after the server save, so the next
							// redraw shows the box, strike-through and colour for the new status.
							ckvalue.set(pos, ck);
							ei.eventstatus = s;
							items.set(pos, ei);
							System.out.println("position " + pos + " " + ck);
							notifyDataSetChanged();

						}

					});
				} catch (final Exception e) {
					System.out.println(e);
					// Nothing was saved: the rows are drawn again from the unchanged flags, which
					// puts the box back, and the error is shown.
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
							GlobalMethodActivity.LoginAgain(context, e);
						}

					});
				}

				return null;

			}
		}.execute();

	}
}
