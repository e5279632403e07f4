package com.quanetix.android.ubapl.utility;

import java.util.ArrayList;

public class StringUtil {

    /** Splits s at each occurrence of the literal delimiter, keeping empty fields. */
    public static String[] split(String s, String delimiter) {
        ArrayList<String> fields = new ArrayList<String>();
        int from = 0;
        int p = s.indexOf(delimiter);
        while (p != -1) {
            fields.add(s.substring(from, p));
            from = p + delimiter.length();
            p = s.indexOf(delimiter, from);
        }
        fields.add(s.substring(from));
        return fields.toArray(new String[fields.size()]);
    }
}
