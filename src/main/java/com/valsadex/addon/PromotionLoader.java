/*
 * Fetches a JSON promotion feed on a worker thread and turns each entry into an AddonItem with a
 * placeholder icon and its remote icon URL. Each item is added on the UI thread and followed by a
 * handler message, whose handling starts icon downloads; loadDrawable is the static helper those
 * downloads use. Any failure sends one more message with total 0, so the list is still refreshed.
 */
package com.valsadex.addon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norletor.zentanor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromotionLoader implements Runnable
{
    private Handler handler;
    private String url = "http://www.promo-host.example/addon/zentanor_promotion.php";
	private AppAddonView activity; 
	
    public PromotionLoader(RefreshHandler handler, AppAddonView activity) {
        this.handler = handler;
        this.activity = activity;
	}
    
	
	/**
	 * Returns null on any failure, including a failed request or an undecodable stream; callers
	 * then keep the placeholder.
	 */
	public static Drawable loadDrawable(String urlString) 
	{	   
	   Drawable drawable = null;
	   
	   try (InputStream in = openStream(urlString)) {
		   drawable = Drawable.createFromStream(in, "src");
	   } catch (Exception e) {   }		   

		return drawable;
	}	

	
    /**
     * Reads the whole stream as UTF-8 text in 1024-char chunks and closes it even if reading
     * fails; a null stream gives an empty string.
     */
    private static String readStream(InputStream is) throws IOException {
        String str = "";
        if (is != null) 
        {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];

                try 
                {
                        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        int n;
                        while ((n = reader.read(buffer)) != -1) 
                        {
                                writer.write(buffer, 0, n);
                        }
                } finally 
                {
                        is.close();
                }
                
                str = writer.toString();
        }
        
        return str;
    }	
    

    /**
     * Each call builds a new client with a 30-second connect timeout and a 5-second read timeout;
     * the returned stream belongs to the caller, who must close it.
     */
    private static InputStream openStream(String urlString) throws IOException 
    {
    	HttpGet httpRequest = null;
    	InputStream inputStream = null;
    	  
        try { 
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);			
			
			httpRequest = new HttpGet(urlString);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// Check to see if we got success
			if ( (int) httpResponse.getEntity().getContentLength() <= 0 ) {
			   // Only logged; the content stream is still returned, so an empty body shows up
			   // later as a parse or decode failure.
			   System.out.println("Error while receiving response from backend/");
			} 
			
			inputStream = httpResponse.getEntity().getContent(); 
			
       } catch (Exception e) {
                throw e;
       }
       return inputStream;       	
    }
    
    
    @Override
    public final void run() 
    {
    	InputStream inputStream = null;
    	Message message = null;
		try {
			inputStream = openStream(url);
			if(inputStream != null)
			{
				String strResult = readStream(inputStream);
				
				Locale current = activity.getResources().getConfiguration().locale; 
				String language = current.getLanguage();					
				
				JSONObject objDocJson = new JSONObject(strResult);
				
				JSONArray itemArray;
				
				// A "zh" locale language selects the "cn" array, and every other language reads
				// "en"; a missing key throws and ends in the catch below.
				if (language.equals(Locale.CHINESE.getLanguage()))
				{
					itemArray = objDocJson.getJSONArray("cn");
				}
				else
					itemArray = objDocJson.getJSONArray("en");
				
				for(int i = 0; i < itemArray.length(); i++)
				{
					// Each entry needs all five string keys L, S, D, U and I, or getString throws
					// and the loop stops at that entry.
					String title = itemArray.getJSONObject(i).getString("L");
					String size = itemArray.getJSONObject(i).getString("S");
					String description = itemArray.getJSONObject(i).getString("D");
					String storeUrl = itemArray.getJSONObject(i).getString("U");
					String iconUrl = itemArray.getJSONObject(i).getString("I");
					Drawable img = activity.getResources().getDrawable(R.drawable.img_missing);
				  
				    final AddonItem item = new AddonItem(img, title, size, description, storeUrl, iconUrl);
					// Added on the main thread, before the refresh message, so the list sees each change.
					activity.runOnUiThread(() -> activity.addons.add(item));
				    message = Message.obtain();
				    Bundle data = new Bundle();
				    // "total" holds the entry's zero-based index, not a count, and RefreshHandler
				    // does not read it.
				    data.putInt("total", i);
				    message.obj = data;
				    this.handler.sendMessage(message);					
				}	 
			}
		} catch (Exception e) {
			// Also sent when some entries were already added before the failure, so the UI gets
			// one more refresh.
			message = Message.obtain();
		   Bundle data = new Bundle();
		   data.putInt("total", 0);
		   message.obj = data;
			this.handler.sendMessage(message);
		}			
	}      
}
