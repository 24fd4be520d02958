/*
 * Holds only a header's title; isSection returning true lets the adapter tell it from entry rows
 * of the same Item type.
 */
package org.garvelio.selection.item;

/**
 * A section header row in EntryAdapter, such as "Today" or "Tomorrow".
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

}
