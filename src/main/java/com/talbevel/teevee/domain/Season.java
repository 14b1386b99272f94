/*
 * Serializable group of one season's episodes, built by adding Episodes one at a time to a list
 * that starts empty.
 */
package com.talbevel.teevee.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One season of a show with its episodes. Passed between activities as an intent extra.
 */
public class Season implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String show;
	/**
	 * getEpisodes returns this list itself, so changes made through the returned list change the
	 * season.
	 */
	private ArrayList<Episode> episodes = new ArrayList<Episode>();

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public ArrayList<Episode> getEpisodes() {
		return episodes;
	}

	public void addToEpisodes(Episode episode) {
		episodes.add(episode);
	}
}
