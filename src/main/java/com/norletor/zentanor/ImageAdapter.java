/*
 * Supplies a gallery with one image view per large product image. The constructor reads a
 * background resource from the owner's styled attributes, then turns each path in
 * owner.largeImageUrls into an absolute URL with a fixed site prefix, keeping the iteration order.
 * getCount, getImageUrl and getView all index that one array, so a position always maps to the
 * same URL. getView reuses the convert view when one is given, hands its URL to the owner's
 * imageDownloader, and stretches it to the gallery's width.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Iterator;

public final class ImageAdapter extends BaseAdapter
{
	final ProductImageView owner;
    String[] imageUrls;
    private Context context;
    private int backgroundRes = 0;

    public ImageAdapter(ProductImageView owner, Context context)
    {
    	this.owner = owner;
        this.context = context;
        TypedArray styledAttrs = owner.obtainStyledAttributes(StyleableIds.styleAttrs);
        // Index 0 is the first attribute in StyleableIds.styleAttrs; the default 0 means that
        // setBackgroundResource later clears the background when the theme does not set it.
        backgroundRes = styledAttrs.getResourceId(0, 0);
        styledAttrs.recycle();
        
        imageUrls = new String[owner.largeImageUrls.size()];
        String url;
        int i = 0;
        // i advances in step with the iterator, so the nth path lands at index n of an array sized
        // to the list.
        for(Iterator iter = owner.largeImageUrls.iterator(); iter.hasNext(); i++)
        {
        	url = "http://www.ikea.com/" + (String) iter.next();
            imageUrls[i] = url;
        }
  	}

    // Returns the url at the position, or null when out of range
    static String getImageUrl(ImageAdapter adapter, int position)
    {
        return position >= 0 && position < adapter.imageUrls.length ? adapter.imageUrls[position] : null;
    }
    
    @Override
    public int getCount() { return imageUrls.length; }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }
     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;
        if (convertView == null)
            imageView = new ImageView(context);
        else
            imageView = (ImageView) convertView;

        // display runs on recycled views too, so a reused view is pointed at the URL for its new
        // position.
        owner.imageDownloader.display(imageUrls[position], imageView);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
        imageView.setBackgroundResource(backgroundRes);

        return imageView;
    }
}
