/*
 * Shows the catalogue for the country, language and link passed in by the setup screen, as an
 * expandable list of categories read from a local CategoryStore. When the link differs from the
 * one saved last time, onCreate clears the stored categories. If none are left, it shows a loading
 * dialog and starts CatalogueParser on its own thread with a CatalogueHandler. refreshContent
 * dismisses that dialog and shows either errorMessage or a new adapter over the store's
 * categories. Once a day onCreate also starts an update-check thread and sets a flag, which makes
 * onResume launch another parse. Menu items stay disabled, and are ignored, until the ready flag
 * is set. Back needs two presses, with message 2 posted to handler between them.
 */
package com.norletor.zentanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valsadex.addon.AppAddonView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.zentanor.utils.CategoryStore;
import com.zentanor.utils.Utils;
import com.zentanor.utils.WeChatShareHelper;

import java.util.List;
import java.util.Random;

public class zentanorMain extends SherlockExpandableListActivity implements AdListener {
	/**
	 * Read from the "zentanorMain" preferences in onCreate; a value of 1 makes onCreate request an
	 * interstitial.
	 */
	public static int adPlatform = 0;

	/**
	 * Kept so that onCreateOptionsMenu can choose light or dark icons.
	 */
	private int theme;

	private ShareActionProvider shareProvider;
	private WeChatShareHelper shareHelper;

	public ExpandableListAdapter adapter;

	public String mainCountry = "";
	public String link = "";
	public String language = "";
	public CategoryStore categoryStore = null;
	/**
	 * Null means the store had no categories, which onCreate treats as first use.
	 */
	public List groups = null;
	public String errorMessage = "";
	public boolean hasError = false;

	private LoadingDialog loadingDialog = null;

	/**
	 * onChildClick indexes these arrays by the list's group and child positions, so they must line
	 * up with the adapter's rows.
	 */
	String[] categoryNames;
	String[][] itemNames;
	String[][] itemLinks;
	/**
	 * Read and written only through the synchronized accessors below, so a write made on one
	 * thread is seen by readers on another.
	 */
	private boolean ready = false;

	synchronized private void markReady() {
		this.ready = true;
	}

	synchronized private boolean isReady() {
		return this.ready;
	}

	/**
	 * With the flag cleared, onKeyDown again needs two Back presses to exit.
	 */
	void resetExitPending() {
		exitPending = false;
	}

	@SuppressLint("NewApi")
	public final void refreshContent() {
		TextView errorNote = (TextView) findViewById(R.id.ErrorNote);
		LinearLayout backView = (LinearLayout) findViewById(R.id.zentanorView);
		LinearLayout adLayout1 = (LinearLayout) findViewById(R.id.adView1Layout);

		try {
			// Any exception from dismissing the dialog is dropped so the rest of the refresh still
			// runs.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (final Exception e) {

		}
		backView.setBackgroundColor(getResources().getColor(R.color.white));
		markReady();
		// Rebuilds the menu, so items that onCreateOptionsMenu created disabled become enabled now
		// that ready is set.
		invalidateOptionsMenu();

		if (this.hasError) {
			errorNote.setText(this.errorMessage);
			errorNote.setVisibility(View.VISIBLE);
			adLayout1.setVisibility(View.GONE);
		} else {
			errorNote.setText("");
			errorNote.setVisibility(View.GONE);
			adLayout1.setVisibility(View.VISIBLE);

			// The old list is emptied, then the store is read again, and the new list backs a new
			// adapter.
			if (groups != null)
				groups.clear();
			groups = categoryStore.getAllCategories();

			adapter = new CatalogueAdapter(zentanorMain.this, groups);
			setListAdapter(adapter);
		}
	}

	Handler handler = new MainHandler(this);

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// A child with an empty link opens nothing, but the click is still reported as handled.
		if (itemLinks[groupPosition][childPosition].length() > 0) {
			final Intent intent = new Intent(this, ProductSumView.class);

			intent.putExtra("com.norletor.zentanor.category", categoryNames[groupPosition]);
			intent.putExtra("com.norletor.zentanor.name", itemNames[groupPosition][childPosition]);
			intent.putExtra("com.norletor.zentanor.link", itemLinks[groupPosition][childPosition]);
			startActivity(intent);
		}
		return true;
	}

	/**
	 * A Thread can be started only once, so onCreate's daily check starts it at most once per
	 * activity instance.
	 */
	private Thread updateThread = new UpdateCheckThread(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences appPrefs = getSharedPreferences("zentanor", MODE_PRIVATE);
		// The theme is set before super.onCreate, and the field keeps it for the menu icons.
		theme = zentanor.getThemeResource(appPrefs.getString("prefs_theme_list", ""));
		setTheme(theme);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		final Intent intent = getIntent();
		mainCountry = intent.getStringExtra("com.norletor.zentanor.MainCountry");

		getSupportActionBar().setTitle("IKEA " + mainCountry);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zentanor);
		shareHelper = new WeChatShareHelper(this);
		categoryStore = new CategoryStore(this);
		categoryStore.open();

		link = intent.getStringExtra("com.norletor.zentanor.MainLink");
		language = intent.getStringExtra("com.norletor.zentanor.MainLanguage");
		// A separate preferences file holds the last link, the update timestamp, the refresh flag,
		// the ad platform and the usage flag.
		SharedPreferences pprefs = getSharedPreferences("zentanorMain", MODE_PRIVATE);
		SharedPreferences.Editor editor = pprefs.edit();
		String oldUrl = null;
		oldUrl = pprefs.getString("Prefs_OldUrl", null);
		// A different catalogue link invalidates the stored categories.
		if (oldUrl != null && !link.equals(oldUrl)) {
			categoryStore.deleteCategory(null);
		}
		// On first launch oldUrl is null, so the link is stored without clearing anything. A
		// changed link is cleared above and then stored here.
		if (oldUrl == null || (oldUrl != null && !link.equals(oldUrl))) {
			editor.putString("Prefs_OldUrl", link);
			editor.commit();
		}
		groups = categoryStore.getAllCategories();
		int background = 0;
		Random generator = new Random();
		// nextInt(4) can also return 3, which falls to the default and shows bg0.
		switch (generator.nextInt(4)) {
		case 1:
			background = R.drawable.bg1;
			break;
		case 2:
			background = R.drawable.bg2;
			break;
		case 0:
		default:
			background = R.drawable.bg0;
			break;
		}
		LinearLayout backView = (LinearLayout) findViewById(R.id.zentanorView);
		// The background image shows only while there are no categories; otherwise the list sits
		// on white.
		if (groups == null)
			backView.setBackgroundResource(background);
		else
			backView.setBackgroundColor(getResources().getColor(R.color.white));

		// A missing timestamp reads as 0, so the first launch always runs the check. The window is
		// 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
		long lastUpd = pprefs.getLong("UpdCheck", 0);
		adPlatform = pprefs.getInt("AdPlatform", 0);
		// Once a day, run the update check and flag a database refresh.
		if (lastUpd + 24 * 3600 * 1000 < System.currentTimeMillis()) {
			editor.putLong("UpdCheck", System.currentTimeMillis());
			editor.putBoolean("Prefs_DbUpd", true);
			editor.commit();
			updateThread.start();
		}
		// First use: a loading dialog is shown while CatalogueParser runs on its own thread and
		// reports through CatalogueHandler.
		if (groups == null) {
			loadingDialog = LoadingDialog.showProgress(this, "");

			CatalogueHandler handle = new CatalogueHandler(this);
			Runnable parser = new CatalogueParser(handle, this);
			new Thread(parser).start();
			Toast.makeText(this, R.string.initialUse, Toast.LENGTH_LONG).show();

		} else {
			// Categories are already stored, so the screen is ready at once without a parse.
			markReady();
			adapter = new CatalogueAdapter(this, groups);
			setListAdapter(adapter);
			// The interstitial is requested only in this branch; when it arrives, onReceiveAd
			// posts message 1.
			if (adPlatform == 1) {
				interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
				interstitialAd.setAdListener(this);
				AdRequest adReq = new AdRequest();
				interstitialAd.loadAd(adReq);
			}
		}
		boolean usedApp = pprefs.getBoolean("App_Used", false);
		// The usage report thread starts on every create while App_Used reads false.
		if (!usedApp) {
			Thread t = new Thread(new AppUsageReporter(this, "http://www.app-register.example/mobile/RegisterUser.php"));
			t.start();
		}
	}

	InterstitialAd interstitialAd;
	String updateContent;

	int latestVersion;

	String updateNotes;

	String updateUrl;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only Theme_Sherlock_Light counts as light, so every other theme, including the light one
		// with a dark action bar, gets the dark icons.
		boolean light = theme == R.style.Theme_Sherlock_Light;
		// Read once, so every item built below shares the same enabled state.
		boolean ready = isReady();
		boolean softMenu = Utils.needsSoftMenu(this);

		MenuItem item = null;
		item = menu.add(Menu.NONE, 2004, 1, getResources().getString(R.string.menuSearch)).setIcon(
				light ? R.drawable.action_search_holo_light : R.drawable.action_search_holo_dark).setEnabled(ready);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		item = menu.add(Menu.NONE, 2005, 2, getResources().getString(R.string.menuWish)).setIcon(
				light ? R.drawable.action_fav_holo_light : R.drawable.action_fav_holo_dark).setEnabled(ready);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		item = menu.add(Menu.NONE, 2008, 3, getResources().getString(R.string.menuCountry)).setEnabled(ready);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE, 2006, 4, getResources().getString(R.string.menuFeatured)).setEnabled(ready);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		// Both branches set shareProvider, which onOptionsItemSelected fills for items 2011 and
		// 2014. With the helper enabled, the share entry becomes a submenu whose third item
		// carries the provider.
		if (shareHelper.isShareEnabled()) {
			SubMenu shareMenu = menu.addSubMenu(Menu.NONE, 2003, 5, R.string.menuRecommend);

			item = shareMenu.add(Menu.NONE, 2012, 1, R.string.wechatFriend);
			item = shareMenu.add(Menu.NONE, 2013, 2, R.string.wechatCircle);
			item = shareMenu.add(Menu.NONE, 2014, 3, R.string.wechatOthers).setActionProvider(
					new ShareActionProvider(getSupportActionBar().getThemedContext()));

			MenuItem shareMenuItem = shareMenu.getItem();
			shareMenuItem.setEnabled(ready);
			shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// findItem on the top-level menu also searches submenus, which is how item 2014 is
			// found here.
			shareProvider = (ShareActionProvider) menu.findItem(2014).getActionProvider();
			shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		} else {
			item = menu.add(Menu.NONE, 2011, 5, getResources().getString(R.string.menuRecommend)).setEnabled(ready).setActionProvider(
					new ShareActionProvider(getSupportActionBar().getThemedContext()));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			shareProvider = (ShareActionProvider) menu.findItem(2011).getActionProvider();

			shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		}

		item = menu.add(Menu.NONE, 2015, 6, getResources().getString(R.string.hiapkTxt)).setEnabled(ready);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE, 2007, 7, getResources().getString(R.string.settingsHelp)).setEnabled(ready);
		// The settings item goes into the action bar only on devices where Utils.needsSoftMenu is
		// true.
		if (softMenu) {
			item.setIcon(light ? R.drawable.action_settings_holo_light : R.drawable.action_settings_holo_dark)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		} else {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		categoryStore.close();
	}

	boolean exitPending = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back shows a toast, posts message 2 after 3000 ms and consumes the key. A
			// later Back, while exitPending is still set, gets the default handling.
			if (exitPending) {
				return super.onKeyDown(keyCode, event);
			} else {
				exitPending = true;
				handler.sendEmptyMessageDelayed(2, 3000);
				Toast.makeText(zentanorMain.this, R.string.pressAgainExitTxt, Toast.LENGTH_SHORT).show();
				return true;
			}
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until ready is set, every item goes to the default handling.
		if (!isReady())
			return super.onOptionsItemSelected(item);
		final Intent intent;
		switch (item.getItemId()) {
		case 2004:
			onSearchRequested();
			return true;
		case 2005:
			intent = new Intent();
			intent.setClass(getApplicationContext(), WishListView.class);
			startActivity(intent);
			return true;
		case 2006:
			intent = new Intent();
			intent.setClass(getApplicationContext(), AppAddonView.class);
			startActivity(intent);
			return true;
		case 2007:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ZentanorSettings.class);
			startActivity(intent);
			return true;
		case 2008:
			intent = new Intent();
			intent.setClass(getApplicationContext(), zentanor.class);
			// Value 1 is the fromMenu mode of zentanor, which shows the country list with Up
			// enabled.
			intent.putExtra("com.norletor.zentanor.menuCountry", 1);
			startActivity(intent);
			return true;
		case 2011:
		case 2014:
			// A share intent is built and handed to the provider only if one was set up in
			// onCreateOptionsMenu.
			if (shareProvider != null) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareContent));

				shareProvider.setShareIntent(shareIntent);
			}
			return true;
		case 2012:
			shareHelper.shareWebpage(getString(R.string.shareSubject), getString(R.string.shareContent), "", "", false);
			return true;
		case 2013:
			// The last argument is the only difference between the two share entries.
			shareHelper.shareWebpage(getString(R.string.shareSubject), getString(R.string.shareContent), "", "", true);
			return true;
		case 2015:
			// If no activity can open the link, the exception is dropped and the item still counts
			// as handled.
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.sc.hiapk.com/himarket?srcCode=80044&clientType=81002"));

				startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pprefs = getSharedPreferences("zentanorMain", MODE_PRIVATE);
		// Runs after onCreate, so the flag set by the daily check starts a parse on the first
		// resume. If a parse is already running, the flag stays set and a later resume tries
		// again.
		if (pprefs.getBoolean("Prefs_DbUpd", false) && !CatalogueParser.running) {
			CatalogueHandler h = new CatalogueHandler(this);
			Runnable parser = new CatalogueParser(h, this);
			Thread pThread = new Thread(parser);
			pThread.start();
			// Clearing the flag after the start means one flag setting leads to one parse.
			SharedPreferences.Editor editor = pprefs.edit();
			editor.putBoolean("Prefs_DbUpd", false);
			editor.commit();
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
		return;
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		return;
	}

	Runnable dialogRunnable = new UpdateDialogRunnable(this);

	@Override
	public void onLeaveApplication(Ad ad) {
		return;
	}

	@Override
	public void onPresentScreen(Ad ad) {
		return;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Only the interstitial's arrival posts message 1, one second later.
		if (ad == interstitialAd)
			handler.sendEmptyMessageDelayed(1, 1000);
	}
}
