/*
 * Shows the user's saved favorites as a list and lets the user open, delete or share them.
 * onCreate applies the saved theme, opens FavoritesStore and copies the rows returned by queryAll
 * into wishItems, which the adapter displays. The store stays open until onDestroy closes it. A
 * tap opens the product detail screen and a long press starts a delete action mode. The options
 * menu offers search, featured items, settings and a plain-text share, and adds friend and circle
 * sharing in a submenu when shareHelper reports sharing as enabled.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valsadex.addon.AppAddonView;
import com.zentanor.utils.Utils;
import com.zentanor.utils.WeChatShareHelper;

import java.util.ArrayList;
import java.util.List;

public class WishListView extends SherlockListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	FavoritesStore favoritesStore;

	/**
	 * Set by a long press; onDestroy finishes it if one is still held.
	 */
	private ActionMode actionMode;

	WishListAdapter adapter;

	private int theme;

	/**
	 * Assigned each time the options menu is built and null before that, which
	 * onOptionsItemSelected checks.
	 */
	private ShareActionProvider shareProvider;

	private WeChatShareHelper shareHelper;

	/**
	 * Holds FavoriteItem objects in cursor order; the click handlers use list positions as indexes
	 * into it.
	 */
	List wishItems = new ArrayList();

	/**
	 * Builds a header, then one numbered block per item with brand, name, price and the item link
	 * prefixed by the site host, then a closing line; it returns an empty string when there are no
	 * items.
	 */
	private String buildShareText(boolean forWeChatPlugin) {
		String wishItemsTxt = "";

		if (wishItems.size() > 0) {
			wishItemsTxt = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.menuWish);
			wishItemsTxt = wishItemsTxt + "\n\n";

			for (int i = 0; i < wishItems.size(); i++) {
				String itemStr = "";
				// For the first item this builds "  1. Brand  Name: Price", followed by the
				// indented full link and a blank line.
				itemStr = itemStr + "  " + (i + 1) + ". " + ((FavoriteItem) wishItems.get(i)).getBrand();
				itemStr = itemStr + "  " + ((FavoriteItem) wishItems.get(i)).getName() + ": " + ((FavoriteItem) wishItems.get(i)).getPrice();
				itemStr = itemStr + "\n";
				itemStr = itemStr + "        http://www.ikea.com" + ((FavoriteItem) wishItems.get(i)).getLink();
				itemStr = itemStr + "\n\n";

				// the WeChat plugin text is cut off at 1000 characters
				if (forWeChatPlugin) {
					// The check runs before an item is appended, so the item that would pass 1000
					// characters and every later one become a single "......" line; the closing
					// line is still added after the limit.
					if ((wishItemsTxt.length() + itemStr.length()) > 1000) {
						wishItemsTxt = wishItemsTxt + "......" + "\n";
						break;
					}
				}

				wishItemsTxt = wishItemsTxt + itemStr;
			}

			wishItemsTxt = wishItemsTxt + getResources().getString(R.string.fromIkeaTxt);

		}

		return wishItemsTxt;
	}

	private void showToast(String message) {
		Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		SharedPreferences myPrefs = this.getSharedPreferences("zentanor", MODE_PRIVATE);
		String curTheme = myPrefs.getString("prefs_theme_list", "");
		theme = zentanor.getThemeResource(curTheme);

		// setTheme runs before super.onCreate and setContentView, so the layout is inflated with
		// the chosen theme.
		this.setTheme(theme);

		getSupportActionBar().setTitle(getResources().getString(R.string.wishListTxt));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wishlistview);

		shareHelper = new WeChatShareHelper(this);

		favoritesStore = new FavoritesStore(this);
		favoritesStore.open();

		// The adapter is attached before loading, and each added row is announced through
		// notifyDataSetChanged.
		adapter = new WishListAdapter(this, this, wishItems);
		this.setListAdapter(adapter);

		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);

		try {
			// query all favorites
			Cursor fetchAllCursor = favoritesStore.queryAll();

			// Column indexes are looked up once by name; the do-while reads the current row before
			// advancing and stops when moveToNext returns false.
			if ((fetchAllCursor != null) && (fetchAllCursor.getCount() > 0)) {
				int pk_Index = fetchAllCursor.getColumnIndex("_id");
				int brandIndex = fetchAllCursor.getColumnIndex("brand");
				int nameIndex = fetchAllCursor.getColumnIndex("name");
				int linkIndex = fetchAllCursor.getColumnIndex("link");
				int priceIndex = fetchAllCursor.getColumnIndex("price");
				int imageLinkIndex = fetchAllCursor.getColumnIndex("imgLink");

				do {
					int aId = fetchAllCursor.getInt(pk_Index);
					String aBrand = fetchAllCursor.getString(brandIndex);
					String aName = fetchAllCursor.getString(nameIndex);
					String aPrice = fetchAllCursor.getString(priceIndex);
					String aProdLink = fetchAllCursor.getString(linkIndex);
					String aImgLink = fetchAllCursor.getString(imageLinkIndex);

					FavoriteItem aItem = new FavoriteItem(aId, aBrand, aName, aPrice, aProdLink, aImgLink);

					wishItems.add(aItem);
					// notify adapter
					adapter.notifyDataSetChanged();

				} while (fetchAllCursor.moveToNext());
			}
			if (fetchAllCursor != null)
				fetchAllCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// On a failure part way through, the items already added stay in the list.
			showToast("Internal software error (query failed). Try again.");
		}

		// show message if no item in database
		if (wishItems.size() <= 0) {
			showToast(getResources().getString(R.string.emptyFavList));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Light icons are used only for the exact Sherlock light theme; every other theme gets the
		// dark icons.
		boolean isLightTheme = theme == R.style.Theme_Sherlock_Light;
		// When a soft menu is needed, settings is shown in the action bar if there is room;
		// otherwise it appears only in the overflow.
		boolean useSoftMenu = Utils.needsSoftMenu(this);

		if (shareHelper.isShareEnabled()) {
			// sub menu for sending wechat
			SubMenu wechatSubMenu = menu.addSubMenu(0, 2003, 1, R.string.sendWechat);
			wechatSubMenu.add(0, 2008, 1, R.string.wechatFriend);
			wechatSubMenu.add(0, 2009, 2, R.string.wechatCircle);
			// The export item carries its own ShareActionProvider; its intent is supplied only
			// when the item is selected.
			wechatSubMenu.add(0, 2010, 3, R.string.exportTxt).setActionProvider(new ShareActionProvider(getSupportActionBar().getThemedContext()));

			MenuItem wechatSubMenuItem = wechatSubMenu.getItem();
			wechatSubMenuItem.setIcon(isLightTheme ? R.drawable.action_wechat_holo_light : R.drawable.action_wechat_holo_dark);
			wechatSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			menu.add(0, 2004, 2, getResources().getString(R.string.menuSearch)).setIcon(isLightTheme ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menu.add(0, 2006, 3, getResources().getString(R.string.menuFeatured)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if (useSoftMenu) {
				menu.add(0, 2007, 4, getResources().getString(R.string.settingsHelp)).setIcon(isLightTheme ? R.drawable.action_settings_holo_light : R.drawable.action_settings_holo_dark)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			else {
				menu.add(0, 2007, 4, getResources().getString(R.string.settingsHelp)).setIcon(isLightTheme ? R.drawable.action_settings_holo_light : R.drawable.action_settings_holo_dark)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			MenuItem item = menu.findItem(2010);
			// Get the provider and hold onto it to set/change the share intent.
			shareProvider = (ShareActionProvider) item.getActionProvider();
			// Set the history filename.
			shareProvider.setShareHistoryFileName("share_history.xml");
		}
		else {
			menu.add(0, 2004, 1, getResources().getString(R.string.menuSearch)).setIcon(isLightTheme ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menu.add(0, 2011, 2, getResources().getString(R.string.exportTxt))
					.setIcon(isLightTheme ? R.drawable.action_share_holo_light : R.drawable.action_share_holo_dark).setActionProvider(new ShareActionProvider(getSupportActionBar().getThemedContext()))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menu.add(0, 2006, 3, getResources().getString(R.string.menuFeatured)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			if (useSoftMenu) {
				menu.add(0, 2007, 4, getResources().getString(R.string.settingsHelp)).setIcon(isLightTheme ? R.drawable.action_settings_holo_light : R.drawable.action_settings_holo_dark)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			else {
				menu.add(0, 2007, 4, getResources().getString(R.string.settingsHelp)).setIcon(isLightTheme ? R.drawable.action_settings_holo_light : R.drawable.action_settings_holo_dark)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			MenuItem item = menu.findItem(2011);
			// Get the provider and hold onto it to set/change the share intent.
			shareProvider = (ShareActionProvider) item.getActionProvider();
			// Set the history filename.
			shareProvider.setShareHistoryFileName("share_history.xml");
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Finishing the action mode and closing the store happen here. favoritesStore is null
		// afterwards.
		super.onDestroy();

		if (actionMode != null) {
			actionMode.finish();
		}

		favoritesStore.close();
		favoritesStore = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Positions at or beyond the list size are ignored. Brand and name are passed on only when
		// non-empty, so the detail view finds them absent rather than empty.
		if (position < this.wishItems.size()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ProductDetailView.class);
			intent.putExtra("com.norletor.zentanor.prodLink", ((FavoriteItem) wishItems.get(position)).getLink());

			String prod_brand = ((FavoriteItem) wishItems.get(position)).getBrand();
			String prod_name = ((FavoriteItem) wishItems.get(position)).getName();

			if (!TextUtils.isEmpty(prod_brand)) {
				intent.putExtra("com.norletor.zentanor.prodBrand", prod_brand);
			}

			if (!TextUtils.isEmpty(prod_name)) {
				intent.putExtra("com.norletor.zentanor.prodName", prod_name);
			}

			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (position < this.wishItems.size()) {
			// The callback receives the position at the time of the press, and the action mode is
			// kept so onDestroy can finish it. Returning true consumes the press, so no click
			// follows.
			actionMode = this.startActionMode(new WishListDeleteCallback(this, position));
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 2008:
			case 2009:
				// Both items share the same text, capped near 1000 characters, and differ only in
				// the last argument to shareWebpage, which is true for 2009.
				if (wishItems.size() <= 0) {
					showToast(getResources().getString(R.string.emptyFavList));
				}
				else {
					String mPluginTitle = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.menuWish);
					String mPluginText = buildShareText(true);
					String mPluginImgPath = "";
					String mPluginThumbPath = "";
					shareHelper.shareWebpage(mPluginTitle, mPluginText, mPluginImgPath, mPluginThumbPath, (item.getItemId() == 2009));
				}

				return true;

			case 2004:
				onSearchRequested();
				return true;

			case 2010:
			case 2011:
				if (wishItems.size() <= 0) {
					showToast(getResources().getString(R.string.emptyFavList));
				}
				else {
					// The share intent is rebuilt from the current wishItems at the moment of
					// selection.
					if (shareProvider != null) {
						shareProvider.setShareIntent(createShareIntent());
					}
				}
				return true;
			case 2006:
				// Take you to menu Featured
				Intent featuredIntent = new Intent();
				featuredIntent.setClass(getApplicationContext(), AppAddonView.class);
				startActivity(featuredIntent);
				return true;
			case 2007:
				// take you to preferences view
				Intent settingsIntent = new Intent();

				settingsIntent.setClass(this.getApplicationContext(), ZentanorSettings.class);
				startActivity(settingsIntent);
				return true;
			// The up arrow enabled in onCreate simply finishes this activity.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns null when the list is empty; onOptionsItemSelected calls it only when items exist.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;

		if (wishItems.size() > 0) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.menuWish));

			// build item string to share...
			shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(false));
		}

		return shareIntent;
	}
}
