// Stand-in for the AdMob SDK's com.google.ads.AdRequest: an ad request with its test devices.
// Nothing is sent anywhere; the test device ids are only kept.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

	/** Test device id meaning "the emulator". */
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Why an ad could not be had (the stand-in never fails, but listeners name the type). */
	public enum ErrorCode {
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	private final Set<String> testDevices = new LinkedHashSet<String>();

	public AdRequest() {
	}

	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}
}
