/*
 * Shows a date picker, plus a time picker when the requested field type is datetimecombo, and
 * returns the chosen value to the calling activity as text. The caller passes fieldName, fieldType
 * and fieldPosition extras. onCreate reads them and sets up the pickers. The Set listener formats
 * the picker values as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" and returns them with the field name
 * and position, so the caller knows which field to fill.
 */
package org.garvelio.versionutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.garvelio.R;

public class DatetimeActivity extends Activity {

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private String sMonth;
	private String sDay;
	private String sHour;
	private String sMinute;

	private String mDateTime;
	private String mFieldName;
	private String mFieldType;
	private int mFieldPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime_picker);

		Intent intent = getIntent();
		mFieldName = intent.getStringExtra("fieldName");
		mFieldType = intent.getStringExtra("fieldType");
		// Position falls back to 1000 when the caller sends none; it is only passed back in the
		// result.
		mFieldPosition = intent.getIntExtra("fieldPosition", 1000);
		Button btnSet = (Button) findViewById(R.id.buttonSet);
		Button btnCancel = (Button) findViewById(R.id.buttonCancel);
		final DatePicker dp = (DatePicker) findViewById(R.id.datePicker);
		final TimePicker tp = (TimePicker) findViewById(R.id.timePicker);

		// Any type other than datetimecombo, including date, hides the time picker and asks for a
		// date only.
		if (mFieldType.equalsIgnoreCase("datetimecombo")) {
			this.setTitle(getText(R.string.select_date_time));
			tp.setVisibility(View.VISIBLE);
		} else {
			this.setTitle(getText(R.string.select_date));
			tp.setVisibility(View.GONE);
		}

		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mYear = dp.getYear();
				mMonth = dp.getMonth();
				mDay = dp.getDayOfMonth();
				// The time picker is read even when it is hidden; the date-only format below
				// simply leaves out the hour and minute.
				mHour = tp.getCurrentHour();
				mMinute = tp.getCurrentMinute();

				// DatePicker months are zero-based, so index 8 becomes "09" and index 9 becomes
				// "10"; the test is against 9 rather than 10 because of that shift.
				if (mMonth < 9) {
					sMonth = "0" + (mMonth + 1);
				} else {
					sMonth = "" + (mMonth + 1);
				}

				if (mDay < 10) {
					sDay = "0" + mDay;
				} else {
					sDay = "" + mDay;
				}

				if (mHour < 10) {
					sHour = "0" + mHour;
				} else {
					sHour = "" + mHour;
				}

				if (mMinute < 10) {
					sMinute = "0" + mMinute;
				} else {
					sMinute = "" + mMinute;
				}

				if (mFieldType.equalsIgnoreCase("datetimecombo")) {
					mDateTime = mYear + "-" + sMonth + "-" + sDay + " " + sHour
							+ ":" + sMinute + ":00";
				} else {
					mDateTime = mYear + "-" + sMonth + "-" + sDay;
				}

				Intent backIntent = new Intent(getApplicationContext(),
						DatetimeActivity.class);
				backIntent.putExtra("dateTime", mDateTime);
				backIntent.putExtra("fieldName", mFieldName);
				backIntent.putExtra("fieldPosition", mFieldPosition);

				setResult(RESULT_OK, backIntent);

				DatetimeActivity.this.finish();
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sets no result, so the caller gets RESULT_CANCELED with no extras.
				DatetimeActivity.this.finish();
			}

		});

	}

}
