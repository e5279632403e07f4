package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// form json: {"title": "..", "version": "..", "fields": [{"type": "text", "name": "term", "label": "..", "hint": "..", "required": false}, {"type": "select", "name": "..", "label": "..", "options": [{"label": "..", "value": ".."}]}, {"type": "hidden", "name": "st", "value": "M"}]}

/**
 * A medline search form built from its JSON description.
 * The search button sends a SearchData (rank = index of the form) to the submit handler.
 */
public class SearchFormView extends ScrollView implements View.OnClickListener {

	private SearchErrorCode exception = SearchErrorCode.none;
	private ArrayList fields = new ArrayList();
	private ArrayList paramNames = new ArrayList();
	private TextSearchField mainTextField = null;
	private String mainTextFieldParamName = null;
	private Handler submitHandler;
	private int index;

	public SearchFormView(UBActivity activity, String json, Handler submitHandler, int index) {
		super(activity);
		this.submitHandler = submitHandler;
		this.index = index;

		LinearLayout form = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.medl_search_form_ll, null);
		addView(form);
		LinearLayout fieldsLayout = (LinearLayout) form.findViewById(R.id.medl_form_fields_ll);

		if (json == null) {
			exception = SearchErrorCode.missing;
		} else {
			try {
				JSONObject jo = new JSONObject(json);
				((TextView) form.findViewById(R.id.medl_form_title_tv)).setText(jo.optString("title"));
				JSONArray ja = jo.optJSONArray("fields");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject jf = ja.getJSONObject(i);
					String type = jf.getString("type");
					String name = jf.getString("name");
					FormField field;
					if (type.equals("text")) {
						field = new TextSearchField(activity, jf.optString("hint"), jf.optString("label"), jf.optBoolean("required"));
						// the first text field is the main one
						if (mainTextField == null) {
							mainTextField = (TextSearchField) field;
							mainTextFieldParamName = name;
						}
					} else if (type.equals("select")) {
						ArrayList labels = new ArrayList();
						ArrayList values = new ArrayList();
						JSONArray options = jf.getJSONArray("options");
						for (int j = 0; j < options.length(); j++) {
							labels.add(options.getJSONObject(j).getString("label"));
							values.add(options.getJSONObject(j).getString("value"));
						}
						field = new SpinnerField(activity, labels, jf.optString("label"), labels, values, null, jf.optBoolean("required"),
								!isSelect(ja, i - 1), !isSelect(ja, i + 1));
					} else {
						field = new MedlineFieldValue(name, jf.optString("value"));
					}
					fields.add(field);
					paramNames.add(name);
					if (field.getView() != null)
						fieldsLayout.addView(field.getView());
				}
			} catch (JSONException e) {
				exception = SearchErrorCode.parse_error;
			}
		}

		Button searchButton = (Button) form.findViewById(R.id.medl_form_search_b);
		if (fields.size() > 0)
			searchButton.setOnClickListener(this);
		else
			searchButton.setVisibility(View.GONE);
	}

	private static boolean isSelect(JSONArray ja, int i) {
		JSONObject jf = ja.optJSONObject(i);
		return jf != null && jf.optString("type").equals("select");
	}

	public static String errorMessage(SearchErrorCode ec) {
		switch (ec) {
			case missing:
				return "The search form could not be downloaded.";
			case parse_error:
				return "The search form could not be read.";
			default:
				return "";
		}
	}

	public SearchErrorCode getException() {
		return exception;
	}

	public String getMainTextFieldParamName() {
		return mainTextFieldParamName;
	}

	public void activate() {
		if (mainTextField != null)
			mainTextField.getView().findViewById(R.id.et).requestFocus();
	}

	public void setSearchText(String s) {
		if (mainTextField != null)
			mainTextField.setValue(s);
	}

	/**
	 * show the values of a search in the fields; fields it has no value for are cleared
	 */
	public void applySearchData(SearchData sd) {
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.get(i);
			String value = sd.getValue((String) paramNames.get(i));
			if (value != null)
				field.setValue(value);
			else if (field.hasValue())
				field.clear();
		}
	}

	@Override
	public void onClick(View v) {
		String[] names = new String[fields.size()];
		String[] values = new String[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.get(i);
			if (field.isRequired() && !field.isComplete()) {
				Toast.makeText(getContext(), field.getName() + " is required.", Toast.LENGTH_SHORT).show();
				return;
			}
			names[i] = (String) paramNames.get(i);
			values[i] = field.getValue();
		}
		Message msg = new Message();
		msg.obj = new SearchData(names, values, index);
		submitHandler.sendMessage(msg);
	}
}
