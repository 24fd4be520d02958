/*
 * Stand-in for the ad service's error codes (the ad library is not served): see the README.
 */
package com.mopub.mobileads;

/**
 * Holds only NO_FILL, while the MoPub SDK's enum has many more codes.
 */
public enum MoPubErrorCode {
	NO_FILL
}
