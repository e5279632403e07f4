package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.data.Interaction;
import com.quanetix.android.ubapl.data.SectionIndex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The interaction lookup (data/SectionIndex) over a book's "INT" resources in res.db: a header
 * resource and a second table (extra name + "1") holding the records.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionIndexTest {
  private Context context;

  private static final CategoryItem A = new CategoryItem("Alpha", 1, -1, 0, null);
  private static final CategoryItem B = new CategoryItem("Beta", 2, -1, 0, null);
  private static final CategoryItem C = new CategoryItem("Gamma", 3, -1, 0, null);
  private static final CategoryItem COMBO = new CategoryItem("Beta + Gamma", 4, -1, 0, null);

  @Before
  public void device() throws Exception {
    context = AppHost.device(null).app;
    new File(UBActivity.getBaseDataDir(context)).mkdirs();
    // groups 1-3 with records in table 1; 1+2 rank 3 topic 1005, 1+3 rank 1 topic 1007; 4 combines 2 and 3
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream h = new DataOutputStream(header);
    h.write(new byte[] {1, 2});
    h.writeInt(4);
    h.writeByte(5);
    h.writeInt(1000);
    int[][] groups = {{1, 2, 0}, {2, 1, 10}, {3, 1, 15}, {4, 2, 20}};
    for (int[] g : groups) {
      h.writeShort(g[0]);
      h.writeByte(g[1]);
      h.writeByte(1);
      h.writeShort(g[2]);
    }
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    DataOutputStream r = new DataOutputStream(records);
    int[][] rows = {{2, 3, 5}, {3, 1, 7}, {1, 3, 5}, {1, 1, 7}, {2, 0xFF, 0}, {3, 0xFF, 0}};
    for (int[] row : rows) {
      r.writeShort(row[0]);
      r.writeByte(row[1]);
      r.writeShort(row[2]);
    }
    resource(10301, "Interactions", header.toByteArray());
    resource(10302, "Interactions1", records.toByteArray());
  }

  private void resource(int id, String extra, byte[] blob) {
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UBActivity.getBaseDataDir(context) + "res.db", null);
    db.execSQL("CREATE TABLE IF NOT EXISTS resources (id INTEGER, type STRING, version INTEGER, extra STRING, "
        + "blob BLOB, dbname STRING, filepos INTEGER, blobsize INTEGER)");
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("type", "INT");
    values.put("version", 1);
    values.put("extra", extra);
    values.put("blob", blob);
    db.insert("resources", null, values);
    db.close();
  }

  private static String lookup(SectionIndex index, CategoryItem... items) {
    Vector found = index.getInteractions(new LinkedHashSet<CategoryItem>(Arrays.asList(items)));
    StringBuilder sb = new StringBuilder();
    for (Object o : found) {
      Interaction i = (Interaction) o;
      sb.append(i.getRank()).append(':').append(i.getLevel()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  public void pairsAreFoundInEitherOrderSortedByRankWithTheirTopic() {
    SectionIndex index = new SectionIndex(context, "Interactions");
    assertEquals("1:1007 3:1005", lookup(index, A, B, C));
    assertEquals("1:1007 3:1005", lookup(index, C, B, A));
    Interaction first = (Interaction) index.getInteractions(new LinkedHashSet<CategoryItem>(Arrays.asList(C, A))).get(0);
    assertEquals("Gamma / Alpha", first.getFirstName() + " / " + first.getSecondName());
    assertEquals("", lookup(index, B, C));
  }

  @Test
  public void aMultiDrugStandsForItsMembersUnderItsOwnName() {
    SectionIndex index = new SectionIndex(context, "Interactions");
    assertEquals("1:1007 3:1005", lookup(index, COMBO, A));
    Vector found = index.getInteractions(new LinkedHashSet<CategoryItem>(Arrays.asList(A, COMBO)));
    for (Object o : found) assertEquals("Alpha / Beta + Gamma", ((Interaction) o).getFirstName() + " / " + ((Interaction) o).getSecondName());
  }

  @Test
  public void aBookWithoutTablesHasNoLookup() {
    assertNull(new SectionIndex(context, "Drug Guide").getInteractions(new LinkedHashSet<CategoryItem>(Arrays.asList(A, B))));
  }
}
