package com.quanetix.android.ubapl.data;

import android.content.Context;

import com.quanetix.android.ubapl.catalog.CategoryItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Interaction lookup over one or more binary tables. Table 0 begins with an 11-byte header:
 * version, table count, a 4-byte group count, record size, and a 4-byte journal adjustment, all
 * big-endian. That header is followed by one 6-byte entry per group.
 */
public class SectionIndex {
    private byte[][] table = null;
    private boolean debug = false;

    /**
     * Read in the Interaction data table or tables from the resource file
     */
    public SectionIndex(Context ct, String baseName) {
        ResourceLoader2 res = ResourceLoader2.getInstance(ct);
        ContentEntry ref = res.findEntry(ct, baseName, "INT");
        ContentEntry tbl;
        if (ref != null) {
            byte[] d = ref.getBytes();
            // Byte 1 gives the number of tables, including this one. Slots whose table is not
            // found keep their one-byte placeholder.
            table = new byte[unsigned(d[0x01])][1];
            table[0] = new byte[d.length];
            System.arraycopy(d, 0, table[0], 0, d.length);
            for (int i = 1; i < table.length; i++) {
                // The extra tables are looked up as baseName1, baseName2 and so on.
                tbl = res.findEntry(ct, baseName + i, "INT");
                if (tbl != null) {
                    d = tbl.getBytes();
                table[i] = new byte[d.length];
                System.arraycopy(d, 0, table[i], 0, d.length);
                }
            }
        }
    }

    /**
     * Convert a byte signed byte value to unsigned
     */
    private static int unsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Read in an unsigned short value, which is bigendian.
     */
    private int readShort(byte first, byte second) {
        // For example, 0x01 and 0x2C give 300.
        int result = unsigned(first);
        result = result << 8;
        result = result | unsigned(second);
        return result;
    }

    /**
     * Read in an unsigned integer value, which is bigendian.
     */
    private int readInt(byte fi, byte si, byte ti, byte foi) {
        // For example, 00 00 01 00 gives 256. A first byte of 0x80 or more gives a negative int.
        int result = unsigned(fi);
        result = result << 8;
        result = result | unsigned(si);
        result = result << 8;
        result = result | unsigned(ti);
        result = result << 8;
        result = result | unsigned(foi);
        return result;
    }

    /**
     * Does the real work for getInteractions. The two items may be passed in any order;
     * if only the second one is a multi-drug they are swapped.
     * @return An error string, null if no error occurred.
     */
    private String findInteractions(CategoryItem first, CategoryItem second, Vector interactions) {
        int version;
        int fileCount;
        int groupCount;
        int recordSize;
        int journalsAdjustment;
        int firstOffset,firstGroupIndex,firstRecordCount,firstTableIndex,firstTableOffset;
        int secondOffset,secondGroupIndex,secondRecordCount,secondTableIndex,secondTableOffset;
        int offset;
        int groupCode;
        int convert;
        int rank;
        byte[] firstRecords;
        byte[] secondRecords;
        int journalCode;
        boolean firstIsMult;
        boolean secondIsMult;

        if (table == null) {
            return ("<message>Not initialized</message>");
        }

        byte[] headerRecord = table[0x00];

        version = unsigned(headerRecord[0x00]);
        fileCount = unsigned(headerRecord[0x01]);
        groupCount = readInt(headerRecord[0x02],headerRecord[0x03],
                headerRecord[0x04],headerRecord[0x05]);
        recordSize = unsigned(headerRecord[0x06]);
        journalsAdjustment = readInt(headerRecord[0x07],headerRecord[0x08],
                headerRecord[0x09],headerRecord[0x0A]);
        if (debug) {
            System.out.println("Version:" + version);
            System.out.println("Number of files:" + fileCount);
            System.out.println("Number of Drug Group Codes:" + groupCount);
            System.out.println("Size of one record:" + recordSize);
            System.out.println("Adjustment to make to Journals Codes:" + journalsAdjustment);
        }

        // Get information for the two drugs that we are going to compare.
        // these computed offsets should provide the start of the two records.
        firstOffset = (first.getId() -1) * 6 + 0x0B;
        secondOffset = (second.getId() - 1) * 6 + 0x0B;

        firstGroupIndex = readShort(headerRecord[firstOffset],
                headerRecord[firstOffset+1]);
        secondGroupIndex = readShort(headerRecord[secondOffset],
                headerRecord[secondOffset+1]);

        if (firstGroupIndex != first.getId() || secondGroupIndex != second.getId()) {
            // A mismatch is only printed; the lookup continues with the entries read.
            System.out.println("PROBLEMS");
        }

        firstRecordCount = unsigned(headerRecord[firstOffset+2]);
        secondRecordCount = unsigned(headerRecord[secondOffset+2]);

        firstTableIndex = unsigned(headerRecord[firstOffset+3]);
        secondTableIndex = unsigned(headerRecord[secondOffset+3]);

        firstTableOffset = readShort(headerRecord[firstOffset+4],headerRecord[firstOffset+5]);
        secondTableOffset = readShort(headerRecord[secondOffset+4],headerRecord[secondOffset+5]);

        firstRecords = table[firstTableIndex];
        secondRecords = table[secondTableIndex];

        // A group is multi-drug when byte 2 of its first record is 0xFF. Its records then list
        // member group codes instead of interactions.
        firstIsMult = (unsigned(firstRecords[firstTableOffset+0x02]) == 0xFF);
        secondIsMult = (unsigned(secondRecords[secondTableOffset+0x02]) == 0xFF);

        // Swaps so that a lone multi-drug item is always first.
        if (secondIsMult && !firstIsMult) {
            return (findInteractions(second,first,interactions));
        }

        // Reached only when both items are multi-drug. Each member of the second is compared with
        // the first, and the recursive call expands the first's members.
        if (secondIsMult) {
            for (int mi = 0x00; mi < secondRecordCount; mi++) {
                // Record mi starts recordSize bytes after the previous one; for example, offset 40
                // with size 5 puts record 2 at 50.
                int ri = secondTableOffset + mi  * recordSize;
                int regCode = readShort(secondRecords[ri],
                        secondRecords[ri+1]);
                CategoryItem drugCatItem = new CategoryItem(second.getName(),regCode,-1,
                        0,null);
                findInteractions(first,drugCatItem,interactions);
            }
            return null;
        }

        for (int mi = 0x00; mi < firstRecordCount;mi++) {
            offset = firstTableOffset + mi  * recordSize;
            groupCode = readShort(firstRecords[offset],
                    firstRecords[offset+1]);
            if (firstIsMult) {
                CategoryItem drugCatItem = new CategoryItem(first.getName(),groupCode,-1,
                        0,null);
                findInteractions(second,drugCatItem,interactions);
            } else {
                // A plain record holds the other group's code (bytes 0-1), the rank (byte 2) and
                // the unadjusted journal code (bytes 3-4).
                rank = unsigned(firstRecords[offset+2]);
                convert = readShort(firstRecords[offset+3],
                        firstRecords[offset+4]);
                journalCode = convert + journalsAdjustment;

                // Only records naming the second item's id produce an interaction, so for two
                // plain items only the first item's records are searched.
                if (groupCode == second.getId()) {
                    interactions.add(new Interaction(first.getName(),second.getName(),
                            journalCode,rank));
                }
            }
        }

        return null;
    }

    /**
     * markMultiDrug detects if the specified group has multiple drugs. If
     * it does and add is true, every drug of that group is added to the
     * drugCollection.
     * @return true if this drug is a multi-drug, false otherwise.
     */
    private boolean markMultiDrug(Set drugCollection,int groupId,boolean add) {
        int offset = 0;
        int groupCount;
        int mi;
        int ri;
        int regCode;
        byte[] headerRecord = table[0x00];
        int recordSize = unsigned(headerRecord[0x06]);
        // Uses the same 6-byte group entry layout as findInteractions.
        offset = (groupId - 1) * 6 + 0x0B;
        groupCount = unsigned(headerRecord[offset+2]);
        int tableIndex = unsigned(headerRecord[offset+3]);
        int tableOffset = readShort(headerRecord[offset+4],headerRecord[offset+5]);
        byte[] records = table[tableIndex];
        boolean isMult = (unsigned(records[tableOffset+0x02]) == 0xFF);

        if (isMult) {
            if (add) {
                // add all the objects in this group.
                for (mi = 0x00; mi < groupCount; mi++) {
                    ri = tableOffset + mi  * recordSize;
                    regCode = readShort(records[ri],
                            records[ri+1]);
                    CategoryItem drugCatItem = new CategoryItem("multi-drug item",regCode,-1,
                                                                     0,null);
                    drugCollection.add(drugCatItem);
                }
            }
        }

        return isMult;
    }

    /**
     * Return a vector of interaction records for the passed set of items,
     * sorted by rank.
     */
    public Vector getInteractions(Set items) {
        // Returns null rather than an empty vector when no table was loaded.
        if (table == null) {
            return null;
        }

        Vector interactions = new Vector();

        // A copy of the passed items, extended with every drug of each multi-drug group.
        HashSet firstSet = new HashSet(items);

        // do a first pass over the data to determine if there are multi-drug items.
        Object[] objects = items.toArray();
        for (int i = 0; i < objects.length; i++) {
            CategoryItem obj = (CategoryItem) objects[i];
            markMultiDrug(firstSet,obj.getId(),true);
        }

        // Compare every pair of items. Items with the same id are skipped
        // because multi-drug objects can represent themselves too.
        for (int i = 0; i < objects.length; i++) {
            CategoryItem firstObj = (CategoryItem) objects[i];
            markMultiDrug(items,firstObj.getId(),false);
            // Starting j at i + 1 checks each pair of items once.
            for (int j = i + 1; j < objects.length; j++) {
                CategoryItem secondObj = (CategoryItem) objects[j];
                if (firstObj.getId() != secondObj.getId())
                    findInteractions(firstObj,secondObj,interactions);
            }
        }

        // sort the objects based on their rank
        Collections.sort(interactions,new InteractionComparator(this));
        return interactions;
    }
}
