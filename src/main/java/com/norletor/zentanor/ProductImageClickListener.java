/*
 * Click handler that opens ProductImageView for the owning ProductDetailView's product. It copies
 * the owner's fields into the intent at click time, so whatever those fields hold at that moment
 * is what gets sent.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.view.View;

final class ProductImageClickListener implements View.OnClickListener
{
    final ProductDetailView owner;
    
    ProductImageClickListener(final ProductDetailView productDetailView) {
        super();
        this.owner = productDetailView;
    }
    
    @Override
    public final void onClick(final View v) {
        // Opens the large-image screen. The price is sent under the ExtraPrice key.
        final Intent intent = new Intent(this.owner, ProductImageView.class);
        // The receiving screen must read these same keys: name1 carries the brand and name2 the
        // product name.
        intent.putExtra("com.norletor.zentanor.name1", this.owner.brand);
        intent.putExtra("com.norletor.zentanor.name2", this.owner.productName);
        intent.putStringArrayListExtra("com.norletor.zentanor.largeImg", this.owner.images);
        intent.putExtra("com.norletor.zentanor.ExtraRawLink", this.owner.productPath);
        intent.putExtra("com.norletor.zentanor.ExtraPrice", this.owner.price);
        intent.putExtra("com.norletor.zentanor.ExtraImgLink", this.owner.imageUrl);
        this.owner.startActivity(intent);
    }
}
