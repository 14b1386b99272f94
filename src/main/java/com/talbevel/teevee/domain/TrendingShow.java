/*
 * Immutable record of one trending show, filled entirely through the constructor. Its only
 * behaviour is converting itself to a Show. That conversion keeps the fields Show has a place for
 * and drops the rest, including the counts, the other artwork and the genres.
 */
package com.talbevel.teevee.domain;

import java.util.ArrayList;

/**
 * A show from the trending list, as the trending feed describes it.
 */
public class TrendingShow {

	private final String title;
	private final int year;
	private final String url;
	private final long firstAired;
	private final String country;
	private final String overview;
	private final int runtime;
	private final String network;
	private final String airDay;
	private final String airTime;
	private final String certification;
	private final String imdbId;
	private final String tvdbId;
	private final String tvrageId;
	private final String poster;
	private final String fanart;
	private final String banner;
	private final int watchers;
	private final int percentage;
	private final int votes;
	private final int loved;
	private final int hated;
	private final ArrayList<String> genres;

	public TrendingShow(String title, int year, String url, long firstAired, String country,
			String overview, int runtime, String network, String airDay, String airTime,
			String certification, String imdbId, String tvdbId, String tvrageId, String poster,
			String fanart, String banner, int watchers, int percentage, int votes, int loved,
			int hated, ArrayList<String> genres) {
		this.title = title;
		this.year = year;
		this.url = url;
		this.firstAired = firstAired;
		this.country = country;
		this.overview = overview;
		this.runtime = runtime;
		this.network = network;
		this.airDay = airDay;
		this.airTime = airTime;
		this.certification = certification;
		this.imdbId = imdbId;
		this.tvdbId = tvdbId;
		this.tvrageId = tvrageId;
		this.poster = poster;
		this.fanart = fanart;
		this.banner = banner;
		this.watchers = watchers;
		this.percentage = percentage;
		this.votes = votes;
		this.loved = loved;
		this.hated = hated;
		this.genres = genres;
	}

	/**
	 * The show as the rest of the app knows it. Its id is the TVRage id, so it can be opened and
	 * added like a searched show; the poster is its image.
	 */
	public Show trendingShowAsShow() {
		Show show = new Show();
		// Setting the id makes Show.exists() return true for the result; a null tvrageId leaves it
		// false.
		show.setId(tvrageId);
		show.setName(title);
		show.setCountry(country);
		show.setImage(poster);
		show.setLink(url);
		// The numeric runtime becomes text, so 60 gives "60", because Show keeps every field as a
		// string.
		show.setRuntime(Integer.toString(runtime));
		show.setAirtime(airTime);
		show.setAirday(airDay);
		// No time zone is copied, so getTimezone on the returned Show is null.
		show.setNetwork(network);
		return show;
	}
}
