/*
 * An action-mode callback for deleting one wish list entry. The constructor fixes the index and
 * builds a title like the delete prompt followed by "Name Brand" in quotes. The mode offers Accept
 * as id 100 and Cancel as id 101. Accept removes the entry from the favorites store, then from
 * wishItems, and then refreshes the adapter. Any choice ends the mode.
 */
package com.norletor.zentanor;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Contextual Action mode callback method to delete the item
 */
final class WishListDeleteCallback implements ActionMode.Callback {

	// The wish list screen
	final WishListView activity;
	
	// The index of the selected item
	private int position;
	
	// The display string of the selected item
	private String title;
	
	public WishListDeleteCallback(WishListView activity, int index)
	{
		this.activity = activity;
		position = index;
		
		// The index must be valid in wishItems when the callback is constructed, because the item
		// is read here.
		this.title = activity.getResources().getString(R.string.deleteFavTxt)+" \"" 
				+ ((FavoriteItem) activity.wishItems.get(index)).getName() + " " 
				+ ((FavoriteItem) activity.wishItems.get(index)).getBrand() + "\"";
	}	
	
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			// Position is rechecked against the current size, so an index past the end removes
			// nothing.
			if(position < activity.wishItems.size())
			{
				activity.favoritesStore.removeItem(((FavoriteItem) activity.wishItems.get(position)).getId());
				activity.wishItems.remove(position);
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
		
		// Cancel, id 101, reaches here without removing anything, and the mode closes.
		mode.finish();
		return true;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {					
		mode.setTitle(title);
		MenuItem mi = menu.add(1,100,1,activity.getResources().getString(R.string.acceptUpperTxt));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		mi = menu.add(1,101,2,activity.getResources().getString(R.string.cancelUpperTxt));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// nothing
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False reports that the menu was not changed when the mode is prepared.
		return false;
	}
}
