package com.quanetix.android.ubapl.sync;

import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Downloads one PDB file (a book's i_/z_ files, an external resource db) into the data directory.
 */
public class SyncTransaction {

    /**
     * Request: GET {baseUrl}cogniq/update/pdb?id=<ck>&f=<fileName>&x=<prefix>&v=<version>&pr=<token>;
     * answer: the file size in decimal, '|', then the PDB bytes. The file is saved as
     * <fileName>_<token>.pdb in the storage directory of token.
     *
     * @param spr the progress reporter, may be null
     * @param storageDir the name of the storage directory
     * @param baseUrl the server url
     * @param ck the customer key
     * @param fileName the name of the database
     * @param prefix the kind of file ("i" index, "z" data, or the prefix of a resource db name)
     * @param version the category type or the date part of a resource db name
     * @param token the creator id, appended to the file name
     * @param label the text shown while downloading
     * @param textualProgress true to report the progress as text only
     * @return true if the file was downloaded
     */
    public boolean download(SyncProgressReporter spr, String storageDir, String baseUrl, String ck,
            String fileName, String prefix, String version, String token, String label, boolean textualProgress) {
        String path = UBActivity.buildStoragePath(storageDir, token);
        new File(path).mkdirs();
        String filePath = path + fileName.replace(':', 'a').replace('/', 'a') + "_" + token + ".pdb";
        String url = baseUrl + "cogniq/update/pdb?id=" + ck;
        try {
            url += "&f=" + URLEncoder.encode(fileName, "UTF-8") + "&x=" + prefix + "&v=" + version + "&pr=" + token;
        } catch (UnsupportedEncodingException e) {
        }
        Log.i("sync", "pdb url: " + url);
        FileOutputStream fout = null;
        boolean ok = false;
        try {
            fout = new FileOutputStream(filePath);
            ok = NetHelper.readBinaryUrlToFile(fout, url, spr, label, textualProgress);
            fout.close();
        } catch (IOException e) {
            Log.i("sync", "pdb download: " + e);
        }
        if (!ok) {
            new File(filePath).delete();
        }
        return ok;
    }
}
