/*
 * Handles the share button by building a send intent: the subject is the app name in parentheses
 * followed by brand and product name, and the text is view.shareText. It then tries to attach a
 * snapshot of the ProdImage view saved to the media store. If that fails, only text is shared, and
 * if building or starting the chooser fails, a short unsupportFunc toast is shown.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

final class ShareClickListener implements View.OnClickListener {
	final ProductDetailView view;
	ShareClickListener(ProductDetailView view) {
		this.view=view;
	}
	@Override
	public void onClick(View v) {
		try {
			String subject="("+view.getResources().getString(R.string.app_name)+")"+" ";
			subject+=view.brand+" "+view.productName;
			Intent shareIntent=new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, view.shareText);
			//Share the product image
			try {
				ImageView heroImage=(ImageView)view.findViewById(R.id.ProdImage);
				// createBitmap throws when the view has zero width or height, for example before
				// layout, and that sends the intent down the text-only path.
				Bitmap image=Bitmap.createBitmap(heroImage.getWidth(), heroImage.getHeight(), Bitmap.Config.RGB_565);
				heroImage.draw(new Canvas(image));
				String path=MediaStore.Images.Media.insertImage(view.getContentResolver(), image, "IKEA Product", null);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
				shareIntent.setType("image/png");
			}
			catch (Exception e) {
				//Plain text fallback
				shareIntent.setType("text/plain");
			}
			view.startActivity(Intent.createChooser(shareIntent, ""));
		}
		catch (Exception e) {
			//Sharing is not supported
			Toast.makeText(view, R.string.unsupportFunc, Toast.LENGTH_SHORT).show();
		}
	}
}
