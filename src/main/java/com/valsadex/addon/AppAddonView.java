/*
 * Shows a list of add-ons. onCreate adds three built-in entries, then a background PromotionLoader
 * appends entries from a remote JSON feed, posting each to the UI thread and sending a
 * RefreshHandler message after it. Every message calls loadIcons, which refreshes the list and
 * starts an IconLoadTask for each item whose icon URL is still set; those tasks replace
 * placeholder icons and refresh again. Tapping a row opens its store URL, and the options menu
 * offers a mail contact and settings.
 */
package com.valsadex.addon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norletor.zentanor.ZentanorSettings;
import com.norletor.zentanor.R;
import com.norletor.zentanor.zentanor;
import com.zentanor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppAddonView extends SherlockListActivity
{
	/**
	 * Theme resource chosen in onCreate; onCreateOptionsMenu compares it to pick the settings
	 * icon.
	 */
	private int theme;
	/**
	 * Shared with AddonAdapter, PromotionLoader and IconLoadTask, which read and change entries by
	 * position.
	 */
	public List<AddonItem> addons;
	AddonAdapter adapter;
	
	public AppAddonView()
	{
		addons = new ArrayList<AddonItem>();
	}
	
	/**
	 * Called on the UI thread from RefreshHandler; the adapter must already exist, which onCreate
	 * ensures before starting the loader thread.
	 */
	public void loadIcons()
	{
	   adapter.notifyDataSetChanged();  	    
       for (int i=0;i<addons.size();i++)
  	   {
     	   	if (addons.get(i).getIconUrl() != null)
     	   	{
         	   	try 
         	   	{
         	   		IconLoadTask asyncTask = new IconLoadTask(this);
         	   		// The index is passed as a string because the task parses its first parameter
         	   		// back with Integer.parseInt.
         	   		asyncTask.execute(Integer.toString(i));
         	   	} catch (Exception e) {
         	    	e.printStackTrace();
         	    	System.gc();
         	   	}
     	   	}
  	   } 		
	}
	
	
    @Override
    public void onCreate(Bundle bundle) 
    {
        SharedPreferences settings = getSharedPreferences("zentanor", MODE_PRIVATE);
		String themeStr = settings.getString("prefs_theme_list", "");
		theme = zentanor.getThemeResource(themeStr);
		// Applied before setContentView so the list views are inflated with the chosen theme.
		setTheme(theme);
		
		getSupportActionBar().setTitle(getResources().getString(R.string.menuFeatured));		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        super.onCreate(bundle);
        try 
        {
        	setContentView(R.layout.appaddonview);

    	   Drawable icon = getResources().getDrawable(R.drawable.icon_myapps);
    	   String name = getResources().getString(R.string.myappsLabel);
    	   String size = "1.1M (2012-11-20)";
    	   String description = getResources().getString(R.string.myappsDesc);
    	   String storeUrl = "http://play.google.com/store/apps/details?id=com.norletor.asmartuninstaller";
    	   // Built-in entries pass a null icon URL, so loadIcons never downloads icons for them.
    	   AddonItem addon = new AddonItem(icon, name, size, description, storeUrl, null);
    	   addons.add(addon); 	   
    	   
    	   icon = getResources().getDrawable(R.drawable.icon_pandaria);
    	   name = getResources().getString(R.string.pandaahLabel);
    	   size = "1.1 M (2012-11-16)";
    	   description = getResources().getString(R.string.pandaahDesc);
    	   storeUrl = "http://play.google.com/store/apps/details?id=com.pandaah.android";
    	   addon = new AddonItem(icon, name, size, description, storeUrl, null);
    	   addons.add(addon); 	   
    	   
    	   icon = getResources().getDrawable(R.drawable.icon_sdc);
    	   name = getResources().getString(R.string.sdcLabel);
    	   size = "1.0 M (2013-1-1)";
    	   description = getResources().getString(R.string.sdcDesc);
    	   storeUrl = "http://play.google.com/store/apps/details?id=com.norletor.softdatacable";
    	   addon = new AddonItem(icon, name, size, description, storeUrl, null);
    	   addons.add(addon); 	   
    	   
    	   // Created after the built-in items and before the loader starts, so RefreshHandler
    	   // never finds the adapter unset.
    	   adapter = new AddonAdapter(this, this, addons);
    	   setListAdapter(adapter);
    	   
    	   // The handler is built on the main thread, so handleMessage, and with it loadIcons,
    	   // runs there.
    	   RefreshHandler handler = new RefreshHandler(this);
    	   PromotionLoader promoLoader = new PromotionLoader(handler, this);
    	   (new Thread(promoLoader)).start();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {	  
        switch (item.getItemId()) {        	
        	case android.R.id.home:
        		this.finish();
        		break;
            // Ids 1 and 2 match the items added in onCreateOptionsMenu.
            case 1: 
            	try
                {
                	Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@addons.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    i.setType("plain/text");
                    startActivity(i);
                } catch (Exception e) {
                	// Shown when startActivity throws, for example when no app accepts the send
                	// intent.
                	Toast.makeText(getApplicationContext(), R.string.unsupportFunc, Toast.LENGTH_SHORT).show();
                }
                break;

        	case 2:
        			Intent i = new Intent();
		            i.setClass(getApplicationContext(), ZentanorSettings.class);
		            startActivity(i);
		            break;
        	default:
        		return super.onOptionsItemSelected(item);
        }
        return true;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isLightTheme = false;   	
    	// Only Theme_Sherlock_Light counts as light; any other theme gets the dark settings icon.
    	if (theme == R.style.Theme_Sherlock_Light)
        	isLightTheme = true; 
    	
        MenuItem mailMenu = menu.add(0, 1, 1, getResources().getString(R.string.contactUsTxt));
    	mailMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        // When a soft menu is needed, the settings item is shown in the action bar with an icon;
        // otherwise it stays in the overflow as text only.
        boolean useSoftMenu = Utils.needsSoftMenu(this);            	
    	
    	if (useSoftMenu)
    	{
    		int settingsIcon = R.drawable.action_settings_holo_dark;
    		if (isLightTheme)
    			settingsIcon  = R.drawable.action_settings_holo_light;   
    		MenuItem settings = menu.add(0, 2, 2, getResources().getString(R.string.settingsHelp));
    		settings.setIcon(settingsIcon);
    		settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
    			     MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    	}
    	else
    	{
    		MenuItem settings = menu.add(0, 2, 2, getResources().getString(R.string.settingsHelp));
    		settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	}    
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// Positions past the end of addons are ignored rather than used as an index.
    	if (position < addons.size())
    	{
	 	   	String url = addons.get(position).getStoreUrl();
	 	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	 	    startActivity(browserIntent);   	    	    		
    	}

    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
}
