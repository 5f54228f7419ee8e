/*
 * Wraps one DefaultHttpClient with 10-second connect and read timeouts and a context reused across
 * calls. post sends a string body and returns the response text, or null when anything fails.
 * close shuts down the connection manager, so it should be the last call on an instance.
 */
package com.valsadex.addon;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public final class HttpHelper
{
	private DefaultHttpClient httpClient;
	private HttpContext httpContext;
	private HttpResponse response;
	private String responseBody;
	private HttpPost postRequest;
	private HttpGet getRequest;
	
	
	public HttpHelper()
	{
		this.response = null;
		this.postRequest = null;
		this.getRequest = null;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
			
		httpClient = new DefaultHttpClient(params);
		httpContext = new BasicHttpContext();
	}
	
	public final String post(String url, String body, String strContentType)
	{	
		this.responseBody = null;
		// Set on the client's own params on every call, so the policy also holds for any later
		// request through this client.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

		this.postRequest = new HttpPost(url);
		this.response = null;
		
		if(strContentType != null)
			this.postRequest.setHeader("Content-Type", strContentType);
		else
			this.postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		StringEntity entity = null;
		
		try 
		{
			entity = new StringEntity(body, HTTP.UTF_8);
		} catch (UnsupportedCharsetException e) {}
		this.postRequest.setEntity(entity);
		
		try
		{
			this.response = this.httpClient.execute(this.postRequest, this.httpContext);
			if (this.response != null) 
				this.responseBody = EntityUtils.toString(this.response.getEntity());
			
		} catch (Exception e) {
			
		}

		return this.responseBody;
    }
		
	public final void close()
	{
		try
		{
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
			
		} catch (Exception e) {}
	}
}
