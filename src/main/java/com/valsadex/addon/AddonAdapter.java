/*
 * Renders each AddonItem of the shared list into a row. It reuses the recycled row when the
 * ListView passes one and inflates the addonview layout otherwise. The list is the activity's own
 * addons list, so items added or icons swapped elsewhere appear once notifyDataSetChanged causes
 * new getView calls.
 */
package com.valsadex.addon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletor.zentanor.R;

import java.util.List;

final class AddonAdapter extends ArrayAdapter
{
	private List addons;
	final AppAddonView activity;

	public AddonAdapter(AppAddonView activity, Context context, List addons) 
	{ 
		super(context, R.layout.appview, addons); 
		this.activity = activity;
		this.addons = addons;
	}
	
	@Override
	public final View getView(final int position, View v, ViewGroup parent) 
	{ 
		View row = v;
		if (row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) activity.
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row is not attached here; the ListView attaches it
			// after getView returns.
			row = inflater.inflate(R.layout.addonview, null);
		}
		
		AddonItem addon = (AddonItem) addons.get(position);
		if (addon != null) 
		{
			ImageView icon = (ImageView) row.findViewById(R.id.addonIcon);
			TextView title = (TextView) row.findViewById(R.id.addonName);
			TextView description = (TextView) row.findViewById(R.id.addonDesc);
			TextView sizeInfo = (TextView) row.findViewById(R.id.addonSize);
			
			// Each view is null-checked, so a layout lacking one of these ids still fills in the
			// others.
			if (icon != null) 
				icon.setImageDrawable(addon.getIcon());
			
			if (title != null) 
				title.setText(addon.getTitle());
			
			if (description != null) 
				description.setText(addon.getDescription());

			if (sizeInfo != null) 
				sizeInfo.setText(addon.getSize());			
			
		} 
		return row;
	}
}
