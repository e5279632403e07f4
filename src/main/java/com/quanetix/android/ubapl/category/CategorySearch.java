/*
 * Runs keyword searches against the category source of one database and category. The constructor
 * reads a record count from the database's "QIS" entry and passes it to
 * CategoryCollection.openSource to open the source once. loadCategories then fills a caller's list
 * from that source, capped by maxResults. isAvailable reports whether a source was opened.
 */
package com.quanetix.android.ubapl.category;

import android.content.Context;

import com.quanetix.android.ubapl.catalog.CategoryCollection;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.util.ArrayList;
import java.util.HashSet;

public class CategorySearch
{
    /**
     * Result cap passed to the source's fillList in loadCategories.
     */
    private final int maxResults = 20;
    private String databaseName;
    private CategorySource dataSource;
    private int categoryId;
    private int recordCount = 0;
    private boolean loaded;
    private String creatorId;

	public CategorySearch(Context context, String databaseName, int categoryId, String creatorId)
    {
		dataSource = null;
		loaded = false;

        this.databaseName = databaseName;
        this.categoryId = categoryId;
        this.creatorId = creatorId;

        //  the "QIS" entry holds the record count after the first comma
        ContentEntry contentEntry = ResourceLoader2.getInstance(context).findEntry(
                                        context, this.databaseName, "QIS");
        if (contentEntry != null)
        {
	        String its = contentEntry.getValue();
	        // Only the text after the first comma is used: "abc, 250" yields 250. A value with no
	        // comma, or with non-numeric text, leaves recordCount at 0.
	        int idx = its.indexOf(',');
	        if (idx != -1)
	        {
		        String str = its.substring(idx + 1).trim();
		        try
		        {
			        recordCount = Integer.parseInt(str);
                }
		        catch (NumberFormatException e)
                {
                }
            }
        }

        dataSource = CategoryCollection.openSource(
                                        context, databaseName, categoryId, recordCount, creatorId);
        loaded = true;
    }

    /**
     * With a null set every item is added; otherwise the key name:id:index, such as "Heart:15:3",
     * admits each combination once. Returns whether the item was added.
     */
    public static boolean addUnique(ArrayList arrayList, CategoryItem categoryItem, HashSet hashSet)
    {
        if (hashSet == null)
        {
            arrayList.add(categoryItem);
            return true;
        }

        String key = categoryItem.getName() + ":" + categoryItem.getId() + ":" + categoryItem.getIndex();
        if (! hashSet.contains(key))
        {
            hashSet.add(key);
            arrayList.add(categoryItem);
            return true;
        }

        return false;
    }

    public int loadCategories(Context context, ArrayList items, String query, boolean isPartial)
    {
	    int count = 0;
        // The constructor always sets loaded, so the list is filled only when a source is open; a
        // null source gives a count of 0.
        if (!loaded || dataSource != null)
	    {
            if (dataSource == null)
            {
	            dataSource = CategoryCollection.openSource(context, databaseName,
                            categoryId, recordCount, creatorId);
                loaded = true;
            }

	        if (dataSource != null)
	        {
		        // The count is whatever fillList returns when asked for maxResults, 20, items.
		        count = dataSource.fillList(items, query, maxResults, isPartial);
	        }
        }

        return count;
    }

    public CategorySource getDataSource()
    {
        return dataSource;
    }

    public boolean isAvailable()
    {
        return loaded && dataSource != null;
    }

    public int getCategoryId()
    {
        return categoryId;
    }
}
