package com.quanetix.android.ubapl.record;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

/**
 * Adapter for a journal's articles. Only the row at journal.articleIndex is expanded, and -1
 * collapses every row.
 */
class JournalAdapter extends BaseAdapter {
  final Journal journal;
  final LayoutInflater inflater;
  final Handler handler;

  JournalAdapter(Journal journal, LayoutInflater inflater, Handler handler) {
    this.journal = journal;
    this.inflater = inflater;
    this.handler = handler;
  }

  @Override
  public int getCount() {
    return journal.articles.size();
  }

  @Override
  public Object getItem(int position) {
    return journal.articles.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RelativeLayout rl = null;
    JournalArticle article = (JournalArticle) getItem(position);
    if (convertView == null) {
      // Inflated without a parent, so layout params come from the list.
      rl = (RelativeLayout) inflater.inflate(R.layout.toc_entry_rl, null);
    } else {
      rl = (RelativeLayout) convertView;
    }
    ImageView citationIV = (ImageView) rl.findViewById(R.id.toc_citation_iv);
    // A new listener is made on every bind, because recycled rows must not keep another position
    // or expanded state.
    ToggleClickListener listener = new ToggleClickListener(this,
        (journal.articleIndex == position), position);
    RelativeLayout header = (RelativeLayout) rl.findViewById(R.id.header_rl);
    header.setOnClickListener(listener);
    citationIV.setImageResource((journal.articleIndex == position)
        ? R.drawable.btn_toc_data_showing : R.drawable.btn_toc_data_hiding);
    citationIV.setOnClickListener(listener);
    RelativeLayout finger = ((RelativeLayout) rl.findViewById(R.id.toc_citation_triangle_rl));
    finger.setVisibility((journal.articleIndex == position) ? View.VISIBLE : View.GONE);
    TextView title = (TextView) rl.findViewById(R.id.toc_entry_tv);
    title.setText(article.title);
    Button onlineButton = (Button) rl.findViewById(R.id.toc_online_b);
    // The online button and its listener exist only when tocUrl is set. The listener's template
    // replacement needs a non-null tocUrl.
    boolean onlineMode = (journal.tocUrl != null);
    onlineButton.setVisibility(onlineMode ? View.VISIBLE : View.GONE);
    if (onlineMode) {
      onlineButton.setOnClickListener(new ArticleClickListener(this, position, article));
    }
    RelativeLayout body = (RelativeLayout) rl.findViewById(R.id.body_rl);
    body.setVisibility((journal.articleIndex == position) ? View.VISIBLE : View.GONE);
    WebView browser = (WebView) rl.findViewById(R.id.toc_entry_wv);
    if (journal.articleIndex == position) {
      String data = article.getHtml();
      // Content is loaded lazily on first expansion, inside getView.
      if (data == null) {
        article.loadContent(body.getContext());
        data = article.getHtml();
      }
      browser.loadDataWithBaseURL(article.getUrl(), data, "text/html", "utf-8", null);
      browser.setBackgroundColor(Color.TRANSPARENT);
    } else {
      // Collapsed rows load an empty page, so a recycled WebView stops showing another article's
      // HTML.
      browser.loadDataWithBaseURL("ap:blank", "", "text/html", "utf-8", null);
    }
    return rl;
  }
}
