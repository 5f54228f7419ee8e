/*
 * Shows a category's products in a gallery, with a detail table, page links, a banner ad and an
 * action-bar menu to open, save, search and share. onCreate applies the saved theme, reads the
 * category, name and link from the intent, shows a loading dialog and starts a parse task on a
 * background thread. showResults builds the screen from products and pageNodes, or shows
 * errorMessage when hasError is set. Until showResults marks the screen ready, menu items are
 * created disabled and every menu action except Up is ignored. A gallery selection stores
 * selectedIndex, which picks the product for each menu action.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;

public class ProductSumView extends SherlockActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Holds ProductInfo objects, cast on every read; gallery positions are used directly as
	 * indexes into this list.
	 */
	public List products = new ArrayList();
	/**
	 * showResults reads only its first node, whose child link tags become the page links; when it
	 * is empty, the position counter is shown instead.
	 */
	public NodeList pageNodes = new NodeList();
	/**
	 * Parallel to linkTexts: entry i is the decoded address of the link whose text is
	 * linkTexts[i], and a '#' in it makes that link unclickable.
	 */
	String[] linkUrls;
	public String category;
	public String productName;
	public String productLink;
	private String[] linkTexts;
	private ProductSumGalleryAdapter adapter;
	/**
	 * Resource id from the saved theme name; onCreateOptionsMenu compares it with the light theme
	 * to choose light or dark icons.
	 */
	private int themeId;
	private LoadingDialog loadingDialog = null;
	/**
	 * Set in onCreate and used to turn dp values into pixels: a 10 dp margin becomes 15 px at
	 * density 1.5.
	 */
	float density = 1;	
	public String errorMessage = "";
	/**
	 * When true, showResults shows errorMessage and hides the gallery, details and page sections.
	 */
	public boolean hasError = false;
	/**
	 * Synchronized together with isReady, so a value written on one thread is seen by callers on
	 * another.
	 */
	private synchronized void setReady()
	{
		loaded = true;
	}
	
	final synchronized boolean isReady()
	{
		return loaded;
	}
	/**
	 * False until showResults runs; it decides whether menu items are built enabled and whether
	 * menu actions are handled.
	 */
	private boolean loaded = false;
	/**
	 * Created by showResults only on success and released in onDestroy, so it stays null when
	 * loading fails.
	 */
	public AdView adView = null;
	/**
	 * Decides whether the share submenu exists and sends the messages for items 2008 and 2009.
	 */
	private WeChatShareHelper shareHelper;
	/**
	 * Taken from item 2010 or 2011 each time the menu is built; the share cases set its intent.
	 */
	private ShareActionProvider shareProvider;
	/**
	 * Stays -1 until the gallery reports a selection; each menu action that needs a product checks
	 * it against products.size() first.
	 */
	private int selectedIndex=-1;
	ImageLoader imageLoader;
	int progressStep = 0;
	/**
	 * Touches views, so it must run on the UI thread; it dismisses the loading dialog and sets the
	 * ready flag before choosing the error or success layout.
	 */
	public final void showResults()
	{
		TextView errMsg = (TextView)findViewById(R.id.sumErrorText);
		RelativeLayout errorLayout = (RelativeLayout)findViewById(R.id.ErrorLayout);
		RelativeLayout detailLayout = (RelativeLayout)findViewById(R.id.productDetailLayout);
		RelativeLayout morePagesLayout = (RelativeLayout)findViewById(R.id.morePagesLayout);
		RelativeLayout galleryLayout = (RelativeLayout)findViewById(R.id.galleryLayout);
		
		// Resource 0 clears the random background chosen in onCreate.
		LinearLayout prodSumView = (LinearLayout)findViewById(R.id.prodsumView);
		
		// set background;
		prodSumView.setBackgroundResource(0);
		// Any exception from dismiss is swallowed, so the results are still shown.
		if(loadingDialog != null)
		{
			try {						
			loadingDialog.dismiss();
			}
			catch(Exception e){}
		}		
		// Set on both paths, but only the success path calls invalidateOptionsMenu, so only there
		// are the menu items rebuilt as enabled.
		setReady();		
		if(hasError)
		{
			errMsg.setText(errorMessage);
			errMsg.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			galleryLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			morePagesLayout.setVisibility(View.GONE);
			// set flag to update database
			SharedPreferences settings = this.getSharedPreferences(
				"zentanorMain", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Written to the "zentanorMain" preferences, not the "zentanor" file that onCreate
			// reads the theme from.
			editor.putBoolean("Prefs_DbUpd", true);
			editor.commit();
		}
		else
		{
			errMsg.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			LinearLayout adView2Layout = (LinearLayout)findViewById(R.id.adView2Layout);
			// Each successful call adds a new smart banner to adView2Layout and keeps it in adView
			// for onDestroy.
			adView = new AdView(ProductSumView.this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");	
			adView2Layout.addView(adView);				
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
			 // Rebuilds the options menu, so onCreateOptionsMenu runs again with isReady true and
			 // creates the items enabled.
			 invalidateOptionsMenu();			
			RelativeLayout pagesLayout = (RelativeLayout)findViewById(R.id.morePagesLayout);
			// Page links come from the link tags among the first page node's children; with no
			// page node, the counter that onItemSelected fills is shown instead.
			if(pageNodes.size()>0)
			{
			//show more pages section
			 NodeList list = pageNodes.elementAt(0).getChildren().extractAllNodesThatMatch(new NodeClassFilter(LinkTag.class));
			 // The last link found is left out, so three links give two entries (indices 0 and 1),
			 // and none gives no entry.
			 linkTexts = new String[Math.max(list.size()-1, 0)];
			 linkUrls =  new String[Math.max(list.size()-1, 0)];
	            // Stops before the last index to match the array size; Translate.decode turns HTML
	            // character entities in the text and address into plain characters.
	            for (int i=0;i<list.size()-1;i++) 
	            {
	            	LinkTag ltag = ((LinkTag)list.elementAt(i));
	                linkTexts[i] = Translate.decode(ltag.getStringText().trim());
	                linkUrls[i] = Translate.decode(ltag.getLink());
	            }

	            // Only when no entries were built: a single empty grey view then takes the left
	            // position with the same margins.
	            if(linkTexts.length<=0)
	            {
		            TextView firstLinkText = new TextView(this);
					firstLinkText.setText("");
			        firstLinkText.setTextSize(18);
					firstLinkText.setTextColor(this.getResources().getColor(R.color.grey));
		            RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            fparams.setMargins((int)(10*density), 0, (int)(10*density), 0);
		            fparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		            pagesLayout.addView(firstLinkText, fparams);  
	            }
	            for (int i=0;i<linkTexts.length;i++) 
	            {
		            TextView txtPageLink = new TextView(this);
		            // Ids start at 1 so that each link can be placed right of the one before it:
		            // the third link (i = 2) gets id 3 and sits right of id 2.
		            txtPageLink.setId(i+1);
		            // The SPANNABLE buffer makes getText return a Spannable, which the underline
		            // step below casts to.
		            txtPageLink.setText(linkTexts[i], TextView.BufferType.SPANNABLE);
		            txtPageLink.setTextSize(18);
		            txtPageLink.setTypeface(Typeface.DEFAULT_BOLD);
		            // Addresses containing '#' are shown black, without underline and without a
		            // click listener.
		            if(linkUrls[i].contains("#"))
		            {
		            	//disable link
		            	txtPageLink.setTextColor(this.getResources().getColor(R.color.black));
		            	
		            }
		            else
		            {
				        txtPageLink.setTextColor(this.getResources().getColor(R.color.white));
	                 //underline link
	                    ((Spannable) txtPageLink.getText()).setSpan(new UnderlineSpan(),0, txtPageLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		                
			            // The listener receives the link's index i, which is the same index into
			            // linkTexts and linkUrls.
			            txtPageLink.setOnClickListener(new PageLinkClickListener(this, i));
		            }
		            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            params.setMargins((int)(10*density), 0, (int)(10*density), 0);
		            // The first link is pinned to the left edge; each later one is placed right of
		            // the view whose id is i, the link added just before it.
		            if (i != 0){
		                    params.addRule(RelativeLayout.RIGHT_OF, i);
		            } else {
		                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		            }
		            pagesLayout.addView(txtPageLink, params);		            	
	            }
			}
			else
			{
				//no more pages: show the position counter
				TextView posTotalTxt =  (TextView)findViewById(R.id.posTotalTxt);
				posTotalTxt.setVisibility(View.VISIBLE);
			}
			
			Gallery gallery = (Gallery) findViewById(R.id.ProductCategory);			
			adapter = new ProductSumGalleryAdapter(this, this);			
			gallery.setAdapter(adapter);
			// The gallery reports both selections and clicks here: onItemSelected fills the detail
			// table and onItemClick opens the detail screen.
			gallery.setOnItemSelectedListener(this);
			gallery.setOnItemClickListener(this);
			
			galleryLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			morePagesLayout.setVisibility(View.VISIBLE);
		}
	}

	
	
  /**
   * This Handler is a separate object from the local ProductSumHandler, also named handler, that
   * onCreate passes to the parse task.
   */
  Handler handler=new Handler();
  /**
   * Run once directly from onCreate, on the UI thread, before the loading dialog appears.
   */
  Runnable loaderTask = new ProgressTicker(this);

  /**
   * setTheme and requestWindowFeature come before super.onCreate and setContentView, because the
   * theme and window features must be fixed before the content view is created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {	  
      SharedPreferences settings = getSharedPreferences("zentanor", MODE_PRIVATE);
      String themeName = settings.getString("prefs_theme_list", "");
      themeId = zentanor.getThemeResource(themeName);   	   	  
      setTheme(themeId);
      requestWindowFeature(Window.FEATURE_PROGRESS);
      
	  // set title
      category = getIntent().getStringExtra("com.norletor.zentanor.category");
      productName = getIntent().getStringExtra("com.norletor.zentanor.name");
      productLink = getIntent().getStringExtra("com.norletor.zentanor.link");
      // Missing extras give the title "null (null)", since string concatenation writes a null
      // reference as the word null.
      getSupportActionBar().setTitle(productName + " (" + category + ")");      
	  
      getSupportActionBar().setDisplayShowHomeEnabled(false);      
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      super.onCreate(savedInstanceState);

          setContentView(R.layout.prodsumview);
          
          
          // set background
          int bgResourceId = R.drawable.bg0;
          // nextInt(4) returns 0 to 3; 3 matches no case and keeps the bg0 default, so bg0 comes
          // up for two of the four values.
          int rndInt = new Random().nextInt(4);
          switch(rndInt)
          {
          case(0):
        	  bgResourceId = R.drawable.bg0;
        	  break;
          case(1):
        	  bgResourceId = R.drawable.bg1;
        	  break;
          case(2):
        	  bgResourceId = R.drawable.bg2;
        	  break;
          }
          imageLoader = new ImageLoader(this, 0);
          LinearLayout prodSumView = (LinearLayout)findViewById(R.id.prodsumView);
          prodSumView.setBackgroundResource(bgResourceId);
          shareHelper = new WeChatShareHelper(this);
          density = getResources().getDisplayMetrics().density;
          // Cleared first, so the loading path below runs on every call to onCreate.
          products.clear();
              
              if(products.size()<=0)
              {
     			  loaderTask.run();
    	          loadingDialog =LoadingDialog.showProgress(this, "");            	
 
    	          // The parse task runs on its own thread with a handler built for this activity;
    	          // the views themselves are built later by showResults.
    	          ProductSumHandler handler = new ProductSumHandler(this);
    	          ProductParseTask task = new ProductParseTask(handler,this);
    	          Thread thread = new Thread(task);
    	          thread.start(); 
              }
    }    
	/**
	 * Also runs again after invalidateOptionsMenu; each item is enabled only if isReady was true
	 * when the menu was built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		boolean isLight = (themeId == R.style.Theme_Sherlock_Light);
		final boolean isReady = isReady(); 
		final boolean needsSoftMenu = Utils.needsSoftMenu(this);
		// Ids 2001 to 2011 are matched in onOptionsItemSelected, so a change to an id here needs
		// the same change there.
		menu.add(Menu.NONE, 2001, 1, getResources().getString(R.string.moreDetail)).setIcon(isLight ? R.drawable.action_detail_holo_light : R.drawable.action_detail_holo_dark).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, 2002, 2, getResources().getString(R.string.addFavTxt)).setIcon(isLight ? R.drawable.action_addfav_holo_light : R.drawable.action_addfav_holo_dark).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		if(shareHelper.isShareEnabled())
		{
		int orderId = 3;
			SubMenu shareMenu = menu.addSubMenu(Menu.NONE, 2003, orderId, R.string.sendWechat);
			shareMenu.add(Menu.NONE, 2008, 1, R.string.wechatFriend);
			shareMenu.add(Menu.NONE, 2009, 2, R.string.wechatCircle);
			// Only this submenu item carries the ShareActionProvider; case 2010 fills its intent.
			shareMenu.add(Menu.NONE, 2010, 3, R.string.wechatOthers).setActionProvider(new ShareActionProvider(getSupportActionBar().getThemedContext()));
		
		MenuItem subMenuItem = shareMenu.getItem();
		subMenuItem.setIcon(isLight ? R.drawable.action_wechat_holo_light : R.drawable.action_wechat_holo_dark);
		subMenuItem.setEnabled(isReady);
     		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

     		// orderId goes from 3 to 4 here, so search gets 4, the wish list 5, featured 6 and
     		// settings 7.
     		orderId++;
		menu.add(Menu.NONE, 2004, orderId++, getResources().getString(R.string.menuSearch)).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// With a soft menu, the wish list gets an icon and may sit in the action bar; otherwise it
		// always stays in the overflow.
		if(needsSoftMenu)
			menu.add(Menu.NONE, 2005, orderId++, getResources().getString(R.string.menuWish)).setEnabled(isReady)
				.setIcon(isLight ? R.drawable.action_fav_holo_light : R.drawable.action_fav_holo_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		else
			menu.add(Menu.NONE, 2005, orderId++, getResources().getString(R.string.menuWish)).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 2006, orderId++, getResources().getString(R.string.menuFeatured)).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 2007, orderId++, getResources().getString(R.string.settingsHelp)).setEnabled(isReady)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

     		// The provider is kept for the share cases, and the default history file records the
     		// share targets chosen.
     		shareProvider = (ShareActionProvider)menu.findItem(2010).getActionProvider();
     		shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		}
		else
		{
			// Without the share helper, order ids run from 3 to 7: search, wish list, the plain
			// share item 2011, featured and settings.
			int orderId=3;
			menu.add(Menu.NONE, 2004, orderId++, getResources().getString(R.string.menuSearch))
					.setIcon(isLight ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark).setEnabled(isReady)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			if(needsSoftMenu)
				menu.add(Menu.NONE, 2005, orderId++, getResources().getString(R.string.menuWish)).setEnabled(isReady)
					.setIcon(isLight ? R.drawable.action_fav_holo_light : R.drawable.action_fav_holo_dark)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			else
				menu.add(Menu.NONE, 2005, orderId++, getResources().getString(R.string.menuWish)).setEnabled(isReady)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			// Here item 2011 carries the ShareActionProvider in place of the share submenu.
			menu.add(Menu.NONE, 2011, orderId++, getResources().getString(R.string.shareTxt))
					.setActionProvider(new ShareActionProvider(getSupportActionBar().getThemedContext())).setEnabled(isReady)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        
			menu.add(Menu.NONE, 2006, orderId++, getResources().getString(R.string.menuFeatured)).setEnabled(isReady)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(Menu.NONE, 2007, orderId++, getResources().getString(R.string.settingsHelp)).setEnabled(isReady)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
     		shareProvider = (ShareActionProvider)menu.findItem(2011).getActionProvider();
     		shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);			
		}
		return true;
	}
	/**
	 * Releases the banner that showResults created; adView is null if loading failed or has not
	 * finished.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (adView != null) {
	      adView.destroy();
	    }
	}
	@Override
	protected void onResume() {		
	    super.onResume();
	}
	@Override
	public void onPause() {
	    super.onPause();
		}


	/**
	 * Entry 0 of getTextLines goes out as the brand and entry 1 as the name, so that list needs
	 * at least two entries. Empty titles are not sent.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Intent intent = new Intent(this, ProductDetailView.class);
		intent.putExtra("com.norletor.zentanor.prodLink", ((ProductInfo) products.get(position)).getLink());
		String brand = (String) ((ProductInfo) products.get(position)).getTextLines().get(0);
		String name = (String) ((ProductInfo) products.get(position)).getTextLines().get(1);
		if(!TextUtils.isEmpty(brand))
			intent.putExtra("com.norletor.zentanor.prodBrand", brand);
		if(!TextUtils.isEmpty(name))
			intent.putExtra("com.norletor.zentanor.prodName", name);
		startActivity(intent);
	}

	/**
	 * Stores the position for the menu actions and rebuilds the detail table from the product's
	 * text lines.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{		
		// Positions beyond the product list are ignored and leave selectedIndex unchanged.
		if (position >= products.size())
			return;	
		selectedIndex = position;
		TextView posTotalTxt =  (TextView)findViewById(R.id.posTotalTxt);
		// The counter is visible only when showResults found no page nodes; position 0 of 12
		// products reads 1/12.
		if(posTotalTxt.getVisibility()==View.VISIBLE)
			posTotalTxt.setText((position+1) + "/" + products.size());
		
		Iterator	iterator = ((ProductInfo) products.get(position)).getTextLines().iterator();
	      	 TableLayout productDetail = (TableLayout)findViewById(R.id.IkeaProductDetail);
			// Cleared first, so rows from the previously selected product do not remain.
			productDetail.removeAllViews();
			int itemNum=1;			
	         while(iterator.hasNext())
	      	 {
				 String item = ((String)iterator.next());
				 // Empty lines are skipped without advancing itemNum: lines "", "A", "B" give A id
				 // 1 in the larger black style and B id 2 in the title colour.
				 if(!TextUtils.isEmpty(item))
				 {
				  TableRow dRow = new TableRow(this);
            	  TextView txtRow = new TextView(this);
            	  txtRow.setId(itemNum);
            	  txtRow.setPadding((int)(5*density), 0, (int)(5*density), (int)(5*density));
            	  if(itemNum==1)
            	  {
            		  txtRow.setTextSize(21);
            		  txtRow.setTextColor(this.getResources().getColor(R.color.black));            		  
            	  }
            	  else
            	  {
            		  txtRow.setTextSize(19);
    				  txtRow.setTextColor(this.getResources().getColor(R.color.title));
            	  }
            	  txtRow.setText(Translate.decode(item));
            	  dRow.addView( txtRow );  
            	  productDetail.addView( dRow );
            	  itemNum++;
				 }
	      	 }
	         // The product's alt text is decoded into imgAltTxt below the table.
	         TextView prodAltTxt =  (TextView)findViewById(R.id.imgAltTxt);
	      	 prodAltTxt.setText(Translate.decode(((ProductInfo) products.get(position)).getAltText()));	
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{

	}
	
    /**
     * Until isReady is true, every item except Up is passed to the superclass unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	final int itemId = item.getItemId();    	
    	if(isReady() || itemId == android.R.id.home)
    	{
	    	switch (itemId)
	        {
	            case 2001:
	            	// An out-of-range selection does nothing, but the item is still reported as
	            	// handled.
	            	if(selectedIndex >=0 && selectedIndex < products.size())
	            	{
	        		Intent intent = new Intent();
	    			intent.setClass(getApplicationContext(), ProductDetailView.class);
	    			intent.putExtra("com.norletor.zentanor.prodLink", ((ProductInfo) products.get(selectedIndex)).getLink());
	    			String brand = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(0);
	    			String name = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(1);
	    			if(!TextUtils.isEmpty(brand))
	    				intent.putExtra("com.norletor.zentanor.prodBrand", brand);
	    			if(!TextUtils.isEmpty(name))
	    				intent.putExtra("com.norletor.zentanor.prodName", name);
	    			startActivity(intent);
	            	}	    			
	                return true;
	            case 2002:
	            	// Entries 0 to 2 of getTextLines and the image link are passed on. The list
	            	// needs at least three entries.
	            	if(selectedIndex >=0 && selectedIndex < products.size())
	            		ProductDetailView.addToFavorites(getApplicationContext(), ((ProductInfo) products.get(selectedIndex)).getLink(),
	            			(String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(0), 
	            			(String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(1),
	            			(String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(2),
	            			((ProductInfo) products.get(selectedIndex)).getImageLink());
	                return true;
	            // Opens the platform search; the item always counts as handled.
	            case 2004:
	                onSearchRequested();		                
	                return true;
	            case 2005:
	            	Intent favIntent = new Intent();
	    			favIntent.setClass(getApplicationContext(), WishListView.class);
	    			startActivity(favIntent);	
	                return true;
	            case 2006:
	            	Intent updateIntent = new Intent();
	    			updateIntent.setClass(getApplicationContext(), AppAddonView.class);
	    			startActivity(updateIntent);	    			
	                return true;
	            case 2007:
	            	Intent helpIntent = new Intent();
	            	helpIntent.setClass(getApplicationContext(), ZentanorSettings.class);
	    			startActivity(helpIntent);	    			
	                return true;    			    
	            case 2008:
	            	// 2008 and 2009 differ only in the last argument passed to shareAppMessage.
	            	if(selectedIndex >= 0 && selectedIndex < products.size())
	            	{
	            	shareHelper.shareAppMessage(Translate.decode((String) ((ProductInfo)products.get(selectedIndex)).getTextLines().get(0)),
	            		Translate.decode((String) ((ProductInfo)products.get(selectedIndex)).getTextLines().get(1)),
	            		Translate.decode(((ProductInfo) products.get(selectedIndex)).getAltText()),
	            		((ProductInfo) products.get(selectedIndex)).getImageLink(),
	            			((ProductInfo) products.get(selectedIndex)).getLink(),false);
	            	return true;
	            	}
	            	// Returns false when nothing valid is selected, unlike 2001 and 2002, which
	            	// return true either way.
	            	return false;
	            case 2009:
	            	if(selectedIndex >= 0 && selectedIndex < products.size())
	            	{
	            	shareHelper.shareAppMessage(Translate.decode((String) ((ProductInfo)products.get(selectedIndex)).getTextLines().get(0)),
	            			Translate.decode((String) ((ProductInfo)products.get(selectedIndex)).getTextLines().get(1)),
	            			Translate.decode(((ProductInfo) products.get(selectedIndex)).getAltText()),
	            			((ProductInfo) products.get(selectedIndex)).getImageLink(),
	            			((ProductInfo) products.get(selectedIndex)).getLink(),true);
	            	return true;
	            	}
	            	return false;
	            case 2010:
		        // Builds the intent for the submenu's provider; with no valid selection, the
		        // provider receives a null intent.
		        Intent shareIntent = null;
		        if (shareProvider != null)
		        {		        
		        	shareIntent = new Intent(Intent.ACTION_SEND);
		        	if (products.size() > 0 
		        		&& selectedIndex < products.size() 
		        		&& selectedIndex >= 0) 
		        	{
		        		
		        		Bitmap bmp = null;
		        		
		        		if(!TextUtils.isEmpty(((ProductInfo) products.get(selectedIndex)).getImageLink()))
		        		{
		                 	// A cached image is looked up in the app's cache directory under the
		                 	// hash code of its address; when it is missing or fails to decode, the
		                 	// app icon is shared instead.
		                 	String name = String.valueOf(((ProductInfo) products.get(selectedIndex)).getImageLink().hashCode());        	
		                 	File imageFile = new File(Utils.getCacheDirectory(getApplicationContext()), name);	                 	
		                 	if(imageFile.exists()) {
		                 		bmp = BitmapFactory.decodeFile(imageFile.getPath());
		                 	}
		        		}
			        			if (bmp == null)
			        				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		        			// Every share adds a new image to the media store, named with the
		        			// current time in milliseconds.
		        			// With no path from the media store, the text is shared alone.
		        			String imgPath = MediaStore.Images.Media.insertImage(
			                            getContentResolver(),
			                            bmp, 
			                            "IKEA_"+System.currentTimeMillis(),
			                            null);
		        			if (imgPath != null)
		        				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgPath));
		        			shareIntent.setType(imgPath != null ? "image/*" : "text/plain");		        			
		        		
		        		String brand = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(0);
		    			String name = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(1);
		    			// Brand "A" and name "B" give "A B"; an empty brand gives " B" with a
		    			// leading space, and both empty give an empty subject.
		    			String title = "";
		    			if(!TextUtils.isEmpty(brand))
		    				title += brand;		    			
		    			if(!TextUtils.isEmpty(name))
		    				title += " " + name;		    			
			            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Translate.decode(title));
			            // The text is the decoded image alt text followed by the fromIkeaTxt string.
			            shareIntent.putExtra(Intent.EXTRA_TEXT, Translate.decode(((ProductInfo) products.get(selectedIndex)).getAltText()) + getResources().getString(R.string.fromIkeaTxt));
		        	}
		        	else
		        		shareIntent = null;
		        	shareProvider.setShareIntent(shareIntent);
		        }
	        	return true;
	            // Builds the same intent as case 2010, for the plain share item that exists when
	            // there is no share submenu.
	            case 2011:
                	if (shareProvider != null)
            		{
    		        	Intent shareImage = new Intent(Intent.ACTION_SEND);
    		        	if(products.size()>0 
    		        		&& selectedIndex < products.size() 
    		        		&& selectedIndex >=0 ) 
    		        	{
    		        		Bitmap bmp = null;
    		        		
    		        		if(!TextUtils.isEmpty(((ProductInfo) products.get(selectedIndex)).getImageLink())) {    	                 	
    			        	    	String name = String.valueOf(((ProductInfo) products.get(selectedIndex)).getImageLink().hashCode());        	
    			                 	File imageFile = new File(Utils.getCacheDirectory(getApplicationContext()), name);	                 	
    			                 	if(imageFile.exists()) {
    			                 		bmp = BitmapFactory.decodeFile(imageFile.getPath());
    			                 	}
    			        		}		            
		    			        			if (bmp == null)
		    			        			{
		    			        				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		    			        			}
		    			        			String imgPath = MediaStore.Images.Media.insertImage(
		    				                            getContentResolver(),
		    				                            bmp, 
		    				                            "IKEA_"+System.currentTimeMillis(),
		    				                            null);	
		    			        			if (imgPath != null)
		    			        				shareImage.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgPath));
			    	                shareImage.setType(imgPath != null ? "image/*" : "text/plain");
			    	                
					        		String brand = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(0);
					    			String name = (String) ((ProductInfo) products.get(selectedIndex)).getTextLines().get(1);
					    			String title = "";
					    			if(!TextUtils.isEmpty(brand))
					    				title += brand;		    			
					    			if(!TextUtils.isEmpty(name))
					    				title += " " + name;		    			
						        	shareImage.putExtra(Intent.EXTRA_SUBJECT, Translate.decode(title));
						        	shareImage.putExtra(Intent.EXTRA_TEXT, Translate.decode(((ProductInfo) products.get(selectedIndex)).getAltText()) + getResources().getString(R.string.fromIkeaTxt));
    		        	}
    		        	else
    		        		shareImage = null;
    		        	shareProvider.setShareIntent(shareImage);
	            	}
    		        return true;
	            // Up finishes the activity and is handled even before the screen is ready.
	            case android.R.id.home:  
	            {
	            	finish();
                 return true;  
	            }  
	            default:
	            	return super.onOptionsItemSelected(item);
	        }
    	}
    	// Reached only before the screen is ready, for any item other than Up.
    	return super.onOptionsItemSelected(item);
    }
 
}
