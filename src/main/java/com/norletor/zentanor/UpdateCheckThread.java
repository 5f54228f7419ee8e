package com.norletor.zentanor;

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
			Bundle bundle = ai.metaData;
			
			String url = "http://updates.example/upd/zentanor.php?channel=" + (String) bundle.get("APP_CHANNEL");
			String language = activity.getResources().getConfiguration().locale.getLanguage(); 
            if(language.equals(Locale.CHINESE.getLanguage()))
            	url+="&locale=cn";
            else
            	url+="&locale=en";

            PackageInfo pi = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0);
            int lVer = pi.versionCode;
            url+="&version=" + lVer;
            
			InputStream ins = Utils.openHttpStream( url );

			if(ins != null)
			{
				String jsonString = Utils.readStream( ins );	
				JSONObject jsobJ = new JSONObject(jsonString);
				activity.updateContent = jsobJ.getString("C");
				activity.latestVersion = jsobJ.getInt("V");
				activity.updateNotes = jsobJ.getString("N");
				activity.updateUrl = jsobJ.getString("A");
				zentanorMain.adPlatform = jsobJ.getInt("P");
				
				SharedPreferences.Editor editor = activity.getSharedPreferences("zentanorMain", 0).edit();
        		editor.putInt("AdPlatform", zentanorMain.adPlatform);
        		editor.commit();

				if(activity.latestVersion > lVer)
				{
					activity.handler.post(activity.dialogRunnable);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
