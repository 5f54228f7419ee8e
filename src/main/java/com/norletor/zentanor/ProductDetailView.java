/*
 * Shows one product's details in an action-bar activity. onCreate reads the brand, name and link
 * from the launching intent, shows a loading dialog, and starts a ProductParser on a new thread
 * with a ProductDetailHandler bound to this activity. The public lists, the map and the error
 * fields are the shared state that refreshViews reads. From them it builds the detail table,
 * spinners, description and stock selector, or shows the error layout when hasError is set.
 * refreshViews also marks the activity loaded and rebuilds the options menu, whose items stay
 * disabled and, apart from Up, are ignored until then. Sharing goes through ShareActionProvider
 * intents or WeChatShareHelper, and favorites go to FavoritesStore through the static
 * addToFavorites.
 */
package com.norletor.zentanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.zentanor.utils.ImageLoader;
import com.zentanor.utils.Utils;
import com.zentanor.utils.WeChatShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.htmlparser.util.Translate;

public class ProductDetailView extends SherlockActivity  {
	/**
	 * Full page address: a fixed site host with productPath appended in onCreate.
	 */
	public String productUrl;
	/**
	 * Path part of the product link from the launching intent; it is passed on to favorites and
	 * WeChat sharing.
	 */
	public String productPath;
	/**
	 * Address of the main product image; refreshViews displays it and createShareIntent derives a
	 * cache file name from its hash.
	 */
	public String imageUrl;
	
	/**
	 * Reassigned on every menu build and null until the first one, which is why the share case
	 * checks it before use.
	 */
	private ShareActionProvider shareProvider;
        private WeChatShareHelper wechatShare;
	
	/**
	 * Theme resource id chosen in onCreate; compared with the Sherlock styles to pick menu icons
	 * and spinner layouts.
	 */
	private int theme;
	/**
	 * price is taken from the third detail row in refreshViews; shareText is also built there and
	 * stays null until then.
	 */
	String brand,productName,price,shareText; 
	/**
	 * Screen scale factor; paddings multiply small base values by it and truncate, so at 1.5 a
	 * base of 5 becomes 7 pixels.
	 */
	private float density = 1;
	
	//contains all Spinners (to choose color,size, etc)
	public List specifications = new ArrayList();
	//contains the product detail lines
	public List details = new ArrayList(); 
	//contains description
	public List descriptionRows = new ArrayList();
	//contains all images
	public ArrayList images = new ArrayList();
	//contains stock map
	public Map stockMap = new HashMap();
	//contains the store option values, the keys of stockMap
	public List storeOptionValues = new ArrayList();
	//available stores
	public List stockOptions = new ArrayList();
	//image loader
	private ImageLoader imageLoader;
	//contains error message (if any)
	public String errorMessage = "";
	/**
	 * When true, refreshViews shows errorMessage instead of the product layouts.
	 */
	public boolean hasError = false;
	
	//Loading Dialog to show the user, something is happening
	private LoadingDialog loadingDialog = null;
	//current state
	int loadState = 0;
    /**
     * Set by refreshViews through markLoaded and read through synchronized accessors, so a write
     * on one thread is visible to readers on another.
     */
    private boolean loaded=false;
    
    /**
     * Builds the title from intent extras, picks a random background, then clears the detail lists
     * and starts a background parse, so every creation starts a new parse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//initialise the theme
		int themeId = zentanor.getThemeResource(getSharedPreferences("zentanor",0).getString("prefs_theme_list", ""));	    
	    // The theme, and the progress window feature below, must be set before super.onCreate and
	    // setContentView to take effect.
	    setTheme(themeId);
	    theme = themeId;
	    //request the progress window feature
	    requestWindowFeature(Window.FEATURE_PROGRESS);
	    
	    // The title combines brand and name: brand BILLY with name Bookcase gives "BILLY
	    // (Bookcase)"; either one alone is used as is, and with neither the app name is shown.
	    brand = getIntent().getStringExtra("com.norletor.zentanor.prodBrand");
		productName = getIntent().getStringExtra("com.norletor.zentanor.prodName");
		String sharedTitle = "";
		if(!TextUtils.isEmpty(brand)){
			sharedTitle = brand;
		}
		if(!TextUtils.isEmpty(productName)){
			if(TextUtils.isEmpty(sharedTitle)){
				sharedTitle = productName;
			}
			else{
				sharedTitle = sharedTitle + " (" + productName + ")";
			}
		}
		if(TextUtils.isEmpty(sharedTitle)){
			sharedTitle = getResources().getString(R.string.app_name);
		}
		getSupportActionBar().setTitle(sharedTitle);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proddetailview);
        // nextInt(4) yields 0 to 3; cases 0 and 3 both keep bg0, so it is picked about half the
        // time and bg1 and bg2 a quarter each.
        Random randomGenerator = new Random();
        int themeBGRandom = randomGenerator.nextInt(4);
        int bgResId = R.drawable.bg0;
        switch(themeBGRandom){
        	case 1: bgResId = R.drawable.bg1;
        		    break;
        	case 2: bgResId = R.drawable.bg2;
        	        break;
        	case 3: break;
        }
        imageLoader = new ImageLoader(this, 1);
        LinearLayout detail = (LinearLayout) findViewById(R.id.proddetailView); 
        detail.setBackgroundResource(bgResId);  
        
        wechatShare = new WeChatShareHelper(this);
        
        //density represents the scale factor of the screen resolution
        //so that the layout looks similar on HDPI and LDPI phones
	    density = getResources().getDisplayMetrics().density;
    	
        // Clearing here makes the check below true on every creation, so the loading dialog and
        // the parser always start.
        details.clear();
		descriptionRows.clear();
				
		//get product 
		productPath = getIntent().getStringExtra("com.norletor.zentanor.prodLink");
	    // Only the path comes from the intent; the host part is fixed.
	    productUrl = "http://www.ikea.com"+productPath;
	    
	    // A handler bound to this activity is handed to the parser, which runs off the UI thread.
	    if(details.size() <=0 && descriptionRows.size() <= 0){
	    	//start progress runnable timer
	    	this.loadingRunnable.run();
	     
	    	//start product parser thread!
	    	loadingDialog = LoadingDialog.showProgress(this,"");
            
	    	//create update handler to communicate from background
	    	//thread to UI/ProductDetail thread
	    	ProductDetailHandler resultHandler = new ProductDetailHandler(this);
	    	//create a new parser for ProductDetail information
	    	ProductParser parser = new ProductParser(resultHandler,this);
	    	//start the parser in a new thread
	    	new Thread(parser).start();
	     	
	    } 
    }
    
	/**
	 * Rebuilt after refreshViews invalidates the menu; every added item's enabled state follows
	 * isLoaded, so all are disabled before loading. Ids 2002 to 2011 must match the switch in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Be sure to call the super class.
		super.onCreateOptionsMenu(menu);
		MenuItem item;
		
		boolean isCompleted = this.isLoaded();
		// Only the light Sherlock theme gets dark icons; every other theme gets the light-on-dark
		// set.
		boolean darkIcons = theme == R.style.Theme_Sherlock_Light;
		
		menu.add(Menu.NONE, 2002, 1, getResources().getString(R.string.addFavTxt))
				.setIcon( darkIcons ? R.drawable.action_addfav_holo_light : R.drawable.action_addfav_holo_dark)
				.setEnabled(isCompleted)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// With WeChat available, sharing moves into submenu 2003, whose third entry 2010 carries
		// the generic share provider; otherwise search takes the icon slot and 2011 is the share
		// item.
		if(this.wechatShare.isShareEnabled()) {
	        SubMenu wcSubMenu = menu.addSubMenu(Menu.NONE,2003,2,R.string.sendWechat);
	        wcSubMenu.add(Menu.NONE,2008,1,R.string.wechatFriend);
	        wcSubMenu.add(Menu.NONE,2009,2,R.string.wechatCircle);
	        wcSubMenu.add(Menu.NONE,2010,3,R.string.wechatOthers).
	        setActionProvider(new ShareActionProvider(getSupportActionBar()
	        		.getThemedContext()));
	        // getItem returns the submenu's own entry in the action bar, which takes the icon,
	        // enabled state and show flags.
	        item = wcSubMenu.getItem();
	        item.setIcon( darkIcons ? R.drawable.action_wechat_holo_light : R.drawable.action_wechat_holo_dark);
	        item.setEnabled(isCompleted);
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	        
			item = menu.add(Menu.NONE, 2006, 3, getResources().getString(R.string.storeInfo));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			item = menu.add(Menu.NONE,2004, 4, getResources().getString(R.string.menuSearch));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			item = menu.add(Menu.NONE,2005, 5, getResources().getString(R.string.menuWish));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			item = menu.add(Menu.NONE,2007, 6, getResources().getString(R.string.settingsHelp));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			//Configure share action item with history and default share intent
			shareProvider = (ShareActionProvider) 
					menu.findItem(2010).getActionProvider();
			// Before loading, createShareIntent returns null, so the provider has no intent until
			// the menu is rebuilt after refreshViews.
			shareProvider.setShareHistoryFileName("share_history.xml");
			shareProvider.setShareIntent(createShareIntent());
		}
		else {
			// Search gets an action bar icon only in this non-WeChat layout.
			menu.add(Menu.NONE,2004, 2, getResources().getString(R.string.menuSearch))
					.setIcon( darkIcons ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark)
					.setEnabled(isCompleted)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			item = menu.add(Menu.NONE, 2006, 3, getResources().getString(R.string.storeInfo));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				
			menu.add(Menu.NONE,2011, 4, getResources().getString(R.string.shareTxt))
					.setEnabled(isCompleted)
					.setActionProvider(new ShareActionProvider(getSupportActionBar()
							.getThemedContext()))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			item = menu.add(Menu.NONE,2005, 5, getResources().getString(R.string.menuWish));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			item = menu.add(Menu.NONE,2007, 6, getResources().getString(R.string.settingsHelp));
			item.setEnabled(isCompleted);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			//Configure share action item with history and default share intent
			shareProvider = (ShareActionProvider) 
					menu.findItem(2011).getActionProvider();
			shareProvider.setShareHistoryFileName("share_history.xml");
			shareProvider.setShareIntent(createShareIntent());
		}
		
		return true;
	}
	
	/**
	 * Returns null while details is empty. Otherwise it uses the cached product image, a file in
	 * the cache directory named by the decimal hash of imageUrl. It falls back to the app icon
	 * when that file is missing or cannot be decoded. The image is then added to the media store
	 * under a timestamped title, so each call stores a new gallery image.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		if(details.size() > 0){
			shareIntent = new Intent(Intent.ACTION_SEND);
			//Get the product image
			Bitmap productImg = null;
			if(!TextUtils.isEmpty(imageUrl)){
				String imgName = String.valueOf(imageUrl.hashCode());
				File imgFile = new  File(Utils.getCacheDirectory(getApplicationContext()), imgName);
				if(imgFile.exists()){
					productImg = BitmapFactory.decodeFile(imgFile.getPath());
				}
			}
			if(productImg == null) {
				productImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			
			//Save product image to gallery
			String productImgPath = MediaStore.Images.Media.insertImage(
					getContentResolver(), 
					productImg,
					"IKEA_" + System.currentTimeMillis(), 
					null);
			//Pass image to intent, or the text alone when the media store gave no path
			if(productImgPath != null)
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(productImgPath));
			// Without a media store path the intent carries only text, so the type drops to
			// text/plain.
			shareIntent.setType(productImgPath != null ? "image/*" : "text/plain");
			//Pass text to the intent
			String subject = "";
			// The subject joins brand and name with a space: BILLY and Bookcase give "BILLY
			// Bookcase"; with no brand it begins with the space.
			if(!TextUtils.isEmpty(brand)){
				subject += brand;
			}
			if(!TextUtils.isEmpty(productName)){
				subject += " " + productName;
			}
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		}
		
		return shareIntent;
	}
    
    /**
     * Until loaded, only Up is handled here; every other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	if (isLoaded() || item.getItemId() == android.R.id.home) {
	        switch (item.getItemId()) {
	            case 2002:
					addToFavorites(this, productPath, brand,
							productName, price,
							imageUrl);
					return true;
				case 2004:
					onSearchRequested();
					return true;
				case 2005:
					Intent wishListIntent = new Intent();
					wishListIntent.setClass(getApplicationContext(),
							WishListView.class);
					startActivity(wishListIntent);
					return true;
				case 2006:
					//show a dialog giving information about the stores carrying single products
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setIcon(R.drawable.icon);
					alert.setTitle(getResources().getString(R.string.dialogStoreInfo));
					// The first stock option is left out of the dialog, so stores holds entries 1
					// onward; with one option or none the list is empty.
					List stores = new ArrayList();
					for(int i=0;i<stockOptions.size();i++) {
						if(i!=0){
							stores.add((String)stockOptions.get(i));
						}
					}
					ArrayAdapter adapter = new ArrayAdapter(this,
							android.R.layout.select_dialog_item, stores);
					alert.setAdapter(adapter, new StoreInfoListener(this));
					alert.setNegativeButton(getResources().getString(R.string.cancelUpperTxt), new ProductDismissListener(this));
					alert.show();
					return true;
				case 2007:
					Intent settingsIntent = new Intent();
					settingsIntent.setClass(getApplicationContext(),
							ZentanorSettings.class);
					startActivity(settingsIntent);
					return true;
				case 2008: //Wechat Friend
					// WeChat sharing needs loaded details; with none the selection is reported as
					// unhandled.
					if(details.size() > 0){
						wechatShare.shareAppMessage(brand, productName, shareText, imageUrl, productPath, false);
						return true;
					}
					return false;
				case 2009: //Wechat Moment
					if(details.size() > 0){
						wechatShare.shareAppMessage(brand, productName, shareText, imageUrl, productPath, true);
						return true;
					}
					return false;
				case 2010:
				case 2011:
					// Rebuilds the share intent on selection so it reflects data loaded after the
					// menu was built.
					if(shareProvider != null){
						shareProvider.setShareIntent(createShareIntent());
					}
	                return true;
	            // Up simply closes this activity.
	            case android.R.id.home :
					finish();
					return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
		else {
			return super.onOptionsItemSelected(item);
		}
    }
	
	/**
	 * Called only from refreshViews; synchronized together with isLoaded so the menu code sees the
	 * new value.
	 */
	private synchronized void markLoaded() {
		loaded=true;
	}
	
    final synchronized boolean isLoaded() {
    	return loaded;
    }

	
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    Handler handler = new Handler();
    
    //start a progressDialog
    Runnable loadingRunnable = new ProductProgressRunner(this);
    
    
    /**
     * Refreshes all view components once the ProductDetail information is loaded.
     */
    public final void refreshViews() {

    	  //retrieve views
    	  TextView errorView = (TextView) findViewById(R.id.detailErrorText);
    	  RelativeLayout errorLayout = (RelativeLayout) findViewById(R.id.DetailErrorLayout);
    	  RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
    	  RelativeLayout descLayout = (RelativeLayout) findViewById(R.id.desc);
    	  RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footerLayout);
    	  LinearLayout root = (LinearLayout) findViewById(R.id.proddetailView);
    	  // Removes the random background set in onCreate once loading ends, on both the success
    	  // and the error path.
    	  root.setBackgroundResource(0);
    	  // Marked before the menu is invalidated below, so the rebuilt menu has its items
    	  // enabled.
    	  this.markLoaded();
		  if (this.loadingDialog != null) {
			   // Dismiss failures are swallowed so a dialog that can no longer be dismissed does
			   // not stop the view refresh.
			   try {
				   this.loadingDialog.dismiss();          
			   } 
			   catch (Exception e) {
				// ignore
			   }
		  }
    	  if(hasError == false){

    		  //hide error views
    		  errorView.setVisibility(View.GONE);
    		  errorLayout.setVisibility(View.GONE);
    		  
    		  //initiate the numbering of TR id tags
    		  int rowCounter = 1;
    		
    		  //invalidate the menu
    		  this.invalidateOptionsMenu();  
    		
    		  Iterator detailIterator = details.iterator();
	
    		  TableLayout proddetail = (TableLayout) findViewById(R.id.ProdDetail);
    		  // Cleared first so a repeated refresh does not append duplicate rows.
    		  proddetail.removeAllViews();
    		
    		  //just set these layout parameters once
    		  TableRow.LayoutParams paramsExample = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    		
    		  //fill details
    		  while(detailIterator.hasNext()){
    			  String text = (String) detailIterator.next();
    			  TableRow row = new TableRow(this);
    			  TextView textView = new TextView(this);
    			  // Ids count from 1 and keep counting through the spinner titles below. Row 1 is
    			  // the heading, and row 3 becomes the price used for favorites and sharing.
    			  textView.setId(rowCounter);
    			  //create some padding between the rows
    			  textView.setPadding((int)(2*density),(int)(1*density),(int)(5*density),(int)(1*density));
    			
    			  //first row is set to be big!
    			  if(rowCounter == 1){
    				  // Only the first row is larger and black; later rows use the title colour at
    				  // size 19.
    				  textView.setTextSize(21);
    				  textView.setTextColor(getResources().getColor(R.color.black));
    			  }
    			  else{
    				  textView.setTextSize(19);
    				  textView.setTextColor(getResources().getColor(R.color.title));
    				  // With fewer than three detail lines, price keeps its earlier value.
    				  if(rowCounter == 3){
    					  // With lines Heading, BILLY, 59 the price becomes 59, decoded from HTML
    					  // entities, and the first spinner title below gets id 4.
    					  price = Translate.decode(text);
    				  }
    			  }
    	  		 
    			  textView.setText(Translate.decode(text));
    			  row.addView(textView,paramsExample);
    			  proddetail.addView(row);
    			  rowCounter++;
	
    		  }
    		  //write out spinners
    		  shareText = brand + "\n" + productName + "\n" + price + "\n";
    		
    		  // By now shareText holds brand, name and price on separate lines; each specification
    		  // adds its title, then each option indented as "  - option".
    		  for(int i=0; i < specifications.size(); i++){
    			  DropdownGroup dropdownGroup = (DropdownGroup) specifications.get(i);
    			  TableRow row = new TableRow(this);
    			  TextView textView = new TextView(this);
    			  // Spinner titles continue the detail row id sequence.
    			  textView.setId(rowCounter++);
    			  //create some padding between the rows
    			  textView.setPadding((int)(2*density),(int)(1*density),(int)(5*density),(int)(1*density));
    			  textView.setTextSize(19);
				  textView.setTextColor(getResources().getColor(R.color.grey));
    			  textView.setText(dropdownGroup.getTitle());
    			  shareText += dropdownGroup.getTitle() + "\n";
    			  row.addView(textView,paramsExample);
    			  proddetail.addView(row);
    			  //add the Select view
    			  TableRow spinnerRow = new TableRow(this);
    	
    			  Spinner spin = new Spinner(this);
    			  ArrayAdapter adapter = null;
    			  // Only the dark Sherlock theme uses the custom spinner text layout; other themes
    			  // use the platform layout.
    			  if(theme == R.style.Theme_Sherlock){
    				  adapter = new ArrayAdapter(this, R.layout.holodark_spinnertxt, dropdownGroup.getOptionTexts());
    			  }
    			  else{
        			  adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, dropdownGroup.getOptionTexts());
    			  }
    			  adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    			  spin.setAdapter(adapter);
    			  RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			  
    			  layoutParms.setMargins(0, 0, (int)(2*density), 0);
    			  RelativeLayout innerLayout = new RelativeLayout(this);
    			  innerLayout.addView(spin, layoutParms);
    			  spinnerRow.addView(innerLayout,paramsExample);
    			  proddetail.addView(spinnerRow);
	
    			  //add options to the shareText
    			  Iterator<String> iter = dropdownGroup.getOptionTexts().iterator();
    			  while(iter.hasNext()){
    				  String str = iter.next();
    				  shareText += "  - " + str + "\n";
    			  }
    		  }
    		
    		  ImageView img = (ImageView) findViewById(R.id.ProdImage);
    		  imageLoader.display(imageUrl, img);
    		  RelativeLayout enlargeLayout = (RelativeLayout) findViewById(R.id.enlargeLayout);
    		  // The enlarge control and the image tap listeners are attached only when the images
    		  // list has entries; otherwise enlarging is hidden and no click listener is set on
    		  // the image here.
    		  if(images.size() > 0){
    			  img.setOnClickListener(new ProductImageClickListener(this));
    			  enlargeLayout.setVisibility(View.VISIBLE);
    			  enlargeLayout.setOnClickListener(new ProductImageTapListener(this));
	
    		  }
    		  else{
    			  enlargeLayout.setVisibility(View.GONE);
    		  }
    		  //this is the part with the product description
    		  Iterator descriptionIter = descriptionRows.iterator();
    		  TableLayout descTable = (TableLayout) findViewById(R.id.ProdDetailDsc);
    		  descTable.removeAllViews();
    		  // Description ids restart at 1 inside this separate table, independent of the detail
    		  // table's ids.
    		  int textIdStart = 1;
    		  while(descriptionIter.hasNext()){
    			  InfoSection group = (InfoSection) descriptionIter.next();
    			  TableRow row = new TableRow(this);
    			  TextView groupTitle = new TextView(this);
    				   
    			  groupTitle.setId(textIdStart++);
    			  groupTitle.setPadding((int)(5*density),(int)(2*density),(int)(5*density),(int)(2*density));
    			  groupTitle.setText(group.getName());
    			  // Each section adds a blank line and its name to shareText, then each of its
    			  // lines indented by two spaces.
    			  shareText += "\n" + group.getName() + "\n";
    			  groupTitle.setTextSize(20);
    			  groupTitle.setTextColor(getResources().getColor(R.color.black));
    			  row.addView(groupTitle,paramsExample);
    			  descTable.addView(row);
    			  		
    			  Iterator linksIter = group.getLines().iterator();
    			  while(linksIter.hasNext()){
    				  String link = (String) linksIter.next();
    				  TableRow linkRow = new TableRow(this);
    				  TextView linkView = new TextView(this);
    				  linkView.setId(textIdStart++);
    				  linkView.setPadding((int)(15*density),(int)(1*density),(int)(5*density),(int)(1*density));
    				  linkView.setText(link);
    				  shareText += "  " + link + "\n";
    				  linkView.setTextSize(18);
    				  linkView.setTextColor(getResources().getColor(R.color.title));
    				  linkRow.addView(linkView,paramsExample);
    				  descTable.addView(linkRow);
    			  }
    		  }
    		  // The stock selector appears only when stockMap has entries; its spinner lists
    		  // stockOptions, and StoreSelectListener is given the spinner itself.
    		  if(stockMap.size() > 0){
    			  TableRow rowSelector = new TableRow(this);
    			  TextView stockInfoLabel = new TextView(this);
    			  stockInfoLabel.setId(textIdStart++);
    			  stockInfoLabel.setPadding((int)(5*density),(int)(2*density),(int)(5*density),(int)(2*density));
    			  stockInfoLabel.setText(getResources().getString(R.string.checkStock));
    			  stockInfoLabel.setTextSize(20);
    			  stockInfoLabel.setTextColor(getResources().getColor(R.color.black));
    			  rowSelector.addView(stockInfoLabel,paramsExample);
    			  descTable.addView(rowSelector);
    			//next add Spinner
    			  TableRow row = new TableRow(this);
    			  
    			  Spinner stockInfoSpinner = new Spinner(this);
    			  ArrayAdapter adapter = null;
	    			  if(theme == R.style.Theme_Sherlock){
	    				  adapter = new ArrayAdapter(this, R.layout.holodark_spinnertxt, stockOptions);
	    			  }
	    			  else{
	    				  adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, stockOptions);
	    			  }
	    			  adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	    			  stockInfoSpinner.setAdapter(adapter);
	    			  stockInfoSpinner.setOnItemSelectedListener(new StoreSelectListener(this, stockInfoSpinner));
	    			  
	    			  RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    			  
	    			  // The right margin is one pixel less than the left: at density 1.5, 5*1.5
	    			  // truncates to 7, so the right margin is 6.
	    			  layoutParms.setMargins((int)(5*density), (int)(1*density), (int)(5*density)-1, (int)(5*density));
	    			  RelativeLayout innerLayout = new RelativeLayout(this);
	    			  innerLayout.addView(stockInfoSpinner, layoutParms);
	    			  row.addView(innerLayout, paramsExample);
	    			  descTable.addView(row);
    		  }
    		  
    	      Button addToWishList = (Button) findViewById(R.id.AddWishList);
    	      addToWishList.setOnClickListener
    	      (
    	         new AddToWishListClickListener(this) 
    	      );
    	      
    	      // Decoding runs once on the finished text, so entities from every part, including
    	      // description lines shown undecoded, become characters in the share text.
    	      shareText += getResources().getString(R.string.fromIkeaTxt);
    	      shareText = Translate.decode(shareText);
    	      Button sendEmail = (Button) findViewById(R.id.SendEmail);
    	      sendEmail.setOnClickListener(new ShareClickListener(this));
    	      // The content layouts become visible only here; the error branch hides them and
    	      // shows errorMessage instead.
    	      headerLayout.setVisibility(View.VISIBLE);
    		  descLayout.setVisibility(View.VISIBLE);
    		  footerLayout.setVisibility(View.VISIBLE);
    	  }
		  //an error occurred show error Message
    	  else{
    		  //make error views visible
    		  errorView.setText(errorMessage);
    		  errorView.setVisibility(View.VISIBLE);
    		  errorLayout.setVisibility(View.VISIBLE);
    		  headerLayout.setVisibility(View.GONE);
    		  descLayout.setVisibility(View.GONE);
    		  footerLayout.setVisibility(View.GONE);
    	  }
    }
    

    
    
    
    //add it to the Favorites!
    public static void addToFavorites( Context context, String prodLink, String prodBrand, String prodName, String price, String imgData ) {
	
	   // Opens the store and turns null or empty fields into empty strings so the replaceAll calls
	   // below can run. It then strips "&nbsp;" from brand and name and reports the addItem result
	   // in a toast.
	   FavoritesStore db = new FavoritesStore(context);
	   db.open();
	   //just to make sure!
	   if(TextUtils.isEmpty(prodBrand)){
		   prodBrand = "";
	   }
	   if(TextUtils.isEmpty(prodName)) {
		   prodName = "";
	   }
	   if(TextUtils.isEmpty(price)) {
		   price = "";
	   }
	   //just to make sure
	   prodBrand = prodBrand.replaceAll("&nbsp;", "");
	   prodName = prodName.replaceAll("&nbsp;", "");
	   // The message quotes the name: BILLY and Bookcase give "BILLY Bookcase" in quotes followed
	   // by a space; with no name only the brand is quoted.
	   String message = "\"" + prodBrand;
	   if(!TextUtils.isEmpty(prodName)){
		   message = message + " " + prodName + "\" ";
	   }
	   else{
		   message = message + prodName + "\" ";
	   }
	   //try inserting it in the db
	   int result = db.addItem(prodBrand,prodName,prodLink,price,imgData);
	   // A result matching none of the three codes shows the quoted name with no status text.
	   if(result == db.existsCode ) {
		   message += context.getResources().getString(R.string.insertDuplicate);
	   }
	   else if(result == db.errorCode){
		   message += context.getResources().getString(R.string.insertError); 
	   }
	   else if(result == db.insertedCode){
		   message += context.getResources().getString(R.string.insertSuccess); 
		}
	   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	   // Closed after the toast, which uses only the message already built.
	   db.close();
  	}

}
