/*
 * Immutable holder for one favorite: every field is set once in the constructor and only read back
 * through the getters, so an item can be passed around without copying.
 */
package com.norletor.zentanor;

/**
 * One saved favorite as read from FavoritesStore. The list row and the delete title show the
 * name followed by the brand, and the price on its own.
 */
final class FavoriteItem {

	private final int id;
	private final String brand;
	private final String name;
	private final String price;
	private final String link;
	private final String imageLink;

	/**
	 * No argument is checked, so a null field passes straight through to its getter.
	 */
	FavoriteItem(int id, String brand, String name, String price, String link, String imgLink) {
		this.id = id;
		this.brand = brand;
		this.name = name;
		this.price = price;
		this.link = link;
		this.imageLink = imgLink;
	}

	final int getId() {
		return id;
	}

	final String getBrand() {
		return brand;
	}

	final String getName() {
		return name;
	}

	final String getPrice() {
		return price;
	}

	final String getLink() {
		return link;
	}

	final String getImageLink() {
		return imageLink;
	}
}
