/*
 * Declares what catalog and search code needs from one source: lookups by name, keyword or
 * position, filling result lists, collecting unique items, and moving to parent or child sources.
 */
package com.quanetix.android.ubapl.catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

//  data source for one level of the hierarchy, implemented by CatalogFile and CatalogIndex

public interface CategorySource
{
	String getDescription();
	CategorySource getParent();
	int getCategoryId();
	int indexOf(String keyword);
	CategoryItem findCategory(String name);
	String joinNames(ArrayList<Section> list);
	int fillList(ArrayList<ArrayList<CategoryItem>> list, String value, int count, boolean prefix);
	Vector collectUnique(HashSet names);
	CategoryItem getCategoryAt(int index);
	CategorySource getChildSource(CategoryItem item, int categoryId);
	int getSize();
	boolean isAlphabetical();
}
