/*
 * Requests a user's profile from the server in the constructor and sorts the reply into a
 * SyncStatus, with an optional redirect URL. The full reply is kept in okResponse only when the
 * status ends as OK. saveProfile writes that OK reply to profilefile in the profile directory, and
 * readCachedProfile reads it back. needsSync uses the cached text at startup, comparing it with a
 * fresh request's OK reply, to decide whether a new sync is worthwhile. loadCatsAndJournals parses
 * the same reply format into categories and SyncJournal objects for a DataStore, and
 * getErrorMessage maps failure statuses to string resources.
 */
package com.quanetix.android.ubapl.sync;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A user profile as returned by the server's profile request.
 */
public class Profile {
    private String userId;
    private String deviceId;
    private String userProfile;
    /**
     * Starts at 1 and is replaced by UBActivity.takeUsageStat only when the constructor sends a
     * request.
     */
    private int profileLevel;
    private boolean tablet;
    private String response;
    /**
     * Non-null only when the constructor finishes with status OK; saveProfile and isProfileChanged
     * rely on that.
     */
    private String okResponse;
    /**
     * Stays NULL when the reply is non-empty, has no badkey, and starts with neither redirect nor
     * OK.
     */
    private SyncStatus status;
    private String redirectUrl;

    /**
     * creates a profile.
     * @param a the context of the profile
     * @param url the url
     * @param phone the phone number to the profile is about.
     * @param isInitialLogin true if this request is for an initial login.
     * @param redirect the url to connect to instead of the default url. null means to request the profile from url.
     */
    public Profile(UBActivity a, String url, String phone, boolean isInitialLogin, String redirect) {
        userId = null;
        deviceId = null;
        userProfile = null;
        profileLevel = 1;
        tablet = false;
        okResponse = null;
        status = SyncStatus.NULL;
        redirectUrl = null;
        // A given redirect skips the network request entirely, so the profile holds only the
        // redirect URL and REDIRECT status.
        if (redirect != null) {
            redirectUrl = redirect;
            status = SyncStatus.REDIRECT;
        } else {
            userId = phone;
            deviceId = AppSettings.getCreatorId(a);
            userProfile = UBActivity.getPartnerId(a);
            profileLevel = UBActivity.takeUsageStat(a);
            tablet = a.isTablet();
            String devId = UBActivity.getDeviceIdOrAndroidId(a);
            try {
                devId = URLEncoder.encode(devId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder u = new StringBuilder(url + "cogniq");
            u.append("/update/profile?su=");
            u.append(UBActivity.getUserName());
            u.append("|");
            u.append(devId);
            u.append("&id=");
            u.append(phone);
            u.append("&d=t");
            u.append("&dt=");
            u.append(UBActivity.getUserAgentEncoded(a));
            u.append("&p=");
            u.append(userProfile);
            u.append("&pl=" + UBActivity.getPlatformCode(a.isTablet()));
            u.append("&ver=6.4");
            u.append("&pv=");
            u.append("&pr=");
            u.append(deviceId);
            if (isInitialLogin) {
                u.append("&in=t");
            }
            // Bars and spaces are escaped here, after building, because su joins user name and
            // device id with a bar and the user name is appended unescaped.
            String profileUrl = u.toString().replace("|", "%7C").replace(" ", "%20");
            Log.i("sync","profile url: " + profileUrl);
            response = NetHelper.readUrl(null, profileUrl);
            if (response.length() == 0) {
                status = SyncStatus.ZERO_LENGTH_RESPONSE;
            } else {
                // This is checked before any other marker, so badkey anywhere in the reply wins
                // over a leading OK or redirect.
                if (response.indexOf("badkey") >= 0) {
                    status = SyncStatus.BAD_KEY;
                } else {
                    if (response.startsWith("redirect")) {
                        // the redirect url is on the second line
                        redirectUrl = response.substring(response.indexOf("\n")+1);
                        redirectUrl = redirectUrl.split("\n")[0];
                        status = SyncStatus.REDIRECT;
                    }
                    try {
                        if (response.startsWith("OK") || response.startsWith("ok")) {
                            // A first line such as OK:/p carries a redirect path after the colon.
                            // Example: OK:/p, newline, 0 gives redirect /p and, because the count
                            // is 0, status REDIRECT; the finally block then makes it the base URL
                            // followed by cogniq/p.
                            if (response.charAt(2) == ':') {
                                redirectUrl = response.substring(3);
                                redirectUrl = redirectUrl.split("\n")[0];
                            }
                            status = SyncStatus.OK;


                            StringTokenizer st = new StringTokenizer(response, "\n");
                            st.nextToken(); // burn ok
                            // The second line must be a message count; if it is missing or not a
                            // number, the catch sets BAD_PROFILE_DATA.
                            String msgCount = st.nextToken();
                            if (Integer.parseInt(msgCount) == 0 && redirectUrl != null) {
                                // no messages but a redirect: follow the redirect
                                status = SyncStatus.REDIRECT;
                            }


                            // A count above zero keeps the status OK even when a redirect is
                            // present, and only then is the reply kept for saving.
                            if (status == SyncStatus.OK) {
                                okResponse = response;
                            }
                        }

                    } catch (NumberFormatException | NoSuchElementException nfe) {
                        status = SyncStatus.BAD_PROFILE_DATA;
                    } finally {
                        // Runs for every non-empty reply without badkey, including the catch path,
                        // so a relative redirect from either branch is joined to the configured
                        // base URL.
                        if (redirectUrl != null && !redirectUrl.startsWith("http")) {
                            redirectUrl = AppSettings.getInstance(a).getBaseUrl(a) + "cogniq" + redirectUrl;
                        }
                        Log.i("sync","redirecURL: " + redirectUrl);
                    }
                }
            }
        }
    }

    /**
     * get an error message
     *
     * @param code return code back from user profile request
     * @return String explaining the error
     */
    public static String getErrorMessage(Context c, SyncStatus code, String response) {
        String s;
        switch (code) {
            case ZERO_LENGTH_RESPONSE: {
                s = c.getString(R.string.error_zero_length_msg);
                break;
            }
            case BAD_KEY: {
                s = c.getString(R.string.error_bad_key_msg);
                break;
            }
            case BAD_PROFILE_DATA: {
                s = c.getString(R.string.error_bad_profile_msg);
                break;
            }
            case NO_PROFILE_DATA: {
                s = c.getString(R.string.error_no_profile_msg);
                break;
            }
            // Every other status, including OK, REDIRECT and NULL, lands here and appends at most
            // the first 100 characters of response, so response must not be null for these.
            default: {
                s = c.getString(R.string.error_profile_unknown_msg) + " " + response.substring(0, Math.min(response.length(), 100));
                break;
            }
        }
        return s;
    }


    public static void loadCatsAndJournals(String profileData, DataStore dataStore, String edmDirectory, String creatorId) {
        // StringTokenizer drops empty tokens, so blank lines vanish. The reply is read as a
        // skipped first line, a category count n, n category lines, one more skipped line, then
        // one journal per remaining line.
        StringTokenizer st = new StringTokenizer(profileData, "\n");
        st.nextToken(); // burn ok
        int nCats = Integer.parseInt(st.nextToken());
        for (int index = 0; index < nCats; index++) {
            // A malformed category line is logged and skipped; the outer tokenizer has already
            // consumed it, so the following lines stay aligned.
            try {
                String s = st.nextToken();
                StringTokenizer f = new StringTokenizer(s, "\n|");
                String catName = f.nextToken();
                String catId = f.nextToken();
                f.nextToken(); // total count, not used
                int version = 0;
                int type = 0;
                // Example: Recipes|12|40|3|1 adds category Recipes with id 12, version 3 and type
                // 1, while Recipes|12|40 gives version 0 and type 0. A version without a type
                // throws, and the line is skipped.
                if (f.hasMoreTokens()) {
                    version = Integer.parseInt(f.nextToken());
                    type = Integer.parseInt(f.nextToken());
                }
                dataStore.addCategory(catName, Integer.parseInt(catId), version, type);
            } catch (NoSuchElementException nsee) {
                Log.e("sync", "Profile.setCatsAndJournals: " + nsee);
            } catch (NumberFormatException nfe) {
                Log.e("sync", "Profile.setCatsAndJournals: " + nfe);
            }
        }
        st.nextToken();
        // Journal lines are not caught: a line with fewer than seven bar-separated fields throws
        // NoSuchElementException out of this method, and onJournalsLoaded is then not called.
        while ( st.hasMoreTokens() ) {
            String journalData = st.nextToken();
            StringTokenizer tokenizer = new StringTokenizer(journalData, "\n|");
            String journalDescription = tokenizer.nextToken();
            String dataId = tokenizer.nextToken();
            String journalNameWithExt = tokenizer.nextToken();
            String category = tokenizer.nextToken();
            String journalFileName = tokenizer.nextToken();
            String link = tokenizer.nextToken();
            String flags = tokenizer.nextToken();
            SyncJournal journal = new SyncJournal(edmDirectory, journalDescription, journalNameWithExt, dataId, category, journalFileName, link, flags, creatorId);
            dataStore.addJournal(journal);
        }
        dataStore.onJournalsLoaded();
    }

    // used to decide if we should contact the dataserver for new journals.
    private static boolean isProfileChanged(String old, UBActivity c, String url, String phone) {
        // Makes a fresh network request. A reply that does not end as OK leaves okResponse null,
        // which never equals the cached text, so it counts as changed.
        Profile p = new Profile(c, url, phone, false, null);
        return !old.equals(p.getOkResponse());
    }

    // called at startup. looks at when the profile was last read. Looks at the current version number
    // of the app. If needed, reloads the cached profile and journals.
    public static boolean needsSync(UBActivity c) {
        // Without a cached profile longer than 10 characters this stays false, so no cache means
        // no sync is reported here.
        boolean needsSync = false;
        String old = readCachedProfile(c);
        if (old != null) {
            String lastSyncStr;
            long lastsync;
            AppSettings props = AppSettings.getInstance(c);
            // 30 x 24 x 60 x 60 x 1000 = 2,592,000,000 ms; the long suffix keeps the product from
            // overflowing int.
            long timeout = 30L * 24 * 60 * 60 * 1000; // ms in 30 days
            lastSyncStr = props.getProperty("lastsync", "");
            String url = props.getBaseUrl(c);
            String phone = props.getCustomerKey(c);
            boolean current = true;
            if (lastSyncStr.length() > 0) {
                // how long ago was the last update called?
                lastsync = 0;
                // An unparsable lastsync leaves 0, so the elapsed time is the whole current epoch
                // time and the profile counts as stale.
                try {
                    lastsync = Long.parseLong(lastSyncStr);
                } catch (NumberFormatException ignored) {
                }
                lastsync = System.currentTimeMillis() - lastsync;
                current = !(lastsync > timeout);
                if (!current) {
                    return isProfileChanged(old, c, url, phone);
                }
            }
            // test if version has changed since last profile installed
            String old_build = props.getProperty("buildstring", "");
            // A build string that differs from the stored one triggers the same fresh comparison,
            // even when the last sync is recent.
            if (! UBActivity.getBuildVersion(c).equals(old_build)) {
                return isProfileChanged(old, c, url, phone);
            }
        }
        return needsSync;
    }

    // called by needsSync to get the profile from the local disk of the device.
    private static String readCachedProfile(UBActivity c) {
        String old = null;
        String profDir = UBActivity.getProfileDir(c);
        File pfile = new File(profDir + "profilefile");
        if (pfile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(pfile);
                // The buffer is sized to the whole file and filled by a single read call.
                byte[] buffer = new byte[(int) pfile.length()];
                fis.read(buffer);
                old = new String(buffer);
                if (old.length() <= 10) { // bad file contents
                    old = null;
                }
            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            }
        }
        return old;
    }

    // save the result of a successful command back to the phone as
    // "profilefile", so that we can tell quickly if the phone is up-to-date or not.
    public void saveProfile(Context c) {
        String profDir = UBActivity.getProfileDir(c);
        File phoneFile = new File(profDir + "profilefile");
        if (phoneFile.exists()) {
            phoneFile.delete();
        }
        try {
            // When okResponse is null, this stream has already created an empty profilefile before
            // getBytes throws. The NullPointerException is swallowed, and readCachedProfile later
            // treats the empty file as no cache.
            FileOutputStream fos = new FileOutputStream(phoneFile);
            String s = getOkResponse();
            fos.write(s.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException ignored) {
            ignored.printStackTrace();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } catch (NullPointerException npe) {
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public int getProfileLevel() {
        return profileLevel;
    }

    public boolean isTablet() {
        return tablet;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public String getOkResponse() {
        return okResponse;
    }

    /**
     * @return the redirect url, or null if there is none
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }
}
