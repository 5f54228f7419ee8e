/*
 * Dialog item handler that builds a store-info page URL from the product URL and the chosen store,
 * then opens it with a view intent. If no activity can be started, it shows a short error toast.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class StoreInfoListener implements DialogInterface.OnClickListener
{
    final ProductDetailView owner;
    
    StoreInfoListener(final ProductDetailView productDetailView) {
        super();
        this.owner = productDetailView;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The prefix is the product URL up to "catalog", so "a/catalog/b" gives "a/". With no
        // "catalog" in the URL, substring(0, -1) throws and the prefix stays empty.
        final int offset = this.owner.productUrl.indexOf("catalog");
        String storeUrlPrefix = "";
        try {
            storeUrlPrefix = this.owner.productUrl.substring(0, offset);
        }
        catch (Exception e) {}
        // Dialog item which maps to storeOptionValues entry which + 1, because entry 0 is not a store.
        final String storeUrl = storeUrlPrefix + "store/" + (String) this.owner.stockMap.get(this.owner.storeOptionValues.get(which + 1)) + "/store_info";
        try {
            this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        }
        catch (Exception e2) {
            Toast.makeText(this.owner, R.string.InterlError, Toast.LENGTH_SHORT).show();
        }
    }
}
