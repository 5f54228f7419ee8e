/*
 * Spinner listener on the product screen. When any entry other than the first is chosen, it builds
 * that store's availability URL and opens ZentanorStockAvail with the URL, the store's label and
 * the product's details. Choosing entry 0 does nothing, and neither does onNothingSelected.
 */
package com.norletor.zentanor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class StoreSelectListener implements AdapterView.OnItemSelectedListener
{
    final ProductDetailView owner;
    private final Spinner spinner;
    
    StoreSelectListener(final ProductDetailView productDetailView, final Spinner spinner) {
        super();
        this.owner = productDetailView;
        this.spinner = spinner;
    }
    
    @Override
    public final void onItemSelected(final AdapterView parent, final View v, final int position, final long id) {
        final int sPos = this.spinner.getSelectedItemPosition();
        // Position 0 is not a store entry
        if (sPos > 0) {
            // String.replace changes every "products" into "availability", then the store id is
            // appended. Example: "x/products/7" with store id 12 gives "x/availability/7/12".
            final String rawTxt = this.owner.productUrl.replace("products", "availability");
            // storeOptionValues and stockOptions share the spinner's indices. stockMap maps the storeOptionValues entry
            // to the store id.
            final String availUrl = rawTxt + "/" + (String) this.owner.stockMap.get(this.owner.storeOptionValues.get(sPos));
            final Intent intent = new Intent(this.owner, ZentanorStockAvail.class);
            intent.putExtra("com.norletor.zentanor.availLink", availUrl);
            // The label sent is the stockOptions text at the chosen position.
            intent.putExtra("com.norletor.zentanor.availStore", (String) this.owner.stockOptions.get(sPos));
            // The product link, names, price and image link are passed on unchanged.
            intent.putExtra("com.norletor.zentanor.availRawLink", this.owner.productPath);
            intent.putExtra("com.norletor.zentanor.availRawName1", this.owner.brand);
            intent.putExtra("com.norletor.zentanor.availRawName2", this.owner.productName);
            intent.putExtra("com.norletor.zentanor.availRawPrice", this.owner.price);
            intent.putExtra("com.norletor.zentanor.availRawImgLink", this.owner.imageUrl);
            this.owner.startActivity(intent);
        }
    }
    
    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }
}
