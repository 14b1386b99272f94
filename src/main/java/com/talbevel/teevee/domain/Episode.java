/*
 * Serializable bean for one episode. Its text fields default to an empty string, and its airdate
 * may be null. Its one computed method combines the airdate with the stored show's airtime and
 * time zone, looked up through ShowsDatabase. The result is the airing moment expressed as the
 * user's local wall-clock time.
 */
package com.talbevel.teevee.domain;

import com.talbevel.teevee.storage.ShowsDatabase;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One episode of a show. Passed between activities as an intent extra. Text fields start empty,
 * so screens can tell a missing value by "".
 */
public class Episode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number = "";
	private String numberInSeason = "";
	private String prodNum = "";
	/**
	 * This is the only field without a default. getAirtimeInUserTimezone reads its year, month and
	 * day, so it must be set before that call whenever the show has an airtime.
	 */
	private Date airdate;
	private String airtime = "";
	private String link = "";
	private String title = "";
	private String summary = "";
	private String rating = "";
	private String screencapLink = "";
	private String season = "";
	private String showName = "";
	private String showID = "";

	/**
	 * Puts the show's airtime ("HH:mm") on the airdate in the show's time zone, then moves it to
	 * the user's time zone. The result reads the user's wall-clock time through the Date getters.
	 * Without a stored show or airtime the airdate is returned unchanged.
	 *
	 * @param db an open database to look the show up by name
	 * @param userTimezone the user's time zone
	 * @return the airing time for the user
	 * @throws ParseException when the show's airtime is not "HH:mm"
	 */
	public Date getAirtimeInUserTimezone(ShowsDatabase db, TimeZone userTimezone)
			throws ParseException {
		// The show is looked up by this episode's showName, not its id. When no row matches, an
		// empty Show comes back, and exists() reports false for it.
		Show show = db.getMyShowByField("name", showName);
		if (!show.exists() || show.getAirtime() == null || show.getAirtime().equals("")) {
			return airdate;
		}

		// Parsing in GMT and reading the fields back in GMT keeps the hour and minute exactly as
		// written. For example, "21:30" gives 21 and 30 whatever the device zone is.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		time.setTime(formatter.parse(show.getAirtime()));

		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so in that case the
		// airtime is read as GMT.
		Calendar showCal = new GregorianCalendar(TimeZone.getTimeZone(show.getTimezone()));
		// clear() zeroes the seconds and milliseconds, so the result lands exactly on the minute.
		showCal.clear();
		// The Date getters give the airdate's calendar day in the device's default zone. 1900 is
		// added because getYear counts from 1900; getMonth is already zero-based, like Calendar's
		// month.
		showCal.set(airdate.getYear() + 1900, airdate.getMonth(), airdate.getDate(),
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));

		// This is the same instant seen in the user's zone. For example, 21:00 in America/New_York
		// during daylight saving time becomes 03:00 the next day in Europe/Paris.
		Calendar userCal = new GregorianCalendar(userTimezone);
		userCal.setTimeInMillis(showCal.getTimeInMillis());

		// Copying the user's fields into a default-zone calendar lets the returned Date's
		// device-zone getters show the user's time, even when the two zones differ.
		Calendar result = new GregorianCalendar();
		result.clear();
		result.set(userCal.get(Calendar.YEAR), userCal.get(Calendar.MONTH),
				userCal.get(Calendar.DAY_OF_MONTH), userCal.get(Calendar.HOUR_OF_DAY),
				userCal.get(Calendar.MINUTE));
		return result.getTime();
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberInSeason() {
		return numberInSeason;
	}

	public void setNumberInSeason(String numberInSeason) {
		this.numberInSeason = numberInSeason;
	}

	public String getProdNum() {
		return prodNum;
	}

	public void setProdNum(String prodNum) {
		this.prodNum = prodNum;
	}

	public Date getAirdate() {
		return airdate;
	}

	public void setAirdate(Date airdate) {
		this.airdate = airdate;
	}

	public String getAirtime() {
		return airtime;
	}

	public void setAirtime(String airtime) {
		this.airtime = airtime;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getScreencapLink() {
		return screencapLink;
	}

	public void setScreencapLink(String screencapLink) {
		this.screencapLink = screencapLink;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getShowID() {
		return showID;
	}

	public void setShowID(String showID) {
		this.showID = showID;
	}
}
