package org.garvelio;

/**
 * Keys of the app's settings in the default SharedPreferences.
 */
public class DroidSugarPreference {

	/** The REST version of the server's API ("v2" until UserAccessUtility.Login stores "v4"). */
	public static final String KEY_REST_VERSION = "rest_version_preferences";

}
