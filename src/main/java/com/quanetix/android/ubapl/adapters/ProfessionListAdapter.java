/*
 * Builds a list of profession or specialty entries from a compiled XML resource and shows the text
 * of each in a single TextView row. Both constructors end in loadFromResource, which resets the
 * items vector, stores the activity and hands the resource to parseXmlInto; the string constructor
 * first maps a category id to one of the specialty resources. getCount, getItem and getView then
 * read that vector, and getView needs the stored activity to inflate rows.
 */
package com.quanetix.android.ubapl.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfessionListAdapter extends LayoutInflatingAdapter {

    Vector items;
    Activity activity;

    /**
     * Passing -1 as the resource id yields an empty list rather than a parse.
     */
    public ProfessionListAdapter(Activity a, int which) {
        loadFromResource(a, which);
    }

    /**
     * categoryId must not be null, since equals is called on it; each known id picks the XML
     * resource of the same name.
     */
    public ProfessionListAdapter(Activity a, String categoryId) {
        if (categoryId.equals("specialty_np")) {
            loadFromResource(a, R.xml.specialty_np);
        }
        else if (categoryId.equals("specialty_nurse")) {
            loadFromResource(a, R.xml.specialty_nurse);
        }
        else if (categoryId.equals("specialty_physician")) {
            loadFromResource(a, R.xml.specialty_physician);
        }
        else if (categoryId.equals("specialty_academic")) {
            loadFromResource(a, R.xml.specialty_academic);
        }
        else if (categoryId.equals("specialty_administration")) {
            loadFromResource(a, R.xml.specialty_administration);
        }
        else if (categoryId.equals("specialty_allied_health")) {
            loadFromResource(a, R.xml.specialty_allied_health);
        }
        else if (categoryId.equals("specialty_basic_science")) {
            loadFromResource(a, R.xml.specialty_basic_science);
        }
        else if (categoryId.equals("specialty_clinical_nurse_specialist")) {
            loadFromResource(a, R.xml.specialty_clinical_nurse_specialist);
        }
        else if (categoryId.equals("specialty_clinical_professional")) {
            loadFromResource(a, R.xml.specialty_clinical_professional);
        }
        else if (categoryId.equals("specialty_comp_alt_medicine")) {
            loadFromResource(a, R.xml.specialty_comp_alt_medicine);
        }
        else if (categoryId.equals("specialty_dental")) {
            loadFromResource(a, R.xml.specialty_dental);
        }
        else if (categoryId.equals("specialty_higher_education")) {
            loadFromResource(a, R.xml.specialty_higher_education);
        }
        else if (categoryId.equals("specialty_neurology")) {
            loadFromResource(a, R.xml.specialty_neurology);
        }
        else if (categoryId.equals("specialty_neurosurgery")) {
            loadFromResource(a, R.xml.specialty_neurosurgery);
        }
        else if (categoryId.equals("specialty_nurse_practitioner")) {
            loadFromResource(a, R.xml.specialty_nurse_practitioner);
        }
        else if (categoryId.equals("specialty_nursing__lpn")) {
            loadFromResource(a, R.xml.specialty_nursing__lpn);
        }
        else if (categoryId.equals("specialty_nursing__rn")) {
            loadFromResource(a, R.xml.specialty_nursing__rn);
        }
        else if (categoryId.equals("specialty_oncology")) {
            loadFromResource(a, R.xml.specialty_oncology);
        }
        else if (categoryId.equals("specialty_pharmacology")) {
            loadFromResource(a, R.xml.specialty_pharmacology);
        }
        else if (categoryId.equals("specialty_pharmacy")) {
            loadFromResource(a, R.xml.specialty_pharmacy);
        }
        else if (categoryId.equals("specialty_physician__anesthesiology")) {
            loadFromResource(a, R.xml.specialty_physician__anesthesiology);
        }
        else if (categoryId.equals("specialty_physician__cardiology")) {
            loadFromResource(a, R.xml.specialty_physician__cardiology);
        }
        else if (categoryId.equals("specialty_physician__emergency")) {
            loadFromResource(a, R.xml.specialty_physician__emergency);
        }
        else if (categoryId.equals("specialty_physician__medical_sub_specialties")) {
            loadFromResource(a, R.xml.specialty_physician__medical_sub_specialties);
        }
        else if (categoryId.equals("specialty_physician__medical_toxicology")) {
            loadFromResource(a, R.xml.specialty_physician__medical_toxicology);
        }
        else if (categoryId.equals("specialty_physician__misc")) {
            loadFromResource(a, R.xml.specialty_physician__misc);
        }
        else if (categoryId.equals("specialty_physician__ob_gyn")) {
            loadFromResource(a, R.xml.specialty_physician__ob_gyn);
        }
        else if (categoryId.equals("specialty_physician__pathology")) {
            loadFromResource(a, R.xml.specialty_physician__pathology);
        }
        else if (categoryId.equals("specialty_physician__pediatrics")) {
            loadFromResource(a, R.xml.specialty_physician__pediatrics);
        }
        else if (categoryId.equals("specialty_physician__primary_care")) {
            loadFromResource(a, R.xml.specialty_physician__primary_care);
        }
        else if (categoryId.equals("specialty_physician__psychiatry")) {
            loadFromResource(a, R.xml.specialty_physician__psychiatry);
        }
        else if (categoryId.equals("specialty_physician__radiology")) {
            loadFromResource(a, R.xml.specialty_physician__radiology);
        }
        else if (categoryId.equals("specialty_physiciansurgical_sub_specialties")) {
            loadFromResource(a, R.xml.specialty_physiciansurgical_sub_specialties);
        }
        else if (categoryId.equals("specialty_public_health")) {
            loadFromResource(a, R.xml.specialty_public_health);
        }
        else if (categoryId.equals("specialty_sales__marketing")) {
            loadFromResource(a, R.xml.specialty_sales__marketing);
        }
        else if (categoryId.equals("specialty_scientific_research")) {
            loadFromResource(a, R.xml.specialty_scientific_research);
        }
        else if (categoryId.equals("specialty_visioncare")) {
            loadFromResource(a, R.xml.specialty_visioncare);
        }
        else {
            // Any id not matched above falls back to the general profession resource.
            loadFromResource(a, R.xml.profession);
        }
    }

    /**
     * Replaces rather than appends to the item vector, so a second call discards earlier entries.
     */
    private void loadFromResource(Activity a, int which) {
        this.items = new Vector();
        this.activity = a;

        if (which!=-1)
            parseXmlInto(this.items, a, which);
    }

    /**
     * Walks the pull-parser events once. Each start tag closes the item being built by adding it
     * to the vector, then starts a new item only if the tag has attributes, storing their values
     * in order; text events set the text of the current item, and the last one before the next
     * start tag wins. For example, a root tag without attributes followed by two child tags, each
     * with one attribute and a text, gives two items: the root yields nothing, the first child is
     * added when the second child starts, and the second is added after the loop.
     */
    private void parseXmlInto(Vector items, Context context, int which)
    {
        ProfessionItem item = null;
            Resources res = context.getResources();
            XmlResourceParser xml = res.getXml(which);

            try {
                int event = xml.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    // End tags are ignored, so a text event that follows a child's end tag but
                    // comes before the next start tag still goes to that child's item.
                    if (event==xml.START_TAG) {
                        if (item!=null)
                            items.add(item);
                        item = null;
                        // The item is created lazily on the first attribute, so a tag with no
                        // attributes leaves item null and any text until the next start tag is
                        // dropped.
                        for (int i=0; i<xml.getAttributeCount(); i++) {
                            if (item==null)
                                item = new ProfessionItem(this);
                            item.addAttribute(xml.getAttributeValue(i));
                        }
                    }
                    else
                    if (event==xml.TEXT) {
                        if (item!=null) {
                            item.setText(xml.getText());
                        }
                    }
                    event = xml.next();
                }
                // The final item has no following start tag to add it, so it is added here.
                if (item!=null)
                    items.add(item);
            } catch (XmlPullParserException e) {
                Log.e("ub", e.toString());
            } catch (IOException e) {
                Log.e("ub", e.toString());
            } finally {
                // Closing in finally releases the parser on both the normal and the error path.
                xml.close();
            }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to getCount()-1 make Vector.get throw.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // A recycled view is reused as is; a new one is inflated from prof_list_item, whose root
        // the cast below takes to be a TextView.
        if (convertView==null)
            v = activity.getLayoutInflater().inflate(R.layout.prof_list_item, null);
        else
            v = convertView;

        TextView txt = (TextView)v;
        ProfessionItem item = (ProfessionItem)items.get(position);
        txt.setText(item.getText());

        return v;
    }
}
