/*
 * Talks to a SugarCRM REST service through form posts and keeps the user's session in shared
 * preferences. Login first fetches the server version, stores it and checks it. It then has
 * getResponse build a login request from the stored user name and hashed password, and saves the
 * session and user settings from the reply. getCURLResponse is the single transport: it posts the
 * method name and JSON payload, and turns empty, HTML or error-coded replies into sentinel strings
 * or exceptions. SignOut runs the logout call off the UI thread, then wipes the stored preferences
 * and local tables.
 */
package org.garvelio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.garvelio.DroidSugarPreference;
import org.garvelio.LoginActivity;
import org.garvelio.R;
import org.garvelio.database.DataBase;

public class UserAccessUtility {
	
	/**
	 * Gets the version of the SugarCRM instance
	 * 
	 * @return the server info response
	 * @throws Exception
	 */
	public static JSONObject GetSugarVersion(SharedPreferences sp)
			throws Exception {
		// The reply text must be a JSON object, so the "empty" sentinel from getCURLResponse makes
		// this constructor throw.
		return new JSONObject(getCURLResponse(sp,"get_server_info","",null));
	}
	
	public static void Login(SharedPreferences mSP) throws Exception {

		JSONObject mVersionJson = UserAccessUtility.GetSugarVersion(mSP);
		String sugarVersion = mVersionJson.getString("version");
		SharedPreferences.Editor prefsEditor = mSP.edit();
		prefsEditor.putString("sugar_version_preferences", sugarVersion);
		prefsEditor.commit();

		// The version was committed first because versionCheck reads it back from preferences
		// rather than taking the local value.
		if (!versionCheck(mSP)) {
			throw new Exception("This application supports SugarCRM version 6.2.1 and above only "
					+ "-sugarcrmError-");
		}

    SharedPreferences.Editor prefEdit = mSP.edit();
    prefEdit.putString("rest_version_preferences", "v4");
    prefEdit.commit();   

		// With no stored password, getResponse returns {"id": ""}, which fails the id test below
		// and ends in the generic -sugarcrmError- exception.
		JSONObject mUserJson = getResponse(mSP,"login","session");
		if (!mUserJson.isNull("id") && mUserJson.getString("id").length() != 0 ) {

			final String session = mUserJson.getString("id");

			// Login Response parsing
			JSONObject nameValueList = mUserJson.getJSONObject("name_value_list");
			// user_id and user_name must be present or getJSONObject throws. The format and
			// currency fields stay empty strings when they are absent or null.
			String userId = nameValueList.getJSONObject("user_id").getString("value");
			String userName = nameValueList.getJSONObject("user_name").getString("value");
			String dateFormat = "", timeFormat = "", currencyName = "";
			if (!nameValueList.isNull("user_default_dateformat")) {
				dateFormat = nameValueList.getJSONObject("user_default_dateformat").getString("value");
			}
			if (!nameValueList.isNull("user_default_timeformat")) {
				timeFormat = nameValueList.getJSONObject("user_default_timeformat").getString("value");
			}
			if (!nameValueList.isNull("user_currency_name")) {
				currencyName = nameValueList.getJSONObject("user_currency_name").getString("value");
			}


			prefsEditor.putString("session_preferences", session);
			prefsEditor.putString("userId_preferences", userId);
			prefsEditor.putString("userName_preferences", userName);
			prefsEditor.putString("dateFormat_preferences", dateFormat);
			prefsEditor.putString("timeFormat_preferences", timeFormat);
			prefsEditor.putString("currencyName_preferences", currencyName);
			prefsEditor.commit();

		}  else if (!mUserJson.isNull("number")) {
				throw new Exception(mUserJson.getString("number"));
		} else {
			throw new Exception("-sugarcrmError-");
		}
	}
	
	
	/**
	 * This method has to call for sugarcrm >=6.2.1 version checking
	 * 
	 * @param mSP
	 * @return
	 */

	public static boolean versionCheck(SharedPreferences mSP) {

		// Expects a major.minor.patch string with single-digit major and minor. Characters 0-2 are
		// read as one float and characters 3-4 as the patch, so "6.2.0" gives 6.2 and 0.0 and is
		// rejected, while "6.3.1" gives 6.3 and passes.
		String version = mSP.getString("sugar_version_preferences", null);
		Float majorMinor = new Float(version.substring(0, 3));
		Float patch = new Float(version.substring(3, 5));

		// Below 6.2 fails at once, exactly 6.2 is decided by the patch comparison, and anything
		// above passes; "10.0.0" reads as 10.0.
		if (majorMinor <= 6.2f) {
			if (majorMinor == 6.2f) {
				if (patch <= 0.1)
					return false;
			} else {
				return false;
			}
		}
		return true;
	}
	
	public static JSONObject getResponse(SharedPreferences sp,String operation,String name) throws Exception {
		   try {
		                JSONObject response = new JSONObject();
		                response.put("id","");

		                // The credentials are read from user_name_preferences and
		                // password_preferences, which are different keys from the
		                // userName_preferences that Login writes from the reply.
		                String userName = sp.getString("user_name_preferences", null);
		                
		                String password = sp.getString("password_preferences", null);
		                
		                if(password != null) {
			                // MD5 hash of password
			                MessageDigest md = MessageDigest.getInstance("MD5");
			                // ISO-8859-1 gives one byte per character, so password.length() bytes
			                // cover the whole encoding.
			                md.update(password.getBytes("iso-8859-1"), 0, password.length());
							byte[] bytesOfMessage = md.digest();

			                JSONObject userAuth = new JSONObject();
			                userAuth.put("user_name",userName);
			                // The 16-byte digest is sent as a 32-character lowercase hex string.
			                userAuth.put("password",convertToHex(bytesOfMessage));
			                	
			                JSONObject params = new JSONObject();
			                params.put("user_auth",userAuth);
			                params.put("application","droidSugar");
			                
			                return new JSONObject(getCURLResponse(sp,"login",params.toString(),null));
						}else {
							return response;
						}
		    } catch(Exception e) {
		              throw e;
		    }  
		}
	
	 public static String getCURLResponse(SharedPreferences sp,String operation,
			String params, String activityName) throws Exception {
		String value = null;

		final SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		final HttpParams paramsSecure = new BasicHttpParams();
		HttpProtocolParams.setVersion(paramsSecure, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(paramsSecure, "UTF-8");

		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslFactory, 443));
		// A connection manager and a client are built on every call, so no connection is reused
		// between requests.
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				paramsSecure, registry);
		final HttpClient httpclient = new DefaultHttpClient(ccm, paramsSecure);

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();

		// rest_data carries the caller's JSON text, and method is lower-cased.
		qparams.add(new BasicNameValuePair("method", operation.toLowerCase()));
		qparams.add(new BasicNameValuePair("input_type", "json"));
		qparams.add(new BasicNameValuePair("response_type", "json"));
		qparams.add(new BasicNameValuePair("rest_data", params));

		String instanceURL = sp.getString("instance_url",null);
		if(instanceURL == null) {
			instanceURL = "http://sample.com";
		}

		
      String restVersion = sp.getString(DroidSugarPreference.KEY_REST_VERSION, "v2");

              // instance[0] is the scheme, and everything after the separator, including any path,
              // is passed to createURI as the host. Port -1 falls back to 80 or 443 through the
              // registry above, and the service path is appended last.
              String[] instance = instanceURL.split("://");
              URI uri = URIUtils.createURI(instance[0], instance[1], -1,
                                     "/service/" + restVersion + "/rest.php", null, null);
             

		final HttpPost httppost = new HttpPost(uri);

		// Add your data
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(qparams, "UTF-8");
		httppost.setEntity(entity);
		DSLog.w("URL", httppost.toString());



		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entityResponse = response.getEntity();
		if (entityResponse != null) {
			value = EntityUtils.toString(entityResponse);
		}

		// A missing body, an empty string or the literal text null becomes the sentinel "empty"
		// and is returned without JSON parsing.
		if (value == null || value.length() == 0
				|| value.equalsIgnoreCase("null")) {
			value = "empty";
		} else if (value.contains("<?xml") || value.contains("<!DOCTYPE")) {

			      
				      // Markup instead of JSON is replaced by a fixed message tagged
				      // -sugarcrmError- and thrown.
				      value = "Invalid Instance URL";	


			value = value + "-sugarcrmError-";
			throw new Exception(value);
		} else if (!operation.equalsIgnoreCase("get_upcoming_activities")) {
			JSONObject valueJson = new JSONObject(value);
			if (!valueJson.isNull("number")) {
				// A null activityName throws the error number, firstlogin swallows the error and
				// returns "{}", and any other name returns the error JSON unchanged.
				if (activityName == null) {
					throw new Exception(valueJson.getString("number"));
				} else if (activityName.equalsIgnoreCase("firstlogin")) {
					value = "{}";
				}
			}
		}
	
	 return value;
     }
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For example, byte -93
	 * (0xA3) gives 0xA after the shift and mask, then 3, producing "a3".
	 */
	public static String convertToHex(byte[] data) { 
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) { 
	        // The 0x0F mask drops the sign bits that a negative byte carries into the int.
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        // The loop runs exactly twice per byte: first for the high nibble, then for the low
	        // nibble loaded at the bottom of the loop.
	        do { 
	            if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                buf.append((char) ('0' + halfbyte));
	            else 
	                buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while(two_halfs++ < 1);
	    } 
	    return buf.toString();
	} 
	
	/**
	 * Logs out, clears the stored session data and returns to the login screen.
	 * 
	 * @param mSP
	 * @param con
	 * @throws Exception
	 */
    public static void SignOut(final SharedPreferences mSP, final Context con)
            throws Exception {

        new AsyncTask<Void, Void, Void>() {
        	
        	ProgressDialog mDialog;

            protected void onPreExecute() {
            	// onPreExecute runs on the UI thread before doInBackground, so the dialog exists
            	// by the time the cleanup dismisses it.
            	mDialog = ProgressDialog.show(con, "", con.getString(R.string.progress_signout), true);
            };
            @Override
            protected Void doInBackground(Void... params) {
              // The stored session id is sent as {"session": id}.
              String sessionName = mSP.getString("session_preferences",null);
              Map<String, String> param = new HashMap<String, String>();
              param.put("session", sessionName);
              try {
                getCURLResponse(mSP,"logout",new JSONObject(param).toString(),null);
                // Throwing after a successful logout sends both outcomes into the catch block, so
                // the local data is cleared whether or not the server call worked.
                throw new Exception("SignedOut");

              } catch (Exception e) {
                
                
                // With the credentials removed, a later Login finds no password and fails until
                // the credentials are saved again.
                SharedPreferences.Editor prefEditor = mSP.edit();
                prefEditor.remove("session_preferences");
                prefEditor.remove("user_name_preferences");
                prefEditor.remove("password_preferences");
                prefEditor.remove("sugar_version_preferences");
                prefEditor.remove("userId_preferences");
                prefEditor.remove("userName_preferences");
                prefEditor.remove("dateFormat_preferences");
                prefEditor.remove("timeFormat_preferences");
                prefEditor.remove("currencyName_preferences");
                prefEditor.remove("google_auh_token");
                
                prefEditor.commit();
                
                DataBase mDh = new DataBase(con);
                mDh.deleteAll("ModuleName");
                mDh.deleteAll("moduleRecord");
                mDh.deleteAll("DetailViewFields");
                mDh.deleteAll("EditViewFields");
                mDh.deleteAll("TaskStatus");
                mDh.deleteAll("Moduledes");
                mDh.deleteAll("TaskRecords");
                mDh.deleteAll("SyncHistory");
                mDh.close();
                            
                
                mDialog.dismiss();
                // con is cast to Activity to finish it, so SignOut needs an Activity context.
                con.startActivity(new Intent(con, LoginActivity.class));
                ((Activity) con).finish();
            }
              
              return null;
            }

            protected void onPostExecute(Void result) {
          	  mDialog.dismiss();
            };
          }.execute();
    }

}
