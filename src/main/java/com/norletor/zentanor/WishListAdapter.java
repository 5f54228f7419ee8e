/*
 * Fills each wish list row from a FavoriteItem. The image comes from the cache file named after
 * the item's image link, scaled to 48 density-independent pixels, with a built-in drawable when no
 * usable file exists. The name and brand share one text line, and the price goes in another.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentanor.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * The adapter is used to fill all my wishes into the ListView
 */
final class WishListAdapter extends ArrayAdapter {
	
    final WishListView activity;    
	private Context context;
	private List items;
    /**
     * A density of 1.0 applies only until the constructor reads the real display density.
     */
    private float density = 1.0f;
    
    public WishListAdapter(WishListView activity, Context context, List objects) {
        super(context, R.layout.favitemrecord, objects);
        this.activity = activity;
        this.context = context;
        items = objects;
        
        density = this.context.getResources().getDisplayMetrics().density;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // save the object reference into row, after download finish then update the picture
        if (v == null)
            v = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favitemrecord, null);
        
        FavoriteItem item = (FavoriteItem)items.get(position);
        if (item != null)
        {
        	ImageView img = (ImageView)v.findViewById(R.id.favItem_img);
            TextView nameText = (TextView)v.findViewById(R.id.favItem_name);
            TextView priceText = (TextView)v.findViewById(R.id.favItem_price);

            if (img != null) {
                // The cache file name is the decimal hashCode of the image link and may be
                // negative, such as "-123456".
                String imageFileName = String.valueOf(item.getImageLink().hashCode());
                File imageFile = new File(Utils.getCacheDirectory(context), imageFileName);
           
                Bitmap bitmap = null;
                if(imageFile.exists())
                {
                	bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                	// A file that does not decode is shown as not cached.
                	if (bitmap != null)
                		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(48 * density), (int)(48 * density), true);
                }
                
                if (bitmap != null) {
                	img.setImageBitmap(bitmap);
                } else {
                	// A recycled row drops the picture of the item it showed before.
                	img.setImageResource(R.drawable.ikealogo);
                }
            }
            if(nameText != null)
                nameText.setText(item.getName() + " " + item.getBrand());
            
            if(priceText != null)
            	priceText.setText(item.getPrice());
            
        }
        return v;
    }
}
