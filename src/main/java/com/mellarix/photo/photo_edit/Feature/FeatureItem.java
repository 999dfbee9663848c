/*
 * Groups the sub-items of one selectable entry under an item id, with a style count that defaults
 * to 1 until setNumberOfStyles changes it.
 */
package com.mellarix.photo.photo_edit.Feature;

import java.util.ArrayList;
import java.util.List;

public class FeatureItem {

	public final List<FeatureSubItem> subItems;
	public int id;
	private int numberOfStyles = 1;

	public FeatureItem(int id) {
		this.id = id;
		subItems = new ArrayList<>();
	}


	public void setNumberOfStyles(int numberOfStyles) {
		this.numberOfStyles = numberOfStyles;
	}

	public int getNumberOfStyles() {
		return numberOfStyles;
	}

}
