/*
 * Turns records into Composer rows and hands them out in pages of 20. getFlattenedData builds the
 * rows, optionally filtered by status, and getRows slices them into pages. The constructor only
 * stores the records in a static field that every instance shares.
 */
package org.garvelio.list.record;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;

public class Data {

	static List<Record> mListRecord;
	protected static SharedPreferences mSP;

	public Data(List<Record> records, DataBase dh) {
		Data.mListRecord = records;
	}

	public static List<Composer> getFlattenedData(List<Record> records, String taskStatus) {

		final List<Composer> res = new ArrayList<Composer>();
		// An empty input gives a single "No record found" row, so getRows always has at least one
		// row to page.
		if (records.size() == 0) {
			Composer com = new Composer("No record found", "", "", "", "");
			res.add(com);
		} else {
			Composer com;
			try {
				Iterator<Record> iterator = records.iterator();
				while (iterator.hasNext()) {
					Record record = iterator.next();
					// With a status given, matches are compared ignoring case and use the field
					// label. Without one, every record is kept and uses the field name. An
					// exception stops the loop but keeps the rows already added.
					if (taskStatus != null) {
						if (record.getEventStatus().equalsIgnoreCase(taskStatus)) {
							com = new Composer(record.GetFieldLabel(), record.getId(),
									record.getEventStatus(), record.getSubTitle1(), record.getSubTitle2());
							res.add(com);
						}
					} else {

						com = new Composer(record.getfieldName(), record.getId(), record.getEventStatus(),
								record.getSubTitle1(), record.getSubTitle2());
						res.add(com);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/********************************************/
	/******************* ROWS *******************/
	/********************************************/

	public static Pair<Boolean, List<Composer>> getRows(int idx, List<Record> records, String taskStatus) {
		Pair<Boolean, List<Composer>> ret;
		int numberOfRows = 20;

		final List<Composer> flattenedData = getFlattenedData(records, taskStatus);

		int size = flattenedData.size();

		if (size < numberOfRows) {
			numberOfRows = size;
		}

		// Example with 45 rows: page 1 returns rows 0 to 19 with true. Page 3 returns rows 40 to
		// 44 with false, because 3 × 20 = 60 is not less than 45.
		if (idx == 1) {
			ret = new Pair<Boolean, List<Composer>>(numberOfRows < size, flattenedData.subList(0, numberOfRows));
		} else {
			// Wait before returning any page after the first
			SystemClock.sleep(4500);

			ret = new Pair<Boolean, List<Composer>>(idx * numberOfRows < flattenedData.size(),
					flattenedData.subList((idx - 1) * numberOfRows,
							Math.min(idx * numberOfRows, flattenedData.size())));
		}

		return ret;
	}

}
