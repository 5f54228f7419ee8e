/*
 * Mutable record of one description section, built step by step: setName sets the title and each
 * addLine appends, so lines keep the order they were added in.
 */
package com.norletor.zentanor;

import java.util.ArrayList;
import java.util.List;

/**
 * Title plus text lines of one description section. lines starts empty, and getLines returns
 * the live list.
 */
public final class InfoSection
{
    private String name;
    /**
     * A raw List: entries come back as Object, though addLine only ever adds Strings.
     */
    private List lines;
    
    public InfoSection() {
        super();
        this.lines = new ArrayList();
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final List getLines() {
        return this.lines;
    }
    
    public final void addLine(final String line) {
        this.lines.add(line);
    }
}
