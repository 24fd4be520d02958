/*
 * Row type whose isSection answer decides whether the adapter treats a row as SectionItem or
 * EntryItem.
 */
package org.garvelio.selection.item;

public interface Item {
	public boolean isSection();

}
