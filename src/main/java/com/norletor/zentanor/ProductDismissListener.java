/*
 * Dialog button handler for the product screen that only closes the dialog, whichever button was
 * pressed.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;

final class ProductDismissListener implements DialogInterface.OnClickListener
{
    final ProductDetailView owner;
    
    ProductDismissListener(final ProductDetailView productDetailView) {
        super();
        this.owner = productDetailView;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
