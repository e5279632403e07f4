/*
 * Turns a click on a journal article into a WebRecord and posts it as a Message object to the
 * adapter's handler.
 */
package com.quanetix.android.ubapl.record;

import android.net.Uri;
import android.os.Message;
import android.view.View;

class ArticleClickListener implements View.OnClickListener {
  final JournalAdapter adapter;
  final int position;
  final JournalArticle article;

  ArticleClickListener(JournalAdapter ad, int pos, JournalArticle art) {
    adapter = ad;
    position = pos;
    article = art;
  }

  @Override
  public void onClick(View view) {
    // Fills the journal's URL template: every $RECNUM$, $TITLE$ (URI-encoded) and $UI$ becomes the
    // position, title and article id.
    String url = adapter.journal.tocUrl.replace("$RECNUM$", "" + position);
    url = url.replace("$TITLE$", Uri.encode(article.title));
    url = url.replace("$UI$", "" + article.getArticleId());

    WebRecord r = new WebRecord(url, article.category, article.title);
    Message m = new Message();
    m.obj = r;
    adapter.handler.sendMessage(m);
  }
}
