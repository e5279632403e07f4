/*
 * Reacts to a profession choice on the registration form. When the chosen item has a second
 * attribute, that attribute names the specialty list to load into the specialty spinner, which is
 * then shown; otherwise the specialty section is hidden. Either way the form is re-validated,
 * since refreshState counts a hidden specialty section as complete.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.ProfessionItem;
import com.quanetix.android.ubapl.adapters.ProfessionListAdapter;

class ProfessionSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
{
    final RegisterFormView form;
    final UBActivity activity;

    ProfessionSelectedListener(RegisterFormView v, final UBActivity a)
    {
        form = v;
        activity = a;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        ProfessionItem pi = (ProfessionItem)((ProfessionListAdapter)form.professionSpinner.
                getAdapter()).getItem(position);

        // The else branch uses INVISIBLE, which keeps the section's space in the layout;
        // refreshState treats any state other than VISIBLE as not needing a specialty.
        if(pi.getAttributeCount() > 1)
        {
            // The selected row view is cast to a TextView; its visible text starts the specialty
            // prompt.
            String professionName = (String)((TextView)view).getText();
            String specialtyType = pi.getAttribute(1);

            String specialtyPrompt = professionName+" "+
                    activity.getString(R.string.specialty_text);

            form.specialtyLabel.setText(specialtyPrompt);
            form.specialtySpinner.setPrompt(specialtyPrompt);;
            form.specialtySpinner.setAdapter(new ProfessionListAdapter(activity,
                    specialtyType));
            // A fresh listener is set with each new adapter, so specialty choices also trigger
            // re-validation.
            form.specialtySpinner.setOnItemSelectedListener(new SpecialtySelectedListener(
                    this));
            form.specialtyContainer.setVisibility(View.VISIBLE);
            // Scrolls down 100 pixels to bring the newly shown specialty section into view.
            form.scrollView.scrollBy(0, 100);
        }
        else form.specialtyContainer.setVisibility(View.INVISIBLE);

        form.refreshState(null);
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
