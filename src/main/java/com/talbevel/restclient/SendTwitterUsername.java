/*
 * Posts the given username as the "username" field to the service's twitter address.
 */
package com.talbevel.restclient;

/**
 * Sends a gold or platinium supporter's Twitter username.
 */
public class SendTwitterUsername extends PostRequest {

	public SendTwitterUsername(String username) {
		super(SERVICE + "twitter", "username", username);
	}
}
