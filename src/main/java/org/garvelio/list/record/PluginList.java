/*
 * Shows a plugin screen with two purchase buttons that open InappActivity, one to remove ads and
 * one for the task integration, and on API 11 and later a ShowcaseView pointing at the integration
 * button. PluginList adds PluginListFragment once; the fragment reads the default shared
 * preferences to hide the ad area and to show either the integration button or the stored account
 * name. Static fields hold the inflated view, the activity, the showcase and a gesture distance,
 * so the static showHelp and onClick can share them. onActivityCreated calls showHelp after
 * onCreateView has set those fields.
 */
package org.garvelio.list.record;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.github.espiandev.showcaseview.ShowcaseView;

import org.socialmirror.market.InappActivity;
import org.garvelio.R;

public class PluginList extends SherlockFragmentActivity {

	private static SharedPreferences sp;
	
	public static class PluginListFragment extends SherlockFragment implements View.OnClickListener, ShowcaseView.OnShowcaseEventListener{
	
	private Button button_ad, button_gtask;
	private static View view;
	private RelativeLayout layout;
	private static ShowcaseView sv;
	private static int mHeight;
	private static Activity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view = inflater.inflate(R.layout.plugins_list, container,false);
		layout = (RelativeLayout)view.findViewById(R.id.adlayout);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		button_ad = (Button)view.findViewById(R.id.button_ad);
		button_ad.setOnClickListener(this);
		
		// True once ads have been turned off, in which case the ad area is hidden.
		if(sp.getBoolean("enable_ad_preferences",false)==true){
		layout.setVisibility(View.GONE);
		}
		
		// With no account stored the button stays visible and clickable, and the label gets the
		// empty default text.
		if(sp.getString("google_account_name", null)==null){
			
			button_gtask = (Button)view.findViewById(R.id.gtask_button);
			button_gtask.setOnClickListener(this);
			
			TextView text = (TextView)view.findViewById(R.id.gtasktext);
			text.setText(sp.getString("google_account_name", ""));
		}
		else{
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			button_gtask = (Button)view.findViewById(R.id.gtask_button);
			button_gtask.setVisibility(View.GONE);
			TextView text = (TextView)view.findViewById(R.id.gtasktext);
			text.setText(sp.getString("google_account_name", ""));
		}
		
		mActivity = getActivity();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showHelp();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(getActivity(), InappActivity.class);
		
		switch (v.getId()) {
		case R.id.gtask_button:
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// On API 11 and later a tap while the showcase is visible replays its hint gesture
			// instead of opening the purchase screen; sv is set only by showHelp, which runs on
			// those versions.
			if (Build.VERSION.SDK_INT >= 11){
			if (sv.isShown())
	            sv.animateGesture(0, -10, (float) (-mHeight/2.5), (float) (mHeight/2.5)).start();
			else{
				intent.putExtra("purchase", "gpurchase");
				startActivity(intent);
			}
			}
			else{
				intent.putExtra("purchase", "gpurchase");
				startActivity(intent);
			}
			break;
			
		case R.id.button_ad:
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The "purchase" extra tells InappActivity which item to sell: "adpurchase" here,
			// "gpurchase" for the integration button.
			intent.putExtra("purchase", "adpurchase");
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	
	public static void showHelp() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // Posting waits until the view has been laid out, so getX, getWidth and
            // getLocationInWindow return real positions.
            view.post(new Runnable() {
                @Override
                public void run() {

                	int[] location = new int[2];
        			view.getLocationInWindow(location);
        			float buttonX = view.findViewById(R.id.gtask_button).getX();
        			// Example: buttonX 100 and width 50 give mHeight 200, so the replayed gesture
        			// runs from offset (0, -10) to (-80, 80).
        			mHeight = (int) (buttonX+ view.findViewById(R.id.gtask_button).getWidth()*2);
        			float windowY = location[1];

                    ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
                    co.hideOnClickOutside = false;

                    // The showcase is centred on the button: x is its left edge plus half its
                    // width, and y is its top within the view plus the view's top in the window
                    // plus half its height.
                    sv = ShowcaseView.insertShowcaseView(buttonX+view.findViewById(R.id.gtask_button).getWidth()/2, view.findViewById(R.id.gtask_button).getY()+windowY+view.findViewById(R.id.gtask_button).getHeight()/2, mActivity,"Droid Sugar GTask","Integrate your Sugar CRM tasks with Google tasks.\nEdit Sugar CRM tasks from Google tasks and it reflect in droidSugar, Sugar CRM as well.\nAdd and Edit tasks from droidSugar.\nAdd tasks on Sugar CRM and find it in Google tasks.\n" , co);
                    sv.setTextColors(Color.RED, Color.WHITE);
                }
            });
        }
    }

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {

	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {

	}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A restored activity gets its fragment back from the fragment manager, so one is added
		// only on first creation.
		if (savedInstanceState == null) {
			
			PluginListFragment pluginList = new PluginListFragment();
			pluginList.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, pluginList).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		finish();
	}

}
