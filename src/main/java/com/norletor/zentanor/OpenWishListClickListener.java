/*
 * Used as the wish-list button of the no-network dialog. It closes the dialog, starts
 * WishListView, and then finishes the activity it reaches through the parent
 * ContinueClickListener, so that screen is gone from the back stack.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listener if the operation in exit dialog is selected as Wish List
 */
final class OpenWishListClickListener implements DialogInterface.OnClickListener {

    final ContinueClickListener parent;

    OpenWishListClickListener(ContinueClickListener parent) {
        this.parent = parent;
    }

    /**
     * Interface method to handle the operation of Wish List
     */
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        Intent intent = new Intent();
        intent.setClass(parent.activity.getApplicationContext(), WishListView.class);
		parent.activity.startActivity(intent);
        parent.activity.finish();
    }
}
