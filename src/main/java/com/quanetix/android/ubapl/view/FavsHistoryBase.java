package com.quanetix.android.ubapl.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.BookmarkRecordList;
import com.quanetix.android.ubapl.adapters.RecordListAdapter;
import com.quanetix.android.ubapl.notes.Note;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.notes.NotesDatabase;
import com.quanetix.android.ubapl.record.HistoryStore;
import com.quanetix.android.ubapl.record.ListEntry;
import com.quanetix.android.ubapl.record.RecordListModel;

import java.util.HashMap;
import java.util.Vector;

//--------------------------------------------------------------
// The favorites / history / notes lists under their tab header, built into a root layout.
// A tap on an entry goes to the rec_click (or medline_click) handler, a long tap on a
// favorite or a note to the fav_popup_dialog / notes_popup_dialog handler.
//--------------------------------------------------------------
public class FavsHistoryBase implements OverlayHost, Handler.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    static int selectedTextColor = Color.BLACK;
    static int normalTextColor = Color.GRAY;

    HashMap<PanelAction, Handler> handlerMap;
    private FavsHistoryHeader header;

    // one page (records_lv + bottom_buttons_rl) per list
    View favsView;
    View historyView;
    View notesView;
    // the favorites page and the history page
    View mainView;
    View altView;

    private com.quanetix.android.ubapl.record.RecordListAdapter favsAdapter;
    RecordListAdapter notesAdapter;
    private Vector<Note> notes;
    // the history records
    Vector items;
    private ListSource selected = ListSource.favorites;

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public FavsHistoryBase(final UBActivity activity, final RelativeLayout root,
                           final HashMap<PanelAction, Handler> handlerMap,
                           final int headerBgResId, final int bodyBgResId, final int footerBgResId) {
        this.handlerMap = handlerMap;

        final LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        this.header = new FavsHistoryHeader(activity, activity.getLayoutInflater(), new Handler(this),
                handlerMap.get(PanelAction.rec_click), headerBgResId);
        ll.addView(this.header);

        final FrameLayout body = new FrameLayout(activity);
        if ( bodyBgResId != -1 ) {
            body.setBackgroundResource(bodyBgResId);
        }
        this.favsView = this.addPage(activity, body, footerBgResId);
        this.historyView = this.addPage(activity, body, footerBgResId);
        this.notesView = this.addPage(activity, body, footerBgResId);
        this.mainView = this.favsView;
        this.altView = this.historyView;
        ll.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        root.addView(ll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    private View addPage(final UBActivity activity, final FrameLayout body, final int footerBgResId) {
        final View page = activity.getLayoutInflater().inflate(R.layout.favs_history_list_rl, null);
        if ( footerBgResId != -1 ) {
            page.findViewById(R.id.bottom_buttons_rl).setBackgroundResource(footerBgResId);
        }
        final ListView lv = (ListView) page.findViewById(R.id.records_lv);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        body.addView(page);
        return page;
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public static int getScreenWidth(final UBActivity activity) {
        return UBActivity.getDisplayMetrics(activity).widthPixels;
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public static View.OnTouchListener createTouchListener(final Handler handler) {
        return new HighlightTouchListener();
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public void setup(final UBActivity activity, final ListSource selectListSource,
                      final boolean preserveSelectedFormat) {
        this.showList(activity, selectListSource, preserveSelectedFormat);
    }

    //--------------------------------------------------------------
    // Reloads the three lists and shows db (null or useOld: the list shown before).
    //--------------------------------------------------------------
    public void showList(final UBActivity activity, final ListSource db, final boolean useOld) {
        if ( db != null && ! useOld ) {
            this.selected = db;
        }

        this.favsAdapter = new com.quanetix.android.ubapl.record.RecordListAdapter(activity, new RecordListModel(activity));
        ((ListView) this.favsView.findViewById(R.id.records_lv)).setAdapter(this.favsAdapter);

        final HistoryStore historyStore = new HistoryStore(activity);
        this.items = historyStore.getAll(activity);
        ((ListView) this.historyView.findViewById(R.id.records_lv)).setAdapter(new BookmarkRecordList(activity, historyStore));

        this.notes = new NotesDatabase(activity).getNotesSince(activity, 0);
        this.notesAdapter = NotesActivity.buildNotesAdapter(activity, this.notes);
        ((ListView) this.notesView.findViewById(R.id.records_lv)).setAdapter(this.notesAdapter);

        if ( this.selected == ListSource.favorites ) {
            this.header.selectFavs();
        } else if ( this.selected == ListSource.history ) {
            this.header.selectHistory();
        } else {
            this.header.selectNotes();
        }
    }

    //--------------------------------------------------------------
    // tab selected in the header: arg1 1 favorites, 2 history, 3 notes
    //--------------------------------------------------------------
    public boolean handleMessage(final Message m) {
        this.selected = ListSource.values()[m.arg1 - 1];
        this.favsView.setVisibility(m.arg1 == 1 ? View.VISIBLE : View.GONE);
        this.historyView.setVisibility(m.arg1 == 2 ? View.VISIBLE : View.GONE);
        this.notesView.setVisibility(m.arg1 == 3 ? View.VISIBLE : View.GONE);
        return false;
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Message m = new Message();
        m.obj = parent.getAdapter().getItem(position);
        PanelAction action = PanelAction.rec_click;
        if ( m.obj instanceof ListEntry ) {
            final ListEntry entry = (ListEntry) m.obj;
            m.obj = entry.getRecord();
            if ( entry.getRecord() == null ) {
                m.obj = entry.getMedlineItem();
                action = PanelAction.medline_click;
            }
        }
        this.handlerMap.get(action).sendMessage(m);
    }

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Message m = new Message();
        if ( parent.getAdapter() == this.favsAdapter ) {
            m.obj = this.favsAdapter.getItem(position);
            this.handlerMap.get(PanelAction.fav_popup_dialog).sendMessage(m);
            return true;
        } else if ( parent.getAdapter() == this.notesAdapter ) {
            m.obj = this.notes.get(position);
            this.handlerMap.get(PanelAction.notes_popup_dialog).sendMessage(m);
            return true;
        }
        return false;
    }

}
