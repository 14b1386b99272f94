/*
 * Posts the given address as the "email" field to the service's email address.
 */
package com.talbevel.restclient;

/**
 * Sends a gold supporter's email address.
 */
public class SendUserEmail extends PostRequest {

	public SendUserEmail(String email) {
		super(SERVICE + "email", "email", email);
	}
}
