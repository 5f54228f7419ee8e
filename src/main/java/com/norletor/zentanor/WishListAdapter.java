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
	
    final WishListView listView;    
	private Context context;
	private List items;
    private float density = 1.0f;
    
    public WishListAdapter(WishListView w, Context context, List objects) {
        super(context, R.layout.favitemrecord, objects);
        listView = w;
        this.context = context;
        items = objects;
        
        density = this.context.getResources().getDisplayMetrics().density;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // save the object reference into row, after download finish then update the picture
        if (v == null)
            v = ((LayoutInflater)listView.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favitemrecord, null);
        
        FavoriteItem item = (FavoriteItem)items.get(position);
        if (item != null)
        {
        	ImageView img = (ImageView)v.findViewById(R.id.favItem_img);
            TextView tt1 = (TextView)v.findViewById(R.id.favItem_name);
            TextView tt2 = (TextView)v.findViewById(R.id.favItem_price);

            if (img != null) {
                String imageFileName = String.valueOf(item.getImageLink().hashCode());
                File imageFileIO = new File(Utils.getCacheDirectory(context), imageFileName);
           
                Bitmap bitmapIO = null;
                if(imageFileIO.exists())
                {
                	bitmapIO = BitmapFactory.decodeFile(imageFileIO.getPath());
                	// A file that does not decode is shown as not cached.
                	if (bitmapIO != null)
                		bitmapIO = Bitmap.createScaledBitmap(bitmapIO, (int)(48 * density), (int)(48 * density), true);
                }
                
                if (bitmapIO != null) {
                	img.setImageBitmap(bitmapIO);
                } else {
                	// A recycled row drops the picture of the item it showed before.
                	img.setImageResource(R.drawable.ikealogo);
                }
            }
            if(tt1 != null)
                tt1.setText(item.getName() + " " + item.getDescription());
            
            if(tt2 != null)
            	tt2.setText(item.getPrice());
            
        }
        return v;
    }
}
