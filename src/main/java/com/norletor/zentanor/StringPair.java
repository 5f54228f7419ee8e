package com.norletor.zentanor;

/**
 * Holds a pair of strings. <code>StringPair</code> object is immutable.
 */
public final class StringPair {

	private String first;

	private String second;

	/**
	 * Both values are stored as given and may be null. There are no setters.
	 */
	StringPair(String aFirst, String aSecond) {
		this.first = aFirst;
		this.second = aSecond;
	}

	public final String getFirst() {
		return this.first;
	}

	public final String getSecond() {
		return this.second;
	}
}
