package com.quanetix.android.ubapl.catalog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import com.quanetix.android.ubapl.text.TextNormalizer;
import com.quanetix.android.ubapl.category.CategorySearch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class CatalogIndex implements CategorySource {

	private String name;
	private boolean alphabetical=true;
	private String dbPath;
	private int parentId=-1;
	private int lastIndex=0;
	private int size=-1;
	
	private SparseArray entryCache=new SparseArray();
	private CatalogIndex parent;
	private int categoryId;
	private String image=null;
	

	/**
	 * Creates the root index for the given index file.
	 * @param aDbPath The file path to the index file.
	 * @param aCategoryId The category id of this index.
	 */
	public CatalogIndex(String aDbPath, int aCategoryId) {
		dbPath=aDbPath;
		categoryId=aCategoryId;
		// parentId keeps its default of -1, so this index lists the root rows.
		parent=null;
	}

	public CatalogIndex(String aDbPath, int anId, int aCategoryId, String aName, boolean isAlphabetical, String anImage, CatalogIndex aParent) {
		alphabetical=isAlphabetical;
		dbPath=aDbPath;
		parentId=anId;
		name=aName;
		categoryId = aCategoryId;
		parent=aParent;
		image = anImage;
	}
	
	
	/**
	 * Loads the root entries of the catalog at the given path into the given lists.
	 * @return The number of entries in the root of the index
	 */
	public static int loadRoot(String path,int categoryId, Vector<NamedEntry> destination, 
	                           Vector<CatalogIndex> childNavList)
	{
		SQLiteDatabase db =null;
		int rootCount=0;
		
		try{
			
			// Root entries are the rows with parent_id -1. This matches the default parentId of
			// the root constructor.
			db=SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db!=null)
			{
				Cursor c= db.rawQuery("SELECT * from catind where parent_id=-1", new String[] {});
				while (c.moveToNext())
				{
					int id=c.getInt(c.getColumnIndex("rowid"));
					String name=c.getString(c.getColumnIndex("text"));
					int code=c.getInt(c.getColumnIndex("code"));
					boolean alphabetical=(c.getInt(c.getColumnIndex("order_alpha"))==1);
					
					String image = null;
					try{
						// The image column is optional; without it the image is null.
						image = c.getString(c.getColumnIndexOrThrow("image"));
					}catch(IllegalArgumentException e)
					{
						image = null;
					}
					
					childNavList.add(new CatalogIndex(path,id,categoryId,name,alphabetical, image, null));
					rootCount++;
					// Only a positive code is attached to the entry.
					if(code > 0){
						destination.add(new NamedEntry(name, code));
					}else{
						destination.add(new NamedEntry(name));
					}
				}
				c.close();
			}
		}catch(SQLiteException e)
		{
			// After a failure, the entries already added stay in the lists and their count is
			// returned.
			Log.i("ub",e.getMessage());
		}
		finally
		{
			if (db!=null)
			{
				db.close();
			}
		}
		
		return rootCount;
	}
	
	/**
	 * Called by fillList. Finds all catalog entries matching the query and places them in the given list.
	 * @param destination The list to populate with CategoryItems.
	 * @param seenItems A set of items we have already added to the list, that we won't use again.
	 * @param database The open index database.
	 * @param querytall The text of the database query.
	 * @param args The arguments bound to the query.
	 * @param size The current size of the list.
	 * @param maxSize The maximum size (number of CategoryItems) the list should grow to. 
	 * @return the current size of the list.
	 */
	private int queryEntries(ArrayList<CategoryItem> destination, HashSet<String> seenItems, 
	                         SQLiteDatabase database, String querytall, String[] args, int size, int maxSize)
	{
		Cursor c=database.rawQuery(querytall, args);
		// Size only grows when addUnique accepts the item, so duplicates don't count toward
		// maxSize.
		while (c.moveToNext() && size<maxSize)
		{
			String name;
			int id, code, page;
			boolean select;
			int index;
			String image = "";
			String parentName = null;
			String alias = null;
			
			id=c.getInt(c.getColumnIndex("rowid"));
			code=c.getInt(c.getColumnIndex("code"));
			// A code of 0 marks an entry that opens a sub-list. Such items carry the row id and
			// zero-based position, while the others carry the code and page.
			select=code == 0;
			page=c.getInt(c.getColumnIndex("page"));
			boolean alphabetical=(c.getInt(c.getColumnIndex("order_alpha"))==1);
			index=c.getInt(c.getColumnIndex("sort_index")) - 1;
			name=c.getString(c.getColumnIndex("text"));
			try{
				image=c.getString(c.getColumnIndexOrThrow("image"));
			}catch(IllegalArgumentException e){
			}
			try{
				parentName=c.getString(c.getColumnIndexOrThrow("parent_name"));
			}catch(IllegalArgumentException e){
			}

			try{
				// An empty alias is stored as null.
				alias = c.getString(c.getColumnIndexOrThrow("a")).equals("") ? null : c.getString(c.getColumnIndexOrThrow("a"));
			}catch(IllegalArgumentException e){
			}
			
			if(	CategorySearch.addUnique(
					destination, 
					(select ? new CategoryItem(name,id,index,categoryId, true, alphabetical, image, parentName, alias) :
					new CategoryItem(name,code,page,categoryId, false, alphabetical, image, parentName, alias)),
					seenItems))
			{
				size++;
			}
		}
		c.close();
		return size;
	}

	/**
	 *
	 * Generates a list of possible categories for the searchString to complete.
	 * @param destination a list of item lists to fill.
	 * @param query the first letter(s) we should try completing.
	 * @param maxSize the maximum number of entries to complete.
	 * @param selectOnly whether to look for an exact match first.
	 * @return the number of entries found, or -1 if an exact match was found.
	 */
	@Override
	public int fillList(ArrayList<ArrayList<CategoryItem>> destination, String query, int maxSize, boolean selectOnly)
	{
		// An empty query returns 0 without touching the lists.
		if (query.length()==0)
		{
			return 0;
		}
		int size=0;
		SQLiteDatabase database;
		//try for exact matches first:
		if (selectOnly)
		{
			database=null;
			try{
				database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (database==null)
				{
					return 0;
				}
				// The exact-match list goes in ahead of the three partial lists. This is why the
				// partial lists are addressed from the end of destination.
				ArrayList<CategoryItem> exact=new ArrayList();
				destination.add(exact);
				// Only entries with a nonzero code can be exact matches.
				int exactSize = queryEntries(exact, null, database, "SELECT * from catind where code != 0 and text=? LIMIT 1", new String[] {query},0,maxSize);
				if (exactSize>0)
				{
					//we've got the answer, don't try for partials
					return -1;
				}
			}catch(SQLiteException e)
			{
				Log.i("ub",e.getLocalizedMessage());
			}finally
			{
				if (database!=null)
				{
					database.close();
				}
			}
		}
		
		// Shared across all three passes, so an entry found by an earlier, stronger pass is not
		// repeated in a later one.
		HashSet<String>seenItems=new HashSet<String>();
		Log.i("ub",dbPath);
		database=null;
		try{
			database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (database==null)
			{
				return 0;
			}
			
			
			//now the text starts with the string.
			destination.add(new ArrayList<CategoryItem>());
			destination.add(new ArrayList<CategoryItem>());
			destination.add(new ArrayList<CategoryItem>());
			// This is an inner join on the parent row, so entries whose parent_id matches no rowid
			// are never returned. The parent's text comes back as parent_name.
			String querytall="SELECT a.*,b.text AS parent_name FROM catind a,catind b WHERE a.text LIKE ? AND a.parent_id=b.rowid LIMIT " + maxSize;
			// The passes run from strongest to weakest and stop once maxSize is reached. For query
			// "ab" the patterns are "ab%", then "% ab%", then "%ab%".
			size = queryEntries(destination.get(destination.size() - 3), seenItems, database, querytall, new String[] {query + "%"}, size, maxSize);
			if (size<maxSize)
			{
				//now a word starts with string, somewhere after some whitespace.
				size = queryEntries(destination.get(destination.size() - 2), seenItems, database, querytall, new String[] {"% " + query + "%"}, size,maxSize);
				if (size<maxSize)
				{
					//now the string appears anywhere in the text.
					size = queryEntries(destination.get(destination.size() - 1), seenItems, database, querytall, new String[] {"%" + query + "%"}, size,maxSize);
				}
			}
		}catch(SQLiteException e)
		{
			Log.i("ub",e.getLocalizedMessage());
		}finally
		{
			if (database!=null)
			{
				database.close();
			}
		}
		return size;
	}
	
	@Override
	public CategorySource getChildSource(CategoryItem whichEntry, int index)
	{
		// The chosen entry's id becomes the child's parentId, so the child lists the rows under
		// that entry.
		lastIndex=whichEntry.getIndex();
		return(new CatalogIndex(dbPath,whichEntry.getId(),categoryId,whichEntry.getName(),whichEntry.isAlphabetical(), whichEntry.getDisplayCode(), this));
	}
	
	
	@Override
	public String getDescription()
	{
		return image;
	}
	
	
	@Override
	public boolean isAlphabetical() {
		return alphabetical;
	}
	
	@Override
	public int getCategoryId() {
		return categoryId;
	}
	
	@Override
	public String joinNames(ArrayList<Section> targetList)
	{
		SQLiteDatabase database=null;
		String namestring = "";
		try{
			int pos=0;
			database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Sections are inserted in query order. The returned string repeats "label,position,"
			// for each one; a label A with sort_index 1 gives "A,0,".
			Cursor c= database.rawQuery("SELECT sort_index, label FROM sections WHERE parent_id="+parentId, new String[] {});
			while (c.moveToNext())
			{
				int index=c.getInt(c.getColumnIndex("sort_index")) -1;
				Section s = new Section(c.getString(c.getColumnIndex("label")),index);
				targetList.add(pos,s);
				pos++;
				namestring+=s.name+","+index+",";
			}
			c.close();
		}catch(SQLiteException e){
			Log.i("ub",e.getMessage());
		}finally
		{
			if (database!=null)
			{
				database.close();
			}
		}
		return namestring;
	}
	
	@Override
	public CategoryItem getCategoryAt(int index)
	{
		// Entries are cached in windows keyed by zero-based position. A miss discards the whole
		// window and loads up to 20 rows of this parent starting at the requested position. For
		// example, index 40 asks for sort_index 41 and up, and caches positions 40 to 59.
		CategoryItem e=(CategoryItem) entryCache.get(index);
		if(e==null)
		{
			entryCache.clear();
			SQLiteDatabase database=null;
			try{
				database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (database==null)
				{
					return e;
				}
				Cursor c= database.rawQuery("SELECT * from catind where parent_id = ? and sort_index >= ? limit 20", 
						new String[] {parentId+"",(index+1)+""});
				
				while (c.moveToNext())
				{
					int id=c.getInt(c.getColumnIndex("rowid"));
					int code=c.getInt(c.getColumnIndex("code"));
					boolean selectable=(code == 0);
					int page=c.getInt(c.getColumnIndex("page"));
					// sort_index is one-based in the table and positions are zero-based, so a row
					// with sort_index 41 is cached at position 40.
					int position=c.getInt(c.getColumnIndex("sort_index")) - 1;
					boolean alphabetical=(c.getInt(c.getColumnIndex("order_alpha"))==1);
					String name=c.getString(c.getColumnIndex("text"));
					
					String image = "";
					try{
						image=c.getString(c.getColumnIndexOrThrow("image"));
					}catch(IllegalArgumentException err){
					}

					String alias = null;
					try{
						alias = c.getString(c.getColumnIndexOrThrow("a")).equals("") ? null : c.getString(c.getColumnIndexOrThrow("a"));
					}catch(IllegalArgumentException err){
					}

					entryCache.put(position, (selectable ? new CategoryItem(name,id,position,categoryId, true, alphabetical, image, null, alias) :
									 new CategoryItem(name,code,page,categoryId, false, alphabetical, image, null, alias)));
				}
				c.close();
			}catch(SQLiteException err)
			{
				Log.i("ub",err.getMessage());
			}finally
			{
				if (database!=null)
				{
					database.close();
				}
			}
			// This is null if no row of this parent has exactly that position, or if the query
			// failed.
			return (CategoryItem) entryCache.get(index);
		}
		return e;
	}
	
	@Override
	public int getSize()
	{
		SQLiteDatabase database=null;
		// The count is cached after the first successful query. While it stays -1, for example
		// after a failure, the next call queries again.
		if (size==-1)
		{
			try{
				database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (database==null)
				{
					return -1;
				}
				Cursor c= database.rawQuery("SELECT count(*) as size from catind where parent_id = ?", 
										new String[] {parentId+""});
				if(c.getCount()==1)
				{
					c.moveToFirst();
					size = c.getInt(c.getColumnIndex("size"));
				}
				c.close();
			}catch(SQLiteException err)
			{
				Log.i("ub",err.getMessage());
			}finally
			{
				if (database!=null)
				{
					database.close();
				}
			}
		}
		return size;
	}
	
	@Override
	public CategorySource getParent()
	{
		return parent;
	}
	
	@Override
	public int indexOf(String string)
	{
		SQLiteDatabase database=null;
		int index=-1;
		try{
			database=SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (database==null)
			{
				return -1;
			}
			// This is a prefix match within this parent. Only the first row found is used, and its
			// position comes back zero-based, or -1 if there is none.
			String[] vars = {parentId+"", string+"%"}; 
			Cursor c= database.rawQuery("SELECT * from catind where parent_id =? and text like ? limit 1", vars);
			if(c.getCount()==1)
			{
				c.moveToFirst();
				index = c.getInt(c.getColumnIndex("sort_index")) - 1;
			}
			c.close();
		}catch(SQLiteException err)
		{
			Log.i("ub",err.getMessage());
		}finally
		{
			if (database!=null)
			{
				database.close();
			}
		}
		return index;
	}
	
	/**
	 * Searches for an individual category in this index.
	 * @param phrase The phrase to search for
	 * @return The category item in which phrase was found. o.w. null.
	 */
	@Override
	public CategoryItem findCategory(String phrase)
	{
		if (phrase!=null)
		{
			// strip trailing characters that are not letters or digits
			while(phrase.length() >0 && !Character.isLetterOrDigit(phrase.charAt(phrase.length()-1)))
			{
				phrase = phrase.substring(0,phrase.length()-1);
			}
			Log.i("ub", dbPath + " glimpsing for entry: " + phrase);
			int entry = indexOf(phrase);
			if ( entry == -1)
			{
				// If the plain phrase finds nothing, the normalized form is tried as a second
				// chance.
				entry = indexOf(new TextNormalizer(phrase).toString());
			}
			return (entry != -1) ? getCategoryAt(entry):null;
		}else{
			return null;
		}
	}

	@Override
	public Vector collectUnique(HashSet s) {
		return null;
	}

	
}
