/*
 * Backs a paged record list for one module. The constructor and reset load the module's records
 * from the local database and keep only the first page of rows, and each later page is built on an
 * AsyncTask and appended to the same list. Data.getRows gives both the rows of a page and a flag
 * read as "more pages may follow". When paging reaches the second-to-last local page, syncRecord
 * asks the server for the next block of records. Rows are drawn by getAmazingView, which binds the
 * title and subtitles and opens the record's detail screen on tap.
 */
package org.garvelio.list.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.IntentActivity;

public class PaginationComposerAdapter extends DynamicsAdapter {

	/**
	 * Records per server request; together with mCountPage it sets the start offset of each sync.
	 */
	private static int mNumberOfRecords = 100;
	/**
	 * Rows per local page, used here only to find the last local page from the database count.
	 */
	private static int mPageSize = 20;
	private AsyncTask<Integer, Void, Pair<Boolean, List<Composer>>> backgroundTask;
	/**
	 * Counts server blocks asked for so far, so the first sync starts at offset 100; reset leaves
	 * it unchanged.
	 */
	private int mCountPage = 1;
	SharedPreferences mSP;
	Context mContext;
	private List<Record> mRecords;
	String mModuleName;
	String mModuleLabel;
	String mTaskStatus;
	List<Record> records;
	Data d;
	List<Composer> list;

	PaginationComposerAdapter(SharedPreferences sp, Context con,
			List<Record> recordList, String moduleName, String moduleLabel,
			String taskStatus) {
		mSP = sp;
		mContext = con;
		mRecords = recordList;
		mModuleName = moduleName;
		mModuleLabel = moduleLabel;
		mTaskStatus = taskStatus;
		DataBase db = new DataBase(mContext);
		records = db.selectAll(mModuleName);

		d = new Data(mRecords, db);
		db.close();

		list = Data.getRows(1, records, mTaskStatus).second;
	}

	/**
	 * Cancels any pending page load and rebuilds the list from page 1 only. Pages appended earlier
	 * are dropped, and the next page requested is page 2 again.
	 */
	public void reset() {
		if (backgroundTask != null)
			backgroundTask.cancel(false);
		resetPage();
		DataBase db = new DataBase(mContext);
		List<Record> records = db.selectAll(mModuleName);
		db.close();
		list = Data.getRows(1, records, mTaskStatus).second;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Composer getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(final int page) {
		final DataBase db = new DataBase(mContext);
		// Cancelling with false lets the old task finish its query but sends it to onCancelled,
		// which closes its own database, so only the newest page is appended.
		if (backgroundTask != null)
			backgroundTask.cancel(false);

		backgroundTask = new AsyncTask<Integer, Void, Pair<Boolean, List<Composer>>>() {
			@Override
			protected Pair<Boolean, List<Composer>> doInBackground(
					Integer... params) {

				int page = params[0];

				List<Record> records = db.selectAll(mModuleName);
				return Data.getRows(page, records, mTaskStatus);
			}

			@Override
			protected void onPostExecute(Pair<Boolean, List<Composer>> result) {

				if (!isCancelled()) {
					list.addAll(result.second);
					nextPage();
					notifyDataSetChanged();
					List<Record> records = db.selectAll(mModuleName);
					int recordSizeDB = records.size();
					if (result.first) {
						// Example: 100 records in the database give lastPage 100 / 20 = 5, so the
						// sync starts once page 4 has loaded; integer division drops a partial
						// last page.
						int lastPage = recordSizeDB / mPageSize;
						notifyMayHaveMorePages();
						// fetch more records from the server when the second-to-last local page is reached
						if (lastPage - 1 == page) {
							syncRecord();
						}
					} else {
						notifyNoMorePages();
					}
				}
				db.close();
			}

			@Override
			protected void onCancelled() {
				db.close();
			}
		};
		backgroundTask.execute(page);
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		final Composer composer = getItem(position);
		if (res == null) {
			res = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.lscomposer_itemgenerator, null);
		}
		DefineView(composer, res);

		// Recycled views keep their old listener, so the else branch clears it for the placeholder
		// row and for Users, where a tap then does nothing.
		if (!(composer.name.equalsIgnoreCase(mContext.getResources().getString(
				R.string.no_record_found)))
				&& !(mModuleName.equalsIgnoreCase("Users"))) {
			res.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentActivity.RecordToDetail(mContext, composer.id,
							composer.name, mModuleName, mModuleLabel);

				}
			});
		} else {
			res.setOnClickListener(null);
		}

		return res;
	}

	private void DefineView(Composer composer, View res) {

		TextView record_name = (TextView) res.findViewById(R.id.record_name);
		record_name.setText(composer.name);
		TextView subTitle1 = (TextView) res.findViewById(R.id.subtitle1);
		TextView subTitle2 = (TextView) res.findViewById(R.id.subtitle2);

		// Empty subtitles are hidden rather than left blank; both branches are needed because the
		// view may be recycled from a row that had them.
		if (composer.subTitle1.length() != 0) {
			subTitle1.setVisibility(View.VISIBLE);
			subTitle1.setText(Html.fromHtml(composer.subTitle1));
		} else {
			subTitle1.setVisibility(View.GONE);
		}

		if (composer.subTitle2.length() != 0) {
			subTitle2.setVisibility(View.VISIBLE);
			subTitle2.setText(Html.fromHtml(composer.subTitle2));
		} else {
			subTitle2.setVisibility(View.GONE);
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	/**
	 * No sections are offered: every position maps to section 0 and getSections returns null.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	public void syncRecord() {

		// start is read before the increment, so the first call asks from offset 100 and the next
		// from 200.
		final int start = mNumberOfRecords * mCountPage;
		mCountPage++;

		new AsyncTask<String, Integer, List<Record>>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(mContext, "",
						mContext.getString(R.string.progress_bar_loading), true);
			}

			@Override
			protected List<Record> doInBackground(String... params) {

				// The response is not turned into records here; the task returns null, and the
				// indeterminate dialog is dismissed from this method on success or failure.
				try {
					CommonUtility.getResponseWithModuleName(mSP, mContext,
							"get_entry_list", "", mModuleName, start,
							mNumberOfRecords, "MoreThan100");

					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				dialog.setProgress(progress[0]);
			}
		}.execute(mModuleName);
	}

}
