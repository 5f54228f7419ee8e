/*
 * A dialog button handler that closes the dialog, starts WishListView with an explicit intent and
 * finishes the zentanor activity. Because the activity is finished, going back from the wish list
 * does not return to it.
 */
package com.norletor.zentanor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listener if the operation in exit dialog is selected as Wish List
 */
final class OpenWishListActivityListener implements DialogInterface.OnClickListener {

    final zentanor activity;

    OpenWishListActivityListener(zentanor a) {
        activity = a;
    }

    /**
     * Interface method to handle the operation of Wish List
     */
    public final void onClick(DialogInterface di, int which) {
        di.dismiss();
        Intent intent = new Intent();
        // The application context only names the target component. The start itself is issued from
        // the activity.
        intent.setClass(activity.getApplicationContext(), WishListView.class);
		activity.startActivity(intent);
        activity.finish();
    }
}
