/*
 * Copies a list of CatalogueGroup objects into three parallel arrays on the activity (category
 * names, item names and item links), then serves an expandable list from those arrays. Groups
 * become the top rows, and each group's item names become its children. After construction every
 * lookup reads the activity's arrays and never the list. Later changes to the list are therefore
 * not seen, while arrays replaced on the activity are. A group row shows the name, a short summary
 * of its first item names and an icon picked by position.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public final class CatalogueAdapter extends BaseExpandableListAdapter
{
    final zentanorMain activity;
    private List groups;
    
    public CatalogueAdapter(final zentanorMain activity, final List groups) {
        super();
        this.activity = activity;
        this.groups = groups;
        // Group i of the list becomes index i in categoryNames, itemNames and itemLinks.
        // itemLinks[g][c] holds the link for itemNames[g][c].
        final Iterator iterator = this.groups.iterator();
        activity.categoryNames = new String[this.groups.size()];
        activity.itemNames = new String[this.groups.size()][];
        activity.itemLinks = new String[this.groups.size()][];
        int gCount = 0;
        while (iterator.hasNext()) {
            // Each element must be a CatalogueGroup and each item a StringPair. Any other type
            // throws ClassCastException here.
            final CatalogueGroup group = (CatalogueGroup) iterator.next();
            final List items = group.getItems();
            activity.categoryNames[gCount] = group.getName();
            activity.itemNames[gCount] = new String[items.size()];
            activity.itemLinks[gCount] = new String[items.size()];
            int iCount = 0;
            for (final StringPair item : (List<StringPair>) items) {
                activity.itemNames[gCount][iCount] = item.getFirst();
                activity.itemLinks[gCount][iCount] = item.getSecond();
                ++iCount;
            }
            ++gCount;
        }
    }
    
    /**
     * Returns the item name, not its link. The link at the same indices is in itemLinks.
     */
    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return this.activity.itemNames[groupPosition][childPosition];
    }
    
    /**
     * Ids are just positions, so a child id is unique only inside its group.
     */
    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }
    
    @Override
    public final int getChildrenCount(final int groupPosition) {
        // The child count is the length of the group's name array, which the constructor sized to
        // match its link array.
        return this.activity.itemNames[groupPosition].length;
    }
    
    @Override
    public final Object getGroup(final int groupPosition) {
        return this.activity.categoryNames[groupPosition];
    }
    
    @Override
    public final int getGroupCount() {
        // categoryNames was sized to the list, so an empty list gives no rows.
        return this.activity.categoryNames.length;
    }
    
    @Override
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public final boolean hasStableIds() {
        return true;
    }
    
    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // A layout is inflated only when no recycled row is passed in. The name, summary and icon
        // below are rewritten on each call.
        if (convertView == null) {
            final LayoutInflater inf = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.ikeacatalogue, null);
        }
        final TextView name = (TextView)convertView.findViewById(R.id.ikeaCatelogueName);
        final TextView description = (TextView)convertView.findViewById(R.id.ikeaCatelogueDesc);
        final ImageView icon = (ImageView)convertView.findViewById(R.id.ikeaCatelogueIcon);
        if (name != null) {
            name.setText(this.getGroup(groupPosition).toString());
        }
        if (description != null) {
            // Summary of the first three child names, separated by "/"
            String desc = "";
            // Example: children A, B, C, D give "A/B/C...". Children A, B, C give "A/B/C".
            // Children A, B give "A/B". No children give an empty string.
            if (activity.itemNames[groupPosition].length >= 3) {
                for (int i = 0; i < 3; ++i) {
                    desc += this.activity.itemNames[groupPosition][i];
                    if (i != 2) {
                        desc += "/";
                    }
                }
                if (this.activity.itemNames[groupPosition].length > 3) {
                    desc += "...";
                }
            }
            else {
                for (int i = 0; i < this.activity.itemNames[groupPosition].length; ++i) {
                    desc += this.activity.itemNames[groupPosition][i];
                    if (i != this.activity.itemNames[groupPosition].length - 1) {
                        desc += "/";
                    }
                }
            }
            description.setText(desc);
        }
        if (icon != null) {
            // The icon is looked up by name from the group position, so group 2 uses drawable
            // main_icon_2. getIdentifier returns 0 when no such drawable exists, and the drawable
            // named icon is used instead.
            final int iconId = this.activity.getResources().getIdentifier("main_icon_" + groupPosition, "drawable", this.activity.getPackageName());
            if (iconId == 0) {
                icon.setImageResource(this.activity.getResources().getIdentifier("icon", "drawable", this.activity.getPackageName()));
            }
            else {
                icon.setImageResource(iconId);
            }
        }
        return convertView;
    }
    
    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
    
    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inf = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.ikeachildcata, null);
        }
        final TextView child = (TextView)convertView.findViewById(R.id.ikeaCateDesc);
        if (child != null) {
            final String childName = this.getChild(groupPosition, childPosition).toString();
            child.setText(childName);
        }
        return convertView;
    }
}
