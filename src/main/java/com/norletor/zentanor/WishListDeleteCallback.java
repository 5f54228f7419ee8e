package com.norletor.zentanor;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Contextual Action mode callback method to delete the item
 */
final class WishListDeleteCallback implements ActionMode.Callback {

	// The navigation list
	final WishListView view;
	
	// The index of the selected item
	private int position;
	
	// The display string of the selected item
	private String title;
	
	public WishListDeleteCallback(WishListView w, int index)
	{
		view = w;
		position = index;
		
		this.title = view.getResources().getString(R.string.deleteFavTxt)+" \"" 
				+ ((FavoriteItem) view.wishItems.get(index)).getName() + " " 
				+ ((FavoriteItem) view.wishItems.get(index)).getDescription() + "\"";
	}	
	
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			if(position < view.wishItems.size())
			{
				view.dbHelper.removeItem(((FavoriteItem) view.wishItems.get(position)).getId());
				view.wishItems.remove(position);
				view.adapter.notifyDataSetChanged();
			}
			break;
		}
		
		mode.finish();
		return true;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {					
		mode.setTitle(title);
		MenuItem mi = menu.add(1,100,1,view.getResources().getString(R.string.acceptUpperTxt));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		mi = menu.add(1,101,2,view.getResources().getString(R.string.cancelUpperTxt));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// nothing
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
