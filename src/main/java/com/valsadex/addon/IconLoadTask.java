/*
 * Downloads one item's icon off the UI thread; on success it swaps the icon in and clears the
 * item's icon URL, and onPostExecute then refreshes the list on the UI thread.
 */
package com.valsadex.addon;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

final class IconLoadTask extends AsyncTask
{    	
	final AppAddonView activity;

	IconLoadTask(AppAddonView activity) {
	       this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
	  int position = Integer.parseInt((String) params[0]);
   	  Drawable img = PromotionLoader.loadDrawable (activity.addons.get(position).getIconUrl());
   	  if (img != null)
   	  {
   		  activity.addons.get(position).clearIconUrl();
   		  activity.addons.get(position).setIcon(img);  		  
   		  // 1 means the icon changed; 0 leaves the URL set, so a later loadIcons call tries it
   		  // again.
   		  return 1;
   	  }
   	  else
   		  return 0;
	}

    @Override
    protected final void onPostExecute(Object obj)
    {
        	if (((Integer)(obj)) == 1)
        	{
        		activity.adapter.notifyDataSetChanged();
        	}
        }
    }
