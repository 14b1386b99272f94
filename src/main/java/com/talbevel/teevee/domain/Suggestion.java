/*
 * Read-only view of a suggested show, with its poster kept as a Bitmap. Every field starts null,
 * and nothing in this class sets one; the getters only return what the fields hold.
 */
package com.talbevel.teevee.domain;

import android.graphics.Bitmap;

/**
 * A suggested show, with the id of the followed show it was suggested from ("0" for none).
 */
public class Suggestion {

	private String name;
	private String source;
	private String rating;
	private String genres;
	private Bitmap posterBitmap;

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getRating() {
		return rating;
	}

	public String getGenres() {
		return genres;
	}

	public Bitmap getPosterBitmap() {
		return posterBitmap;
	}
}
