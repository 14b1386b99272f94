/*
 * Container for small public-field holders of database rows. ShowInCalendar pairs an episode key
 * with its calendar event id, both as text.
 */
package com.talbevel.teevee.domain;

/**
 * Plain value holders for database rows.
 */
public class Bean {

	/**
	 * A row of showsincalendar: the episode key (show id + episode number) and the id of the
	 * calendar event made for it.
	 */
	public static class ShowInCalendar {
		public String episodeId;
		public String calendarId;
	}
}
