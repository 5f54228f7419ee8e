/*
 * A named group of items, each a StringPair of name and URL kept in insertion order. getItems
 * hands out the live list, so callers see later additions and can change it.
 */
package com.norletor.zentanor;

import java.util.ArrayList;
import java.util.List;

public final class CatalogueGroup
{
    private String name;
    private List items;
    
    public CatalogueGroup(final String n) {
        super();
        this.items = new ArrayList();
        this.name = n;
        this.items.clear();
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void addItem(final String itemName, final String itemUrl) {
        final StringPair pair = new StringPair(itemName, itemUrl);
        this.items.add(pair);
    }
    
    public final List getItems() {
        return this.items;
    }
}
