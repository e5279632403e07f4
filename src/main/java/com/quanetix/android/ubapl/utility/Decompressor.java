package com.quanetix.android.ubapl.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Stored form: each text block is one zlib stream (java.util.zip Deflater, default settings) of UTF-8 text starting at its offset.
public class Decompressor {

    private DecodeResult result = DecodeResult.SUCCESS;

    private Decompressor() {
    }

    public static Decompressor create(Context context, byte[] data, int offset, boolean pubDbMode) {
        return new Decompressor();
    }

    /**
     * Inflates the block at offset: mode 5 a header (fields split by newlines or '|'), mode 6 a page of
     * topic text. Both are stored the same way.
     * @return the text, or "$Error$" and the reason; getResult() tells which
     */
    public String decompress(Context context, byte[] data, int offset, int mode) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    result = DecodeResult.TRUNCATED;
                    return "$Error$ block " + offset + " mode " + mode + " is truncated";
                }
                out.write(buf, 0, count);
            }
            result = DecodeResult.SUCCESS;
            return new String(out.toByteArray(), "UTF-8");
        } catch (DataFormatException e) {
            result = DecodeResult.BAD_DATA;
            return "$Error$ block " + offset + " mode " + mode + ": " + e.getMessage();
        } catch (UnsupportedEncodingException e) {
            result = DecodeResult.BAD_DATA;
            return "$Error$ " + e;
        } finally {
            inflater.end();
        }
    }

    public DecodeResult getResult() {
        return result;
    }

    /** Drops the line breaks a page's text has after list items and table markup, where HTML breaks anyway. */
    public String cleanup(String html) {
        return html.replaceAll("(</li>|<table[^>]*>|</?tr[^>]*>|</td>|</th>|</table>)<br/>", "$1");
    }
}
