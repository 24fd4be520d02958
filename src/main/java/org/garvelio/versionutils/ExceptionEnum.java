/*
 * Turns a numeric error code from the server into a message for the user. The number is made into
 * an enum constant name by adding "err" in front, and a switch then picks the matching text.
 * GlobalMethodActivity.LoginAgain calls it with the number it parses from an exception message.
 */
package org.garvelio.versionutils;

public class ExceptionEnum {
	/**
	 * Constant names must be exactly "err" followed by the decimal code, because getErrorMessage
	 * looks them up by name; a new code needs both a constant here and a case below.
	 */
	public enum EXCEPTION {
		err0, err10, err11, err12, err20, err21, err30, err31, err40, err50, err51, err52, err53, err60, err61, err70, err80, err81, err90, err1000, err1001, err1005, err1008, err1009, err1012
	}

	public static String getErrorMessage(int expNo) {
		String errMsg = null;
		// Example: 11 becomes "err11", which maps to the invalid-session text.
		String sExpNo = "err" + expNo;

		// Enum.valueOf throws IllegalArgumentException when no constant has that name, so a code
		// not in the list, such as 15 or -1 ("err-1"), throws here; LoginAgain catches this in its
		// outer catch and falls back to the generic alert.
		EXCEPTION expNumber = EXCEPTION.valueOf(sExpNo);
		switch (expNumber) {
		case err0:
			errMsg = "No Error";
			break;
		case err10:
			errMsg = "Login attempt failed please check the username and password";
			break;
		case err11:
			errMsg = "The session ID is invalid";
			break;
		case err12:
			errMsg = "Please log into your instance of SugarCRM to configure your user";
			break;
		case err20:
			errMsg = "This module is not available on this server";
			break;
		case err21:
			errMsg = "The desired file does not exist on the server";
			break;
		case err30:
			errMsg = "This module does not support this feature";
			break;
		case err31:
			errMsg = "This module does not support this relationship";
			break;
		case err40:
			errMsg = "You do not have access";
			break;
		case err50:
			errMsg = "Duplicate records have been found. Please be more specific";
			break;
		case err51:
			errMsg = "No records were found";
			break;
		case err52:
			errMsg = "Unable to add Offline Client";
			break;
		case err53:
			errMsg = "Your Offline Client instance has been deactivated.  Please contact your Administrator in order to resolve";
			break;
		case err60:
			errMsg = "Number of sessions exceeded";
			break;
		case err61:
			errMsg = "Please contact your Administrator in order to upgrade your Offline Client";
			break;
		case err70:
			errMsg = "The logged-in user is not an administrator";
			break;
		case err80:
			errMsg = "The custom field type you supplied is not currently supported";
			break;
		case err81:
			errMsg = "You are missing one or more properties for the supplied custom field type";
			break;
		case err90:
			errMsg = "The resource query limit specified in config.php has been exceeded during execution of the SOAP method";
			break;
		case err1000:
			errMsg = "This is an invalid call for this module. Please look at WSDL file for details";
			break;
		case err1001:
			errMsg = "The data sent for this function is invalid. Please look at WSDL file for details";
			break;
		case err1005:
			errMsg = "set_campaign_merge: Merge action status will not be updated, because, campaign_id is null or no targets were selected";
			break;
		case err1008:
			errMsg = "Your password has expired. Please provide a new password";
			break;
		case err1009:
			errMsg = "You have been locked out of the Sugar application and cannot log in using existing password. Please contact your Administrator";
			break;
		case err1012:
			errMsg = "LDAP Authentication failed but supplied password was already encrypted";
			break;
		default:
			errMsg = "Unknown Error Occured";
		}
		return errMsg;
	}
}
