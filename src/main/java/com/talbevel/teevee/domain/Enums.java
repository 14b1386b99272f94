/*
 * Holds the app's enums; Supporter lists the support levels in their stored order.
 */
package com.talbevel.teevee.domain;

public class Enums {

	/**
	 * Support levels. PreferencesManager stores the ordinal, so the order must not change.
	 */
	public enum Supporter {
		NONE, BRONZE, PLATINIUM, GOLD
	}
}
