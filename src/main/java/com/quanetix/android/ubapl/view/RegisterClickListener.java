/*
 * Collects the registration form's names, email, profession and specialty, starts a registration
 * request on a worker thread, and locks the form behind a progress overlay until
 * RegisterResultCallback answers. Profession and specialty are sent as the first attribute of the
 * selected item, or null when no real choice applies.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.ProfessionItem;
import com.quanetix.android.ubapl.sync.ServerRequestTask;

class RegisterClickListener implements View.OnClickListener
{
    final RegisterFormView form;
    final Handler handler;
    final UBActivity activity;
    final String serverKey;

    RegisterClickListener(RegisterFormView rfv, Handler h,
            UBActivity a, String k)
    {
        form = rfv;
        handler = h;
        activity = a;
        serverKey = k;
    }

    public void onClick(View view)
    {
        if(handler != null)
        {
            String profession = null;
            // Position 0 is treated as the placeholder entry, so it sends no profession.
            if(form.professionSpinner.getSelectedItemPosition() > 0)
            {
                ProfessionItem pi = (ProfessionItem)form.professionSpinner.getSelectedItem();

                if(pi != null) profession = pi.getAttribute(0);
            }
            String specialty = null;

            // A specialty counts only while its section is visible; a leftover selection in a
            // hidden section is not sent.
            if (form.specialtyContainer.getVisibility() == View.VISIBLE
                    && form.specialtySpinner.getSelectedItemPosition() > 0)
            {
                ProfessionItem si = (ProfessionItem)form.specialtySpinner.getSelectedItem();
                if(si != null) specialty = si.getAttribute(0);
            }

            // The callback Handler is created on the click's thread, so results are handled there
            // and not on the worker.
            ServerRequestTask syncTask = new ServerRequestTask(
                    activity, serverKey,
                    form.firstNameField.getText().toString(),
                    form.lastNameField.getText().toString(),
                    form.emailField.getText().toString(), profession,
                    specialty, new Handler(new RegisterResultCallback(this)));
            Thread t = new Thread(syncTask);
            t.start();
            form.progressBar.setVisibility(View.VISIBLE);
            // Disables the scroll view's single child, which holds all the inputs and the button.
            UBActivity.setViewGroupEnabled((ViewGroup)form.scrollView.
                    getChildAt(0), false);
        }
    }
}
