package com.norletor.zentanor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for one product. Every field starts null except largeImages, which starts empty.
 * getLargeImages returns the live list, so additions made through it are kept.
 */
public final class ProductInfo
{
    private String price;
    private String name;
    private String imageLink;
    private List largeImages;
    
    public ProductInfo() {
        super();
        this.largeImages = new ArrayList();
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final String getPrice() {
        return this.price;
    }
    
    public final void setPrice(final String price) {
        this.price = price;
    }
    
    public final String getImageLink() {
        return this.imageLink;
    }
    
    public final void setImageLink(final String imageLink) {
        this.imageLink = imageLink;
    }
    
    public final List getLargeImages() {
        return this.largeImages;
    }
    
    public final void addLargeImage(final String imgUrl) {
        this.largeImages.add(imgUrl);
    }
}
