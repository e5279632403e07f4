// Part of the publisher's server stand-in: a template resource of named text files (data/ContentTemplate:
// int32 count, per file its name NUL, int32 offset, int32 size, then the files) from its readable line
//   resource BRD: toct.html=<li>..</li> ;; other.css=..
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TextTemplate implements Books.Converter {

  public byte[] convert(Books.Book book, String text) throws Exception {
    List<String> names = new ArrayList<String>();
    List<byte[]> files = new ArrayList<byte[]>();
    int offset = 4;
    for (String file : text.split(" ;; ")) {
      names.add(file.substring(0, file.indexOf('=')).trim());
      files.add(Books.utf8(file.substring(file.indexOf('=') + 1)));
      offset += Books.utf8(names.get(names.size() - 1)).length + 9;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(files.size());
    for (int i = 0; i < files.size(); i++) {
      out.write(Books.utf8(names.get(i)));
      out.write(0);
      out.writeInt(offset);
      out.writeInt(files.get(i).length);
      offset += files.get(i).length;
    }
    for (byte[] file : files) out.write(file);
    return bytes.toByteArray();
  }
}
