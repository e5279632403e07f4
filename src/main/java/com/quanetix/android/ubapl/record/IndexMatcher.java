/*
 * Looks up a record id in a section's binary index and collects the page ids it maps to into a
 * LinkTarget. matchRecord first checks that the section's extra string contains the category and
 * takes a display category from the caret-split title. It then adds a new LinkTarget to the
 * caller's list and binary-searches fixed 9-byte entries for the id. Page ids are read from the
 * entry itself, from an offset in this section, or from another section fetched through the
 * loader. When asked, it reports whether CategoryManager finds any match for the collected pages.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;

import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.ArrayList;

public class IndexMatcher {
  private ContentEntry section;
  /**
   * Set from the section header on each category match; only read within matchRecord.
   */
  private int recordCount;

  public IndexMatcher(ContentEntry section) {
    this.section = section;
  }

  /**
   * Appends the text before the first caret to before and the rest to after; either builder may be
   * null, and with no caret neither changes. Example: "A^B" gives "A" and "B".
   */
  public static void splitOnCaret(String string, StringBuilder before, StringBuilder after) {
    int caretIndex = string.indexOf('^');
    if (caretIndex != -1) {
      String beforeString = string.substring(0, caretIndex);
      caretIndex++; // skip the caret
      String afterString = string.substring(caretIndex);
      if (before != null) {
        before.append(beforeString);
      }
      if (after != null) {
        after.append(afterString);
      }
    }
  }

  public boolean matchRecord(Context context, int recordId, ResourceLoader2 loader,
                             ArrayList<LinkTarget> targets, String category, boolean includeInPriorityMatch) {
    String title = section.getExtra();
    // Substring test on the whole title; if the category equals neither caret half,
    // displayCategory stays empty but a target is still added.
    if (title.indexOf(category) != -1) {
      // the category maps to a section name or a parent section name
      // find the index into the section from the id
      String displayCategory = "";
      StringBuilder before = new StringBuilder();
      StringBuilder after = new StringBuilder();
      splitOnCaret(title, before, after);
      if (category.equals(before.toString())) {
        displayCategory = after.toString();
      } else if (category.equals(after.toString())) {
        displayCategory = before.toString();
      }
      // generate a link target for this category
      LinkTarget target = new LinkTarget(displayCategory);
      // make a linktarget and add it to the list
      targets.add(target);
      byte[] data = section.getBytes();
      // Bytes 2 to 5 hold the entry count; entries start at byte 6, each 9 bytes: a 4-byte TOC id,
      // a 1-byte page count and 4 bytes of page data.
      recordCount = NetHelper.bytesToInt(data[ 2 ], data[ 3 ], data[ 4 ], data[ 5 ]);
      // binary search over 9-byte entries sorted by TOC id
      int rs = 0;
      int re = recordCount - 1;
      while (rs <= re) {
        // Example: with 10 entries the first probe is pivot 4, at byte 6 + 4 * 9 = 42.
        int pivot = rs + re;
        pivot /= 2;
        int offset = pivot * 9;
        offset += 6;  // skip past the record count field
        int toc = 0;
        byte numPages = 0;
        // If the id and count bytes do not fit, toc and numPages stay 0 and the search steers as
        // though the id were 0.
        if (offset + 4 < data.length) {
          toc = NetHelper.bytesToInt(data[ offset ], data[ offset + 1 ], data[ offset + 2 ], data[ offset + 3 ]);
          offset += 4;
          numPages = data[ offset ];
          offset++;
        }
        if (toc != recordId) {
          if (recordId < toc) {
            re = pivot - 1;
          } else if (recordId > toc) {
            rs = pivot + 1;
          }
          continue;
        }
        // Single page: its id sits in the entry's last 4 bytes, and the priority check runs only
        // when that page was not already collected.
        if (numPages == 1) {
          // a single TOC address. Easy to handle
          int pageId = NetHelper.bytesToInt(data[ offset ], data[ offset + 1 ], data[ offset + 2 ], data[ offset + 3 ]);
          if (target != null) {
            if (target.pageCounts.get(pageId, -1) == -1) {
              target.pageCounts.put(pageId, pageId);
              if (includeInPriorityMatch) {
                if (CategoryManager.getInstance(context).findMatches(context,
                    displayCategory, target.pageCounts).size() > 0) {
                  return true;
                }
              }
            }
          }
        } else {
          // Multi-page: the second data byte picks the section (0 means this one) and the next two
          // bytes give the byte offset of numPages 4-byte page ids.
          byte section = data[ offset + 1 ];
          offset += 2;
          int rec = NetHelper.bytesToShort(data[ offset ], data[ offset + 1 ]);
          int pageId;
          if (section == 0) {
            // inline pages
            for (int i = 0; i < numPages; i++) {
              pageId = NetHelper.bytesToInt(data[ rec ], data[ rec + 1 ], data[ rec + 2 ], data[ rec + 3 ]);
              rec += 4;
              if (target != null) {
                if (target.pageCounts.get(pageId, -1) == -1) {
                  target.pageCounts.put(pageId, pageId);
                }
              }
            }
            if (includeInPriorityMatch) {
              if (CategoryManager.getInstance(context).findMatches(context, displayCategory,
                  target.pageCounts).size() > 0) {
                return true;
              }
            }
          } else {
            // record is in another section
            ContentEntry otherSection = loader.getEntry(context, section + this.section.getId());
            if (otherSection != null) {
              data = otherSection.getBytes();
              for (int i = 0; i < numPages; i++) {
                pageId = NetHelper.bytesToInt(data[ rec ], data[ rec + 1 ], data[ rec + 2 ], data[ rec + 3 ]);
                rec += 4;
                if (target != null) {
                  if (target.pageCounts.get(pageId, -1) == -1) {
                    target.pageCounts.put(pageId, pageId);
                  }
                }
              }
              if (includeInPriorityMatch) {
                if (CategoryManager.getInstance(context).findMatches(context, displayCategory,
                    target.pageCounts).size() > 0) {
                  return true;
                }
              }
            }
          }
        }
        // Reached only once the id is found, so one match ends the search; pages that give no
        // priority match fall through to false.
        break; // break out of the search loop, we are done.
      }
    }
    return false;
  }
}
