/*
 * Builds the list of category entries and their data sources for one database, optionally chained
 * to a parent collection. Positions past the local entries fall through to that parent. openSource
 * chooses a single source for a category: a synced index database if one exists, otherwise a
 * catalog file, unless the database is marked local. load must run before any positional lookup;
 * it resets the collection, loads the parent recursively, then fills names and sources from the
 * index or from the file.
 */
package com.quanetix.android.ubapl.catalog;

import android.content.Context;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.sync.SqliteDbSyncer;
import com.quanetix.android.ubapl.sync.DbEntry;

import java.util.Vector;

public class CategoryCollection
{
    /**
     * Holds NamedEntry objects; position i pairs with the CategorySource at position i of sources,
     * as the casts in getEntryAt and getSourceAt assume.
     */
    private Vector names = new Vector();
    private Vector sources = new Vector();		//  data sources
    private CategoryCollection parent = null;
    /**
     * Number of entries this collection owns; lower positions are local, and positions from here
     * upward are passed to the parent.
     */
    private int localCount = 0;

    public static CategorySource openSource(Context context, String databaseName, int categoryId, int recordCount, String creatorId)
    {
        // An "INT" entry marks a local category; it matters only when no version entry exists,
        // where it yields null instead of a catalog file.
        boolean isLocalCategory = false;
        ContentEntry contentEntry = ResourceLoader2.getInstance(context).findEntry(
                                            context, databaseName, "INT");
        if (contentEntry != null)
            isLocalCategory = true;

        String dataDirectory = context.getString(R.string.base_data_dir);
        // A version entry takes priority: its db file under the creator's storage path is opened
        // as a CatalogIndex.
        DbEntry versionEntry = SqliteDbSyncer.findVersionEntry(categoryId, dataDirectory, creatorId);
        CategorySource source = null;
        if (versionEntry != null)
        {
            String indexDb = versionEntry.getDbFileName();
            String path = UBActivity.buildStoragePath(dataDirectory, creatorId) + indexDb;
            source = new CatalogIndex(path, categoryId);
        }
        else
        {
            if (! isLocalCategory)
            {
                CatalogFile catalogFile = new CatalogFile(context, databaseName, categoryId, recordCount);
                source = catalogFile;
                // An invalid catalog file is dropped, so callers get null rather than an unusable
                // source.
                if (! catalogFile.isValid())
                {
                    source = null;
                }
            }
        }

        return source;
    }

    public boolean load(Context context, String databaseName, boolean reload, String creatorId)
    {
	    // Resetting first keeps a repeated load from appending to earlier entries or keeping a
	    // stale parent.
	    sources.clear();
        names.clear();
        parent = null;

        // The "MIR" value names a parent database, loaded with the same reload flag and creator; a
        // parent that fails to load is dropped.
        ContentEntry contentEntry = ResourceLoader2.getInstance(context).findEntry(context, databaseName, "MIR");
        if (contentEntry != null)
        {
            String parentName = contentEntry.getValue().trim();
            parent = new CategoryCollection();
            boolean success = parent.load(context, parentName, reload, creatorId);
            if (! success)
                parent = null;
        }

        int programCategory = CategoryManager.getInstance(context).getCategoryCode(databaseName);
		String dataDirectory = context.getString(R.string.base_data_dir);
        DbEntry versionEntry = SqliteDbSyncer.findVersionEntry(programCategory, dataDirectory, creatorId);
        // reload forces the catalog file even when an index exists; only the file branch fails on
        // zero entries, while an empty index still returns true.
        if (versionEntry != null && ! reload)
        {
            String indexDb = versionEntry.getDbFileName();
            String path = UBActivity.buildStoragePath(dataDirectory, creatorId) + indexDb;
            localCount = CatalogIndex.loadRoot(path, programCategory, names, sources);
        }
        else
        {
            localCount = CatalogFile.loadEntries(context, databaseName, programCategory, names, sources);
            if (localCount == 0)
                return false;
        }

        return true;
    }

    public CategorySource getSourceAt(int position)
    {
        CategorySource st = null;
        if (position >= 0 && position < localCount)
        {
            st = (CategorySource) sources.elementAt(position);
        }
        else if (parent != null && position >= localCount && position < localCount + parent.getTotalCount())
        {
            // Example: localCount 3 and a parent total of 5 cover positions 0 to 7; position 4
            // maps to the parent's position 1, and position 8 returns null.
            st = parent.getSourceAt(position - localCount);
        }

        return st;
    }

    public NamedEntry getEntryAt(int position)
    {
        if (position >= 0 && position < localCount)
        {
            return (NamedEntry) names.elementAt(position);
        }
        else if (parent != null && position >= localCount && position < localCount + parent.getTotalCount())
        {
            return parent.getEntryAt(position - localCount);
        }
        else
        {
            // Out-of-range positions get an entry with an empty name, never null.
            return new NamedEntry("");
        }
    }

    public int getTotalCount()
    {
        if (parent == null)
            return localCount;
        else
            return parent.getTotalCount() + localCount;
    }

    public int getSize()
    {
        // Counts only this collection's own sources, not the parent's.
        return sources.size();
    }

}
