/*
 * Sorts the list in place by case-insensitive name using TableComparator.
 */
package com.dravilin.util;

import java.util.Collections;
import java.util.List;

public class Sorter {

	public static void sort(List<Object> list) {
		Collections.sort(list, new TableComparator());
	}

}
