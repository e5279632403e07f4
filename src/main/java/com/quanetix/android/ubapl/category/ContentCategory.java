package com.quanetix.android.ubapl.category;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cache.CategoryIcon;
import com.quanetix.android.ubapl.sync.DbEntry;
import com.quanetix.android.ubapl.sync.SqliteDbSyncer;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbRecord;

import java.io.UnsupportedEncodingException;

//  a book: a sqlite book has a versions.db entry (type 'cat', extra = its code) whose db holds catind, ct and
//  the named blobs of table dt; any other book reads its topics from z_<name>_<creator>.pdb via the ids in i_
public class ContentCategory extends Category
{
    private int code;
    private byte[] mask;

    public ContentCategory(String name, int code, byte[] mask)
    {
        super(name);
        this.code = code;
        this.mask = mask;
    }

    public ContentCategory(Parcel source)
    {
        super(source);
        code = source.readInt();
        mask = source.createByteArray();
    }

    public int getCategoryCode()
    {
        return code;
    }

    //  xor mask of the sqlite topics
    public byte[] getMask()
    {
        return mask;
    }

    public String getDatabasePath(Context context)
    {
        String baseDataDir = context.getString(R.string.base_data_dir);
        String creatorId = AppSettings.getCreatorId(context);
        DbEntry versionEntry = SqliteDbSyncer.findVersionEntry(code, baseDataDir, creatorId);
        if (versionEntry == null)
            return null;
        return UBActivity.buildStoragePath(baseDataDir, creatorId) + versionEntry.getDbFileName();
    }

    public boolean isSqlite(Context context)
    {
        return getDatabasePath(context) != null;
    }

    //  the blob named name in table dt of the book's db, or null
    private byte[] readData(Context context, String name)
    {
        String path = getDatabasePath(context);
        if (path == null)
            return null;

        byte[] data = null;
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor c = db.query("dt", new String[] {"data"}, "name=?", new String[] {name}, null, null, null);
            if (c.moveToFirst())
                data = c.getBlob(0);
            c.close();
        }
        catch (SQLiteException e)
        {
            Log.i("ub", "ContentCategory.readData: " + e);
        }
        finally
        {
            if (db != null)
                db.close();
        }
        return data;
    }

    //  the text named name (css, default) of a sqlite book, or null
    public String getResource(Context context, String name)
    {
        byte[] data = readData(context, name);
        if (data == null)
            return null;
        try
        {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    public static byte[] getImageData(Activity activity, ContentCategory category, String name)
    {
        if (category == null)
            return null;
        return category.readData(activity, name);
    }

    public PdbRecord getEntry(Context context, int id)
    {
        String creatorId = AppSettings.getCreatorId(context);
        String baseDataDir = context.getString(R.string.base_data_dir);
        String shortName = name.length() > 24 ? name.substring(0, 24) : name;

        IdIndex idIndex = new IdIndex("i_" + shortName, baseDataDir, creatorId, context.getPackageName());
        int index = idIndex.indexOfId(id);
        if (index == -1)
            return null;

        PdbDatabase pdb = new PdbDatabase("z_" + shortName + "_" + creatorId,
                UBActivity.buildStoragePath(baseDataDir, creatorId), creatorId, false, 0, context.getPackageName());
        if (!pdb.isValid() || index >= pdb.getRecordCount())
            return null;
        return pdb.getRecord(index);
    }

    //  the book's large icon at the top of its index
    public void loadBanner(UBActivity activity, FrameLayout frame)
    {
        ImageView iv = new ImageView(activity);
        new CategoryIcon(activity, name, -1, true).showIn(iv);
        frame.removeAllViews();
        frame.addView(iv);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(code);
        dest.writeByteArray(mask);
    }

    public static final Parcelable.Creator CREATOR = new ContentCategoryCreator();
}
