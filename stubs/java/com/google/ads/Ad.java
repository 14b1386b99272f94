// Stand-in for the AdMob SDK's com.google.ads.Ad (the ad a listener is told about).
// The app only compares it by identity, so it has no members.
package com.google.ads;

public interface Ad {
}
