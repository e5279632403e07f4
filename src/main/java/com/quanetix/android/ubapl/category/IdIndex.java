/*
 * Loads a list of integer ids from record 0 of a PDB database named databaseName_creatorId under
 * the creator's storage path, and finds an id's position by linear search. If the database cannot
 * be opened, ids stays a one-element array with count 0. If it has no records, ids is null with
 * count 0. In both cases indexOfId returns -1.
 */
package com.quanetix.android.ubapl.category;

import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.NetHelper;
import com.quanetix.android.ubapl.utility.PdbDatabase;

public class IdIndex
{
    private int count;
    private int[] ids;

    public IdIndex(String databaseName, String dataDirectory, String creatorId, String packageName)
    {
        ids = new int[1];
        count = 0;

        PdbDatabase pdb = new PdbDatabase(databaseName + "_" + creatorId,
                UBActivity.buildStoragePath(dataDirectory, creatorId), creatorId, false, 0, packageName);
        if (pdb.isValid())
        {
            ids = null;
            count = 0;

            int numRecords = pdb.getRecordCount();
            if (numRecords > 0)
            {
                //  first record: id count, then one 4 byte id each
                byte[] b = pdb.getRecord(0).getData();

                // Example: a count of 2 means bytes 4 to 11 hold two ids, so the record must hold
                // at least 4 + 4 × count bytes.
                count = NetHelper.bytesToInt(b[0], b[1], b[2], b[3]);
                ids = new int[count];

                int p = 4;
                for (int i = 0; i < count; i++)
                {
                    ids[i] = NetHelper.bytesToInt(b[p], b[p + 1], b[p + 2], b[p + 3]);
                    p += 4;
                }
            }
            else
            {
                Log.e("ub", "no records in i database");
            }
        }
        else
        {
            Log.e("ub", "problem opening i database");
        }
    }

    public int indexOfId(int id)
    {
        // Returns the first match; with count 0 the loop never reads ids, so a null array is never
        // touched.
        for (int i = 0; i < count; i++)
        {
            if (ids[i] == id)
                return i;
        }
        return -1;
    }
}
