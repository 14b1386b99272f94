/*
 * Holds one list entry for EntryAdapter. The two-argument constructor makes a plain title and
 * subtitle row; the six-argument one makes an event row with day difference, network, air time and
 * show ID.
 */
package com.talbevel.teevee.ui.adapter;

public class EntryItem implements Item {
	/**
	 * Stays -1 unless set by the event constructor. The plain constructor leaves network and time
	 * empty and showId null.
	 */
	public long		dayDifference	= -1;
	public boolean	isEvent			= false;
	public final String title;
	public final String subtitle;
	public final String network;
	public final String time;
	public String showId;

	public EntryItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		this.network = "";
		this.time = "";
	}

	public EntryItem(String title, String subtitle, long diffDays, String network, String time, String showId) {
		this.title = title;
		this.subtitle = subtitle;
		this.dayDifference = diffDays;
		this.network = network;
		this.time = time;
		this.showId = showId;
		this.isEvent = true;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	public boolean isEvent() {
		return this.isEvent;
	}

}
