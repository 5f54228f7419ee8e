/*
 * Builds one JSON report about the device and the app, posts it to the URL given at construction,
 * and sets App_Used in the "zentanorMain" preferences when the reply is JSON with field r equal to
 * 0. run does all the work in one pass. It only reads from the activity it holds, and its only
 * write is that one preference.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valsadex.addon.HttpHelper;
import com.zentanor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

final class AppUsageReporter implements Runnable
{
    private String url;
    final zentanorMain activity;
    
    public AppUsageReporter(final zentanorMain m, final String url) {
        super();
        this.activity = m;
        this.url = url;
    }
    
    @Override
    public final void run() {
        try {
            final TelephonyManager tm = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // When the telephony service gives no device id, the Wi-Fi MAC address is sent in its
            // place.
            if (deviceId == null) {
                deviceId = ((WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            }
            final JSONObject data = new JSONObject();
            final String token = Utils.randomString();
            final PackageManager pm = this.activity.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
            final String channel = (String)ai.metaData.get("APP_CHANNEL");
            // The k field is the MD5 of the random token, a colon and a fixed string. The same
            // token is sent under e.
            final String key = Utils.md5(token + ":" + "YOUR_SECRET_KEY");
            data.put("e", token);
            data.put("c", channel);
            data.put("p", this.activity.getPackageName());
            data.put("d", deviceId);
            data.put("k", key);
            data.put("l", this.activity.getResources().getConfiguration().locale.getLanguage());
            data.put("m", Build.MODEL);
            data.put("v", Build.VERSION.SDK_INT);
            data.put("t", System.currentTimeMillis());
            final HttpHelper http = new HttpHelper();
            final String rawResponse = http.post(this.url, data.toString(), "application/json");
            // The flag is left untouched in each of these cases: an empty or blank reply, a reply
            // that is not JSON, or a reply whose r is missing or not 0.
            if (rawResponse != null && rawResponse.trim().length() > 0) {
                try {
                    final JSONObject response = new JSONObject(rawResponse);
                    if (response.getInt("r") == 0) {
                        final SharedPreferences.Editor editor = this.activity.getSharedPreferences("zentanorMain", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("App_Used", true);
                        editor.commit();
                    }
                }
                catch (JSONException ignored) {}
            }
            // An exception anywhere in run skips the rest of it, including this close, and nothing
            // is reported.
            http.close();
        }
        catch (Exception ex) {}
    }
}
