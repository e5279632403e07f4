/*
 * Builds a username and password dialog whose title and OK label both come from mainText, with an
 * optional learn-more button and a centred progress overlay. A text watcher re-runs refreshState
 * on each edit; it enables OK only while both fields are non-empty and shows any message passed
 * in, such as a server error. Pressing OK hands the fields and the newAcct flag to
 * UserPassClickListener, and UserPassResultCallback later hides the overlay and re-enables root on
 * error.
 */
package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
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

public class UserPassDialogView extends RelativeLayout
{
    /**
     * Package-visible so the click listener and result callback can read the fields and toggle the
     * inputs.
     */
    LinearLayout root;
    EditText usernameField, passwordField;
    LinearLayout progressBar;
    
    private TextView errorView;
    private Button okButton, learnMoreButton;
    
    public UserPassDialogView(final UBActivity context, String key, 
            Handler h, Handler learnMoreHandler, boolean newAcct, String mainText)
    {
        super(context);
        
        root = (LinearLayout)context.getLayoutInflater().inflate(
                R.layout.user_pass_dialog_ll, null);   
        TextView mainTV = (TextView)root.findViewById(R.id.title_tv);
        // The title shows mainText followed by a colon, and the same text labels the OK button.
        mainTV.setText(mainText+":");

        errorView = (TextView)root.findViewById(R.id.error_tv);        
        usernameField = (EditText)root.findViewById(R.id.username_et);
        // textWatcher is a field initializer and runs before this constructor body, so it is
        // non-null here.
        usernameField.addTextChangedListener(textWatcher);
        passwordField = (EditText)root.findViewById(R.id.password_et);
        passwordField.addTextChangedListener(textWatcher);
        
        okButton = (Button)root.findViewById(R.id.ok_b);
        okButton.setText(mainText);
        OnClickListener bl = new UserPassClickListener(this, h, context, 
                key, newAcct);
        okButton.setOnClickListener(bl);

        learnMoreButton = (Button)root.findViewById(R.id.learn_more_b);
        String learnMoreURL = context.getString(R.string.learn_more_url);
        // The button is wired only when a handler exists and the URL string is longer than 15
        // characters; otherwise it is disabled.
        if(learnMoreHandler != null && learnMoreURL != null && 
                learnMoreURL.length() > 15)
        {
            learnMoreButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v) 
                { 
                    Message m = new Message();
                    // The URL goes to the learn-more handler as the message object.
                    m.obj = learnMoreURL;
                    learnMoreHandler.sendMessage(m);
                }
            });
        }
        else learnMoreButton.setEnabled(false);

        addView(root, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT));
                
        // The overlay is inflated from the layout's parser and added after root, so it draws over
        // the dialog.
        XmlResourceParser layout = context.getResources().getLayout(R.layout.inverse_prog_bar);
        progressBar = (LinearLayout)context.getLayoutInflater().
                inflate(layout, null);

        // Hidden until a request starts.
        progressBar.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,  
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, lp);

        // Sets the initial button state, which is disabled while both fields are empty.
        refreshState(null);
    }
    
    /**
     * Only tests that the text is non-empty; the builder and field name are not used, so the error
     * view shows only a message passed in.
     */
    private boolean isFilled(String text, StringBuilder fields, 
            String fieldName)
    {
        return (text != null && text.length() > 0);
    }

    final void refreshState(String message)
    {
        Editable usernameText = usernameField.getText();
        Editable passwordText = passwordField.getText();
        
        // A null Editable is treated as empty text.
        String username = (usernameText == null ? "" : usernameText.toString());
        String password = (passwordText == null ? "" : passwordText.toString());
        StringBuilder fields = new StringBuilder((message == null ? "" : 
                message));
        Context ctx = getContext();
        boolean usernameOK = isFilled(username, fields, 
                ctx.getString(R.string.username_lc));
        boolean passOK = isFilled(password, fields, 
                ctx.getString(R.string.password_lc));
        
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
        
        okButton.setEnabled(usernameOK && passOK);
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
