// Part of the publisher's server stand-in: the "INT" resource of a drug-interactions book (data/SectionIndex)
// from its readable line, e.g.
//   resource INT: topics from 200; 1+2 level 2 topic 201; 3+4 level 1 topic 202; 5 combines 2 4
// Drugs are the topics 1..N at the root of the book's index (their ids are the group ids); "a+b level L
// topic T" is an interaction of rank L whose topic is T, listed under both drugs; "g combines a b" makes
// g a multi-drug group. The table: u8 version, u8 table count (1: the records follow in this resource),
// int32 group count, u8 record size 5, int32 topic adjustment; per group u16 id, u8 record count, u8 table
// 0, u16 record offset; per record u16 other group, u8 rank (0xFF: a member of a multi-drug), u16 topic
// minus the adjustment.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InteractionTable implements Books.Converter {

  public byte[] convert(Books.Book book, String text) throws Exception {
    int adjustment = 0;
    TreeMap<Integer, List<int[]>> groups = new TreeMap<Integer, List<int[]>>();   // group -> {other, rank, topic}
    for (String part : text.split(";")) {
      String[] w = part.trim().split("\\s+");
      if (w[0].equals("topics")) {
        adjustment = Integer.parseInt(w[2]);
      } else if (w.length > 1 && w[1].equals("combines")) {
        for (int i = 2; i < w.length; i++) records(groups, Integer.parseInt(w[0])).add(new int[]{Integer.parseInt(w[i]), 0xFF, -1});
      } else {
        int a = Integer.parseInt(w[0].split("\\+")[0]);
        int b = Integer.parseInt(w[0].split("\\+")[1]);
        int rank = Integer.parseInt(w[2]);
        int topic = Integer.parseInt(w[4]);
        records(groups, a).add(new int[]{b, rank, topic});
        records(groups, b).add(new int[]{a, rank, topic});
      }
    }
    int count = groups.lastKey();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(1);
    out.writeByte(1);
    out.writeInt(count);
    out.writeByte(5);
    out.writeInt(adjustment);
    int offset = 11 + 6 * count;
    for (int g = 1; g <= count; g++) {
      List<int[]> list = records(groups, g);
      out.writeShort(g);
      out.writeByte(list.size());
      out.writeByte(0);
      out.writeShort(offset);
      offset += 5 * list.size();
    }
    for (int g = 1; g <= count; g++) {
      for (int[] r : records(groups, g)) {
        out.writeShort(r[0]);
        out.writeByte(r[1]);
        out.writeShort(r[2] < 0 ? 0 : r[2] - adjustment);
      }
    }
    return bytes.toByteArray();
  }

  private static List<int[]> records(Map<Integer, List<int[]>> groups, int group) {
    if (!groups.containsKey(group)) groups.put(group, new ArrayList<int[]>());
    return groups.get(group);
  }
}
