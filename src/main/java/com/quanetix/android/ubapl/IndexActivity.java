package com.quanetix.android.ubapl;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.quanetix.android.ubapl.cache.CategoryIcon;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.category.DrugInteractionsCategory;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.category.WebCategory;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.drawer.NavDrawer;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;
import com.quanetix.android.ubapl.view.DecksView;
import com.quanetix.android.ubapl.view.DrugInteractionsView;
import com.quanetix.android.ubapl.view.IndexFlipper;
import com.quanetix.android.ubapl.view.JournalView;
import com.quanetix.android.ubapl.view.WebPageView;

public class IndexActivity extends UBActivity {

	// misc
	private NavDrawer navDrawer;
	
	// category and view
	Category category = null;
	
	// content view
	ViewGroup contentView = null;
	
	// HANDLERS
    private Handler primaryHandler = new Handler(new PrimaryHandlerCallback(this));
    private Handler secondaryHandler = new Handler(new SecondaryHandlerCallback(this));
    private Handler tertiaryHandler = new Handler(new TertiaryHandlerCallback(this));
    private Handler journalHandler = new Handler(new JournalHandlerCallback(this));
    private Handler graspHandler = new Handler(new GraspHandlerCallback(this));
    private Handler sharedHandler = new Handler(new FavoriteOpenHandler(this));
    private Handler linkHandler = new Handler(new LinkHandlerCallback(this)); 
    private Handler fallbackHandler = new Handler(new FallbackHandlerCallback(this));
    
/*---------------------------------------------------------------------- 
 *PRIVATE 
 *---------------------------------------------------------------------*/
    
    private void startSearch() {
		
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		
		startActivityForResult(intent, 0);
	}
    
	private void showActionUrl() {
		
		// get the db entry
		ContentEntry contentEntry = 
			ResourceLoader2.getInstance(this).findEntry(this, category.getName(), "UAL");
		if(contentEntry != null) {
			
			// the url to open
			String url = contentEntry.getValue();
			
			// format it
			url = url.replace("%id%", AppSettings.getInstance(this).getCustomerKey(this));
			
			// no connection, tell the user
			if(UBActivity.getNetworkType(this) == -1) {

				// build and show
				UBActivity.buildDefaultNoConnection(this).show();
				
				// done
				return;
			}
			
			// IS TABLET
			if(isTablet()) {
				
				// make a dialog
				Dialog mDialog = new Dialog(this);
			    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    View view = new WebPageView(this, url).getLayout();
			    mDialog.setContentView(view);
			    mDialog.setCanceledOnTouchOutside(true);
			    mDialog.setOnDismissListener(new DismissListener(this));
			    
			    // get params
			    WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                final DisplayMetrics dm = UBActivity.getDisplayMetrics(this);
                
                // always square
                int size = Math.min(dm.widthPixels, dm.heightPixels) - 70;
                
                // set
                params.gravity = Gravity.CENTER;
		        params.width = size;
			    params.height = size;
			    params.dimAmount = .5f;
			    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
			    	| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

		        // apply
			    mDialog.getWindow().setAttributes(params);
			    
			    // show
			    mDialog.show();
				
			} else {

				// start the activity for result
				Intent webActivity = new Intent();
				webActivity.putExtra(ExtraKey.category.name(), category);
				webActivity.putExtra(ExtraKey.url.name(), url);
				webActivity.setClass(this, WebActivity.class);

				startActivityForResult(webActivity, 0);
				
			}
		}
		
	}
    	
/*---------------------------------------------------------------------- 
 *OVERRIDE
 *---------------------------------------------------------------------*/
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// on results
		if(isReadyForMain(this)) {
			
			// flag that a result came back
			resultReceived = true;
			
		}
		
		Bundle bundle = null;
		if(data != null) {
			bundle = data.getExtras();
		}
		
		// do we have a bundle?
		if(bundle != null) {
			
			// should we get out?
			if(bundle.getString(ExtraKey.go_home.name()) != null
					&& isReadyForMain(this)) {
				
				if(contentView != null) {
					
					// which view
					if(contentView instanceof DrugInteractionsView) {
						((DrugInteractionsView) contentView).goBack();
				
					} else if(contentView instanceof IndexFlipper) {
						((IndexFlipper) contentView).goToRoot();
				
					}
				}
				
				// done
				return;
			}
			
			if(category instanceof GraspCategory) {
				
				// deck id
				int deckId = bundle.getInt(ExtraKey.deck_id.name(), -1);
				if(deckId != -1) {
					
					resultReceived = true;

					// directly remove this
					((DecksView) contentView).removeDeck(deckId);
					
				} else {
					
					// check for added
					boolean decksUpdated = bundle.getBoolean(
							ExtraKey.update_decks_from_web.name(), false);
					if(decksUpdated) {
						
						// refresh the decks
						((DecksView) contentView).loadDecks(this, (GraspCategory) category);
					
					}
				}
				
				// handled here, the parent is not called
				return;
				
			} else if(category instanceof JournalCategory) {
				
				// check for added
				boolean journalsUpdated = bundle.getBoolean(
						ExtraKey.update_journals_from_web.name(), false);
				if(journalsUpdated) {
					
					// refresh the journals
					((JournalView) contentView).refreshFavorites(this);
			
				}
			}
		}
		
		// let the parent handle the rest
		super.onActivityResult(requestCode, resultCode, data);
		
	}
 		
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if(category instanceof JournalCategory) {
        	((JournalView) contentView).updateLayout(this);

        } else if(category instanceof DrugInteractionsCategory) {
        	((DrugInteractionsView) contentView).updateLayout();
        	
        } else if(category instanceof GraspCategory) {
        	// nothing to do for decks

        } else {
    		((IndexFlipper) contentView).onContentLoaded();
    		
    	}
    }

	/*---------------------------------------------------------------------- 
	 *ACTIVITY Life Cycle
	 *---------------------------------------------------------------------*/

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// one off stuff
        navDrawer = new NavDrawer(getApplicationContext());

        // get the bundle
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			
    		// get the category
    		category = (Category) bundle.get(ExtraKey.category.name());
    		if(category != null) {
    			
	    		// set the title
				getAppActionBar().setTitle(category.getName());
	    		
	    		// only phones show the category icon
	    		if(!isTablet()) {
				
		    		// set the icon
		    		CategoryIcon categoryIcon = new CategoryIcon(this, 
		    				category.getName(), -1, false);
					getAppActionBar().setIcon(categoryIcon.getScaledIcon());
					
	    		}
				
				// the view
				ViewListener listener = new ViewListener(this);
				if(category instanceof JournalCategory) {
	    			
		    		// this is the view
	    			contentView = new JournalView(this, 
    					(JournalCategory) category, journalHandler, listener, sharedHandler);
	    			
	    		} else if(category instanceof WebCategory) {

    				// open the link outside and leave
    				String url = ((WebCategory) category).getUrl();
    				ExternalLinkOpener.openUrl(url, this);
    				finish();

    				// done here
    				return;

	    		} else {
	    			
	    			if(category instanceof DrugInteractionsCategory) {
	    				
	    				contentView = new DrugInteractionsView(this, (DrugInteractionsCategory) category, 
	    						primaryHandler, listener, sharedHandler);
	    				
	    			} else if(category instanceof GraspCategory) {
					
		    			// feedback
		    			Log.i("ub", "new GraspDecksView");
		    			contentView = new DecksView(this, (GraspCategory) category, graspHandler, listener);
		    			
	    			} else {
		    			
	    				// this is the view
	    				contentView = new IndexFlipper(this, (ContentCategory) category, 
	    					primaryHandler, secondaryHandler, tertiaryHandler, listener, null, sharedHandler, linkHandler);
	    				
	    			}		
	    			
	    		}
				
				// set the view
				setContentView(contentView);
				
				if(isReadyForMain(getApplicationContext())) {

					/*---------------------------------------------------------------------- 
					 *TABLET
					 *---------------------------------------------------------------------*/
					
					// actionbar up
					getAppActionBar().setDisplayHomeAsUpEnabled(true);
					
					// remove the left drawer
					DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
			        mDrawerLayout.removeView(mDrawerList);
			        
		        } else { 

					/*---------------------------------------------------------------------- 
					 *PHONE
					 *---------------------------------------------------------------------*/

					// phone app icon
					getAppActionBar().setDisplayHomeAsUpEnabled(true);

				}
    		}
		}

    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        if(!UBActivity.isReadyForMain(getApplicationContext())) {
        	addMenuItem(menu, MenuAction.home, getString(R.string.action_home_button), R.drawable.btn_home_normal);
        }

        if(UBActivity.isReadyForMain(getApplicationContext())) {
        	addMenuItem(menu, MenuAction.update_content, getString(R.string.settings_title_update), R.drawable.settings_update);
        }
        
        // journals with an action url can be added or removed
        if(category instanceof JournalCategory) {
        	ContentEntry contentEntry = 
    				ResourceLoader2.getInstance(this).findEntry(this, category.getName(), "UAL");
        	if(contentEntry != null) {
        		menu.findItem(R.id.action_add_remove_journal).setVisible(true);
        	}
        }
        
        super.onCreateOptionsMenu(menu);
        return true;
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();

    }	   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		if(contentView != null) {
    			
    			// which view
    			if(contentView instanceof IndexFlipper 
    					&& ((IndexFlipper) contentView).canGoBack()) {
    				((IndexFlipper) contentView).goBack();
    				return true;
    				
    			} else if(contentView instanceof DrugInteractionsView 
    					&& ((DrugInteractionsView) contentView).canGoBack()) {
    				((DrugInteractionsView) contentView).goBack();
    				return true;
    				
    			} 
    		}
    		
    	}

    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// we're done
		boolean done = false;
		
		// kill it
		if(item.getItemId() == R.id.home_button) {

			// set the result
			Intent resultIntent = new Intent();
			resultIntent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
			setResult(1, resultIntent);

			// finish the activity
			finish();
			
			done = true;
			
		} else if(item.getItemId() == android.R.id.home) {
			
			// directly hit the view
			if(contentView != null) {
				
				// step back inside the view if possible
				if(contentView instanceof IndexFlipper 
						&& ((IndexFlipper) contentView).canGoBack()) {
					((IndexFlipper) contentView).goBack();
	    			
				} else if(contentView instanceof DrugInteractionsView 
						&& ((DrugInteractionsView) contentView).canGoBack()) {
					((DrugInteractionsView) contentView).goBack();
	    			
				} else {
					
					// unless in tablet
					if(!isReadyForMain(getApplicationContext())
							|| isTablet()) {
						
						// finish
						finish();
						
					}
				}
			}
			
			// done
			done = true;
		
		} else if(item.getItemId() == R.id.back_button) {
			
			// directly hit the view
			if(contentView != null) {
				
				// step back inside the view if possible
				if(contentView instanceof IndexFlipper 
						&& ((IndexFlipper) contentView).canGoBack()) {
					((IndexFlipper) contentView).goBack();
	    			
				} else if(contentView instanceof DrugInteractionsView 
						&& ((DrugInteractionsView) contentView).canGoBack()) {
					((DrugInteractionsView) contentView).goBack();
	    			
				} 
			}
			
			// done
			done = true;
		
		} else if(item.getItemId() == R.id.action_search) {
			
			// launch the search activity
			startSearch();

			// done
			done = true;
			
		} else if(item.getItemId() == R.id.action_add_remove_journal) {
			
			// show the action url
			showActionUrl();
			
			// done
			done = true;
			
		} else {

			// menu items added in code use the action ordinal as id
			MenuAction action = MenuAction.values()[item.getItemId()];
			switch(action) {
			case update_content:
				checkUpdateNow();
				break;
			default:
				break;
			}					

			// parent
			done = super.onOptionsItemSelected(item);
		}
		
		return done;
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(contentView instanceof IndexFlipper) {
			((IndexFlipper) contentView).refreshOverlay();
		} else if(contentView instanceof DecksView) {
			// back from studying a deck: its score changed
			((DecksView) contentView).refresh();
		}
	}
	
}
