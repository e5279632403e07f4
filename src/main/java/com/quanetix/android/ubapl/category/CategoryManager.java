package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseIntArray;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.PageLocator;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

//  the synced categories, reloaded when the cached profile changes
public class CategoryManager
{
    private static CategoryManager instance = null;

    private Context context;
    private ArrayList<Category> categories = new ArrayList<Category>();
    private long loadedStamp = -1;

    private CategoryManager(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static CategoryManager getInstance(Context context)
    {
        if (instance == null)
            instance = new CategoryManager(context);

        long stamp = new File(UBActivity.getDataDirPath(context) + "profilefile").lastModified();
        if (stamp != instance.loadedStamp)
        {
            instance.categories.clear();
            CategoryAdapter.loadCategories(instance.categories, context);
            instance.loadedStamp = stamp;
        }
        return instance;
    }

    public ContentCategory getByName(String name)
    {
        for (Category category : categories)
        {
            if (category instanceof ContentCategory && category.getName().equals(name))
                return (ContentCategory) category;
        }
        return null;
    }

    //  the named book, or without a name the first book holding the topic id
    public ContentCategory getCategory(Context context, int id, String name)
    {
        if (name != null)
            return getByName(name);

        for (Category category : categories)
        {
            if (category instanceof ContentCategory && holdsTopic(context, (ContentCategory) category, id))
                return (ContentCategory) category;
        }
        return null;
    }

    private static boolean holdsTopic(Context context, ContentCategory category, int id)
    {
        String path = category.getDatabasePath(context);
        if (path == null)
            return category.getEntry(context, id) != null;

        boolean found = false;
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor c = db.query("ct", new String[] {"name"}, "name=?", new String[] {"" + id}, null, null, null);
            found = c.getCount() > 0;
            c.close();
        }
        catch (SQLiteException e)
        {
            Log.i("ub", "CategoryManager.holdsTopic: " + e);
        }
        finally
        {
            if (db != null)
                db.close();
        }
        return found;
    }

    //  the topics of the named book whose ids are the keys of pages
    public ArrayList findMatches(Context context, String name, SparseIntArray pages)
    {
        ArrayList records = new ArrayList();
        ContentCategory category = getByName(name);
        if (category != null)
        {
            for (int i = 0; i < pages.size(); i++)
                records.add(new IndexRecord(new PageLocator(pages.keyAt(i)), category));
        }
        return records;
    }

    //  a topic of the book could not be read: ask for an update
    public void onMissingContent(ContentCategory category)
    {
        Log.i("ub", "missing content in " + (category == null ? null : category.getName()));
        AppSettings.getInstance(context).setDoASync(true, context);
    }

    public int getCategoryCode(String name)
    {
        ContentCategory category = getByName(name);
        return category == null ? -1 : category.getCategoryCode();
    }

    public String getCategoryName(int code)
    {
        for (Category category : categories)
        {
            if (category instanceof ContentCategory && ((ContentCategory) category).getCategoryCode() == code)
                return category.getName();
        }
        return null;
    }

    public void sortList(Context context, ArrayList list)
    {
        Collections.sort(list);
    }
}
