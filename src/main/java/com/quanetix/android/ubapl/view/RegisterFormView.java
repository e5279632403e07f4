/*
 * Builds the registration screen: an inflated scrollable form with name, email, profession and
 * specialty inputs, and a centred progress overlay above it. refreshState re-checks every input on
 * each text change and spinner selection and sets the register button's label and enabled state;
 * it can also take a server error message to display. The fields are package-visible because the
 * profession and click listeners and the result callback read and change them directly. When the
 * activity reports optional registration, the button stays enabled and its label shows whether the
 * form is complete.
 */
package com.quanetix.android.ubapl.view;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.ProfessionListAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFormView extends RelativeLayout
{
    ScrollView scrollView;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    Spinner professionSpinner;
    Spinner specialtySpinner;
    TextView specialtyLabel;
    LinearLayout specialtyContainer;
    LinearLayout progressBar;
    private Button registerButton;

    private TextView errorView;
    /**
     * Read once at construction; when true the user may register with incomplete details.
     */
    private boolean optionalRegistration;

    public RegisterFormView(final UBActivity context, String key, Handler h)
    {
        super(context);
        setBackgroundColor(Color.WHITE);

        scrollView = (ScrollView)context.getLayoutInflater().
                inflate(R.layout.sync_register_sv, null);
        optionalRegistration = UBActivity.isRegoMethod(context);
        errorView = (TextView)scrollView.findViewById(R.id.login_error_tv);
        firstNameField = (EditText)scrollView.findViewById(R.id.first_name_et);
        lastNameField = (EditText)scrollView.findViewById(R.id.last_name_et);
        emailField = (EditText)scrollView.findViewById(R.id.email_et);
        // textWatcher is a field initializer and has already run before this constructor body, so
        // it is non-null here.
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);
        professionSpinner = (Spinner)scrollView.findViewById(R.id.profession_sp);
        professionSpinner.setAdapter(new ProfessionListAdapter(context,
                R.xml.profession));
        professionSpinner.setOnItemSelectedListener(new ProfessionSelectedListener(this, context));
        specialtyContainer = (LinearLayout)scrollView.findViewById(R.id.specialty_ll);
        specialtyLabel = (TextView)scrollView.findViewById(R.id.specialty_tv);
        specialtySpinner = (Spinner)scrollView.findViewById(R.id.specialty_sp);
        registerButton = (Button)scrollView.findViewById(R.id.register_b);
        registerButton.setOnClickListener(new RegisterClickListener(this, h, context, key));
        addView(scrollView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        progressBar = (LinearLayout)context.getLayoutInflater().
                inflate(R.layout.inverse_prog_bar, null);
        // The overlay stays hidden until a request starts; it is added after the scroll view, so
        // it draws on top of it.
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, lp);
        // Sets the initial button label and state before any input.
        refreshState(null);        
    }

    final void refreshState(String message)
    {
        Editable firstNameText = firstNameField.getText();
        Editable lastNameText = lastNameField.getText();
        Editable emailText = emailField.getText();

        String firstName = firstNameText.toString();
        String lastName = lastNameText.toString();
        String email = emailText.toString();
        boolean spinnersComplete = false;
        // Guards calls that arrive before both spinners are assigned. Position 0 of each spinner
        // is the placeholder, and the specialty matters only while its section is visible:
        // profession at position 2 with the section INVISIBLE counts as complete.
        if(professionSpinner != null && specialtySpinner != null)
            if(professionSpinner.getSelectedItemPosition() > 0 &&
                    (specialtySpinner.getSelectedItemPosition() > 0 ||
                    specialtyContainer.getVisibility() != View.VISIBLE))
                spinnersComplete = true;

        // A server message seeds the builder and, being non-empty, suppresses the name character
        // errors, which are only added to an empty builder.
        StringBuilder fields = new StringBuilder((message != null ? message : ""));
        boolean firstNameOK = validateName(firstName, fields);
        boolean lastNameOK = validateName(lastName, fields);
        // The email check adds no text; an invalid email only affects the button.
        boolean emailOK = isValidEmail(email);

        if(fields.length() > 0)
        {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(fields.toString());
        }
        else
        {
            errorView.setVisibility(View.GONE);
            errorView.setText("");
        }

        boolean allCorrect = (firstNameOK && lastNameOK && emailOK && spinnersComplete);
        // Example: with optional registration and an empty email, allCorrect is false, so the
        // button shows the optional label but stays enabled.
        if (optionalRegistration)
        {
            registerButton.setText((allCorrect ? R.string.register : R.string.register_optional));
            registerButton.setEnabled(true);
        }
        else
        {
            registerButton.setText(R.string.register);
            registerButton.setEnabled(allCorrect);
        }
    }
    
    private boolean isValidEmail(String email)
    {
        if (email == null || email.length() == 0) return false;
        
        int atIndex = email.indexOf('@');
        if (atIndex == -1) return false;
        
        int lastDotIndex = email.lastIndexOf('.');
        if (lastDotIndex == -1) return false;
        
        return (atIndex > 0 && lastDotIndex < email.length() -1 && lastDotIndex - atIndex > 1);
    }
    
    /**
     * Matches any character outside letters, digits and _ . @ * ! # space ( ) -; the final hyphen
     * is literal.
     */
    private Pattern nameFilter = Pattern.compile("[^0-9A-Za-z_.@*!# ()-]");
    
    private boolean validateName(String name, StringBuilder fields)
    {
        boolean retVal = false;

        // An empty name is invalid but adds no message.
        if(name != null && name.length() > 0)
        {
            Matcher m = nameFilter.matcher(name);
            if(m.find())
            {
                // Only the first problem reaches the error view, with the offending character
                // shown before the message.
                if(fields.length() == 0)
                {
                    fields.append(m.group()+" "+
                            getContext().getString(R.string.invalid_name_character_message));
                }
            }
            else retVal = true;
        }

        return retVal;
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
            refreshState(null);
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
            { /* do nothing */ }
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
            { /* do nothing */ }
      };
}
