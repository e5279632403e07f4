package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.IndexRecordSection;
import com.quanetix.android.ubapl.record.Record;

import java.util.ArrayList;

/**
 * Builds the heading lists of a topic for the heading dialogs: the top headings of the
 * topic on show, or a heading with the headings under it (IndexRecordSection items).
 */
public class HeadingListView {

	/**
	 * The top headings of the record shown in recordView; a tapped heading is sent
	 * (message obj: its IndexRecordSection) to the handler.
	 * @return the list layout, or null when the record has no headings
	 */
	public static LinearLayout buildHeadingList(Activity activity, RecordView recordView, Handler handler) {
		Record record = recordView.getRecord();
		if (!(record instanceof IndexRecord))
			return null;
		IndexRecordSection root = ((IndexRecord) record).getSection(activity);
		if (root == null || root.childCount() == 0)
			return null;
		ArrayList headings = new ArrayList();
		for (int i = 0; i < root.childCount(); i++)
			headings.add(root.getChild(i));
		return buildList(activity, record.getTitle(activity), headings, 0,
				new HeadingItemClickListener(headings, handler));
	}

	/**
	 * A heading and the headings under it (as given by IndexRecordSection.getFlatSections),
	 * indented by level.
	 */
	public static LinearLayout buildLinkList(Activity activity, ArrayList headings,
			AdapterView.OnItemClickListener listener) {
		String title = headings.isEmpty() ? "" : ((IndexRecordSection) headings.get(0)).title;
		return buildList(activity, title, headings, 1, listener);
	}

	private static LinearLayout buildList(Activity activity, String title, ArrayList headings, int indent,
			AdapterView.OnItemClickListener listener) {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.list_dialog_ll, null);
		((TextView) layout.findViewById(R.id.heading_tv)).setText(title);
		ArrayList<String> labels = new ArrayList<String>();
		for (Object o : headings) {
			IndexRecordSection section = (IndexRecordSection) o;
			StringBuilder label = new StringBuilder();
			for (int i = 0; i < section.level + indent; i++)
				label.append("    ");
			labels.add(label.append(section.title).toString());
		}
		ListView lv = (ListView) layout.findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		lv.setOnItemClickListener(listener);
		return layout;
	}
}
