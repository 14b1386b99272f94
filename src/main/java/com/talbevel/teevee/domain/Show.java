/*
 * Mutable bean describing a show, with every field a nullable string. exists() treats a set id as
 * the sign of a real record. Code that builds a Show from another source, such as TrendingShow,
 * therefore sets the id so the result counts as existing.
 */
package com.talbevel.teevee.domain;

/**
 * A show as stored in the myshows table, or as found by a search.
 */
public class Show {

	private String id;
	private String name;
	private String country;
	private String image;
	private String link;
	private String runtime;
	/**
	 * Episode.getAirtimeInUserTimezone parses this as "HH:mm". A null or empty value makes that
	 * method return the airdate without conversion.
	 */
	private String airtime;
	private String airday;
	private String network;
	/**
	 * Holds a time zone id, which Episode.getAirtimeInUserTimezone passes to TimeZone.getTimeZone
	 * so the airtime is read in that zone.
	 */
	private String timezone;

	/**
	 * ShowsDatabase returns an empty Show when no row matches, so only a show read from the
	 * database has an id.
	 */
	public boolean exists() {
		return id != null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public String getAirtime() {
		return airtime;
	}

	public void setAirtime(String airtime) {
		this.airtime = airtime;
	}

	public String getAirday() {
		return airday;
	}

	public void setAirday(String airday) {
		this.airday = airday;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
}
