package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.Journal;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.sync.CategorySync;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;
import com.quanetix.android.ubapl.utility.PdbDatabase;

import java.util.Vector;

//  a category named by the journal lines of the profile; its journals are the records of z_<name>_<creator>.pdb
public class JournalCategory extends ContentCategory
{
    public JournalCategory(String name, int code, byte[] mask)
    {
        super(name, code, mask);
    }

    public JournalCategory(Parcel source)
    {
        super(source);
    }

    public void loadJournals(UBActivity activity, Vector journals)
    {
        String creatorId = AppSettings.getCreatorId(activity);
        PdbDatabase pdb = new PdbDatabase(CategorySync.journalName(name, creatorId),
                UBActivity.buildStoragePath(activity.getString(R.string.base_data_dir), creatorId),
                creatorId, false, 0, activity.getPackageName());

        int count = pdb.getRecordCount();
        for (int i = 0; i < count; i++)
        {
            //  data id, flags, then the journal's name
            byte[] data = pdb.getRecord(i).getData();
            StringBuilder nameSB = new StringBuilder();
            Record.parseRecordData(data, nameSB, null, null, null, null);
            journals.add(new Journal(NetHelper.bytesToInt(data[0], data[1], data[2], data[3]), this, nameSB.toString(), 0));
        }
    }

    public static final Parcelable.Creator CREATOR = new JournalCategoryCreator();
}
