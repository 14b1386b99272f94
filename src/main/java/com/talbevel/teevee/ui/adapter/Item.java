/*
 * EntryAdapter calls isSection to choose between SectionItem and EntryItem handling.
 */
package com.talbevel.teevee.ui.adapter;

public interface Item {
	public boolean isSection();
}
