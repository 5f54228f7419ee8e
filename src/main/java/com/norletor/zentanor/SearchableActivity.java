/*
 * Shows product search results. onCreate either builds the search URL from a stored link or takes
 * it from the launching intent, then starts a background search behind a progress dialog. Later,
 * updateView shows either an error panel or the results: a gallery of ProductInfo items plus a row
 * of page links taken from the first node of pageNodes. Choosing a gallery item stores its index
 * in thisPosition and fills the detail table, and that index drives the detail, favorite and share
 * menu actions. The ready flag is set only in updateView and decides whether menu items are
 * enabled and acted on.
 */
package com.norletor.zentanor;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valsadex.addon.AppAddonView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zentanor.utils.ImageLoader;
import com.zentanor.utils.Utils;
import com.zentanor.utils.WeChatShareHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;

public class SearchableActivity extends SherlockActivity
		implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener 
{		
	/**
	 * Holds ProductInfo objects, cast on every read; gallery positions index straight into it, so
	 * it must match the gallery's contents.
	 */
	public List items = new ArrayList(); // Contain ALL INFORMATION
	/**
	 * Only element 0 is read, in setupGallery, where its link children become the page links.
	 */
	public NodeList pageNodes = new NodeList();
	/**
	 * Parallel to linkUrls: entry i of each describes the same page link, and both are filled
	 * together in setupGallery.
	 */
	private String[] linkTexts;
	String[] linkUrls;
	private LoadingDialog progressDialog = null;
	private ImageGalleryAdapter gAdapter;
	private ShareActionProvider shareProvider;
	/**
	 * Display density multiplier, read in onCreate and used to turn margin and padding sizes into
	 * pixels, e.g. 10 at density 1.5 gives 15 px.
	 */
	float density = 1.0f;
	/**
	 * Read by updateView together with hasError to choose between the error panel and the results.
	 */
	public String errorMessage = "";
	public String brand = "";
	public String searchUrl = "";
	public String query = "";
	public boolean hasError = false;
	public AdView adView = null;
	private boolean ready = false;
	int progressStep = 0;
	/**
	 * Stays -1 until the gallery reports a selection; every use first checks it against the range
	 * 0 to items.size() - 1.
	 */
	private int thisPosition = -1;
	ImageLoader asyncLoader;
	private int theme;
	Handler handler = new Handler();
	Runnable refreshTask = new ProgressRunnable(this);
	private WeChatShareHelper wechatHelper;
	
	
	/**
	 * Sets and reads of the ready flag go through this synchronized pair, so both use the same
	 * lock.
	 */
	private synchronized void markReady()
	{
		ready=true;
	}
	
	final synchronized boolean isReady()
	{
		return ready;
	}
	
	/**
	 * Builds the send intent for the product at thisPosition: an image stream plus subject and
	 * text searchDesc from HTML entities.
	 */
	private Intent buildShareIntent()
	{	
		Intent intent = null;
		Bitmap shareBitmap = null;
		Bitmap cachedBitmap = null;
		
		intent = new Intent(Intent.ACTION_SEND);
		// With no valid selection the method returns null, and the share provider is given that
		// null.
		if (items.size() > 0 && thisPosition<items.size() && thisPosition>=0) // get current share image URL
		{
			if (!TextUtils.isEmpty (((ProductInfo)items.get(thisPosition)).getImageLink()))
			{
				// The cached image file is looked up by the decimal hashCode of the image link,
				// inside the cache directory from Utils.
				String filename = String.valueOf(((ProductInfo)items.get(thisPosition)).getImageLink().hashCode());
				File imageFile = new File(Utils.getCacheDirectory(getApplicationContext()), filename);
				if (imageFile.exists())
				{
					cachedBitmap = BitmapFactory.decodeFile(imageFile.getPath());
				}

			} 
	
			// BitmapFactory returns null when it cannot decode the file, so a missing or
			// unreadable cache file both fall back to the app icon.
			if (cachedBitmap == null)
				shareBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
			else
				shareBitmap = cachedBitmap;

			// Every call writes a new image into the media store, titled with the current time.
			// This runs each time the menu is built and each time a share item is chosen.
			// With no path from the media store, the text is shared alone.
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "IKEA_" + System.currentTimeMillis(),null);
			
			if (path != null)
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			// The MIME type follows whether an image stream was attached.
			intent .setType(path != null ? "image/*" : "text/plain");
			
			String message = "";
			
			// getTextLines index 0 is used as the brand and index 1 as the name, so that list
			// must hold at least two entries here.
			String strbrand = (String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(0);
			String strname = (String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(1);

			// With brand "A" and name "B" the subject is "A B"; with an empty brand it becomes "
			// B", with a leading space.
			if (!TextUtils.isEmpty(strbrand))
				message = message + strbrand;
			if (!TextUtils.isEmpty(strname))
				message = message + " " + strname;
			
			intent.putExtra(Intent.EXTRA_SUBJECT, Translate.decode(message));
			// The body is the decoded alt text followed by a fixed string resource.
			intent.putExtra(Intent.EXTRA_TEXT,
					Translate .decode(((ProductInfo) items.get(thisPosition)).getAltText()) + getResources().getString(R.string.fromIkeaTxt));			   
		}
		else
		{
			intent = null;
		}

		return intent;
	}

	 /**
	  * Builds the page-link row and attaches the gallery adapter. invalidateOptionsMenu needs API
	  * 11, hence the annotation.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupGallery()
		{
			
			// Forces onCreateOptionsMenu to run again; updateView sets ready before calling here,
			// so the rebuilt items come out enabled.
			invalidateOptionsMenu();
			
			RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.morePagesLayout);
			if (pageNodes.size() > 0) 
			{
				
				NodeList htmlNode = pageNodes
						.elementAt(0)
						.getChildren()
						.extractAllNodesThatMatch(
								new NodeClassFilter(LinkTag.class));
				
				
				// The last link in the first page node is left out, so n links give n-1 page
				// entries in both arrays, and none gives none.
				linkTexts = new String[Math.max(htmlNode.size() - 1, 0)];
				linkUrls = new String[Math.max(htmlNode.size() - 1, 0)];
				
				// The loop bound matches the array length, so at most the array size of entries
				// are written.
				for (int a = 0; a < htmlNode.size() - 1; a++) 
				{
					LinkTag anchorTag = ((LinkTag) htmlNode.elementAt(a));
					linkTexts[a] = Translate.decode(anchorTag.getStringText().trim());
					linkUrls[a] = Translate.decode(anchorTag.getLink());
				}
				// With no page links, an empty text view is still added to the row.
				if (linkTexts.length <= 0)
				{
					TextView pageCntTxt = new TextView(SearchableActivity.this);
					pageCntTxt.setText("");
					pageCntTxt.setTextSize(18.0f);
					pageCntTxt.setTextColor(getResources().getColor(R.color.grey));
					RelativeLayout.LayoutParams layoutCnt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutCnt.setMargins((int) (10.0f* density), 0, (int) (10.0f * density), 0);
					layoutCnt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					relLayout.addView(pageCntTxt, layoutCnt);
				}
				
				for (int i = 0; i < linkTexts.length; i++) 
				{
					TextView eachPage = new TextView(SearchableActivity.this);
					eachPage.setId(i+1); // ids are used below to place each page link right of the previous one
					eachPage.setText(linkTexts[i],
							TextView.BufferType.SPANNABLE);
					eachPage.setTextSize(18);
					eachPage.setTypeface(Typeface.DEFAULT_BOLD);
					// Only links whose URL has no "#" are drawn underlined in white and given a
					// click listener; the rest stay black and do nothing when tapped.
					if (!linkUrls[i].contains("#"))
					{
						eachPage.setTextColor(getResources().getColor(R.color.white));
						Spannable text = (Spannable) eachPage.getText();
						text.setSpan(new UnderlineSpan(), 0, eachPage.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						eachPage.setOnClickListener(new SearchLinkClickListener(this, i));
					}
					else
						eachPage.setTextColor(getResources().getColor(R.color.black));
					RelativeLayout.LayoutParams layout = 
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					layout.setMargins((int) (10.0f * density), 0, (int) (10.0f * density), 0);
		    		// Link i is placed right of the view with id i, which is link i-1 (its id is
		    		// (i-1)+1). For example, link 2 has id 3 and sits right of id 2, which is link
		    		// 1.
		    		if (i != 0)
		    			layout.addRule(RelativeLayout.RIGHT_OF,i);
		    		else
		    			layout.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
					relLayout.addView(eachPage, layout);					
				}
			} 
			else 
			{
				// With no page nodes at all, the count text from the layout is shown instead of
				// links.
				TextView pageCntTxt = (TextView) findViewById(R.id.posTotalTxt);
				pageCntTxt.setVisibility(View.VISIBLE);
			}


			Gallery gallery = (Gallery) findViewById(R.id.ProductCategory);
			gAdapter = new ImageGalleryAdapter(SearchableActivity.this,SearchableActivity.this);
			gallery.setAdapter(gAdapter);
			// This activity is both the selection and the click listener, so the gallery drives
			// onItemSelected and onItemClick.
			gallery.setOnItemSelectedListener(this);
			gallery.setOnItemClickListener(this);

		}
	
	/**
	 * Moves the screen from loading to its final state. It clears the random background from
	 * onCreate, sets ready, closes the dialog, then shows either the error panel or the results.
	 */
	public final void updateView() 
	{
		TextView errText = (TextView) findViewById(R.id.sumErrorText);
		RelativeLayout errLayout = (RelativeLayout)  findViewById(R.id.ErrorLayout);
		RelativeLayout detailLayout = (RelativeLayout) findViewById(R.id.productDetailLayout);
		RelativeLayout morePagesLayout = (RelativeLayout) findViewById(R.id.morePagesLayout);
		RelativeLayout galleryLayout = (RelativeLayout)  findViewById(R.id.galleryLayout);
		
		LinearLayout mainView = (LinearLayout) findViewById(R.id.prodsumView);
		mainView.setBackgroundResource(0);
		// Must come before setupGallery, whose menu rebuild reads this flag.
		markReady();
		if (progressDialog != null)
		{
			// Any exception from closing the dialog is ignored, so the layout update still runs.
			try 
			{
				progressDialog.dismiss();
			}
			catch (Exception e) {}
		}
		if (hasError) 
		{
			errText.setText(errorMessage);
			errText.setVisibility(View.VISIBLE);
			errLayout.setVisibility(View.VISIBLE);
			galleryLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			morePagesLayout.setVisibility(View.GONE);

		} 
		else 
		{
			errText.setVisibility(View.GONE);
			errLayout.setVisibility(View.GONE);
			

			String searchDesc = getResources().getString(R.string.search_hint);
			// When brand is set, it goes into the title just before the quoted query.
			if (brand != "")
				getSupportActionBar().setTitle("(" + searchDesc + ") - " + brand + "\"" + query + "\"");
			else
				getSupportActionBar().setTitle("(" + searchDesc + ") - \"" + query + "\"");
			
			//Update Ads
			 LinearLayout adLayout = (LinearLayout)findViewById(R.id.adView2Layout);
		      // Create the adView
		      adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		      // Add the adView to it
		      adLayout.addView(adView);

		      // Initiate a generic request to load it with an ad
		      adView.loadAd(new AdRequest()); 
			 
			// This builds the gallery and page links only on the success path; on error both stay
			// hidden.
			setupGallery();
			 
			galleryLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			morePagesLayout.setVisibility(View.VISIBLE);
		}
		
	}


	/**
	 * Reads preferences and the intent to decide the search URL, shows a random background and
	 * starts the search thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		int resId;
		SharedPreferences settings = getSharedPreferences("zentanor",MODE_PRIVATE);
		// The theme must be applied before the layout is inflated below.
		theme = zentanor.getThemeResource(settings.getString("prefs_theme_list",""));
		setTheme(theme);
		
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
	
		String searchDesc = getResources().getString(R.string.search_hint);
		searchUrl = settings.getString("MyLink", "");
		// Keeps the stored link up to the first "catalog", so that link must contain it; indexOf
		// returns -1 otherwise and subSequence throws.
		searchUrl = (String) searchUrl.subSequence(0, searchUrl.indexOf("catalog"));
		searchUrl = searchUrl +"search/?query=";

		final Intent intent = getIntent();
		// For a system search, the query is saved to recent suggestions and appended to the search
		// URL.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
				query = intent.getStringExtra(SearchManager.QUERY);
				
	        	//perform a search here      
	            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,"com.norletor.zentanor.SearchSuggestionsProvider", SearchSuggestionsProvider.MODE);
	            suggestions.saveRecentQuery(query, null);
				// The one-argument encode uses the platform default charset and turns spaces into
				// "+", e.g. "desk lamp" becomes "desk+lamp".
				String encodesearch = URLEncoder.encode(query);
				searchUrl += encodesearch;
	    }
	    else
	    {
	    	// Any other launch takes both the keyword and the full search URL from extras,
	    	// replacing the URL built above.
	    	query = getIntent().getStringExtra("com.norletor.zentanor.searchKeyword");
	    	searchUrl = getIntent().getStringExtra("com.norletor.zentanor.searchLink");
	    }
		
        getSupportActionBar().setTitle ("(" + searchDesc + ") - \"" + query + "\"");
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prodsumview);
		asyncLoader = new ImageLoader(this, 0);
		  
		Random rand = new Random();
		// nextInt(4) gives 0 to 3; value 3 falls to the default, so bg0 is picked for two of the
		// four values.
		int myrand = rand.nextInt(4);
		switch (myrand)
		{
			case 0: 
				resId = R.drawable.bg0;
				break;
			case 1:
				resId = R.drawable.bg1;
				break;
			case 2:
				resId = R.drawable.bg2;
				break;
			default:
				resId = R.drawable.bg0;
				break;
		}
		
		LinearLayout mainView = (LinearLayout) findViewById(R.id.prodsumView);
		mainView.setBackgroundResource(resId);
			
		wechatHelper = new WeChatShareHelper(this);
		
		// Must be read before setupGallery and onItemSelected use it for pixel sizes.
		density = getResources().getDisplayMetrics().density;
		// The list is emptied first, so the branch below runs on every create.
		items.clear();
		if (items.size() <= 0) 
		{
			// Start Progress Dialog
			refreshTask.run();
			progressDialog = LoadingDialog.showProgress(this,"");
			ResultHandler handler = new ResultHandler(this);
			SearchResultTask searchThread = new SearchResultTask(handler, this);
			// The search runs on its own thread, with ResultHandler built on this activity as its
			// way back.
			new Thread(searchThread).start();
		} 
		
	}

	/**
	 * Builds one of two menu layouts, chosen by whether the share helper is enabled; every item
	 * except the submenu entries is enabled only once ready is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		super.onCreateOptionsMenu(menu);
		boolean isLight = false;
		
		// Selects light or dark icon variants to match the theme picked in onCreate.
		if (theme == R.style.Theme_Sherlock_Light)
			isLight = true;
			
		boolean bEnabled = isReady();
		
		boolean bSoftMenu = Utils.needsSoftMenu(this);
		Resources res = getResources();
	
		menu.add(0, 2001, 1, res.getString(R.string.moreDetail)).setIcon((isLight ? R.drawable.action_detail_holo_light : R.drawable.action_detail_holo_dark)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0, 2002, 2, res.getString(R.string.addFavTxt)).setIcon((isLight ? R.drawable.action_addfav_holo_light : R.drawable.action_addfav_holo_dark)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);				
		
		// With the helper enabled, item 2003 is a submenu holding items 2008, 2009 and 2010, and
		// 2010 carries the share provider. Without it, item 2004 (search) and item 2011 (share)
		// take their places.
		if (wechatHelper.isShareEnabled())
		{
			SubMenu subMenuWechat = menu.addSubMenu(0, 2003, 3, R.string.sendWechat);
			subMenuWechat.add(0, 2008, 1, R.string.wechatFriend);
			subMenuWechat.add(0, 2009, 2, R.string.wechatCircle);
			subMenuWechat.add(0, 2010, 3, R.string.wechatOthers).setActionProvider(new ShareActionProvider(this
						.getSupportActionBar().getThemedContext()));
			MenuItem subMenuItem = subMenuWechat.getItem();
			subMenuItem.setIcon((isLight ? R.drawable.action_wechat_holo_light : R.drawable.action_wechat_holo_dark));
			subMenuItem.setEnabled(bEnabled);
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			// On devices that need a soft menu, the wish-list item gets an icon and may sit in the
			// action bar; otherwise it stays in the overflow.
			if (bSoftMenu)
			{
				menu.add(0, 2005, 4, res.getString(R.string.menuWish)).setEnabled(bEnabled).setIcon((isLight ? R.drawable.action_fav_holo_light : R.drawable.action_fav_holo_dark)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			else
			{
				menu.add(0, 2005, 4, res.getString(R.string.menuWish)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			menu.add(0, 2006, 5, res.getString(R.string.menuFeatured)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 2007, 6, getResources().getString(R.string.settingsHelp)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			// The provider is found again by item id after adding, and it gets a share intent for
			// whatever is selected right now.
			shareProvider =(ShareActionProvider) menu.findItem(2010).getActionProvider();
			shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
			shareProvider.setShareIntent(buildShareIntent());
		}
		else
		{
			menu.add(0, 2004, 3, res.getString(R.string.menuSearch)).setIcon((isLight ? R.drawable.action_search_holo_light: R.drawable.action_search_holo_dark)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);															
		
			if (bSoftMenu)
			{
				menu.add(0, 2005, 4, res.getString(R.string.menuWish)).setEnabled(bEnabled).setIcon((isLight ? R.drawable.action_fav_holo_light : R.drawable.action_fav_holo_dark)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			else
			{
				menu.add(0, 2005, 4, res.getString(R.string.menuWish)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			menu.add(0, 2011, 5, res.getString(R.string.shareTxt)).setActionProvider(new ShareActionProvider(this
						.getSupportActionBar().getThemedContext())).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 2006, 6, res.getString(R.string.menuFeatured)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 2007, 7, res.getString(R.string.settingsHelp)).setEnabled(bEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			
			// As in the other branch, but the provider sits on item 2011.
			shareProvider =(ShareActionProvider) menu.findItem(2011).getActionProvider();
			shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
			shareProvider.setShareIntent(buildShareIntent());

		}
		return true;
	}
	
	/**
	 * adView is only created on the success path of updateView, so it may still be null here.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
        if (adView != null)
        	adView.destroy();
    }


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		Intent intent = new Intent();
		intent.setClass(getApplication(), ProductDetailView.class);
		intent.putExtra("com.norletor.zentanor.prodLink", ((ProductInfo) items.get(position)).getLink());
		String brand = (String) ((ProductInfo) items.get(position)).getTextLines().get(0);
		String name = (String) ((ProductInfo) items.get(position)).getTextLines().get(1);
		if (!TextUtils.isEmpty(brand))
		  intent.putExtra("com.norletor.zentanor.prodBrand",brand);
		if (!TextUtils.isEmpty(name))
		  intent.putExtra("com.norletor.zentanor.prodName", name);
		SearchableActivity.this.startActivity(intent);
		
	}


	/**
	 * Records the selected index for the menu actions and rebuilds the detail table from the
	 * item's text lines.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) 
	{
		thisPosition = position; // Assign current position to global var. 
		Iterator iterator = ((ProductInfo) items.get(position)).getTextLines().iterator();
		TableLayout table = (TableLayout) findViewById(R.id.IkeaProductDetail);
		table.removeAllViews();
		int rowCount = 1;
		while (iterator.hasNext()) 
		{
			String value = (String) iterator.next();
			// Empty lines and lines containing "Unit price" are skipped, and rowCount counts only
			// the lines kept.
			if (value.length() > 0 && (!value.contains("Unit price"))) 
			{
				TableRow row = new TableRow(SearchableActivity.this);
				TextView tv = new TextView(SearchableActivity.this);
				tv.setId(rowCount);
				tv.setPadding((int) (5.0f * density), 0,(int) (5.0f * density),(int) (5.0f * density));
				
				if (rowCount == 1)
				{
					tv.setTextSize(21.0f);
					tv.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					tv.setTextSize(19.0f);
					tv.setTextColor(getResources().getColor(R.color.title));
				}
				tv.setText(Translate.decode(value));
				row.addView(tv);
				table.addView(row);
				
				rowCount ++;
			}	
		}
		// The alt text under the table is decoded from HTML entities like the rows above.
		TextView txtAlt = (TextView) findViewById(R.id.imgAltTxt);
		txtAlt.setText(Translate.decode(((ProductInfo) items.get(position)).getAltText()));	
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) 
	{		
	}

	/**
	 * Until ready is set, every selection goes to the superclass without any action here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	 
		Intent intent;
		
		boolean bEnabled = isReady();
	
		if (!bEnabled)
		{
			return super.onOptionsItemSelected(item);
		}
		
		
		switch (item.getItemId()) {
			case 2001 : // more detail
				// Same extras as onItemClick, but for the item stored by the last selection.
				if (thisPosition >= 0 && thisPosition < items.size())
				{
					intent = new Intent();
					intent.setClass(getApplicationContext(), ProductDetailView.class);
					intent.putExtra("com.norletor.zentanor.prodLink", ((ProductInfo) items.get(thisPosition)).getLink());
					String brand = (String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(0);
					String name = (String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(1);
					if (!TextUtils.isEmpty(brand))
					  intent.putExtra("com.norletor.zentanor.prodBrand", brand);
					if (!TextUtils.isEmpty(name))
					  intent.putExtra("com.norletor.zentanor.prodName", name);
					SearchableActivity.this.startActivity(intent);
				}
				 return true;
			case 2002 : // Add to favorite
				 if (thisPosition >= 0 && thisPosition < items.size()) {	
					 ProductDetailView.addToFavorites(SearchableActivity.this.getApplicationContext(),
								((ProductInfo) items.get(thisPosition)).getLink(),
								(String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(0),
								(String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(1),
								(String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(2),
								((ProductInfo) items.get(thisPosition)).getImageLink());
				 }
				 return true;
			case 2004 : // Search
				onSearchRequested();
				return true;
			case 2005 : //Wish List
				intent = new Intent();
				intent.setClass(getApplicationContext(), WishListView.class);
				startActivity(intent);
				return true;
			case 2006 : // Featured
				 intent = new Intent();
				 intent.setClass(getApplicationContext(), AppAddonView.class);
				 startActivity(intent);
				 return true;
			case 2007 : // Settings
				 intent = new Intent();
				 intent.setClass(getApplicationContext(), ZentanorSettings.class);
				 startActivity(intent);			 
				 return true;	
			case android.R.id.home:
	            finish();
	            return true;
			// Both share items rebuild the intent here, because the selection may have changed
			// since the menu was built.
			case 2011 : 
			case 2010 :    
				if (shareProvider != null)
					shareProvider.setShareIntent(buildShareIntent());
				return true;
			// Without a valid selection this returns false; the last argument is the only
			// difference from item 2009.
			case 2008: // WeChat Friend Share.	
				if (thisPosition >= 0 && thisPosition < items.size()) {
					wechatHelper.shareAppMessage(
							Translate.decode((String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(0)),
							Translate.decode((String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(1)),
							Translate.decode (((ProductInfo) items.get(thisPosition)).getAltText()),
							((ProductInfo) items.get(thisPosition)).getImageLink(),
							((ProductInfo) items.get(thisPosition)).getLink(),
							false);
					return true;
				}
				return false;
			case 2009: // WeChat Own friend circle share.	
				if (thisPosition >= 0 && thisPosition < items.size()) {
					wechatHelper.shareAppMessage(
							Translate.decode((String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(0)),
							Translate.decode((String) ((ProductInfo) items.get(thisPosition)).getTextLines().get(1)),
							Translate.decode (((ProductInfo) items.get(thisPosition)).getAltText()),
							((ProductInfo) items.get(thisPosition)).getImageLink(),
							((ProductInfo) items.get(thisPosition)).getLink(),
							true);
					return true;
				}
				return false;				
				
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
    } 

	@Override
    protected void onPause() 
    {
        super.onPause(); 
    } 

}
