package com.quanetix.android.ubapl.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cache.IconCache;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.category.DrugInteractionsCategory;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.category.WebCategory;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The synced categories (books), with their icons.
 */
public class CategoryAdapter extends LayoutInflatingAdapter {

    protected UBActivity activity;
    protected ArrayList<Category> categories = new ArrayList<Category>();

    public CategoryAdapter(UBActivity activity) {
        this.activity = activity;
        loadCategories(categories, activity);
    }

    /**
     * Reads the categories from the cached profile reply (data dir + "profilefile", as Profile.saveProfile
     * writes it): line 1 OK, line 2 the count, then name|id|.. per category, a skipped line and the journal
     * lines desc|dataId|file|category|...  A category named by a journal line is a JournalCategory, one with
     * a deck db <name>.db a GraspCategory, one with an "INT" resource a DrugInteractionsCategory, one whose
     * first topic ("CDR") is a web address a WebCategory, any other a ContentCategory. The Medline app has one MedlineCategory. The customer key masks the sqlite topics.
     * @return the number of categories added
     */
    public static int loadCategories(ArrayList<Category> list, Context context) {
        byte[] mask = AppSettings.getInstance(context).getCustomerKey(context).getBytes();
        if (UBActivity.isMedlineMode(context)) {
            list.add(new MedlineCategory(context, context.getString(R.string.app_name), mask));
            return 1;
        }

        File profileFile = new File(UBActivity.getDataDirPath(context) + "profilefile");
        if (!profileFile.exists())
            return 0;

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> codes = new ArrayList<Integer>();
        HashSet<String> journalCategories = new HashSet<String>();
        try {
            FileInputStream fis = new FileInputStream(profileFile);
            byte[] buffer = new byte[(int) profileFile.length()];
            fis.read(buffer);
            fis.close();

            StringTokenizer st = new StringTokenizer(new String(buffer, "UTF-8"), "\n");
            st.nextToken(); // ok
            int nCats = Integer.parseInt(st.nextToken().trim());
            for (int i = 0; i < nCats; i++) {
                StringTokenizer f = new StringTokenizer(st.nextToken(), "|");
                names.add(f.nextToken());
                codes.add(Integer.parseInt(f.nextToken().trim()));
            }
            if (st.hasMoreTokens())
                st.nextToken();
            while (st.hasMoreTokens()) {
                StringTokenizer f = new StringTokenizer(st.nextToken(), "|");
                f.nextToken();
                f.nextToken();
                f.nextToken();
                journalCategories.add(f.nextToken());
            }
        } catch (IOException e) {
            Log.e("ub", "loadCategories: " + e);
        } catch (NoSuchElementException e) {
            Log.e("ub", "loadCategories: " + e);
        } catch (NumberFormatException e) {
            Log.e("ub", "loadCategories: " + e);
        }

        String dataDir = UBActivity.getBaseDataDir(context);
        ResourceLoader2 loader = ResourceLoader2.getInstance(context);
        for (int i = 0; i < codes.size(); i++) {
            String name = names.get(i);
            int code = codes.get(i);
            ContentEntry first = loader.findEntry(context, name, "CDR");
            if (journalCategories.contains(name))
                list.add(new JournalCategory(name, code, mask));
            else if (new File(dataDir + name + ".db").exists())
                list.add(new GraspCategory(context, name));
            else if (loader.findEntry(context, name, "INT") != null)
                list.add(new DrugInteractionsCategory(name, code, mask));
            else if (first != null && first.getValue().startsWith("http"))
                list.add(new WebCategory(name, first.getValue(), -1));
            else
                list.add(new ContentCategory(name, code, mask));
        }
        return codes.size();
    }

    public int getCategoryCount() {
        return categories.size();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.record_list_item_rl);
        Category category = categories.get(position);
        TextView tv = (TextView) rl.findViewById(R.id.record_list_item_tv);
        tv.setText(category.getName());
        ImageView iv = (ImageView) rl.findViewById(R.id.record_list_item_iv);
        IconCache.getInstance().loadForCategory(activity, category, iv, false);
        return rl;
    }
}
