package com.quanetix.android.ubapl.catalog;

import android.content.Context;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategorySearch;
import com.quanetix.android.ubapl.text.TextNormalizer;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.PdbDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * The index of a PDB book, in i_<name>_<creator>.pdb after the id list of record 0: each further record
 * is one level, record 1 the root. A level is a run of entries, each a 4 byte reference (see CategoryItem:
 * a topic id, or FLAG_OFFSET_REF with the record number of a sub-level) and a NUL-terminated name.
 */
public class CatalogFile implements CategorySource {

	private PdbDatabase pdb;
	private int categoryId;
	private CatalogFile parent;
	private ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

	public CatalogFile(Context context, String databaseName, int categoryId, int recordCount) {
		String creatorId = AppSettings.getCreatorId(context);
		String shortName = databaseName.length() > 24 ? databaseName.substring(0, 24) : databaseName;
		pdb = new PdbDatabase("i_" + shortName + "_" + creatorId,
				UBActivity.buildStoragePath(context.getString(R.string.base_data_dir), creatorId),
				creatorId, false, 0, context.getPackageName());
		this.categoryId = categoryId;
		if (isValid()) {
			items = readLevel(1);
		}
	}

	private CatalogFile(CatalogFile parent, int record) {
		this.pdb = parent.pdb;
		this.categoryId = parent.categoryId;
		this.parent = parent;
		items = readLevel(record);
	}

	private ArrayList<CategoryItem> readLevel(int record) {
		ArrayList<CategoryItem> level = new ArrayList<CategoryItem>();
		byte[] data = pdb.getRecord(record).getData();
		int pos = 0;
		try {
			while (pos + 4 < data.length) {
				int end = pos + 4;
				while (data[end] != 0) {
					end++;
				}
				String name = new String(data, pos + 4, end - pos - 4, "UTF-8");
				level.add(new CategoryItem(data, pos, name, categoryId));
				pos = end + 1;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return level;
	}

	public boolean isValid() {
		return pdb.isValid() && pdb.getRecordCount() > 1;
	}

	/**
	 * Loads the root entries of the book's index and a source for each.
	 * @return the number of root entries
	 */
	public static int loadEntries(Context context, String databaseName, int categoryId, Vector names, Vector sources) {
		CatalogFile root = new CatalogFile(context, databaseName, categoryId, 0);
		if (!root.isValid()) {
			return 0;
		}
		for (CategoryItem item : root.items) {
			if (item.isOffsetBased()) {
				names.add(new NamedEntry(item.getName()));
				sources.add(root.getChildSource(item, categoryId));
			} else {
				names.add(new NamedEntry(item.getName(), item.getId()));
				sources.add(root);
			}
		}
		return root.items.size();
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public CategorySource getParent() {
		return parent;
	}

	@Override
	public int getCategoryId() {
		return categoryId;
	}

	@Override
	public int indexOf(String keyword) {
		String prefix = keyword.toLowerCase();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().toLowerCase().startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public CategoryItem findCategory(String phrase) {
		if (phrase == null) {
			return null;
		}
		// strip trailing characters that are not letters or digits
		while (phrase.length() > 0 && !Character.isLetterOrDigit(phrase.charAt(phrase.length() - 1))) {
			phrase = phrase.substring(0, phrase.length() - 1);
		}
		int entry = indexOf(phrase);
		if (entry == -1) {
			entry = indexOf(new TextNormalizer(phrase).toString());
		}
		return (entry != -1) ? getCategoryAt(entry) : null;
	}

	/** One section per first letter of this level's names. */
	@Override
	public String joinNames(ArrayList<Section> targetList) {
		String namestring = "";
		String last = null;
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getName();
			String letter = name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
			if (!letter.equals(last)) {
				targetList.add(new Section(letter, i));
				namestring += letter + "," + i + ",";
				last = letter;
			}
		}
		return namestring;
	}

	/**
	 * Fills the lists with the topics of all levels: with selectOnly first the exact match (then returns -1),
	 * then the names starting with the query, those with a word starting with it, those containing it.
	 */
	@Override
	public int fillList(ArrayList<ArrayList<CategoryItem>> destination, String query, int maxSize, boolean selectOnly) {
		if (query.length() == 0) {
			return 0;
		}
		ArrayList<CategoryItem> topics = new ArrayList<CategoryItem>();
		for (int r = 1; r < pdb.getRecordCount(); r++) {
			for (CategoryItem item : readLevel(r)) {
				if (!item.isOffsetBased()) {
					topics.add(item);
				}
			}
		}
		String q = query.toLowerCase();
		if (selectOnly) {
			ArrayList<CategoryItem> exact = new ArrayList<CategoryItem>();
			destination.add(exact);
			for (CategoryItem item : topics) {
				if (item.getName().toLowerCase().equals(q)) {
					exact.add(item);
					return -1;
				}
			}
		}
		ArrayList<CategoryItem> starts = new ArrayList<CategoryItem>();
		ArrayList<CategoryItem> words = new ArrayList<CategoryItem>();
		ArrayList<CategoryItem> contains = new ArrayList<CategoryItem>();
		destination.add(starts);
		destination.add(words);
		destination.add(contains);
		HashSet<String> seenItems = new HashSet<String>();
		int size = 0;
		for (int pass = 0; pass < 3 && size < maxSize; pass++) {
			for (CategoryItem item : topics) {
				if (size >= maxSize) {
					break;
				}
				String name = item.getName().toLowerCase();
				boolean match = pass == 0 ? name.startsWith(q) : pass == 1 ? name.contains(" " + q) : name.contains(q);
				if (match && CategorySearch.addUnique(destination.get(destination.size() - 3 + pass), item, seenItems)) {
					size++;
				}
			}
		}
		return size;
	}

	@Override
	public Vector collectUnique(HashSet names) {
		return null;
	}

	@Override
	public CategoryItem getCategoryAt(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public CategorySource getChildSource(CategoryItem item, int categoryId) {
		return new CatalogFile(this, item.getOffset());
	}

	@Override
	public int getSize() {
		return items.size();
	}

	/** Whether this level is in alphabetical order. */
	@Override
	public boolean isAlphabetical() {
		for (int i = 1; i < items.size(); i++) {
			if (items.get(i - 1).getName().compareToIgnoreCase(items.get(i).getName()) > 0) {
				return false;
			}
		}
		return true;
	}
}
