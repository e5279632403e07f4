/*
 * Runs the study screen for one deck of flashcards. setupLayout finds or rebuilds the card and
 * button views and sizes them for the screen. setDeck creates a CardBox and calls showCard to draw
 * the first card. showCard then either flips the current card to its answer, or asks the card box
 * for the next card, rewrites it into HTML through prepareCardContent and run, and slides it in. A
 * linked answer is loaded by run on its own thread, and showCard waits on this object's monitor
 * until run sets recordLoaded. The listener and handler classes keep a reference back to this
 * object and call its package-private members.
 */
package com.quanetix.android.ubapl.view;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cache.IconCache;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.cardbox.Deck;
import com.quanetix.android.ubapl.cardbox.Flashcard;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.LinkHandler;
import com.quanetix.android.ubapl.record.PageLocator;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.RecordEvent;
import com.quanetix.android.ubapl.utility.FlipAnimation;

import java.util.HashMap;

/**
 * The GestureDetector built in the constructor reports gestures here. Runnable lets
 * prepareCardContent load a linked answer on a separate thread.
 */
public class FlashcardStudyView implements GestureDetector.OnGestureListener, Runnable
{
	private UBActivity activity;
	

	private GraspCategory category;
	/**
	 * Stays null until setDeck. updateDeckHeader hides the header while it is null, and getDeckId
	 * dereferences it.
	 */
	Deck deck=null;
	/**
	 * The card on screen, replaced by cardBox.getNextCard in showCard. prepareCardContent and run
	 * rewrite its question and answer strings in place into HTML.
	 */
	Flashcard flashcard=null;
	/**
	 * HTML of a linked question record. Only prepareCardContent sets it, and it is empty if
	 * loading throws.
	 */
	private String questionHtml="";
	/**
	 * Written by run, which first resets it to an error page so that a failed link load still
	 * shows something.
	 */
	private String answerHtml="";
	private String recordTitle="";
	private Category recordCategory=null;
	/**
	 * Null means the card has no note. This also turns off addBottomPadding and hides the notes
	 * panel.
	 */
	private String notesHtml=null;
	/**
	 * Guarded by this object's monitor. prepareCardContent clears it, run sets it and notifies,
	 * and showCard waits until it is true.
	 */
	private boolean recordLoaded=false;
	
	private RelativeLayout deckStudyView=null;
	private RelativeLayout buttonsContainer=null;
	private RelativeLayout buttonsView=null;
	private RelativeLayout flashcardContainer=null;
	RelativeLayout flashcardView=null;
	private LinearLayout doneStudyingLayout=null;
	/**
	 * Set only by setupLayout. onFling and GotItWrongListener look up buttons and the gradient
	 * view in it.
	 */
	ViewGroup container;
	
	Handler studyHandler;
	private Handler progressHandler;
	GestureDetector gestureDetector;
	private TextView categoryTv=null;
	private RelativeLayout deckTitleRl=null;
	private TextView deckTitleTv=null;
	private TextView deckProgressTv=null;
	private ImageButton gotItWrongButton=null;
	private ImageButton rotateButton = null;
	private ImageButton gotItRightButton = null;
	private Button resetButton=null;
	/**
	 * Answer address with anchor, set when a linked answer is shown. PendingUrlHandler loads it
	 * once and clears it.
	 */
	String pendingUrl=null;
	
	/**
	 * Created anew by each setDeck call on a non-empty deck. It picks the next card and reports
	 * deck progress.
	 */
	CardBox cardBox;
	
	/**
	 * The container argument is only used to take its visibility from the activity's container
	 * view. The container field is filled in later by setupLayout.
	 */
	public FlashcardStudyView(final UBActivity activity,GraspCategory category,ViewGroup container,Handler studyHandler,Handler progressHandler)
	{
		this.activity=activity;
		this.category=category;
		this.studyHandler=studyHandler;
		this.progressHandler=progressHandler;
		this.gestureDetector = new GestureDetector(this);
		this.copyVisibility(container, ScreenUtils.getContainerView(activity));
	}
	
	/**
	 * Used when setupLayout rebuilds the views, so that the new views keep the old shown or hidden
	 * state.
	 */
	private void copyVisibility(ViewGroup dest,ViewGroup src)
	{
		dest.setVisibility(src.getVisibility());
	}
	
	/**
	 * Gives the replacement button the same click listener.
	 */
	private void bindButton(Button dest,Button src,View.OnClickListener listener)
	{
		dest.setOnClickListener(listener);
	}
	
	/**
	 * Moves visibility, enabled state and the click listener from the old image button onto its
	 * replacement in a rebuilt layout.
	 */
	private void bindImageButton(ImageButton dest,ImageButton src,View.OnClickListener listener)
	{
		dest.setVisibility(src.getVisibility());
		dest.setEnabled(src.isEnabled());
		dest.setOnClickListener(listener);
	}
	
	/**
	 * Callers pass the face being left first and the face to reveal second. showCard passes answer
	 * then question, and PendingUrlHandler passes question then answer.
	 */
	void animateFlip(RelativeLayout back,RelativeLayout front)
	{
		FlipAnimation fx=new FlipAnimation(flashcardView,back,front,null,null,null,null);
		fx.prepare();
		flashcardView.startAnimation(fx);
	}
	
	/**
	 * A TopTitleView gets setTitle, and the cast assumes the source text is a plain String.
	 */
	private void copyText(TextView dest,TextView src)
	{
		dest.setVisibility(src.getVisibility());
		if(dest instanceof TopTitleView)
			((TopTitleView)dest).setTitle((String)src.getText());
		else
			dest.setText(src.getText());
		
	}
	
	/**
	 * Does nothing unless the current card has a note. run sets notesHtml before calling this, so
	 * that order matters. Example: "<html>x</html>" with a note becomes
	 * "<html>x<br><br><br><br><br></html>". Text with neither closing tag comes back unchanged.
	 */
	private String addBottomPadding(String html)
	{
		if(notesHtml==null)
			return html;
		// Insert the spacing before the closing body tag,
		// or before the closing html tag if there is no body tag
		int i=html.lastIndexOf("</body>");
		if(i!=-1)
			html = html.substring(0,i) + "<br><br><br><br><br>" + html.substring(i);
		else
		{
			i=html.lastIndexOf("</html>");
			if(i!=-1)
				html = html.substring(0,i) + "<br><br><br><br><br>" + html.substring(i);
		}
		return html;
	}
	
	private final View.OnClickListener showAnswerClick=new ShowAnswerClick(this);
	private final View.OnClickListener hideAnswerClick=new HideAnswerClick(this);
	
	/**
	 * Holds whichever of the two listeners the rotate button has now, so setupLayout can rebind
	 * the same one after a rebuild.
	 */
	private View.OnClickListener rotateListener=showAnswerClick;
	
	private View.OnClickListener gotItWrongListener=new GotItWrongListener(this); 
	
	private View.OnClickListener gotItRightListener=new FlashCardHideClick(this);
	
	
	/**
	 * Shows the answer side of the current card, or the question side,
	 * optionally moving on to the next card with an animation.
	 * 
	 * @param showAnswer show the answer side of the current card
	 * @param correct whether the current card was answered right, passed to the card box when picking the next card
	 * @param nextCard pick the next card and show its question side instead of flipping back
	 */
	final void showCard(boolean showAnswer,boolean correct, boolean nextCard)
	{
		// The answer side does nothing while no card is loaded.
		if(showAnswer)
		{
			if(flashcard!=null)
			{
				// Swaps the rotate action so that the next press flips back to the question.
				rotateListener=hideAnswerClick;
				rotateButton.setOnClickListener(rotateListener);
				gestureDetector.setOnDoubleTapListener(new FlashCardAnswerDoubleTapListener(this));
		        WebView webView = (WebView)flashcardView.findViewById(R.id.flash_card_answer_web_view);
		        webView.setOnTouchListener(new FlashCardTouchListener(this));
		        webView.setBackgroundColor(Color.argb( 0, 0, 0, 0) );
		        if(flashcard.getAnswerType().equals("application/ub-link"))
		        {
					// wait releases the monitor that run holds while it loads the record, so run
					// can finish and notify. The loop checks the flag again after each wakeup.
					synchronized(this)
					{
						try
						{
							// wait for the linked record to be loaded by run()
							while(!recordLoaded)
								this.wait();
							RelativeLayout recordTitleTr=(RelativeLayout)flashcardView.findViewById(R.id.record_title_rl);
							// recordCategory stays null when the record failed to load, and then
							// the title row is hidden.
							if(recordCategory!=null)
							{
								recordTitleTr.setVisibility(View.VISIBLE);
								((TopTitleView)recordTitleTr.findViewById(R.id.record_title_tv)).setTitle(recordTitle);
								ImageView categoryIcon=(ImageView)recordTitleTr.findViewById(R.id.flashcard_category_iv);
								IconCache.getInstance().loadForCategory(activity,recordCategory,categoryIcon,false);
							}
							else
								recordTitleTr.setVisibility(View.GONE);
							// The same address serves as the base URL here. PendingUrlHandler
							// loads it again once the page reports loading finished.
							this.pendingUrl=PageLocator.appendAnchor(flashcard.getAnswer(),answerHtml,-1);
							webView.loadDataWithBaseURL(this.pendingUrl,answerHtml,"text/html","utf-8","");
						}
						catch(Exception e)
						{
							// Interruption and view errors are only logged, and the answer view
							// keeps its previous content.
							Log.e("ub",e.toString());
						}
					}
		        }
		        else
		        	webView.loadDataWithBaseURL("ap:answer"+flashcard.getAnswerId(),flashcard.getAnswer(),"text/html","utf-8","");
		        FrameLayout notesLo=(FrameLayout)flashcardView.findViewById(R.id.flash_card_notes_layout);
		        notesLo.setVisibility(this.notesHtml==null?View.GONE:View.VISIBLE);
		        if(notesHtml!=null)
		        {
		        	WebView notesWv=(WebView)flashcardView.findViewById(R.id.flash_card_notes_web_view);
		        	notesWv.loadDataWithBaseURL("app:notes",notesHtml,"text/html","utf-8","");
		        	notesWv.setBackgroundColor(0);
		        }
				// The LinkHandler set as the WebView client gets a map from record event to
				// Handler. new_rec goes to a RecordForwardHandler, navigation goes to the caller's
				// studyHandler, and loading_finished goes to a FlashCardSwitchHandler that is
				// given the pending URL handler.
				HashMap<RecordEvent,Handler> recordMessageHandlers=new HashMap<RecordEvent,Handler>();
				recordMessageHandlers.put(RecordEvent.new_rec,new Handler(new RecordForwardHandler(this)));
				recordMessageHandlers.put(RecordEvent.navigation,studyHandler);
				Handler pendingUrlHandler=new Handler(new PendingUrlHandler(this));
				recordMessageHandlers.put(RecordEvent.loading_finished,new Handler(new FlashCardSwitchHandler(this, pendingUrlHandler)));
				webView.setWebViewClient(new LinkHandler(this.activity,recordMessageHandlers));
			}
		}
		else
		{
			// The question side restores the show-answer action and the question double-tap
			// listener.
			rotateListener=showAnswerClick;
			rotateButton.setOnClickListener(rotateListener);
			gestureDetector.setOnDoubleTapListener(new FlashCardDoubleTapListener(this));
			if(nextCard)
			{
				// Passes id 0 when there is no current card yet, as on the first call from
				// setDeck.
				int cardId=flashcard==null?0:flashcard.getId();
				flashcard=cardBox.getNextCard(deck,cardId,correct);
				// A null card leaves the previous card and header as they are.
				if(flashcard==null)
					return;
                // Progress is read from a freshly opened card box database, which is closed even
                // if formatting throws.
                SQLiteDatabase cardBoxDb=CardBox.openCardBox(activity);
                try
                {
                	deckProgressTv.setText("("+cardBox.getFormattedProgress(cardBoxDb,deck.getId(),"###.#")+"%)");
                }
                finally
                {
                	cardBoxDb.close();
                }
                // progressHandler may be null. When present, it gets the deck id in arg1.
                if(progressHandler!=null)
                {
					Message message=new Message();
					message.arg1=deck.getId();
					progressHandler.sendMessage(message);
                }
				// A blank card means the deck is finished, so the done-studying layout replaces
				// the study view.
				if(flashcard.isBlank())
				{
					this.deckStudyView.setVisibility(View.GONE);
					doneStudyingLayout.setVisibility(View.VISIBLE);
					return;
				}
				this.deckStudyView.setVisibility(View.VISIBLE);
				this.doneStudyingLayout.setVisibility(View.GONE);
				
				// Must run before the question loads, because it rewrites the question into HTML
				// and starts loading the answer.
				prepareCardContent();
			
		        WebView webView = (WebView)flashcardView.findViewById(R.id.flash_card_question_web_view);
		        String flashCardQuestion=flashcard.getQuestionType().equals("application/ub-link")?this.questionHtml:flashcard.getQuestion();
		        webView.loadDataWithBaseURL("ap:question",flashCardQuestion,"text/html","utf-8","");
		        webView.setOnTouchListener(new FlashCardTouchForwarder(this));
		        webView.setBackgroundColor(Color.argb( 0, 0, 0, 0) );
		        TranslateAnimation animation;
		        
				// The new card fades in and slides up from one card height below its place, both
				// over 300 ms.
				AnimationSet set=new AnimationSet(true);
		        Animation aa = new AlphaAnimation(0.0f,1.0f);
		        aa.setDuration(300);
		        set.addAnimation(aa);
		        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		        animation.setDuration(300);
		        set.addAnimation(animation);
		        flashcardView.startAnimation(set);
			}
			RelativeLayout back=(RelativeLayout)flashcardView.findViewById(R.id.flash_card_question_layout);
			RelativeLayout front=(RelativeLayout)flashcardView.findViewById(R.id.flash_card_answer_layout);
			// A new card shows its question face at once. A flip back from the answer is animated
			// instead.
			if(nextCard)
			{
		        front.setVisibility(View.GONE);
		        back.setVisibility(View.VISIBLE);
		        back.requestFocus();
			}
			else
				animateFlip(front,back);
		}
	}
	
	/**
	 * Some layouts have no category text view, so it is null-checked. The deck title views are
	 * required. Progress starts from deck.getScore, and showCard later replaces it with the card
	 * box figure.
	 */
	private void updateDeckHeader()
	{
		if(deck==null)
		{
			if(this.categoryTv!=null)
				categoryTv.setVisibility(View.GONE);
			deckTitleRl.setVisibility(View.GONE);
		}
		else
		{
			if(this.categoryTv!=null)
			{
				categoryTv.setVisibility(View.VISIBLE);
				categoryTv.setText(category.getName());
			}
			String deckName=deck.getName();
			deckTitleRl.setVisibility(View.VISIBLE);
			if(deckTitleTv instanceof TopTitleView)
				((TopTitleView)deckTitleTv).setTitle(deckName);
			else
				deckTitleTv.setText(deckName);
			deckProgressTv.setText("("+deck.getScore()+"%)");
		}
	}
	
	/**
	 * Layout choice: tablet first, then phone landscape, then the default portrait layout.
	 * flashcardView is inflated once and reused, so the card contents survive a rebuild, while the
	 * buttons view is inflated again on each call.
	 */
	public void setupLayout(ViewGroup vg,ScreenLayout screenLayout)
	{
		container=vg;
		int buttonsLayout=R.layout.grasp_study_buttons_rl;
		boolean copy=false;
		if(activity.isTablet())
			buttonsLayout=R.layout.grasp_study_buttons_rl_tab;
		else if(screenLayout==ScreenLayout.non_tablet_land)
			buttonsLayout=R.layout.grasp_study_buttons_rl_land;
		// A null flashcardView marks the first call, where the views are found and the listeners
		// attached directly.
		if(this.flashcardView==null)
		{
			this.deckStudyView=(RelativeLayout)vg.findViewById(R.id.deck_study_view_rl);
			this.buttonsView=(RelativeLayout)activity.getLayoutInflater().inflate(buttonsLayout,null);
			this.buttonsContainer=(RelativeLayout)vg.findViewById(R.id.grasp_study_buttons_container_rl);
			this.flashcardContainer=(RelativeLayout)vg.findViewById(R.id.flashcard_container_rl);
			this.flashcardView=(RelativeLayout)activity.getLayoutInflater().inflate(R.layout.grasp_flashcard_rl,null);
			this.doneStudyingLayout=(LinearLayout)vg.findViewById(R.id.grasp_done_studying_ll);
			this.categoryTv=(TextView)vg.findViewById(R.id.category_tv);
			this.deckTitleRl=(RelativeLayout)vg.findViewById(R.id.deck_title_rl);
			this.deckTitleTv=(TextView)vg.findViewById(R.id.deck_title_tv);
			this.deckProgressTv=(TextView)vg.findViewById(R.id.deck_progress_tv);
			this.gotItWrongButton=(ImageButton)buttonsView.findViewById(R.id.grasp_got_it_wrong_b);
			gotItWrongButton.setOnClickListener(gotItWrongListener);
			this.rotateButton=(ImageButton)this.buttonsView.findViewById(R.id.grasp_rotate_b);
			this.gotItRightButton=(ImageButton)this.buttonsView.findViewById(R.id.grasp_got_it_right_b);
			gotItRightButton.setOnClickListener(gotItRightListener);
			this.resetButton=(Button)doneStudyingLayout.findViewById(R.id.reset_b);
			resetButton.setOnClickListener(resetListener);
		}
		else
		{
			// The card and buttons are detached from their old parents first, because addView
			// throws IllegalStateException for a view that still has a parent.
			buttonsContainer.removeAllViews();
			buttonsContainer=(RelativeLayout)vg.findViewById(R.id.grasp_study_buttons_container_rl);
			flashcardContainer.removeAllViews();
			flashcardContainer=(RelativeLayout)vg.findViewById(R.id.flashcard_container_rl);

			buttonsView=(RelativeLayout)activity.getLayoutInflater().inflate(buttonsLayout,null);
			copy=true;
		}
	    
        DisplayMetrics dm=UBActivity.getDisplayMetrics(activity);
        // On tablets, width and height are taken as the longer and shorter screen side whatever
        // the orientation.
        int screenWidth=Math.max(dm.widthPixels,dm.heightPixels);
        int screenHeight=Math.min(dm.widthPixels,dm.heightPixels);
        
        RelativeLayout.LayoutParams buttonsLpams;
        RelativeLayout.LayoutParams flashcardLpams;
	    if(activity.isTablet())
	    {
	    	// Example at 1280x800: the card is 576x440 and the buttons 345 wide. The top margin is
	    	// 44 in tablet landscape or 286 otherwise, and the buttons sit at 484 or 726.
	    	int containerWidth=screenWidth*45/100;
	    	int containerHeight=screenHeight*55/100;
	    	int buttonsWidth=containerWidth*60/100;
	    	flashcardLpams = new RelativeLayout.LayoutParams(containerWidth,containerHeight);
	    	flashcardLpams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	flashcardLpams.topMargin=(screenLayout==ScreenLayout.tablet_land?10:65)*containerHeight/100;
	    	buttonsLpams = new RelativeLayout.LayoutParams(buttonsWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	buttonsLpams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	buttonsLpams.topMargin=containerHeight+flashcardLpams.topMargin;
	    }
	    else if(screenLayout==ScreenLayout.non_tablet_land)
	    {
	    	// The card sits on the left with the buttons to its right, both centred vertically.
	    	// Example at 800x480: a 640x336 card at left margin 24, and buttons 302 high at left
	    	// margin 664.
	    	int containerWidth=(dm.widthPixels*80/100);
	    	int containerHeight=dm.heightPixels*70/100;
	    	int buttonsHeight=containerHeight*90/100;
	    	flashcardLpams=new RelativeLayout.LayoutParams(containerWidth,containerHeight);
	    	flashcardLpams.leftMargin=dm.widthPixels*3/100;
	    	flashcardLpams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	buttonsLpams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,buttonsHeight);
	    	buttonsLpams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	buttonsLpams.leftMargin=containerWidth+flashcardLpams.leftMargin;
	    }
	    else
	    {
	    	// Example at 480x800: a 451x480 card with top margin 56, and buttons 360 wide placed
	    	// at 536.
	    	int containerWidth=dm.widthPixels*94/100;
	    	int containerHeight=dm.heightPixels*60/100;
	    	int buttonsWidth=containerWidth*80/100;
	    	flashcardLpams = new RelativeLayout.LayoutParams(containerWidth,containerHeight);
	    	flashcardLpams.topMargin=dm.heightPixels*7/100;
	    	flashcardLpams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	buttonsLpams = new RelativeLayout.LayoutParams(buttonsWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	buttonsLpams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	buttonsLpams.topMargin=flashcardLpams.topMargin+containerHeight;
	    }
        
        this.buttonsContainer.addView(buttonsView,buttonsLpams);
		this.flashcardContainer.addView(flashcardView,flashcardLpams);
		
		// The new views are found by id in vg, and each takes the old one's state before the
		// fields are replaced. The button lookups find the buttons in the new buttons view only
		// because it was added to vg above.
		if(copy)
		{
			RelativeLayout lo=(RelativeLayout)vg.findViewById(R.id.deck_study_view_rl);
			RelativeLayout buttonsContainer=(RelativeLayout)vg.findViewById(R.id.grasp_study_buttons_container_rl);
			RelativeLayout flashcardContainer=(RelativeLayout)vg.findViewById(R.id.flashcard_container_rl);
			LinearLayout doneStudyingLayout=(LinearLayout)vg.findViewById(R.id.grasp_done_studying_ll);
			TextView categoryTv=(TextView)vg.findViewById(R.id.category_tv);
			RelativeLayout deckTitleRl=(RelativeLayout)vg.findViewById(R.id.deck_title_rl);
			TextView deckTitleTv=(TextView)vg.findViewById(R.id.deck_title_tv);
			TextView deckProgressTv=(TextView)vg.findViewById(R.id.deck_progress_tv);
			ImageButton gotItWrongButton=(ImageButton)vg.findViewById(R.id.grasp_got_it_wrong_b);
			ImageButton rotateButton = (ImageButton)vg.findViewById(R.id.grasp_rotate_b);
			ImageButton gotItRightButton = (ImageButton)vg.findViewById(R.id.grasp_got_it_right_b);
			Button resetButton=(Button)vg.findViewById(R.id.reset_b);

			copyVisibility(lo,deckStudyView);
			copyVisibility(buttonsContainer,this.buttonsContainer);
			copyVisibility(flashcardContainer,this.flashcardContainer);
			
			copyVisibility(doneStudyingLayout,this.doneStudyingLayout);
			if(categoryTv!=null)
				copyText(categoryTv,this.categoryTv);
			copyText(deckTitleTv,this.deckTitleTv);
			copyText(deckProgressTv,this.deckProgressTv);
			bindImageButton(gotItWrongButton,this.gotItWrongButton,this.gotItWrongListener);
			bindImageButton(rotateButton,this.rotateButton,this.rotateListener);
			bindImageButton(gotItRightButton,this.gotItRightButton,this.gotItRightListener);
			bindButton(resetButton,this.resetButton,this.resetListener);
			
			this.deckStudyView=lo;
			this.buttonsContainer=buttonsContainer;
			this.flashcardContainer=flashcardContainer;
			this.doneStudyingLayout=doneStudyingLayout;
			this.categoryTv=categoryTv;
			this.deckTitleRl=deckTitleRl;
			this.deckTitleTv=deckTitleTv;
			this.deckProgressTv=deckProgressTv;
			this.gotItWrongButton=gotItWrongButton;
			this.rotateButton=rotateButton;
			this.gotItRightButton=gotItRightButton;
			this.resetButton=resetButton;
		}
		// Set on every call, since deckTitleRl may be a new view.
		this.deckTitleRl.setOnClickListener(new DeckInfoClickListener(this,activity));
	}

	/**
	 * A null deck only hides the header. An empty deck shows a notice and creates no card box, so
	 * no card is drawn.
	 */
	public void setDeck(Deck deck)
	{
		this.deck=deck;
		updateDeckHeader();
		if(this.deck!=null)
		{
			if(this.deck.getFlashcardCount()==0)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setTitle(R.string.notice);
				builder.setMessage(R.string.no_cards_message);
				builder.setNeutralButton("OK",new DismissDialogListener(this));
				AlertDialog alertDialog=builder.create();
				alertDialog.show();
			}
			else
			{
				cardBox=new CardBox(this.activity,this.category);
				this.deckStudyView.setVisibility(View.VISIBLE);
				this.showCard(false,false,true);
			}
		}
	}
	
	/**
	 * Asks the card box for another card as after a wrong answer; it does not redraw the current
	 * card.
	 */
	public void reloadCard()
	{
		this.showCard(false,false,true);
	}
	
	/**
	 * Requires a current card. image/jpeg is wrapped in html tags. text/html and text/plain are
	 * centred in a full-size table, and for HTML that already starts with <html> the table goes
	 * inside the body. Other types are left unchanged.
	 */
	public void prepareCardContent()
	{
		String questionType=flashcard.getQuestionType();
		if(!questionType.equals("application/ub-link"))
		{
			if(questionType.equals("image/jpeg"))
	        {
	        	this.flashcard.setQuestion("<html>"+flashcard.getQuestion()+"</html>");
	        }
	        else if(questionType.equals("text/html"))
	        {
	        	if(!this.flashcard.getQuestion().startsWith("<html>"))
	        		this.flashcard.setQuestion("<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>"+flashcard.getQuestion()+"</td></tr></table></html>");
	        	else
	        	{
		        	String newQuestion=flashcard.getQuestion().replace("<body>","<body><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>").replace("</body>","</font></td></tr></table></body>");
		        	this.flashcard.setQuestion(newQuestion);
	        	}
	        }
	        else if(questionType.equals("text/plain"))
	        {
	        	String newQuestion="<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>"+flashcard.getQuestion()+"</td></tr></table></html>";
	        	this.flashcard.setQuestion(newQuestion);
	        }
		}
		else
		{
			// a linked question shows the linked topic
			Record linkRecord=Record.createRecord(this.activity,flashcard.getQuestion(),null,null);
			// The linked question loads on the calling thread. A RuntimeException leaves an empty
			// question.
			try
			{
				if(linkRecord instanceof IndexRecord)
					((IndexRecord)linkRecord).loadSection(this.activity,null);
				else
					linkRecord.loadContent(this.activity);
				this.questionHtml=linkRecord.getHtml();
			}
			catch(RuntimeException e)
			{
				this.questionHtml="";
			}
		}
		// Cleared before the answer load starts, so that showCard waits for this card's answer and
		// not the previous one.
		recordLoaded=false;
		// a linked answer loads in the background; any other is ready before the card shows
		if(flashcard.getAnswerType().equals("application/ub-link"))
			new Thread(this).start();
		else
			run();
	}
	
	public GraspCategory getCategory()
	{
		return category;
	}
	
	/**
	 * Valid only after setDeck has been given a deck.
	 */
	public int getDeckId()
	{
		return deck.getId();
	}

	private final View.OnClickListener resetListener=new SaveAndCloseClick(this);

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts only after more than 200 px of horizontal travel and more than 1000 px/s of
	 * speed. Example: x moves from 600 to 300 at -1500 px/s and clicks "got it wrong"; a rightward
	 * fling clicks "got it right". The buttons are looked up in the current container, so a
	 * rebuilt layout's buttons are used.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(Math.abs(e1.getX() - e2.getX()) > 200)
		{
			if (velocityX < -1000)
			{
				ImageButton button=(ImageButton)this.container.findViewById(R.id.grasp_got_it_wrong_b);
				button.performClick();
			}
			else if (velocityX > 1000)
			{
				ImageButton button=(ImageButton)this.container.findViewById(R.id.grasp_got_it_right_b);
				button.performClick();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Resets the defaults first, so a failed load leaves the error page, no category and an empty
	 * title.
	 */
	@Override
	public void run()
	{
		this.answerHtml="<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><h3>Error processing HTML</h3></td></tr></table></html>";
		this.recordCategory=null;
		this.recordTitle="";
		this.notesHtml=flashcard.getNote();
		if(this.notesHtml!=null)
			this.notesHtml="<html>"+notesHtml+"</html>";
		String answerType=flashcard.getAnswerType();
		if(answerType.equals("application/ub-link"))
		{
			Record linkRecord=Record.createRecord(this.activity,flashcard.getAnswer(),null,null);
			// The record loads while this thread holds the monitor. recordLoaded is set and notify
			// called even after a RuntimeException, so showCard is released.
			synchronized(this)
			{
				try
				{
					if(linkRecord instanceof IndexRecord)
						((IndexRecord)linkRecord).loadSection(this.activity,null);
					else
						linkRecord.loadContent(this.activity);
					this.recordCategory=linkRecord.getCategory(this.activity);
					this.recordTitle=linkRecord.getTitle(this.activity);
					this.answerHtml=addBottomPadding(linkRecord.getHtml());
				}
				catch(RuntimeException e)
				{
					// a topic that fails to load: the answer is the error page set above
				}
				this.recordLoaded=true;
				this.notify();
			}
		}
		else if(answerType.equals("image/jpeg"))
		{
			// Answers that are not linked are rewritten in place on the card, and answerHtml stays
			// unused for them. Example: a text/plain answer "42" becomes centred table HTML,
			// padded if the card has a note.
			this.flashcard.setAnswer(addBottomPadding("<html>"+flashcard.getAnswer()+"</html>"));
		}
        else if(answerType.equals("text/html"))
        {
        	this.flashcard.setAnswer(addBottomPadding("<html>"+flashcard.getAnswer()+"</html>"));
        }
        else if(answerType.equals("text/plain"))
        {
        	String newAnswer="<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:sans-serif;\" size=4>"+flashcard.getAnswer()+"</td></tr></table></html>";
        	this.flashcard.setAnswer(addBottomPadding(newAnswer));
        }
	}
}
