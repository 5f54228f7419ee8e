/*
 * Lets the user pick a country and, for countries with several languages, a language, stores the
 * choice in the "zentanor" preferences, and opens the catalogue activity. onCreate takes all saved
 * preferences at once and picks a mode from them. If a choice exists and the screen was not opened
 * from the menu, it labels a disabled button with the saved country and runs continueRunnable
 * straight away. Otherwise it shows the country spinner, the radio group and the button, and hands
 * them to listener objects built with this activity. startMainView sends the saved country,
 * language and link to zentanorMain, or shows an exit or wish-list dialog when there is no
 * network.
 */
package com.norletor.zentanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.Map;
import java.util.Random;

public class zentanor extends SherlockActivity {
	/**
	 * Any value other than the three names, including the empty default that onCreate passes,
	 * falls through to the app's own theme.
	 */
	public static int getThemeResource(String v) {
		if (v.equals("darkholo"))
			return R.style.Theme_Sherlock_Light_DarkActionBar;
		else if (v.equals("lightholo"))
			return R.style.Theme_Sherlock_Light;
		else if (v.equals("sherlock"))
			return R.style.Theme_Sherlock;
		else
			return R.style.Theme_ZentaNor;
	}

	@SuppressWarnings("unchecked")
	Map savedPrefs;
	int countryIndex = 0;
	int languageIndex = 0;
	String country = "";
	String language = "";
	String link = "";
	float fontSize = 0;
	// 1 - From Options Menu
	private int fromMenu = 0;
	Handler handler = new Handler();
	Runnable continueRunnable = new ContinueRunnable(this);

	int progressStep = 0;

	/**
	 * Returns false when the connectivity service or the active network is missing; only a present
	 * network reports its own connected state.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			} else {
				return netInfo.isConnected();
			}
		}
	}

	// Shows the language choices for countries that offer more than one language.
	void updateLanguageSpinner(int countryPos) {
		Spinner spinner = (Spinner) findViewById(R.id.language);
		int languageArray = getLanguageArray(countryPos);
		if (languageArray != 0) {
			spinner.setVisibility(View.VISIBLE);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, languageArray,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
			spinner.setVisibility(View.INVISIBLE);
		}
		// The visibility set just above tells which branch ran, so a listener is attached only
		// when languages exist. A single-language country instead has its language reset to empty,
		// so the stored language is "".
		if (spinner.getVisibility() == View.VISIBLE) {
			spinner.setOnItemSelectedListener(new LanguageSpinnerListener(this, spinner));
		} else {
			languageIndex = 0;
			language = "";
		}
	}

	// The language array of a country position, or 0 for a country with one language.
	int getLanguageArray(int countryPos) {
		int languageArray = 0;
		// The cases are positions in R.array.Country and must stay in step with that array's
		// order, because getLinkIndex also walks these positions.
		switch (countryPos) {
		case 2:
			languageArray = R.array.Belgium;
			break;
		case 3:
			languageArray = R.array.Canada;
			break;
		case 4:
			languageArray = R.array.China;
			break;
		case 10:
			languageArray = R.array.Hongkong;
			break;
		case 14:
			languageArray = R.array.Japan;
			break;
		case 23:
			languageArray = R.array.Switzerland;
			break;
		default:
			break;
		}
		return languageArray;
	}

	/**
	 * AllLinks holds one link per country and language, in Country order; the link index adds up
	 * the links of the countries before this one and the language index.
	 */
	int getLinkIndex(int countryPos) {
		int index = languageIndex;
		for (int i = 0; i < countryPos; i++) {
			int languageArray = getLanguageArray(i);
			// Each earlier country adds one link, or one per language. With a two-entry Belgium
			// array, countryPos 3 and languageIndex 1 give 1 + 1 + 1 + 2 = 5. Arrays are reloaded
			// on every call, so the cost grows with countryPos.
			index += languageArray == 0 ? 1 : getResources().getStringArray(languageArray).length;
		}
		return index;
	}

	// Opens the catalogue, or offers exit / wish list when there is no network.
	void startMainView() {
		if (!isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(getResources().getString(R.string.errorTitleTxt));
			builder.setMessage(getResources().getString(R.string.noNetworkTxt));
			// Not cancelable, so the user must choose one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.btnExitTxt), new CloseClickListener(this));
			builder.setNegativeButton(getResources().getString(R.string.wishListTxt), new OpenWishListActivityListener(this));
			builder.show();
		} else {
			Intent intent = new Intent(this, zentanorMain.class);
			// The extras come from the savedPrefs snapshot, not from the country, language and
			// link fields.
			intent.putExtra("com.norletor.zentanor.MainCountry", (String) savedPrefs.get("MyCountry"));
			intent.putExtra("com.norletor.zentanor.MainLanguage", (String) savedPrefs.get("MyLanguage"));
			intent.putExtra("com.norletor.zentanor.MainLink", (String) savedPrefs.get("MyLink"));
			// CLEAR_TOP together with finish keeps this setup screen off the back stack once the
			// catalogue opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	void setDefaultCountryIndex() {
		// Position 4 is one of the multi-language cases in getLanguageArray.
		countryIndex = 4;
	}

	void savePrefs() {
		// Writes the keys that onCreate and startMainView read back. commit writes synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("zentanor", MODE_PRIVATE).edit();
		editor.putString("MyCountry", country);
		editor.putString("MyLanguage", language);
		editor.putString("MyLink", link);
		editor.putFloat("MyFontSize", fontSize);
		editor.commit();
	}

	/**
	 * Clears the in-memory choice that a new country selection invalidates; the saved
	 * preferences stay, so Up still returns to the saved choice.
	 */
	void clearSelection() {
		languageIndex = 0;
		language = "";
		link = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences appPrefs = getSharedPreferences("zentanor", MODE_PRIVATE);
		savedPrefs = appPrefs.getAll();
		// The theme has to be set before super.onCreate and setContentView for it to apply.
		setTheme(zentanor.getThemeResource(appPrefs.getString("prefs_theme_list", "")));
		fromMenu = getIntent().getIntExtra("com.norletor.zentanor.menuCountry", 0);
		// requestWindowFeature must come before setContentView, and the progress feature is only
		// requested for the auto-continue mode.
		if (!savedPrefs.isEmpty() && fromMenu != 1) {
			requestWindowFeature(Window.FEATURE_PROGRESS);
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Up appears only when the menu reopened this screen over an existing choice;
		// onOptionsItemSelected finishes on it.
		if (fromMenu == 1 && !savedPrefs.isEmpty()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.mainView);
		int background = 0;
		Random generator = new Random();
		// nextInt(4) yields 0 to 3, and both 0 and 3 map to bg0, so bg0 shows about half the time.
		switch (generator.nextInt(4)) {
		case 1:
			background = R.drawable.bg1;
			break;
		case 2:
			background = R.drawable.bg2;
			break;
		case 0:
		case 3:
		default:
			background = R.drawable.bg0;
			break;
		}
		mainView.setBackgroundResource(background);
		// Setup mode, whether on first run or from the menu, gets the grey home background.
		if (savedPrefs.isEmpty() || fromMenu == 1) {
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			mainLayout.setBackgroundResource(R.drawable.home_grey_default);
		}
		TextView versionText = (TextView) findViewById(R.id.pkgVersion);
		try {
			versionText.setText("  v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			versionText.setVisibility(View.GONE);
			e.printStackTrace();
		}
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// Low and medium density screens get the smaller font
		switch (displaymetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM: {
			fontSize = 16;
			break;
		}
		default: {
			fontSize = 22;
		}
		}
		if (!savedPrefs.isEmpty() && fromMenu != 1) {
			Button saveButton = (Button) findViewById(R.id.save);
			saveButton.setEnabled(false);
			String msgStr = "IKEA ";
			msgStr += (String) savedPrefs.get("MyCountry");
			msgStr += ", ";
			msgStr += getResources().getString(R.string.ContinueTxt);
			saveButton.setText(msgStr);
			// A stored 0 is treated as no font size, so a value saved earlier is never overwritten
			// here.
			if (appPrefs.getFloat("MyFontSize", 0) == 0) {
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putFloat("MyFontSize", fontSize);
				editor.commit();
			}
			// Runs on this thread during onCreate rather than being posted to handler.
			continueRunnable.run();
		} else {
			// country list.
			Spinner spinner = (Spinner) findViewById(R.id.country);
			spinner.setVisibility(View.VISIBLE);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Country,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(new CountrySpinnerListener(this, spinner));
			RadioGroup shopType = (RadioGroup) findViewById(R.id.IKEAfuncGrp);
			shopType.setVisibility(View.VISIBLE);
			Button saveButton = (Button) findViewById(R.id.save);
			saveButton.setTextColor(getResources().getColor(R.color.white));
			saveButton.setEnabled(true);
			saveButton.setOnClickListener(new ContinueClickListener(this, shopType));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up just finishes this screen and returns to whatever started it.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
