/*
 * Opens the dialer for a record's phone number, then opens that record's detail view through
 * IntentActivity.PhoneToDetail once the call has gone off hook and back to idle. onCreate copies
 * the record details from the launching intent into fields, registers the inner call-state
 * listener with the telephony service, starts the dial intent and finishes at once. The listener
 * stays registered after the activity finishes and uses those fields when the call ends.
 */
package org.garvelio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.actionbarsherlock.app.SherlockActivity;

import org.garvelio.versionutils.IntentActivity;

public class OneTouchDailing extends SherlockActivity{
	
     //set once the call goes off hook

	boolean callEnded = false;
    /**
     * Id, ModuleName, mModuleLabel and mRecordName come from the intent extras and are passed
     * unchanged to PhoneToDetail after the call.
     */
    String Id;
    String ModuleName;
	String mModuleLabel;
	String mRecordName;
	String session;
	protected SharedPreferences mSP;
	
 protected void onCreate(Bundle savedInstanceState) {
	 
      super.onCreate(savedInstanceState);
      mSP = PreferenceManager.getDefaultSharedPreferences(this);
      Id = getIntent().getStringExtra("recordId");
      ModuleName = getIntent().getStringExtra("moduleName");
      mModuleLabel = getIntent().getStringExtra("moduleLabel");
      mRecordName = getIntent().getStringExtra("recordName");
      
      MyPhoneStateListener callListener = new MyPhoneStateListener();
      
      /* Get the Telephony Manager */
      TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      
      /* Register the call listener to the telephony manager */
      manager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

      // The TelNumber extra is parsed as the whole data URI of the dial intent.
      String TelNumber = getIntent().getStringExtra("TelNumber");

      Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(TelNumber));
      this.startActivity(callIntent);
      this.finish();
 }

 public  class MyPhoneStateListener extends PhoneStateListener {
      
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

              switch (state) {
             
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                          //when Off hook i.e in call
                          callEnded = true;
                          break;
                      // The idle state reported before any off-hook, such as the one delivered
                      // when listening starts, is ignored because callEnded is still false.
                      case TelephonyManager.CALL_STATE_IDLE:
                            //when Idle i.e no call
                    	  if(callEnded == true)
                    	  {
                    		  IntentActivity.PhoneToDetail(OneTouchDailing.this,Id,mRecordName,ModuleName,mModuleLabel);
                    		  // The call is over: stop listening, so later calls do not come back here.
                    		  ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    	  }
                    	  break;
                    case TelephonyManager.CALL_STATE_RINGING:
                  	  // Do nothing.
                  	  break;
              }
        }
 }
}
