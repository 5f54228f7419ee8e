/*
 * Holds one dropdown's title plus its option labels and option values, appended to two separate
 * lists; only the title and the labels have getters.
 */
package com.norletor.zentanor;

import java.util.ArrayList;

public final class DropdownGroup {
	private String title;
	private ArrayList optionTexts=new ArrayList();
	private ArrayList optionValues=new ArrayList();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList getOptionTexts() {
		return optionTexts;
	}
	
	public void addOptionText(String optionText) {
		optionTexts.add(optionText);
	}
	
	public void addOptionValue(String optionValue) {
		optionValues.add(optionValue);
	}
}
