package com.norletor.zentanor;

import java.util.ArrayList;
import java.util.List;

/**
 * Name plus link strings. links starts empty, and getLinks returns the live list.
 */
public final class StoreGroup
{
    private String name;
    private List links;
    
    public StoreGroup() {
        super();
        this.links = new ArrayList();
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final List getLinks() {
        return this.links;
    }
    
    public final void addLink(final String link) {
        this.links.add(link);
    }
}
