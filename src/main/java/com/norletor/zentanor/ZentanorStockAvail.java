/*
 * Shows stock availability for one product as a list, with product details and a store link taken
 * from intent extras. onCreate applies the stored theme, shows a random background, and when no
 * results are held it runs StockProgressRunner, shows a loading dialog and starts StockAvailTask
 * on a new thread with a StockAvailHandler. refreshView marks loading as done, dismisses the
 * dialog, clears the background and either shows errorMessage or loads an ad and binds results
 * through StockAdapter. Menu items stay disabled until that point, because the menu reads the
 * loaded flag and refreshView rebuilds it.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zentanor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ZentanorStockAvail extends SherlockListActivity {
	
	/**
	 * Set when onCreate starts a fetch and dismissed in refreshView; it stays null if no fetch was
	 * started.
	 */
	private LoadingDialog loadingDialog = null;
	/**
	 * Holds Maps whose "TITLE" and "DESC" values become list rows; buildShareText also reads every
	 * value in them as a String.
	 */
	public List results = new ArrayList();
	public String storeLink;
	public String errorMessage = "";
	/**
	 * When true, refreshView shows errorMessage instead of the ad and the list.
	 */
	public boolean hasError = false;
	public AdView adView = null;
	private ShareActionProvider shareProvider;
	int loadState = 0;
	
	// add favs attr
	private String rawLink; 
	private String productName; 
	private String productSubtitle;
	private String productPrice;
	private String productImageLink;
	private int themeId;
	
	private boolean loaded = false;
	
	/**
	 * The flag is guarded by this activity's lock because refreshView sets it and
	 * onCreateOptionsMenu reads it.
	 */
	private synchronized void setLoaded() {
		loaded = true;
	}
	
	final synchronized boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Appends every value of each result map on its own line, adds a blank line after each map,
	 * then appends the price in parentheses and the fromIkeaTxt string. For one map holding "Store
	 * A" and "5 in stock" with price "9.99", the result is "Store A\n5 in stock\n\n(9.99)"
	 * followed by that string. Line order within a map follows the map's own iteration order, and
	 * a non-String value throws ClassCastException.
	 */
	private String buildShareText() {
		String result = "";
		for (int i = 0; i < results.size(); i++) {
			Map resultMap = (Map)results.get(i);
			Iterator it = resultMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				String content = (String)entry.getValue();
				result = result + content + "\n";
			}				
			result = result + "\n";
		}
		result = result + "(" + productPrice + ")" + getResources().getString(R.string.fromIkeaTxt);
		
		return result;
	}
    
    final public void refreshView() {
    	TextView errorNote= (TextView)findViewById(R.id.StockAvailErrorNote);   	
    	LinearLayout layout = (LinearLayout)findViewById(R.id.StockAvailView); 
    	RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.StockAvailAdViewLayout);
    	
    	// Set before invalidateOptionsMenu below, so the rebuilt menu enables its items.
    	setLoaded();
    	if (loadingDialog != null) {
    		// Any exception from dismiss is ignored so the rest of the view update still runs.
    		try {
    			loadingDialog.dismiss();
    		} catch (Exception e) {}
    	}
    	
    	// remove animation background
    	layout.setBackgroundResource(0);    	
    	
    	// On error, no ad is created and no list adapter is set.
    	if (hasError) {
    		// display error note
    		errorNote.setText(errorMessage);
    		errorNote.setVisibility(View.VISIBLE);
    	} else {
    		errorNote.setText("");
    		errorNote.setVisibility(View.GONE);
    		
    		// A new AdView is made on each successful refresh and kept in the field so onDestroy
    		// can destroy it.
    		adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    		adLayout.addView(adView);
    		adView.loadAd(new AdRequest());
    		
			// Rebuilds the menu so onCreateOptionsMenu runs again and sees isLoaded() as true.
			invalidateOptionsMenu();
			
    		// StockAdapter maps "TITLE" to text1 and "DESC" to text2 for each result.
    		setListAdapter(new StockAdapter(this, this,
					results, new String[] { "TITLE", "DESC"},
					new int[] { android.R.id.text1, android.R.id.text2}));  		
    	}
    }
    
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity.
     */
    Handler handler = new Handler();
    Runnable loadingRunnable = new StockProgressRunner(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// load theme
		SharedPreferences prefs = getSharedPreferences("zentanor", MODE_PRIVATE);
		String theme = prefs.getString("prefs_theme_list", "");
		themeId = zentanor.getThemeResource(theme);
		// Theme and window features are set before super.onCreate and setContentView, since a
		// window feature must be requested before content is added.
		setTheme(themeId);
		
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getSupportActionBar().setTitle(getIntent().getStringExtra("com.norletor.zentanor.availStore"));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stockavailview);
		
		// set background animation
		LinearLayout layout = (LinearLayout)findViewById(R.id.StockAvailView);		
		// nextInt(4) yields 0 to 3; the chosen background stays until refreshView clears it.
		int index = new Random().nextInt(4);
		int bgResId = R.drawable.bg0;
		switch(index){
			case 0:
				bgResId = R.drawable.bg0;
				break;
			case 1:
				bgResId = R.drawable.bg1;
				break;
			case 2:
				bgResId = R.drawable.bg2;
				break;
			case 3:
				break;
			default:
				bgResId = R.drawable.bg0;
				break;
		}
		layout.setBackgroundResource(bgResId);
		
		// An extra that is missing leaves its field null.
		storeLink = getIntent().getStringExtra("com.norletor.zentanor.availLink");
		rawLink = getIntent().getStringExtra("com.norletor.zentanor.availRawLink");
		productName = getIntent().getStringExtra("com.norletor.zentanor.availRawName1");
		productSubtitle = getIntent().getStringExtra("com.norletor.zentanor.availRawName2");
		productPrice = getIntent().getStringExtra("com.norletor.zentanor.availRawPrice");
		productImageLink = getIntent().getStringExtra("com.norletor.zentanor.availRawImgLink");
		
		// load stock information
		if (results.size() <= 0) {
			// Runs StockProgressRunner once on the current thread before the loading dialog
			// appears.
			loadingRunnable.run();
			loadingDialog = LoadingDialog.showProgress(this, "");
			
			// fetch stock availability in background
    		StockAvailHandler availHandler = new StockAvailHandler(this);   		
    		StockAvailTask runnable = new StockAvailTask(availHandler, this); 
    		Thread thread = new Thread(runnable);  		
    		// No reference to the thread is kept, so this class never stops or joins it.
    		thread.start();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only Theme_Sherlock_Light picks light icons; every other theme, including
		// Light_DarkActionBar, picks dark ones.
		boolean isLightTheme = (themeId == R.style.Theme_Sherlock_Light);
		// Enabled states are fixed when the menu is built; they change only when refreshView calls
		// invalidateOptionsMenu.
		boolean isCompleted = isLoaded();
		
		menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.addFavTxt))
				.setIcon(isLightTheme ? R.drawable.action_addfav_holo_light :
					R.drawable.action_addfav_holo_dark)
				.setEnabled(isCompleted)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.menuWish))
				.setEnabled(isCompleted)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		menu.add(Menu.NONE, 3, 3, getResources().getString(R.string.shareStorage))
				.setEnabled(isCompleted)
				.setIcon(isLightTheme ? R.drawable.action_share_holo_light :
					R.drawable.action_share_holo_dark)
				.setActionProvider(new ShareActionProvider(getSupportActionBar().getThemedContext()))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add(Menu.NONE, 4, 4, getResources().getString(R.string.menuSearch))
				.setEnabled(isCompleted)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		menu.add(Menu.NONE, 5, 5, getResources().getString(R.string.settingsHelp))
				.setEnabled(isCompleted)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		// Item id 3 is the share item added above; its provider is kept so the share case can set
		// an intent on it.
		shareProvider = (ShareActionProvider) menu.findItem(3).getActionProvider();
		shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (adView != null) {
	    	adView.destroy();
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			// These ids match the ones given to menu.add in onCreateOptionsMenu.
			case 1: {
				ProductDetailView.addToFavorites(ZentanorStockAvail.this, rawLink, productName, productSubtitle, productPrice, productImageLink);
				result = true;
				} break;
			case 2: {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), WishListView.class);
				startActivity(intent);
				result = true;
				} break;
			case 3: {
				
				// With no provider or no results, nothing is shared but the selection still counts
				// as handled.
				if (shareProvider != null && !results.isEmpty()) {
					// set the share intent on the provider
					
					// share the product image and details
					Intent intent = new Intent(Intent.ACTION_SEND);
								
					Bitmap bitmap = null;	
					if (!TextUtils.isEmpty(productImageLink)) {
						// The cached image is looked up by the link's hashCode as a decimal
						// string, so a negative hash gives a name starting with "-".
						String imageFileName = String.valueOf(productImageLink.hashCode());
						File file = new File(Utils.getCacheDirectory(this.getApplicationContext()), imageFileName);
						if (file.exists()) {
							bitmap = BitmapFactory.decodeFile(file.getPath());
						}
					}		
					// use default launcher icon
					if (bitmap == null) {
						// Falls back to the launcher icon when there is no link or no cached file,
						// or when decoding returns null.
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					}
						    		
		    		// Each share inserts a new MediaStore image, titled with the current time in
		    		// milliseconds.
		    		// With no path from the media store, the text is shared alone.
		    		String imagePath = android.provider.MediaStore.Images.Media
		    				.insertImage(getContentResolver(), bitmap, "IKEA_" + System.currentTimeMillis(), null);
		    		
					if (imagePath != null)
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
					intent.setType(imagePath != null ? "image/*" : "text/plain");
					
					// share subject
					String title = "";
					// The subject is the name, then a space and the subtitle; with only a subtitle
					// it starts with a space, and with neither it is empty.
					title = !TextUtils.isEmpty(productName) ? title + productName : title;
					title = !TextUtils.isEmpty(productSubtitle) ? title + " " + productSubtitle : title;
								
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
					
					String shareText = buildShareText();
					intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
								
					// The intent is set on the provider only when this item is selected, so it
					// reflects the results at that moment.
					shareProvider.setShareIntent(intent);
				}
				result = true;
				} break;
			case 4: {
				onSearchRequested();
				result = true;
				} break;
			case 5: {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ZentanorSettings.class);
				startActivity(intent);
				result = true;
				} break;
			// The Up arrow finishes this screen and returns to the activity that started it.
			case android.R.id.home: {
				finish();
				result = true;
			} break;
			default: result = super.onOptionsItemSelected(item); break;
		}
		
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onResume() {
	    // Resuming does no extra work; loading only starts in onCreate.
	    super.onResume();
	}
}
