package com.tonicartos.widget.jaldezo;

import java.util.Comparator;

/**
 * Orders grid items by their day text, oldest first ("yyyy-MM-dd" sorts as text).
 */
public class YMComparator implements Comparator<GridItem> {

	@Override
	public int compare(GridItem o1, GridItem o2) {
		return o1.getTime().compareTo(o2.getTime());
	}
}
