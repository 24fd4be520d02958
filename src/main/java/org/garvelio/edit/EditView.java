/*
 * Hosts the add, edit and duplicate form for one record of a module. The activity attaches an
 * EditViewFragment, which reads the module, mode and record extras from the launching intent. An
 * AsyncTask then fetches the module's edit layout, its field descriptions and, for edit or
 * duplicate, the existing record, and builds one label-plus-input row per described field on the
 * UI thread. Field widgets call back into the fragment to pick a date, a contact number or a
 * related record. The chosen values come back through onActivityResult or UpdateField, which find
 * the target widget by its view id.
 */
package org.garvelio.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.garvelio.R;
import org.garvelio.factory.CRMField;
import org.garvelio.factory.CRMFieldFactory;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.DSLog;
import org.garvelio.versionutils.DatetimeActivity;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;

public class EditView extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // only when there is no saved state avoids stacking a second form.
        if (savedInstanceState == null) {
            EditViewFragment edit = new EditViewFragment();
            edit.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, edit).commit();
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_drawer);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    public static class EditViewFragment extends SherlockFragment implements MoPubView.BannerAdListener {
        private SharedPreferences mSP;
        private String mModuleName;
        private String mModuleLabel;
        private String mRecordId = null;
        private String mMode;
        private String mRecordName = null;
        private MoPubView mBanner;
        /**
         * Stays true for edit and duplicate, so the form is prefilled from the stored record. The
         * save handler narrows it to edit only.
         */
        boolean mIsEditing = false;
        /**
         * mJsonDesc maps each field name to its description and decides which rows are built.
         * mJsonRetrieve holds the loaded record, or is an empty object when adding.
         */
        JSONObject mJsonDesc, mJsonRetrieve;

        View mLinearLayout;
        /**
         * Distinct request codes let onActivityResult tell a date-time result from a contact pick.
         */
        private final static int mDATE_TIME_PICK = 5053;
        private final static int mCONTACT_DIALOG = 5353;
        /**
         * View id of the phone EditText waiting for a contact pick. PhoneBookSearch sets it before
         * the picker opens.
         */
        private int mPhoneFieldId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Extras are read here because onCreateView starts the loader right away, and the
            // loader needs the module name, mode and record id.
            FetchIntend();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            getActivity().finish();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.editview, container, false);
            mLinearLayout = v.findViewById(R.id.editview_linearlayout);
            mBanner = (MoPubView) v.findViewById(R.id.bannerview);
            // When the preference is true the banner is hidden and no ad is requested. Otherwise
            // an ad is loaded only while a network is available, and a load exception is only
            // printed.
            if (mSP.getBoolean("enable_ad_preferences", false))
                mBanner.setVisibility(View.GONE);
            else {
            	mBanner.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Mopub ad unit id				
                mBanner.setBannerAdListener(this);				
                	
                if (CommonUtility.isNetworkAvailable(getSherlockActivity())) {
                	
                	try { mBanner.loadAd(); }					
                    catch (Exception e) {
                		 e.printStackTrace(); }  }}            
        
            // Loading starts on every view creation, so after a configuration change the form is
            // fetched again into the new layout.
            new EditViewLoader().execute();
            setHasOptionsMenu(true);
            return v;
        }

        private void FetchIntend() {
            mModuleName = this.getActivity().getIntent()
                    .getStringExtra("moduleName");
            mModuleLabel = this.getActivity().getIntent()
                    .getStringExtra("moduleLabel");
            mMode = this.getActivity().getIntent().getStringExtra(
                    "mode");
            // The intent must carry a mode extra, or this call throws. Any value other than edit
            // or duplicate, compared without case, opens an empty Add form.
            if (mMode.equalsIgnoreCase("edit")) {
                mRecordId = this.getActivity().getIntent()
                        .getStringExtra("recordId");
                mRecordName = this.getActivity().getIntent()
                        .getStringExtra("recordName");
                getActivity().setTitle("Edit " + mRecordName);
                mIsEditing = true;
            } else if (mMode.equalsIgnoreCase("duplicate")) {
                mRecordId = this.getActivity().getIntent()
                        .getStringExtra("recordId");
                mRecordName = this.getActivity().getIntent()
                        .getStringExtra("recordName");
                getActivity().setTitle("Duplicate " + mRecordName);
                mIsEditing = true;
            } else {
                getActivity().setTitle("Add " + mModuleLabel);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_edit, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.save_button:
                    // For example, a form opened with mode duplicate had mIsEditing true while
                    // loading. It becomes false here, so SaveRecord gets false, the same flag an
                    // add form passes, along with the source record id.
                    mIsEditing = mMode.equals("duplicate") ? false
                            : mIsEditing;
                    new SaveRecord(mSP, this.getActivity(), mIsEditing,
                            mModuleName, mModuleLabel, mJsonDesc, mLinearLayout,
                            mRecordId).execute();
                    break;
            }
            return false;
        }

        public void PhoneBookSearch(int position, String fieldName) {
            // The view id is kept because the picked contact arrives later in onActivityResult,
            // which looks up the EditText by this id.
            mPhoneFieldId = position;
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, mCONTACT_DIALOG);
        }

        public void SearchDialog(String FieldName, int fieldPosition,
                                 String RelatedModule, String RelatedId) {
            FirstDialogFragment firstDialog = new FirstDialogFragment(mSP,
                    this, FieldName, fieldPosition, RelatedModule, RelatedId,
                    null);
            firstDialog.show(getSherlockActivity().getSupportFragmentManager(),
                    "firstSearchDialog");
        }

        public void SelectDateTime(String fieldName, int fieldPosition,
                                   String fieldType) {
            Intent startDateTimeIntend = new Intent(getActivity(),
                    DatetimeActivity.class);
            // fieldPosition is sent along and expected back in the result, so the chosen value can
            // be written into the matching Button.
            startDateTimeIntend.putExtra("fieldName", fieldName);
            startDateTimeIntend.putExtra("fieldPosition", fieldPosition);
            startDateTimeIntend.putExtra("fieldType", fieldType);
            this.startActivityForResult(startDateTimeIntend, mDATE_TIME_PICK);
        }

        public void UpdateField(String user, String id, String fieldName,
                                int fieldPosition, String fieldWithId) {
            try {
                DSLog.w("fieldid" + fieldWithId, " id " + id + " at "
                        + fieldPosition);
                // fieldPosition is used as a view id here, not a list index. A missing view or a
                // view that is not an EditText throws, and the exception is handed to LoginAgain.
                EditText editBox = (EditText) getActivity().findViewById(
                        fieldPosition);
                editBox.setText(user);
                // The box shows the user text, while its tag pairs fieldWithId with id, so the id
                // can be read back from the view later.
                Fields field = new Fields(fieldWithId, id);
                editBox.setTag(field);
            } catch (Exception e) {
                GlobalMethodActivity.LoginAgain(getActivity(), e);
            }
        }

        public class EditViewLoader extends AsyncTask<Void, Void, Void> {
            ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate dialog shown on the UI thread before the background work starts.
                // onPostExecute dismisses it.
                mDialog = ProgressDialog.show(
                        EditViewFragment.this.getActivity(), "",
                        getString(R.string.progress_bar_loading), true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Both steps run on the background thread. MakeServerCalls handles its own
                    // failures, and DisplayFieldTypes only posts work to the UI thread.
                    MakeServerCalls();
                    DisplayFieldTypes();
                } catch (Exception e) {
                }
                return null;
            }

            private void DisplayFieldTypes() {
                // Views can only be created on the UI thread, so the whole form build is posted
                // there as one runnable.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Rows follow the order that names() returns. If mJsonDesc is still
                            // null after a failed fetch, this throws and the alert below appears
                            // instead of any rows.
                            JSONArray fieldsArray = mJsonDesc.names();
                            
                            View field;
                            for (int index = 0; index < fieldsArray.length(); index++) {
                                String fieldName = fieldsArray.getString(index);
                                LinearLayout fieldView = EditViewHelper
                                        .TemporaryLayout(getActivity());
                                // The factory chooses the field type from that field's
                                // description. It receives the whole retrieved record, which is
                                // empty when adding.
                                CRMField cf = CRMFieldFactory.getField(
                                        mJsonDesc.getJSONObject(fieldName),
                                        mJsonRetrieve);
                               
                                 field = cf.getView(EditViewFragment.this,
                                        mIsEditing, index);
                               
                                fieldView.addView(EditViewHelper
                                        .FieldLabelView(getActivity(),
                                                cf.getDisplayLabel()));
                                // The row is vertical, so the label sits above the input.
                                fieldView.addView(field);

                                ((LinearLayout) mLinearLayout).addView(fieldView);
                            }
                        } catch (Exception e) {
                            // The rest of the form is missing, so the user is told.
                            new AlertDialog.Builder(getActivity()).setTitle("Error")
                                    .setMessage("The form could not be loaded completely.")
                                    .setPositiveButton("OK", null).show();
                        }
                    }
                });
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            }

            public void MakeServerCalls() {
                try {
                    // The edit layout is passed with the module name to build mJsonDesc, so it
                    // controls which fields the form describes.
                    JSONArray moduleLayout = LayoutAndRecordFetchActivity
                            .GetModuleLayout(mSP, getActivity(), "edit",
                                    mModuleName);
                    mJsonDesc = CommonUtility.getDescribeObject(mSP,
                            mModuleName, moduleLayout);
                    DSLog.w("Describe JSON", mJsonDesc.toString());
                    if (mIsEditing) {
                        // Every field, so the id fields and parent_type the form keeps reach it.
                        mJsonRetrieve = CommonUtility.getResponseJsonObject(
                                mSP, mRecordId, mModuleName, new JSONArray());
                    } else {
                        // Adding starts from an empty object, so field views find no stored
                        // values.
                        mJsonRetrieve = new JSONObject();
                    }
                    DSLog.w("Retreive JSON", mJsonRetrieve.toString());
                } catch (final Exception e) {
                    // A failure in either fetch is sent to LoginAgain on the UI thread. mJsonDesc
                    // may then still be unset when DisplayFieldTypes runs.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            GlobalMethodActivity.LoginAgain(getActivity(), e);
                        }
                    });
                }
            }
        }

        /**
         * The listener interface requires these banner callbacks. None of them affects the form.
         */
        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled picks are ignored, and only OK results reach the superclass.
            if (resultCode == Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                switch (requestCode) {
                    case mDATE_TIME_PICK:
                        // The date-time screen returns the chosen text and the fieldPosition it
                        // was given. Without that extra, 1000 is used as the view id.
                        String dateTime = data.getStringExtra("dateTime");
                        Button bt = (Button) getActivity().findViewById(
                                data.getIntExtra("fieldPosition",
                                        1000));
                        bt.setText(dateTime);
                        break;
                    case mCONTACT_DIALOG:
                        String number = "";
                        Uri result = null;
                        String id = null;
                        Cursor cursor = null;
                        try {
                            result = data.getData();
                            // The picked contact URI ends in the contact id, which selects that
                            // contact's rows in the phone table.
                            id = result.getLastPathSegment();
                            cursor = getActivity().getContentResolver().query(
                                    Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                                    new String[] { id }, null);
                            int contactidx = cursor.getColumnIndex(Phone.NUMBER);
                            // Only the first phone row is used when a contact has several. With no
                            // rows, number stays empty.
                            if (cursor.moveToFirst()) {
                                number = cursor.getString(contactidx);
                            }
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null)
                                cursor.close();
                            // Runs even after a failed query. The field is then set to an empty
                            // string, and the toast below reports that no number was found.
                            try {
                                EditText contactnumber = (EditText) getActivity()
                                        .findViewById(mPhoneFieldId);
                                contactnumber.setText(number);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (number.length() == 0)
                                Toast.makeText(getActivity(),
                                        "No contact number found",
                                        Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }
}
