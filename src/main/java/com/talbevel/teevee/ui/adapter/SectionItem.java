/*
 * Describes a list header for EntryAdapter. It is either plain, with only a title, or dated, in
 * which case isDate is true and the date drives the adapter's yesterday, today and tomorrow
 * labels.
 */
package com.talbevel.teevee.ui.adapter;

import java.util.Date;

public class SectionItem implements Item {
	private final String	title;
	/**
	 * Set only by the two-argument constructor; with the one-argument form, date stays null.
	 */
	private boolean			isDate	= false;
	private Date			date;

	public SectionItem(String title) {
		this.title = title;
	}

	public SectionItem(String title, Date date) {
		this.title = title;
		this.date = date;
		this.isDate = true;
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return this.date;
	}

	public boolean isDate() {
		return this.isDate;
	}

	@Override
	public boolean isSection() {
		return true;
	}

}
