/*
 * Runs as a background thread at zentanorMain's request to ask an update server for the latest
 * version and the ad platform. The query is built from the manifest channel, the UI language and
 * the installed version code. The JSON reply is stored in the activity fields and the AdPlatform
 * preference. Only when the reported version is higher than the installed one is the update dialog
 * posted to the activity's handler.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zentanor.utils.Utils;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Thread that asks the server for the latest version and the ad platform
 */
final class UpdateCheckThread extends Thread {
	
	final zentanorMain activity;
	
	UpdateCheckThread(zentanorMain a)
	{
		activity = a;
	}
	
	/**
	 * Override the run() method
	 */
	@Override
	public final void run() {
		try
		{

			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA);
			// APP_CHANNEL is read from the application's manifest meta-data.
			Bundle bundle = ai.metaData;
			
			String url = "http://updates.example/upd/zentanor.php?channel=" + (String) bundle.get("APP_CHANNEL");
			String language = activity.getResources().getConfiguration().locale.getLanguage(); 
            // Only a Chinese UI language sends locale=cn. Every other language sends en.
            if(language.equals(Locale.CHINESE.getLanguage()))
            	url+="&locale=cn";
            else
            	url+="&locale=en";

            PackageInfo pi = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0);
            int versionCode = pi.versionCode;
            url+="&version=" + versionCode;
            
			InputStream ins = Utils.openHttpStream( url );

			// A null stream skips the reply entirely and leaves every field unchanged.
			if(ins != null)
			{
				String jsonString = Utils.readStream( ins );	
				JSONObject json = new JSONObject(jsonString);
				// Keys C, V, N, A and P must all be present. A missing key throws at that point,
				// and the fields assigned before it keep their new values.
				activity.updateContent = json.getString("C");
				activity.latestVersion = json.getInt("V");
				activity.updateNotes = json.getString("N");
				activity.updateUrl = json.getString("A");
				zentanorMain.adPlatform = json.getInt("P");
				
				// The platform is kept in the "zentanorMain" preferences. The blocking commit runs
				// here on the worker thread.
				SharedPreferences.Editor editor = activity.getSharedPreferences("zentanorMain", Context.MODE_PRIVATE).edit();
        		editor.putInt("AdPlatform", zentanorMain.adPlatform);
        		editor.commit();

				// For example, an installed version of 12 and a V of 13 post the dialog, while an
				// equal or lower V does not. Posting runs the dialog on the handler's thread.
				if(activity.latestVersion > versionCode)
				{
					activity.handler.post(activity.dialogRunnable);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure is only printed, and no dialog is posted.
			e.printStackTrace();
		}
	}
}
