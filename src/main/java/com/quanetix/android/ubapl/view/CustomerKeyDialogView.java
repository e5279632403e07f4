/*
 * Builds a customer-key entry dialog from an inflated layout and keeps its OK button enabled only
 * while the key is non-empty and contains only letters, digits, underscores and hyphens. A text
 * watcher re-validates on every edit. refreshState can also take a server error message, which is
 * shown in place of the local character error. Pressing OK hands the key to
 * CustomerKeyClickListener, which reads keyField and root directly.
 */
package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerKeyDialogView extends RelativeLayout
{
    /**
     * Package-visible so the click listener and result callback can read the key and enable or
     * disable the whole form.
     */
    LinearLayout root;
    EditText keyField;
    
    private TextView errorView;
    private Button okButton;
    
    public CustomerKeyDialogView(final UBActivity context, String key, 
            Handler h)
    {
        super(context);
        root = (LinearLayout)context.getLayoutInflater().inflate(
                R.layout.customer_key_dialog_ll, null);
        errorView = (TextView)root.findViewById(R.id.error_tv);        
        keyField = (EditText)root.findViewById(R.id.cust_key_et);
        okButton = (Button)root.findViewById(R.id.ok_b);
        OnClickListener bl = new CustomerKeyClickListener(this, h, context, 
                key);
        okButton.setOnClickListener(bl);
        addView(root, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Runs before the watcher is attached, so the button starts disabled for the empty field.
        refreshState(null);
        // textWatcher is a field initializer, which runs before this constructor body, so it is
        // already non-null here.
        keyField.addTextChangedListener(textWatcher);
    }
    
    /**
     * Matches any single character outside letters, digits, underscore and hyphen; one match makes
     * the key invalid.
     */
    private Pattern keyPattern = Pattern.compile("[^0-9A-Za-z_\\-]");
    
    private boolean validateKey(String key, StringBuilder fields, 
            String fieldName)
    {
        boolean retVal = false;
        
        // An empty or null key is invalid but adds no message, so an empty field disables OK
        // without showing an error.
        if(key != null && key.length() > 0)
        {
            Matcher m = keyPattern.matcher(key);
            if(m.find())
            {
                // Only the first error is kept: a message already in the builder, such as a server
                // error, suppresses this one. For "ab c" the reported character is the space.
                if(fields.length() == 0)
                {
                    Context ctx = getContext();
                    fields.append(m.group()+" "+
                            ctx.getString(R.string.invalid_character_message_1)+" "+
                            fieldName+" "+ctx.getString(R.string.
                            invalid_character_message_2));
                }            
            }
            else retVal = true;
        }
        
        return retVal;
    }

    final void refreshState(String message)
    {
        Editable keyText = keyField.getText();
        
        String key = keyText.toString();
        // A non-null message seeds the builder, so it is displayed even when the key itself is
        // valid.
        StringBuilder fields = new StringBuilder((message == null ? "" : 
                message));
        boolean keyOK = validateKey(key, fields, 
                getContext().getString(R.string.customer_key));
        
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
        
        okButton.setEnabled(keyOK);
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
