package com.norletor.zentanor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for one product. Every field starts null except textLines, which starts empty.
 * getTextLines returns the live list, so additions made through it are kept.
 */
public final class ProductInfo
{
    private String altText;
    private String link;
    private String imageLink;
    private List textLines;
    
    public ProductInfo() {
        super();
        this.textLines = new ArrayList();
    }
    
    public final String getLink() {
        return this.link;
    }
    
    public final void setLink(final String link) {
        this.link = link;
    }
    
    public final String getAltText() {
        return this.altText;
    }
    
    public final void setAltText(final String altText) {
        this.altText = altText;
    }
    
    public final String getImageLink() {
        return this.imageLink;
    }
    
    public final void setImageLink(final String imageLink) {
        this.imageLink = imageLink;
    }
    
    public final List getTextLines() {
        return this.textLines;
    }
    
    public final void addTextLine(final String text) {
        this.textLines.add(text);
    }
}
