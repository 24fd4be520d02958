/*
 * Adapters that turn lists of Record objects into grid cells and list rows. ImageAdapter fills
 * each grid cell with a module name and the image CommonUtility.CheckModuleImage picks for it.
 * ModuleListAdapter serves several screens and picks its row content by a mode string given at
 * construction: modules with icons, records with a date and a strike-through when completed, plain
 * field names, or a record's fields as label and value. In detail mode it also wires a dial icon
 * for phone fields and a row click that opens a related record, using the record identity passed
 * to the longer constructor.
 */
package org.garvelio.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.IntentActivity;

public class CustomListAdapters {
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById; getView
	 * fills all four fields before storing it.
	 */
	static class ViewHolder
	{
		public TextView mTextDisplay;
		public TextView mSubTextDisplay;
		public ImageView mIconDisplay;
		public ImageView mTouchphone;
	}

	/**
	 * Keeps its own reference to the list handed to the superclass, so a position indexes the same
	 * records the ArrayAdapter counts.
	 */
	public static class ImageAdapter extends ArrayAdapter<Record> {
		private LayoutInflater mInflater;
		private ArrayList<Record> mRecords;

        public ImageAdapter(Context context, ArrayList<Record> res) {
            super(context, R.layout.module_grid_item, res);
            mRecords=res;
            mInflater = LayoutInflater.from(context);
        }
	
	
	    @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
	    	final TextView tv;
	        ImageView iv;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.module_grid_item,null);
	            tv = (TextView) convertView.findViewById(R.id.grid_item_text);
	            iv =(ImageView) convertView.findViewById(R.id.grid_item_image);
	        }else {
	            tv = (TextView) convertView.findViewById(R.id.grid_item_text);
	            iv = (ImageView) convertView.findViewById(R.id.grid_item_image);
	        }
	        String nameofModule=mRecords.get(position).getModule();
			Drawable module_displaypic=CommonUtility.CheckModuleImage(nameofModule, getContext());
            tv.setText(nameofModule);
            iv.setImageDrawable(module_displaypic);
	        return convertView;
	    }
	}

	
	/**
	 * mList holds the mode compared in getView; the record id, name and module fields are set only
	 * by the seven-argument constructor and read only by the detail mode's dial action, so with
	 * the short constructor they stay null.
	 */
	public static class ModuleListAdapter extends ArrayAdapter<Record> {
		private LayoutInflater mInflater;
		ArrayList<Record> ListRecords;
		private String mList;
		String mRecordId;
		String mRecordName;
		String mModuleName;
		String mModuleLabel;
		Context mContext;
        
        public ModuleListAdapter(Activity context, ArrayList<Record> res, String list) {
            super(context, R.layout.list_entry, res);
            ListRecords=res;
            mContext=context;
            mList=list;
            mInflater = LayoutInflater.from(context);
        }
        
        public ModuleListAdapter(Activity context, ArrayList<Record> res, String recordId, String recordName, String moduleName, String moduleLabel, String list) {
            super(context, R.layout.list_entry, res);
            mContext=context;
            ListRecords=res;
            mRecordId=recordId;
            mRecordName=recordName;
            mModuleName=moduleName;
            mModuleLabel=moduleLabel;
            mList=list;
            mInflater = LayoutInflater.from(context);
        }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.list_entry,null);
			holder = new ViewHolder();
			holder.mTextDisplay =(TextView) convertView.findViewById(R.id.name);
			holder.mSubTextDisplay = (TextView) convertView.findViewById(R.id.underName);
			holder.mIconDisplay = (ImageView) convertView.findViewById(R.id.icon);
			holder.mTouchphone = (ImageView) convertView.findViewById(R.id.touchphone);
			convertView.setTag(holder);
		}else {
            holder = (ViewHolder) convertView.getTag();
        }
		// These are the title view's live layout params, so the addRule calls below change its
		// placement in place.
		RelativeLayout.LayoutParams parms=(RelativeLayout.LayoutParams) holder.mTextDisplay.getLayoutParams();
		if(mList.equalsIgnoreCase("moduleList"))
		{
			parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parms.addRule(RelativeLayout.CENTER_VERTICAL);
			String nameofModule=ListRecords.get(position).getModule();
			Drawable module_displaypic=CommonUtility.CheckModuleImage(nameofModule, getContext());
			holder.mTextDisplay.setPadding(20,10,0,0);
			holder.mTextDisplay.setText(ListRecords.get(position).getModuleLabel());
			holder.mIconDisplay.setImageDrawable(module_displaypic);
		}
		else if(mList.equalsIgnoreCase("recordList"))
		{
			parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.mIconDisplay.setVisibility(View.GONE);
			holder.mSubTextDisplay.setVisibility(View.VISIBLE);
			String recordName=ListRecords.get(position).GetFieldLabel();
			String status=ListRecords.get(position).getEventStatus();
			String recordDate=ListRecords.get(position).getstartDate();
			// Flags are set with OR and cleared with AND-NOT instead of being assigned, because a
			// recycled row keeps the previous row's flags: starting from 1, a completed row gets
			// 1|16 = 17, and a later open row on that view gets 17&~16 = 1.
			if(status.equalsIgnoreCase("Completed"))
				holder.mTextDisplay.setPaintFlags(holder.mTextDisplay.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			else
				holder.mTextDisplay.setPaintFlags(holder.mTextDisplay.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.mTextDisplay.setText(recordName);
			holder.mSubTextDisplay.setText(recordDate);
		}
		else if(mList.equalsIgnoreCase("searchList"))
		{
			parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.mIconDisplay.setVisibility(View.GONE);
			String recordName=ListRecords.get(position).getfieldName();
			holder.mTextDisplay.setText(recordName);
		}
		else if(mList.equalsIgnoreCase("activityList"))
		{
			parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.mIconDisplay.setVisibility(View.GONE);
			String recordName=ListRecords.get(position).getfieldName();
			holder.mTextDisplay.setText(recordName);
		}
		else if(mList.equalsIgnoreCase("detailList"))
		{
			holder.mIconDisplay.setVisibility(View.GONE);
			holder.mSubTextDisplay.setVisibility(View.VISIBLE);
			final String fieldType=ListRecords.get(position).GetFieldType();
			final String fieldValue=ListRecords.get(position).getSubject();
			holder.mTextDisplay.setText(ListRecords.get(position).GetFieldLabel());
			holder.mSubTextDisplay.setText(fieldValue);
			// The dial icon appears only for a non-empty value of a field whose type is phone.
			if(fieldValue.length()!=0 && fieldType.equalsIgnoreCase("phone"))
			{
				holder.mTouchphone.setVisibility(View.VISIBLE);
				holder.mTouchphone.setImageResource(R.drawable.calls);
				holder.mTouchphone.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Builds a tel: URI from the shown value and hands on the record identity;
						// returning false leaves the touch unconsumed.
						IntentActivity.DetailToPhone(mContext, "tel:"+fieldValue, mRecordId, mRecordName, mModuleName, mModuleLabel);
						return false;
					}
				});
				
			}else {
				// Clearing the listener keeps a recycled row from dialing the number of an earlier
				// row.
				holder.mTouchphone.setVisibility(View.GONE);
				holder.mTouchphone.setOnTouchListener(null);
			}
			// Runs after the phone check and reuses the same icon view with a share image, so a
			// Related label overrides the visibility set above.
			if(ListRecords.get(position).GetFieldLabel().contains("Related"))
			{
				holder.mTouchphone.setVisibility(View.VISIBLE);
				holder.mTouchphone.setImageResource(R.drawable.social_share);
			}
			// Acts only for Related fields with a non-blank value: that value is looked up with
			// selectidmodule and the first match opens through EditToDetail, its module passed as
			// both name and label. Any exception is printed, and the user stays on this screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if(ListRecords.get(position).GetFieldLabel().contains("Related"))
						{
							if(ListRecords.get(position).getSubject().trim().length()>0)
							{
								DataBase db=new DataBase(mContext);
								ArrayList<Record> data=db.selectidmodule(ListRecords.get(position).getSubject());
								if(data!=null && data.size()>0)
								{
								IntentActivity.EditToDetail(mContext, data.get(0).getId(), data.get(0).getSubject(), data.get(0).getModule(),
										data.get(0).getModule(), false);
								}	
							}
						}
					}catch(Exception e)
					{
						System.out.println(e);
					}
					
				}
			});
		}
		return convertView;
	}
  }
}
