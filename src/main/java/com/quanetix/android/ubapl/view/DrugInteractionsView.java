package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.catalog.CategoryCollection;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.category.DrugInteractionsCategory;
import com.quanetix.android.ubapl.data.Interaction;
import com.quanetix.android.ubapl.data.SectionIndex;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Drug interactions: page 0 lists the drugs of the book to pick two or more of,
 * page 1 lists the interactions between the picked drugs, sorted by rank.
 * A tapped interaction sends the url of its topic to the url handler.
 */
public class DrugInteractionsView extends ViewFlipper
{
  UBActivity activity;
  Handler urlHandler;
  private SectionIndex sectionIndex;
  private ArrayList drugs = new ArrayList();
  private ListView drugList;
  private ListView interactionList;
  private TextView noInteractionsText;
  Vector interactions = new Vector();

  public DrugInteractionsView(UBActivity a, DrugInteractionsCategory category, Handler uh,
      OnClickListener cl, Handler sh)
  {
    super(a);
    activity = a;
    urlHandler = uh;
    sectionIndex = new SectionIndex(a, category.getName());

    // the drugs are the topics at the root of the book's index (root entries may share one source)
    CategoryCollection collection = new CategoryCollection();
    collection.load(a, category.getName(), true, AppSettings.getCreatorId(a));
    HashSet sources = new HashSet();
    for (int i = 0; i < collection.getTotalCount(); i++)
    {
      CategorySource source = collection.getSourceAt(i);
      if (source.getParent() == null && sources.add(source))
        for (int j = 0; j < source.getSize(); j++)
          if (!source.getCategoryAt(j).isOffsetBased())
            drugs.add(source.getCategoryAt(j));
    }

    LinearLayout selectLayout = (LinearLayout)a.getLayoutInflater().inflate(R.layout.drug_interactions_select_ll, null);
    drugList = (ListView)selectLayout.findViewById(R.id.drugs_lv);
    drugList.setAdapter(new ArrayAdapter(a, android.R.layout.simple_list_item_multiple_choice, drugs));
    Button checkButton = (Button)selectLayout.findViewById(R.id.interactions_b);
    checkButton.setOnClickListener(new CheckInteractionsClickListener(this));
    addView(selectLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    LinearLayout resultsLayout = (LinearLayout)a.getLayoutInflater().inflate(R.layout.drug_interactions_results_ll, null);
    interactionList = (ListView)resultsLayout.findViewById(R.id.interactions_lv);
    interactionList.setOnItemClickListener(new InteractionItemClickListener(this));
    noInteractionsText = (TextView)resultsLayout.findViewById(R.id.no_interactions_tv);
    addView(resultsLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  // looks up the interactions of the checked drugs and shows them
  final void showInteractions()
  {
    HashSet selected = new HashSet();
    SparseBooleanArray checked = drugList.getCheckedItemPositions();
    for (int i = 0; i < drugs.size(); i++)
      if (checked.get(i))
        selected.add(drugs.get(i));
    interactions = sectionIndex.getInteractions(selected);

    ArrayList rows = new ArrayList();
    for (int i = 0; i < interactions.size(); i++)
    {
      Interaction interaction = (Interaction)interactions.get(i);
      HashMap row = new HashMap();
      row.put("names", interaction.getFirstName() + " / " + interaction.getSecondName());
      row.put("level", activity.getString(R.string.interactions_level, interaction.getRank()));
      rows.add(row);
    }
    interactionList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
        new String[] {"names", "level"}, new int[] {android.R.id.text1, android.R.id.text2}));
    noInteractionsText.setVisibility(interactions.size() == 0 ? View.VISIBLE : View.GONE);
    setDisplayedChild(1);
  }

  public boolean canGoBack()
  {
    return getDisplayedChild() > 0;
  }

  // back to the drug list, the drugs stay checked
  public void goBack()
  {
    setDisplayedChild(0);
  }

  public void updateLayout()
  {
    // both pages are plain lists that fill the view in either orientation: nothing to redo
  }
}
