/*
 * Holds one display row: a name, a record id, a status and two subtitles, all stored exactly as
 * passed to the constructor.
 */
package org.garvelio.list.record;

public class Composer {
	public static final String TAG = Composer.class.getSimpleName();

	public String name;
	public String id;
	public String taskStatus;
	public String subTitle1, subTitle2;

	public Composer(String fieldName, String recordId, String eventStatus, String subtitle1, String subtitle2) {

		this.name = fieldName;
		this.id = recordId;
		this.taskStatus = eventStatus;
		this.subTitle1 = subtitle1;
		this.subTitle2 = subtitle2;
	}

}
