package com.quanetix.android.ubapl.data;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.cache.CachedImage;
import com.quanetix.android.ubapl.cache.DatabaseImage;
import com.quanetix.android.ubapl.cache.ResourceImage;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Named files (css, html, xml, images) kept in one resource: int32 count, then per file a NUL-terminated
 * name, int32 offset and int32 size (offsets from the start of the resource's data). Maps names to text.
 */
public class ContentTemplate extends HashMap {
  private int resourceId = -1;
  private HashMap parts = new HashMap();     // name -> {offset, size}

  private ContentTemplate(ContentEntry entry) {
    if (entry == null || entry.getBytes() == null)
      return;
    resourceId = entry.getId();
    byte[] data = entry.getBytes();
    int count = NetHelper.readInt(data, 0);
    int pos = 4;
    try {
      for (int i = 0; i < count; i++) {
        int end = pos;
        while (data[end] != 0)
          end++;
        String name = new String(data, pos, end - pos, "UTF-8");
        int offset = NetHelper.readInt(data, end + 1);
        int size = NetHelper.readInt(data, end + 5);
        pos = end + 9;
        parts.put(name, new int[] {offset, size});
        put(name, new String(data, offset, size, "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      Log.e("ub", "ContentTemplate: " + e);
    }
  }

  /** The template held by the resource with the given id. */
  public static ContentTemplate load(Context context, int id) {
    return new ContentTemplate(ResourceLoader2.getInstance(context).getEntry(context, id));
  }

  /** The template held by the book's resource of the given type. */
  public static ContentTemplate load(Context context, String catName, String type) {
    return new ContentTemplate(ResourceLoader2.getInstance(context).findEntry(context, catName, type));
  }

  public String getString(String name) {
    return (String) get(name);
  }

  /**
   * Image "prefix:format:name" of a topic: a file of this template, else the row name of table dt
   * in the sqlite db whose versions.db id is format.
   */
  public CachedImage loadImage(Context context, String prefix, String format, String name, StringBuilder failure) {
    int[] part = (int[]) parts.get(name);
    try {
      if (part != null)
        return new ResourceImage(context, name, resourceId, part[1], part[0]);
    } catch (IOException e) {
      Log.e("ub", "ContentTemplate.loadImage: " + e);
    }
    CachedImage image = new DatabaseImage(context, format, name);
    if (new File(context.getFilesDir(), "images/" + format + "-" + name).exists())
      return image;
    if (failure != null)
      failure.append("image ").append(name).append(" not found");
    return null;
  }

  /** What a topic shows in place of an image that could not be loaded. */
  public static String buildFallback(String[] parts, StringBuilder failure) {
    return "<span class=\"noimage\">[" + failure + "]</span>";
  }
}
