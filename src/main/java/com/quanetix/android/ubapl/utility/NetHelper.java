/*
 * Static helpers for HTTP transfers and for packing big-endian integers and strings into byte
 * arrays. The URL readers open an HttpURLConnection and, when the first response code isn't 200,
 * ask once more on a fresh connection. They make up to three tries, but only a thrown exception
 * leads to another try; a second non-200 answer ends the call at once. readBinaryUrl fills a
 * caller's buffer, readUrl collects text, and downloadFile and readBinaryUrlToFile stream into a
 * FileOutputStream, rewinding it to where it started before each retry. postForm sends a UTF-8
 * form with Apache HttpClient, and fetchInBackground runs a GET through UrlFetchTask on a new
 * thread.
 */
package com.quanetix.android.ubapl.utility;

import android.os.Handler;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.SyncProgressReporter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetHelper {

    /**
     * Masks each byte to 0–255 so negative bytes don't sign-extend, then puts val1 in the high
     * byte: 0x12 and (byte)0xFF give 0x12FF, which is 4863.
     */
    public static final int bytesToShort(byte val1, byte val2) {
        int result = 0;
        result |= 0x00000000000000ff & val1;
        result <<= 8;
        result |= 0x00000000000000ff & val2;
        return result;
    }

    /**
     * Big-endian order, so bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304; the low half is already
     * masked to 16 bits, so OR-ing it leaves the high half intact.
     */
    public static final int bytesToInt(byte val1, byte val2, byte val3, byte val4) {
        int result = 0;
        result = bytesToShort(val1, val2);
        result <<= 16;
        result |= bytesToShort(val3, val4);
        return result;
    }


    /**
     * Returns the number of bytes placed from buffer[offset] on, or 0 on a non-200 answer or after
     * the third failed try. Reading stops at end of stream or once the buffer is full, because a
     * read of length 0 returns 0.
     */
    public static int readBinaryUrl(String urlstring, byte[] buffer, int offset, int maxlen, SyncProgressReporter progressHelper) {

		for (int k = 0; k < 3; k++) {
		    
	    	InputStream in = null;
	    	try {
	    	    URL url = new URL(urlstring);
	    	    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
	    	    // a malformed URL from the constructor above is retried like any other failure
	    	    try {
	    	    	int dwRetVal = 0;
		    
	    	    	dwRetVal = httpConn.getResponseCode();
	    	    
	    	    	// One extra request on a fresh connection before treating the code as a
	    	    	// failure.
	    	    	if (dwRetVal != HttpURLConnection.HTTP_OK) {
	    	    		httpConn = (HttpURLConnection) url.openConnection();		 
	    	    		dwRetVal = httpConn.getResponseCode();
	    	    	}
		    
	    	    	if (dwRetVal == HttpURLConnection.HTTP_OK) {
	    	    		in = httpConn.getInputStream();
	    	    		int bytesread = 0;
	    	    		int totbytes = 0;
	    	    		// Each read asks only for the space left after offset+totbytes: with a
	    	    		// 100-byte buffer, offset 10 and 60 bytes read, the next read asks for at
	    	    		// most 30.
	    	    		bytesread = in.read(buffer, totbytes + offset, buffer.length - (offset + totbytes));
	    	    		while (bytesread > 0) {
	    	    		    totbytes += bytesread;
	    	    		    bytesread = in.read(buffer, offset + totbytes, buffer.length - (offset + totbytes));
	    	    		}
	    	    		in.close();
			
	    	    		httpConn.disconnect();
	    	    		return totbytes;
	    	    	} else {
	    	    		Log.i("ub", "dwRet: " + dwRetVal + " " + urlstring);
	    	    		return 0;
	    	    	}
	    	    } catch (MalformedURLException e) {
	    	    	Log.i("ub", "PalmHelper.readBinaryUrl() 1: " + e.getMessage());
	    	    	if (in != null) {
	    	    		in.close();
	    	    	}
	    	    	if (progressHelper != null)
	    	    		progressHelper.showHint("PalmHelper.readBinaryUrl(), " + urlstring + ", me: " + e, true);
	    	    	return 0;
	    	    }
	    	} catch (Exception e) {
	    	    // The first two exceptions only log the attempt number and loop again; the third
	    	    // shows a hint and returns 0.
	    	    if (k >= 2) {
	    		Log.e("ub", e.toString());
	    		Log.i("ub", "PalmHelper.readBinaryUrl() 2: " + e.getMessage());
	    		e.printStackTrace();

	    		if (progressHelper != null)
	    			progressHelper.showHint("PalmHelper.readBinaryUrl(), " + urlstring + ", e: " + e, true);
	    		return 0;
	    	    }
	    	    
	    	}
	    	Log.i("ub", "readBinaryUrl try: " + (k + 1));
		}
		return 0;
    }

    /**
     * Returns the body with each line ended by a single '\n', or "" on a non-200 answer or after
     * three failed tries.
     */
    public static String readUrl(SyncProgressReporter helper, String urlstring) {
    	StringBuffer strVal = new StringBuffer();
    	for (int k = 0; k < 3; k++) {
    	    strVal.setLength(0);	// a try after a failed one reads the text again from its start
    	    try {
    	    	URL url = new URL(urlstring);
    	    	try {
    	    		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
    	    		// Bypasses any response cache for this request.
    	    		httpConn.setUseCaches(false);
    	    		int dwRetVal = 0;
    	    		dwRetVal = httpConn.getResponseCode();
    	    		if (dwRetVal != HttpURLConnection.HTTP_OK) {
    	    			httpConn = (HttpURLConnection) url.openConnection();
    	    			dwRetVal = httpConn.getResponseCode();
    	    		}
    	    		if (dwRetVal == HttpURLConnection.HTTP_OK) {
    	    			LineNumberReader rdrInput = new LineNumberReader(new InputStreamReader(httpConn.getInputStream()));
    	    			String stmp = rdrInput.readLine();
    	    			while (stmp != null ) {
    	    				strVal.append(stmp);
    	    				strVal.append('\n');
    	    				stmp = rdrInput.readLine();
    	    			}
    	    			rdrInput.close();
    	    		} else {
    	    			return "";
    	    		}
    	    	} catch (MalformedURLException e) {
    	    		if (helper != null) {
    	    			helper.showHint(e.toString(), true);
    	    		}
    	    		return "";
    	    	}
			} catch (Exception e) {
				if (k >= 2) {
					if (helper != null) {
						helper.showHint(e.toString(), true);
					}
					return "";
				}
				Log.i("ub", "readUrl try: " + (k + 1));
				continue;
			}
    	    // A successful read returns from within its own try, so the loop never runs again
    	    // after it.
    	    return strVal.toString();
    	}
		return strVal.toString();
    }
    
    /**
     * Returns the response body as a string, or "" when the request fails with a protocol or I/O
     * error, which is only logged.
     */
    public static String postForm(String uri, List<NameValuePair> nvp) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);
		BufferedReader in = null;
		String result = "";
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp,
					HTTP.UTF_8);
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			Log.e("PalmHelper", e.getMessage());
		} catch (IOException e) {
			Log.e("PalmHelper", e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e("PalmHelper", e.getMessage());
			}
		}
		return result;

	}

    /**
     * Returns at once; the handler later gets a Message whose obj is the response text, or null if
     * the fetch failed.
     */
    public static void fetchInBackground(UBActivity activity, String url, Handler handler) {
	new Thread(new UrlFetchTask(url, activity, handler)).start();
    }


    /**
     * True when at least one byte was written; false for a non-200 answer, an empty body, or three
     * failed tries.
     */
    public static boolean downloadFile(FileOutputStream of, String urlstring) {
	int totbytes = 0;
	long start = 0L;
	for (int k = 0; k < 3; k++) {
	    try {
		// a try after a failed one writes the file again from where it began
		totbytes = 0;
		// The first try records the channel position; later tries cut the file back to it, which
		// also moves the position there, so partial data from the earlier try is discarded.
		if (k == 0) start = of.getChannel().position(); else of.getChannel().truncate(start);
		boolean ret = false;
		byte[] buffer = new byte[10000];
		URL url = new URL(urlstring);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		int dwRetVal = 0;
		dwRetVal = httpConn.getResponseCode();
		if (dwRetVal != HttpURLConnection.HTTP_OK) {
		    httpConn = (HttpURLConnection) url.openConnection();
		    dwRetVal = httpConn.getResponseCode();
		}
		if (dwRetVal == HttpURLConnection.HTTP_OK) {
		    InputStream in = httpConn.getInputStream();
		    int bytesread = 0;
		    int datalen = 10000;
		    // Copies in 10000-byte chunks until read returns -1.
		    bytesread = in.read(buffer, 0, datalen);
		    while (bytesread != -1) {
			totbytes += bytesread;
			of.write(buffer, 0, bytesread);
			bytesread = in.read(buffer, 0, datalen);
		    }
		    if (totbytes > 0)
			ret = true;
	    
	    	}
	    		return ret;
	    } catch (Exception e) {
	    	if (k >= 2) {
	    		Log.e("ub", "exception: " + e);
	    		return false;
	    	}
	    	Log.i("ub", "downloadFile try: " + (k + 1));
	    }
	}
	return false;
    }

	
    public static boolean readBinaryUrlToFile(FileOutputStream of, String urlstring,
    		SyncProgressReporter helper, String statusText, boolean onlyUseTextualProgress) {
    	return readBinaryUrlToFile(of, urlstring, helper, statusText, onlyUseTextualProgress, true);
    }

    /**
     * Streams the body into the file, reports percentage progress through the helper and returns
     * whether enough bytes arrived. With the header flag set, the body starts with its decimal
     * length and a '|', as in "1234|", and only the bytes after the pipe are written. Without it,
     * Content-Length gives the expected size.
     */
    public static boolean readBinaryUrlToFile(FileOutputStream of, String urlstring,
    		SyncProgressReporter helper, String statusText, boolean onlyUseTextualProgress, boolean firstTwentyBytesHasFileSize) {
    	long totbytes = 0L;
    	long datalen = 1L;
    	long start = 0L;
    	for (int k = 0; k < 3; k++) {
    	    try {
    	    	// a try after a failed one writes the file again from where it began
    	    	if (k == 0) start = of.getChannel().position(); else of.getChannel().truncate(start);
    	    	byte[] buffer = new byte[10000];
    	    	URL url = new URL(urlstring);
    	    	HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
    	    	int dwRetVal = 0;
    	    	dwRetVal = httpConn.getResponseCode();
    	    	if (dwRetVal != HttpURLConnection.HTTP_OK) {
    	    		httpConn = (HttpURLConnection) url.openConnection();
    	    		dwRetVal = httpConn.getResponseCode();
    	    	}
    	    	if (dwRetVal == HttpURLConnection.HTTP_OK) {
    	    		InputStream in = httpConn.getInputStream();
    	    		int bytesread = 0;    		
    	    		if (firstTwentyBytesHasFileSize) {
    	    			// the header holds the decimal file size, terminated by '|'
	    	    		bytesread = in.read(buffer, 0, 20);
	    	    		int loc = 0;
	    	    		boolean foundPipe = false;
	    	    		StringBuffer dls = new StringBuffer("");
	    	    		for (loc = 0; loc < bytesread; loc++) {
	    	    			char ch = (char)buffer[loc];
	    	    			if (ch == '|') {
	    	    				foundPipe = true;
	    	    				break;
	    	    			}
	    	    			dls.append((char)buffer[loc]);
	    	    		}
	    	    		if (foundPipe == false) {
	    	    			Log.i("sync", "readBinaryUrlToFile, no pipe"); 
	    	    			Log.i("ub", "readBinaryUrlToFile, no pipe"); 
	    	    			return false;
	    	    		}
	    	    		// A non-numeric header throws NumberFormatException, which the general
	    	    		// catch below turns into false.
	    	    		datalen = Integer.parseInt(dls.toString());
	    	    		// For example, 20 bytes read with the pipe at loc 4 leave 15 data bytes,
	    	    		// starting at index 5.
	    	    		bytesread = bytesread - (loc + 1);
	    	    		totbytes += bytesread;
	    	    		of.write(buffer, loc + 1, bytesread);
    	    		} else {
    	    			datalen = httpConn.getContentLength();
    	    		}
    	    		if (helper != null)
    	    			helper.setText(statusText);
    	    		long custPer = -1;
    	    		bytesread = in.read(buffer, 0, 10000);
    	    		while (bytesread != -1) {
    	    			totbytes += bytesread;
    	    			of.write(buffer, 0, bytesread);
    	    			// Progress and cancellation are checked only when a helper exists and the
    	    			// size is positive; a cancel stops the copy, and the size test below still
    	    			// decides the result.
    	    			if ((helper != null) && (datalen > 0)) {
    	    				if (helper.isCancelRequested()) {
    	    					break;
    	    				}
    	    				// The helper is told only when the whole percentage changes, so 1000
    	    				// of 4000 bytes shows 25.
    	    				long per = (totbytes * 100)/datalen;
    	    				if (per != custPer) {
    	    					custPer = per;
    	    					helper.setText(statusText + " (" + per + "%)");
    	    					if (onlyUseTextualProgress == false)
    	    						helper.setProgress((int)per, 100);
    	    				}
    	    			}
    	    			bytesread = in.read(buffer, 0, 10000);
    	    		}
    	    	} else {
    	    		Log.i("ub", "dwret:" + dwRetVal);
    	    		return false;
    	    	}
    	    } catch (SocketException ie) {
    	    	// On a socket error the first two tries reset the counters and loop again; the
    	    	// third returns false.
    	    	Log.e("ub", "socket exception: " + ie);
    	    	if (k < 3) {
    	    		totbytes = 0;
    	    		datalen = 1;
    	    		if (k < 2)
    	    			continue;
    	    	} else {
    	    		helper.showHint("readBinaryUrlToFile: " + ie , true);
    	    	}
    	    	return false;
    	    } catch (Exception e) {
    	    	// Any other exception ends the call with false, with no further try.
    	    	if (helper != null)
    	    		helper.showHint("readBinaryUrlToFile: " + e , true);
    	    	Log.e("ub", "readBinaryUrlToFile, urlstring: " + urlstring + ", e: " + e);
    	    	return false;
    	    }
    	    // Success means within 10 bytes of the expected size or past 90 percent of it: with
    	    // 1000 expected, 901 passes and 900 fails. An unknown Content-Length of -1 always
    	    // passes.
    	    return ((totbytes + 10) >= datalen) || (((totbytes  + (datalen/10)) > datalen));
    	}
		return false;
    }

    /**
     * Big-endian int at buf[offset] to buf[offset+3], the inverse of writeInt.
     */
    public static final int readInt(byte[] buf, int offset) {
    	return bytesToInt(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]);
    }

    /**
     * Reads single-byte characters up to a zero byte or the end of the array; the zero itself is
     * left out.
     */
    public static String readCString(byte[] buf, int offset) {
    	StringBuffer retVal = new StringBuffer(buf.length - offset);
    	while ((offset < buf.length) && (buf[offset] != 0)) {
    		retVal.append((char)buf[offset]);
    		offset++;
    	}
    	return retVal.toString();
    }

    public static final void writeInt(byte[] buf, int offset, int val) {
    	buf[3 + offset] = (byte)(val & 0x000000ff);
    	buf[2 + offset] = (byte)((val >> 8) & 0x000000ff);
    	buf[1 + offset] = (byte)((val >> 16) & 0x000000ff);
    	buf[0 + offset] = (byte)((val >> 24) & 0x000000ff);
    }

    /**
     * Copies at most len bytes, or fewer if the array ends first.
     */
    public static String readString(byte[] buffer, int offset, int len) {
    	StringBuffer retVal = new StringBuffer(len);
    	int ctr = offset;
    	while ((ctr < buffer.length) && ((ctr - offset) < len)) {
    		retVal.append((char)buffer[ctr++]);
    	}
    	return retVal.toString();
    }

    /**
     * Treats the first four chars as the bytes of an int in reverse order, so charAt(0) becomes
     * the lowest byte; strings longer than four chars give -1.
     */
    public static final int getInt(String s) {
    	if (s.length() > 4)
    		return -1;
    	return bytesToInt((byte)s.charAt(3), (byte)s.charAt(2), (byte)s.charAt(1), (byte)s.charAt(0));
    }
}
