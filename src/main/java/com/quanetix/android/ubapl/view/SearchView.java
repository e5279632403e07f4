package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.SearchActivity;
import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.adapters.SearchResultsListModel;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.CategorySearch;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Search over the index of every book: a search bar, a book filter and the result list.
 * A result that is a folder opens its entries in place; a topic is handed to the selection handler.
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private Activity activity;
    private EditText searchEdit;
    private Button filterButton;
    private LinearLayout resultsLayout;
    private LinearLayout filterLayout;
    private CategoryFilterAdapter filterAdapter;
    private Handler resultHandler;

    boolean searching = false;
    String searchText = "";
    boolean autoOpenFirst;
    HashMap categories = new LinkedHashMap();       // book name -> CategorySearch
    HashMap selectedCategories = new HashMap();     // the books the filter keeps, none = all
    SearchResultsListModel resultsAdapter;
    View progressView;
    TextView noResultsView;
    ListView resultsView;
    FrameLayout resultsContainer;
    Handler selectionHandler;

    public SearchView(Activity a, LinearLayout searchLayout, LinearLayout filter, String text,
                      Handler selHandler, boolean openFirst)
    {
        super(a);
        setOrientation(VERTICAL);
        activity = a;
        selectionHandler = selHandler;
        autoOpenFirst = openFirst;
        resultHandler = new SearchResultHandler(this, a);

        ArrayList books = new ArrayList();
        CategoryAdapter.loadCategories(books, a);
        for (int i = 0; i < books.size(); i++)
        {
            Category c = (Category)books.get(i);
            if (c instanceof ContentCategory)
            {
                CategorySearch catSearch = new CategorySearch(a, c.getName(),
                        ((ContentCategory)c).getCategoryCode(), AppSettings.getCreatorId(a));
                // books without an index are not searched
                if (catSearch.isAvailable()) categories.put(c.getName(), catSearch);
            }
        }

        searchEdit = (EditText)searchLayout.findViewById(R.id.search_et);
        searchEdit.addTextChangedListener(this);
        searchLayout.findViewById(R.id.voice_search_ib).setOnClickListener(this);
        searchLayout.findViewById(R.id.search_b).setOnClickListener(this);
        addView(searchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        filterButton = new Button(a);
        filterButton.setOnClickListener(this);
        addView(filterButton);
        resultsLayout = new LinearLayout(a);
        resultsLayout.setOrientation(VERTICAL);
        progressView = new ProgressBar(a);
        progressView.setVisibility(View.GONE);
        resultsLayout.addView(progressView);
        noResultsView = new TextView(a);
        noResultsView.setVisibility(View.GONE);
        resultsLayout.addView(noResultsView);
        resultsAdapter = new SearchResultsListModel(a);
        resultsView = new ListView(a);
        resultsView.setAdapter(resultsAdapter);
        resultsView.setOnItemClickListener(this);
        resultsContainer = new FrameLayout(a);
        resultsContainer.addView(resultsView);
        resultsLayout.addView(resultsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(resultsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        filterLayout = filter;
        filterAdapter = new CategoryFilterAdapter(this, a, categories.keySet());
        ListView filterList = new ListView(a);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(this);
        filterLayout.addView(filterList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        filterLayout.setVisibility(View.GONE);
        addView(filterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        updateFilterButton();

        if (text != null && openFirst) performSearch(text);
        else if (text != null) setSearchText(text);
    }

    /**
     * Searches for text and opens the exact match (or else the first result) right away.
     */
    public void performSearch(String text)
    {
        autoOpenFirst = true;
        search(text);
    }

    // searches the selected books for text (shown in the search field)
    private void search(String text)
    {
        searchText = text;
        if (!searchEdit.getText().toString().equals(text)) searchEdit.setText(text);
        noResultsView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // a running search picks up the new text itself
        if (!searching)
        {
            searching = true;
            new Thread(new SearchTask(this, activity, resultHandler)).start();
        }
    }

    public void setSearchText(String text)
    {
        searchEdit.setText(text);
        searchEdit.setSelection(text.length());
    }

    public void clearSearch()
    {
        setSearchText("");
    }

    public void showSearch(boolean show)
    {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isFilterVisible()
    {
        return filterLayout.getVisibility() == View.VISIBLE;
    }

    public void setFilterVisible(boolean visible)
    {
        filterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        resultsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateFilterButton()
    {
        String label = "All";
        if (selectedCategories.size() > 0)
        {
            label = "";
            Iterator it = selectedCategories.keySet().iterator();
            while (it.hasNext()) label += (label.length() > 0 ? ", " : "") + it.next();
        }
        filterButton.setText(label);
    }

    // shows the entries of a folder over the results; its first row leads back
    private void openFolder(CategorySource source, CategoryItem folder)
    {
        ArrayList entries = new ArrayList();
        entries.add(new CategoryItem(folder.getName(), -1, 0, folder.getGroup(), null));
        for (int i = 0; i < source.getSize(); i++) entries.add(source.getCategoryAt(i));
        SearchResultsListModel adapter = new SearchResultsListModel(activity);
        adapter.setResults(entries, null);
        ListView list = new ListView(activity);
        list.setTag(source);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        resultsContainer.getChildAt(resultsContainer.getChildCount() - 1).setVisibility(View.GONE);
        resultsContainer.addView(list);
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.voice_search_ib)
        {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            activity.startActivityForResult(intent, SearchActivity.VOICE_REQUEST_CODE);
        }
        else if (v.getId() == R.id.search_b) performSearch(searchEdit.getText().toString());
        else setFilterVisible(!isFilterVisible());
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getAdapter() == filterAdapter)
        {
            String name = (String)filterAdapter.getItem(position);
            if (position == 0) selectedCategories.clear();
            else if (selectedCategories.containsKey(name)) selectedCategories.remove(name);
            else selectedCategories.put(name, categories.get(name));
            filterAdapter.notifyDataSetChanged();
            updateFilterButton();
            autoOpenFirst = false;
            search(searchText);
            return;
        }
        CategoryItem item = (CategoryItem)parent.getAdapter().getItem(position);
        if (item.getId() == -1)
        {
            resultsContainer.removeView(parent);
            resultsContainer.getChildAt(resultsContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
        else if (item.isOffsetBased())
        {
            CategorySource source = (CategorySource)parent.getTag();
            if (source == null)
            {
                Iterator it = categories.values().iterator();
                while (it.hasNext())
                {
                    CategorySearch catSearch = (CategorySearch)it.next();
                    if (catSearch.getCategoryId() == item.getGroup()) source = catSearch.getDataSource();
                }
            }
            openFolder(source.getChildSource(item, item.getIndex()), item);
        }
        else
        {
            Message m = new Message();
            m.obj = item;
            selectionHandler.sendMessage(m);
        }
    }

    public void afterTextChanged(Editable s)
    {
        if (!s.toString().equals(searchText))
        {
            autoOpenFirst = false;
            search(s.toString());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
