/*
 * Shows a product's large images in a swipeable gallery, using the product name, variant, price
 * and links passed in the launching intent. The saved theme is applied first, then the action bar
 * title is built from name and variant. Selecting an image updates a "position/total" footer.
 * Tapping an image opens its cached download in an external viewer once the file exists on disk.
 * The options menu adds the product to favorites or opens the wish list, search or settings.
 */
package com.norletor.zentanor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zentanor.utils.ImageLoader;
import com.zentanor.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ProductImageView extends SherlockActivity implements AdapterView.OnItemClickListener , AdapterView.OnItemSelectedListener{

	/**
	 * Filled from intent extras in onCreate and passed unchanged to the favorites action, so any
	 * of them may be null if the caller omitted the extra.
	 */
	private String productName, productPrice, productRawLink, productVariant,productImageLink;
	
	private ImageAdapter galleryAdapter;
	
	//for image downloader 
	ImageLoader imageDownloader;
	
	//theme
	private int themeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is read and applied before super.onCreate and setContentView, so the layout
		// inflates with it; an empty preference string is handed to getThemeResource as is.
		SharedPreferences prefs = getSharedPreferences("zentanor", 0);
		themeId = zentanor.getThemeResource(prefs.getString("prefs_theme_list", ""));
		setTheme(themeId);
		
		productName = getIntent().getStringExtra("com.norletor.zentanor.name1");
		productVariant = getIntent().getStringExtra("com.norletor.zentanor.name2");
		productRawLink = getIntent().getStringExtra("com.norletor.zentanor.ExtraRawLink");
		productPrice = getIntent().getStringExtra("com.norletor.zentanor.ExtraPrice");
		productImageLink = getIntent().getStringExtra("com.norletor.zentanor.ExtraImgLink");		

		// Title rules: name "Shoe" with variant "Red" gives "Shoe (Red)"; a variant alone gives
		// "Red"; neither falls back to the app name.
		String compoundTitle = "";
		if (!TextUtils.isEmpty(productName)){
			compoundTitle = productName;
		}
        if (!TextUtils.isEmpty(productVariant)){
        	if (TextUtils.isEmpty(compoundTitle)){
        		compoundTitle = productVariant;
        	}else{
        		compoundTitle = compoundTitle + " (" + productVariant + ")";
        	}
        }
        if (TextUtils.isEmpty(compoundTitle)){
        	compoundTitle = getResources().getString(R.string.app_name);
        }
        getSupportActionBar().setTitle(compoundTitle);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enlargeimageview);
		
		
        imageDownloader = new ImageLoader(this, 2);
        
		// Replaces the field's initial empty list; its size bounds the clicks handled in
		// onItemClick and gives the total shown in the footer.
		largeImageUrls = getIntent().getStringArrayListExtra("com.norletor.zentanor.largeImg");
		
        Gallery gallery = (Gallery) findViewById(R.id.ProductImage);
        galleryAdapter = new ImageAdapter(this, this);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
        
	}

	//large image urls passed in by the caller
	ArrayList largeImageUrls = new ArrayList();
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Positions beyond the passed-in URL list are ignored.
		if (position < largeImageUrls.size()){
			final String uriPath = ImageAdapter.getImageUrl(galleryAdapter, position);
			if (uriPath != null){
				// The cached file is looked up under the decimal hashCode of the image URL inside
				// the app cache directory, so this name must match how the downloaded image is
				// stored.
				final String filename = String.valueOf(uriPath.hashCode());
				final File cacheDir = Utils.getCacheDirectory(this);
				File downloadedFile = new File(cacheDir, filename);
				// A missing file is treated as a download still in progress, and the user gets a
				// toast instead of a viewer.
				if (!downloadedFile.exists()){ //wait for download progress if not yet ready
					Toast.makeText(this, R.string.imgDownloadInProgress,Toast.LENGTH_SHORT).show(); 
					return;
				}
				String downloadedFileUri = "file://" + downloadedFile.getAbsolutePath();			
				Intent actionIntent = new Intent(Intent.ACTION_VIEW);
				Uri fileUri = Uri.parse(downloadedFileUri);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String extension = MimeTypeMap.getFileExtensionFromUrl(uriPath);
				String type = mime.getMimeTypeFromExtension(extension);
				if (type == null){
					//fall back to common image extensions
					String lowerFilePath = uriPath.toLowerCase();
					if (lowerFilePath.endsWith("jpg")||lowerFilePath.endsWith("jpeg")
							||lowerFilePath.endsWith("png")){
						type = "image/*";
					}
				}
				// When no type is found, or no activity can handle the view intent, control falls
				// through to the "not supported" toast.
				if (type != null){
					actionIntent.setDataAndType(fileUri, type);
					try{
						startActivity(actionIntent);
						return;
					}
					catch (ActivityNotFoundException ex){
					}
					
				}
				Toast.makeText(this, R.string.featureNotSupport,Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		TextView footerText = (TextView) findViewById(R.id.footerText);
		// Gallery positions are zero-based, so position 0 of 5 URLs shows "1/5".
		footerText.setText((position+1) + "/" + largeImageUrls.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The icon set is picked to contrast with the action bar: the light-theme variant only
		// when the stored theme is exactly Theme_Sherlock_Light, the dark one for any other theme.
		boolean isLightTheme = (themeId == R.style.Theme_Sherlock_Light);
	    // Item ids 1 to 4 are the cases handled in onOptionsItemSelected; the order argument, not
	    // the id, sets display order, so search (id 4) sits second.
	    menu.add(0, 1, 1, getResources().getString(R.string.addFavTxt))
	    		.setIcon(isLightTheme ? R.drawable.action_addfav_holo_light : R.drawable.action_addfav_holo_dark)
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    menu.add(0, 4, 2, getResources().getString(R.string.menuSearch))
	    		.setIcon(isLightTheme ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark)	    		
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);	
	    menu.add(0, 2, 3, getResources().getString(R.string.menuWish))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	    menu.add(0, 3, 4, getResources().getString(R.string.settingsHelp))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);	    		
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
        // The home entry is the up arrow enabled in onCreate, and it simply closes this screen.
        case android.R.id.home:
            finish();
            return true;		    
	    case 1: // add to favorites
	    	// Favorites are saved from the intent extras read in onCreate, not from the currently
	    	// selected gallery image.
	    	ProductDetailView.addToFavorites(this, productRawLink, productName, productVariant, productPrice, productImageLink);
	    	return true;
	    case 2: // wish list
			Intent wishListIntent = new Intent();
			wishListIntent.setClass(getApplicationContext(),WishListView.class);
			startActivity(wishListIntent);	    	
	    	return true;
	    case 4: // search
	    	onSearchRequested();
	    	return true;
	    case 3: // settings
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(getApplicationContext(),ZentanorSettings.class);
			startActivity(settingsIntent);
            return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
