/*
 * Two-line list adapter for the stock screen. No row is ever enabled, so the list shows data but
 * rows don't respond to clicks.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

final class StockAdapter extends SimpleAdapter
{
    final ZentanorStockAvail owner;
    
    StockAdapter(final ZentanorStockAvail zentanorStockAvail, final Context context, final List data, final String[] from, final int[] to) {
        super(context, data, android.R.layout.simple_list_item_2, from, to);
        this.owner = zentanorStockAvail;
    }
    
    @Override
    public final boolean isEnabled(final int position) {
        return false;
    }
}
