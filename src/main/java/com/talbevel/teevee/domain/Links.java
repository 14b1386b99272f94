/*
 * Builds TVRage feed addresses by plain string concatenation. No argument is encoded, so callers
 * must pass ready-to-use ids and search terms.
 */
package com.talbevel.teevee.domain;

/**
 * The addresses of the TVRage feeds.
 */
public class Links {

	private static final String FEEDS = "http://services.tvrage.com/feeds/";

	/**
	 * @param name the name to search, with spaces already replaced by "+"
	 */
	public String getFullSearchLink(String name) {
		return FEEDS + "full_search.php?show=" + name;
	}

	public String getShowInfoLink(String showid) {
		return FEEDS + "showinfo.php?sid=" + showid;
	}

	public String getEpisodeListString(String showid) {
		return FEEDS + "episode_list.php?sid=" + showid;
	}

	/**
	 * The episode is given as season x number in season, e.g. "2x05".
	 */
	public String getEpisodeInfoLink(String showid, String season, String numberInSeason) {
		// Season and numberInSeason are used as given. With season "2", numberInSeason "05" gives
		// ep=2x05, while "5" gives ep=2x5.
		return FEEDS + "episodeinfo.php?sid=" + showid + "&ep=" + season + "x" + numberInSeason;
	}
}
