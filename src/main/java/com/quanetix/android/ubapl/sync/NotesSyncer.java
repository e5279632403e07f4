/*
 * Synchronizes notes with a server in one form POST and applies the reply to the local notes
 * database. Local changes are gathered first: the IDs of notes changed since the last recorded
 * sync, plus 'unnote' entries from the unsynced-note store. They are posted with the client and
 * customer keys. On status 1 the reply's removals are applied before its inserts and updates. A
 * single shared instance, built from the first Context passed in, holds the database handles, the
 * API URL and the encoded device ID. Only a status of 1 clears the pending unnotes and advances
 * the sync time, so a failed run sends the same data again next time.
 */
package com.quanetix.android.ubapl.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.notes.Note;
import com.quanetix.android.ubapl.notes.NotesDatabase;
import com.quanetix.android.ubapl.notes.UnsyncedNoteStore;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotesSyncer
{
    private static NotesSyncer instance = null;
    private Context context;
    private NotesDatabase notesDatabase;
    private UnsyncedNoteStore unsyncedNoteStore;
    private NotesLastSync syncState;
    private String apiUrl;
    private String customerKey;
    private String clientId;
    private SimpleDateFormat dateFormat;

    private NotesSyncer( Context context )
    {
        this.context = context;
        notesDatabase = new NotesDatabase( context );
        unsyncedNoteStore = UnsyncedNoteStore.getInstance(context);
        syncState = NotesLastSync.getInstance( context );

        // The suffix is joined with no separator, so the configured base URL must already end with
        // its path separator.
        apiUrl = AppSettings.getInstance( context ).getBaseUrl( context ) + "apis";
        customerKey = AppSettings.getInstance( context ).getCustomerKey( context );

        // Timestamps in this pattern are read and written in UTC, not the device time zone.
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        clientId = "";
        try
        {
            // The device ID is URL-encoded as UTF-8 before it is stored. UTF-8 support is
            // guaranteed by the platform, so the catch is not expected to run and clientId would
            // stay empty if it did.
            clientId = URLEncoder.encode( UBActivity.getDeviceIdOrAndroidId(context), "UTF-8" );
        }
        catch( UnsupportedEncodingException uee )
        {
            Log.i( "SyncNotes", uee.getMessage() );
        }
    }

    /**
     * The context is used only on the first call, which builds the instance; later calls return
     * that same instance and ignore their argument.
     */
    public static NotesSyncer getInstance( Context context )
    {
        if( instance == null )
        {
            instance = new NotesSyncer( context );
        }
        return instance;
    }

    /**
     * For each 'unnotes' element of type FTD, parses it into a Note and removes it from the
     * database. The 'note' member may be one object or an array; a lone object is wrapped in a
     * one-element array so both shapes share the loop. Unparsable elements are logged and skipped,
     * and a missing 'note' or 'type' throws JSONException to the caller.
     */
    private void applyUnnotes ( JSONObject notesSync ) throws JSONException
    {
        if ( notesSync.has( "unnotes" ) )
        {
            JSONObject unnotes = notesSync.getJSONObject( "unnotes" );
            JSONArray unnoteArray = new JSONArray();
            Object noteObj = unnotes.get( "note" );
            if ( noteObj instanceof JSONObject )
            {
                unnoteArray.put((JSONObject) noteObj);
            }
            else if ( noteObj instanceof JSONArray)
            {
                unnoteArray = ( (JSONArray) noteObj );
            }
            JSONTokener tokener = new JSONTokener( unnotes.
                    toString());
            for ( int unnoteNum = 0; unnoteNum < unnoteArray.length(); unnoteNum++)
            {
                JSONObject unnoteElement = unnoteArray.getJSONObject( unnoteNum );
                String type = unnoteElement.getString( "type" );
                if ( type.equals( "FTD" ) )
                {
                    Note note = null;
                    try
                    {
                        note = Note.fromJson( unnoteElement );
                    }
                    catch ( ParseException e )
                    {
                        Log.i ( "SyncNotes", "Notes: " + e.getMessage() );
                    }
                    if( note != null )
                    {
                        notesDatabase.removeNote( note );
                    }
                }
                else if ( type.equals( "MLU" ) )
                {
                    int code = unnoteElement.getInt( "code" );
                    String codeStr = "" + code;
                }
                else if ( type.equals( "MLS" ) )
                {

                }
                else if ( type.equals( "MLC" ) )
                {

                }
            }
        }
    }

    /**
     * Elements of type FTD or MLU are parsed into Notes and inserted when absent locally,
     * otherwise updated, so receiving the same note twice does not duplicate it. The
     * one-object-or-array handling is the same as in applyUnnotes.
     */
    private void applyNotes ( JSONObject notesSync ) throws JSONException
    {
        if ( notesSync.has( "notes") )
        {
            JSONObject notes = notesSync.getJSONObject( "notes" );
            JSONArray notesArray = new JSONArray();
            Object noteObj = notes.get( "note" );
            if ( noteObj instanceof JSONObject )
            {
                notesArray.put( (JSONObject) noteObj);
            }
            else if ( noteObj instanceof JSONArray )
            {
                notesArray = (JSONArray) noteObj;
            }

            for ( int noteNum = 0; noteNum < notesArray.length(); noteNum++)
            {
                JSONObject noteElement = notesArray.getJSONObject(noteNum);
                String type = noteElement.getString( "type" );
                if ( type.equals( "FTD" ) || type.equals( "MLU" ))
                {
                    Note note = null;
                    try
                    {
                        note  = Note.fromJson ( noteElement );
                    }
                    catch ( ParseException pe )
                    {
                        Log.i( "SyncNotes", "Error with server note: " + pe.getMessage() );
                    }
                    if ( note != null )
                    {
                        if ( !notesDatabase.noteExists( note ) ) {
                            notesDatabase.addNote(note, true);
                        }
                        else {
                            notesDatabase.updateNote(note);
                        }
                    }
                }
                else if ( type.equals( "MLS" ))
                {

                }
                else if ( type.equals( "MLC" ))
                {

                }
            }
        }
    }

    /**
     * Appends cmd, clid, ck and subcmd (and initial=true on a first sync) to the caller's list,
     * which is changed in place, and then posts it. Returns the server's integer status, or 0 when
     * the reply is empty, lacks 'status' or is not valid JSON. Because removals run before
     * additions, a note listed in both sections ends up stored.
     */
    public int sendSyncRequest( List<BasicNameValuePair> postData, boolean isInitialSync )
    {
        int status = 0;
        postData.add( new BasicNameValuePair( "cmd", "notesapi" ));
        postData.add( new BasicNameValuePair( "clid", clientId));
        postData.add( new BasicNameValuePair( "ck",  customerKey) );
        postData.add( new BasicNameValuePair( "subcmd", "sync"));
        if ( isInitialSync )
        {
            postData.add( new BasicNameValuePair( "initial", "true" ) );
        }
        try
        {
            String response = NetHelper.postForm( apiUrl, new ArrayList<org.apache.http.NameValuePair>( postData ) );
            if ( !response.equals ( "" ) )
            {
                JSONObject jsonResponse = new JSONObject(response);

                if ( jsonResponse.has( "status" ) )
                {
                    status = jsonResponse.getInt( "status" );
                }

                if ( status == 1 )
                {
                    if ( jsonResponse.has ( "notes_sync" ) && !jsonResponse.isNull ( "notes_sync" ))
                    {
                        JSONObject notesSync = jsonResponse.getJSONObject( "notes_sync" );
                        applyUnnotes( notesSync );
                        applyNotes( notesSync );
                    }
                }
            }
        }
        catch ( JSONException je )
        {
            // Status is read before the changes are applied, so a reply with status 1 whose note
            // data throws here still returns 1, with only part of the changes applied.
            je.printStackTrace();
        }
        return status;
    }

    /**
     * A stored last-sync time of 0 marks the first sync, which is sent with initial=true. Each
     * pending unnote becomes one 'unnote' field and each changed note one 'note' field holding its
     * ID; for example, two unnotes and three notes give five repeated fields before the fixed
     * ones.
     */
    public void syncNotes( SyncProgressReporter progress)
    {
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>( );
        progress.setText( context.getString( R.string.notes_sync_msg_1));

        boolean isInitialSync = true;
        long lastSyncTime = syncState.getLastSyncTime();
        if ( lastSyncTime != 0 )
        {
            isInitialSync = false;
        }

        // Captured before the changes are gathered, so the time recorded on success is never later
        // than the changes this run collected.
        long newLastSyncTime = System.currentTimeMillis();

        ArrayList <String> unnotes = unsyncedNoteStore.getUnfavoritesSince( lastSyncTime );
        for ( int index=0; index < unnotes.size(); index++ )
        {
            parameters.add( new BasicNameValuePair( "unnote", unnotes.get( index ) ) );
        }

        Vector<Note> notesVector = new Vector<Note>();
        notesVector = notesDatabase.getNotesSince( context, lastSyncTime );
        for ( Note note : notesVector )
        {
            parameters.add( new BasicNameValuePair( "note", note.getID() ));
        }

        int status = sendSyncRequest( parameters, isInitialSync );
        // Any other status, including 0 from a failed or unparsable request, only logs; the stored
        // entries, the sync time and the progress text stay as they were.
        if ( status == 1 )
        {
            unsyncedNoteStore.removeAll( );
            syncState.recordSync( newLastSyncTime );
            Log.i( "SyncNotes", "Synced Notes Success" );
            progress.setText(  context.getString( R.string.notes_sync_msg_2) );
        }
        else {
            Log.i( "SyncNotes", "Synced Notes FAILURE!!!" );
        }
    }

    /**
     * Returns at once; syncNotes runs on a new plain thread, and the handler, if not null, is
     * messaged when it ends.
     */
    public void syncNotesAsync ( Handler handler )
    {
        Thread thread = new Thread( new NotesSyncRunnable( this, handler ));
        thread.start();
    }
}
