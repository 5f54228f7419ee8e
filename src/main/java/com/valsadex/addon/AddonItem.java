/*
 * Holds one add-on entry for the list: display text, a store link, and an icon that may start as a
 * placeholder while its remote icon URL is still to be fetched.
 */
package com.valsadex.addon;

import android.graphics.drawable.Drawable;

public final class AddonItem 
{
	private Drawable icon;
	private String title;
	private String size;
	private String description;
	private String storeUrl;
	private String iconUrl;
	
	public AddonItem(Drawable icon, String title, String size, String description, String storeUrl, String iconUrl) 
	{
		this.icon = icon;
		this.title = title;
		this.size = size;
		this.description = description;
		this.storeUrl = storeUrl;
		this.iconUrl = iconUrl;
	}

	public final Drawable getIcon() 
	{
		return icon;
	}

	public final void setIcon(Drawable icon) 
	{
		this.icon = icon;
	}

	public final String getTitle() 
	{
		return title;
	}
	
	public final String getSize()
	{
		return size;
	}
	
	public final String getDescription()
	{
		return description;
	}

	public final String getStoreUrl() 
	{
		return storeUrl;		
	}
	
	/**
	 * A null icon URL marks the item as having its final icon, so loadIcons starts no further
	 * download for it.
	 */
	public final void clearIconUrl()
	{
		iconUrl = null;
	}
	
	public final String getIconUrl() 
	{
		return iconUrl;		
	}
}
