/*
 * Sends a single form field by POST and records the HTTP status code. Subclasses only choose the
 * address and the field name, through the constructor. Callers construct a request, call execute,
 * and then read getResponseCode, which stays -1 until execute has received an answer.
 */
package com.talbevel.restclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one form field to the supporters' service and keeps the answer's HTTP code.
 */
abstract class PostRequest {

	static final String SERVICE = "http://api.talbevel.com/teevee/";

	/**
	 * This value is in milliseconds and is used for both the connect and the read timeout, so each
	 * phase can wait up to 10 seconds.
	 */
	private static final int TIMEOUT = 10000;

	private final String mUrl;
	private final String mField;
	private final String mValue;
	private int mResponseCode = -1;

	PostRequest(String url, String field, String value) {
		mUrl = url;
		mField = field;
		mValue = value;
	}

	/**
	 * Sends the request and waits for the answer.
	 *
	 * @throws IOException when the service can't be reached
	 */
	public void execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Only the value is URL-encoded; the field name goes in as given. For field "email" and
		// value "a b@c", the body is "email=a+b%40c".
		byte[] body = (mField + "=" + URLEncoder.encode(mValue, "UTF-8")).getBytes("UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// This call blocks until the answer arrives. If anything above throws, execute ends early
		// and mResponseCode keeps whatever it held before the call.
		mResponseCode = connection.getResponseCode();
		connection.disconnect();
	}

	/**
	 * @return the HTTP code of the answer, or -1 before an answer came
	 */
	public int getResponseCode() {
		return mResponseCode;
	}
}
