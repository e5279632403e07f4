package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanetix.android.ubapl.record.JournalArticle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The decoding of a journal article record (record/JournalArticle): int32 1, int32 header length,
 * the zlib header "flags|articleId|title" at 8, the zlib body after the header.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalArticleTest {
  private Context context;

  @Before
  public void device() throws Exception {
    context = AppHost.device(null).app;
  }

  private static byte[] zlib(String text) throws Exception {
    Deflater deflater = new Deflater();
    deflater.setInput(text.getBytes("UTF-8"));
    deflater.finish();
    byte[] buffer = new byte[4096];
    int n = deflater.deflate(buffer);
    deflater.end();
    return Arrays.copyOf(buffer, n);
  }

  private static byte[] record(byte[] header, byte[] body) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(1);
    out.writeInt(8 + header.length);
    out.write(header);
    out.write(body);
    return bytes.toByteArray();
  }

  @Test
  public void anArticleDecodesToItsTitleIdAndText() throws Exception {
    byte[] data = record(zlib("AF|7003|Salt and blood pressure"),
        zlib("<t>• Halving salt lowers systolic pressure.</t>\nSee <I>the trial</I>."));
    JournalArticle article = new JournalArticle(context, 501, 2, data, data.length, null);
    assertTrue(article.isLoaded());
    assertEquals("Salt and blood pressure", article.getTitle(context));
    assertEquals("7003", article.getArticleId());
    assertEquals("ap:501-2-0", article.getUrl());
    assertNull(article.getHtml());
    article.loadContent(context);
    String html = article.getHtml();
    assertTrue(html, html.contains("<div id=\"fsmall\"><ul><li class=\"hang\">• Halving salt lowers systolic pressure."));
    assertTrue(html, html.contains("See <b><i>the trial</i></b>."));
  }

  @Test
  public void aBadHeaderLengthOrDamagedHeaderFailsTheArticle() throws Exception {
    byte[] data = record(zlib("AF|7003|Salt"), zlib("text"));
    data[7] = (byte) (data.length + 1);
    JournalArticle tooLong = new JournalArticle(context, 501, 0, data, data.length, null);
    assertFalse(tooLong.isLoaded());
    assertNull(tooLong.getTitle(context));

    byte[] header = zlib("AF|7003|Salt");
    data = record(Arrays.copyOf(header, header.length - 4), zlib("text"));
    assertFalse(new JournalArticle(context, 501, 0, data, data.length, null).isLoaded());

    assertFalse(new JournalArticle(context, 501, 0, new byte[] {0, 0, 0, 1}, 4, null).isLoaded());
  }
}
