/*
 * Shows tweets for a screen name, list name and search string read from string resources. The
 * tweets are fetched in pages by a TweetLoader task that reports back through the TweetCallback
 * methods. loadOlder and refreshNewer set the loading flag, show progress and build max-id or
 * since-id Paging from the adapter's last or first tweet; onTweetsLoaded and showRateLimit clear
 * progress and reset the flag. Taps and context menu entries open a tweet or user in the Twitter
 * app with web fallbacks, or share the tweet text. The list position is saved on pause and
 * restored after the first page.
 */
package com.mivorio.dev128364.app130095;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

public class Twitter14238 extends SherlockListActivity implements View.OnClickListener, AbsListView.OnScrollListener, TweetCallback  
{
	/**
	 * These are static, so every instance shares them. onCreate overwrites all three from
	 * resources, and loadTweets passes them to the loader in the order search, screen name, list.
	 */
	private static String screenName = ""; 
	private static String listName = "";
	private static String searchString = "";
	private static StyleHelper themeHelper = new StyleHelper();
	
	/**
	 * Set by onRestoreInstanceState, applied to the ListView in onResume and then cleared, so it
	 * is applied only once.
	 */
	private Parcelable listState;	
	
	PullToRefreshListView pullRefreshList;
	// -1 until the theme has been looked up
	int themeIndex = -1;
	private int offset=0;	
	/**
	 * Holds URL pairs from loaded pages and is shared with every TweetLoader. onTweetsLoaded adds
	 * only keys not already present, so the first value seen for a key is kept.
	 */
	private final ConcurrentHashMap<String,String> cache = new ConcurrentHashMap<String,String>(20);
	
	private final int pageSize = 2;
	private String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	private String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	private String accessToken = "";
	private String accessTokenSecret = "";
	private View footerView = null;
	/**
	 * Null until onCreateOptionsMenu runs, which is why the progress methods check it.
	 */
	private MenuItem refreshItem;
	private Toast toast = null;	
	private boolean hasFooter = false;
	private boolean hasMore = false;
	/**
	 * True from the start of a load until onTweetsLoaded or showRateLimit runs; while it is set,
	 * loadOlder and refreshNewer do nothing.
	 */
	private boolean loading = false;
	/**
	 * The running loader, or null; hideProgress cancels it if it is still set.
	 */
	private TweetLoader task = null;

	/**
	 * Converts a list position to an adapter index by subtracting one and clamping at zero:
	 * position 3 gives 2, and positions 0 and 1 both give 0.
	 */
	private static int previousIndex(int index)
   {
      int newIndex = index - 1;      
      newIndex = (newIndex < 0) ? 0 : newIndex;
      return newIndex;
   }   
	
	/**
	 * Returns null for a null tweet and an empty string for an invalid one. Otherwise op 1 builds
	 * a user profile address and any other op builds a status address ending in the tweet id,
	 * using the twitter scheme when app is true and the mobile web site when it is false.
	 */
	private static String buildUrl(Tweet tweet, int op, boolean app)
	{
	   String url = null;     
      
      if (tweet != null)
	   {	   	
         switch (op)
   	   {
	      case 1: // User follow
	   		   url = "";
	   		   if (tweet.isValid())
	   		   {
	   		      if (app)
	   		      {
	                 String userName = tweet.getScreenName();
	                 url = "twitter://user?screen_name=" + userName;   
	   		      }
	   		      else
	   		      {
	   		         String userName = tweet.getScreenName();
                    url = "https://mobile.twitter.com/" + userName;    		         
	   		      }
	   		   }	      
	   		   break;
	   	   default:
                url = "";
                if (tweet.isValid())
     		      {
     		         String userName = tweet.getScreenName();
     		         long id = tweet.getId();
     		         if (app)
     		         {
     		            url = "twitter://tweet?status_id=" + id;
     		         }
     		         else
     		         {
     		            url = "https://mobile.twitter.com/" + userName + "/status/" + id;
     		         } 
     		      }	   		   
	      }
	   }	
      
      return url;
	}
		
	private void openItem(int index, int op)
	{
      // Negative indexes and an empty adapter are ignored; an index past the end is caught below
      // and leaves tweet null.
      if (index >= 0)
      {
   	   TweetAdapter adapter = (TweetAdapter)getListAdapter();
   	   if ((adapter != null) && (adapter.getCount() != 0))
   	   {   		     		             
            Tweet tweet = null;
            try 
            {
               tweet = adapter.getItem(index);
            }
            catch (IndexOutOfBoundsException e) 
            {                
            }
            
            if (tweet != null)
            {
               // The app URI is tried first; the web URL is built only after the app cannot be
               // found.
               String url = buildUrl(tweet, op, true);
               
               if ((url != null) && (!url.equals("")))
        	      {
                  try 
                  { 
                     final Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                     twitterIntent.setData(Uri.parse(url)); 
                     twitterIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                     // Limiting the intent to the Twitter package makes startActivity throw
                     // ActivityNotFoundException when that app is missing, which triggers the
                     // fallbacks below.
                     twitterIntent.setPackage("com.twitter.android");
                     startActivity(twitterIntent);
                  } 
                  catch (ActivityNotFoundException mainException) 
        	         {  
                     // No Twitter app installed, fall back to the mobile web page
                     try 
                     {                    
                        url = buildUrl(tweet, op, false);
                  	   ContactActions.openUrl(this, url);	            
        	            } 
                     catch (ActivityNotFoundException secondaryException) 
                     {                    
                     	// If no activity can open the web URL, it is handed to
                     	// ContactActions.openInWebView, with an error toast if that also fails.
                     	try 
                     	{                    
                     	   ContactActions.openInWebView(this, url);  	   						
        	            } 
                     	catch (ActivityNotFoundException tertiaryException) 
                     	{
                     		Toast.makeText(this, R.string.error_loading_twitter_url, Toast.LENGTH_SHORT).show();	            
                     	}	
                     }
                  } 
        	      }
            }
         }
      }
	}
	
	private void loadTweets(Paging paging, boolean newer)
	{
	   // This activity is passed in as the callback and the three strings as the execute arguments.
	   // Paging may be null when there is nothing to page from.
	   task = new TweetLoader(cache, this, consumerKey, consumerSecret, accessToken, accessTokenSecret, paging, newer);
	   // The task is kept in the field so that hideProgress can cancel it.
	   task.execute(searchString, screenName, listName);		   
	}	
	
	private void restoreListPosition()
	{
		// Restore the position of the list
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			 // These keys are written by onPause; when nothing has been saved, both default to 0
			 // and the list shows from its top.
			 int listViewIndex = settings.getInt("listIndex", 0);
			 int listViewTop = settings.getInt("listTop", 0);
			 pullRefreshList.getRefreshableView().setSelectionFromTop(listViewIndex, listViewTop);			
		}		
	}
	
	/**
	 * Returns a chooser around a plain-text ACTION_SEND. The text is the tweet text, then " -- ",
	 * then the name and the screen name after @ in parentheses. Returns null for a negative index,
	 * an empty adapter, an index out of range or an invalid tweet.
	 */
	private Intent createShareIntent(int index)
	{
	   Intent intent = null;

	   if (index >= 0) 
	   {
   	   TweetAdapter adapter = (TweetAdapter)getListAdapter();
   	   if ((adapter != null) && (adapter.getCount() != 0))
   	   {   		   
   	      if (adapter != null)
            {
               intent = new Intent(android.content.Intent.ACTION_SEND);
                  
               Tweet tweet = null;
               try 
               {
                  tweet = adapter.getItem(index);
               }
               catch (IndexOutOfBoundsException e) 
               {                
               }
                  
               if (tweet != null)
               {
                  String text = "";               
                  String title = "";
                  String userName = "";
                  if (tweet.isValid())
                  {
                     text = tweet.getText();
                     title = tweet.getName();
                     userName = tweet.getScreenName();
                     text += " -- " + title + " (@" + userName + ")";  
                  }
               
                  if ((text != null) && (!text.equals("")))
           	      {         		  		                     
           	         intent.setType("text/plain");          
           	         intent.putExtra(Intent.EXTRA_TEXT, text);
           	         intent = Intent.createChooser(intent, getString(R.string.share_using));
           	      }         	                     
                  else
                  {
                     intent = null;
                  }   
               }
               else
               {
                  intent = null;
               }
            }
   	   }
	   }
		
		return intent;
	}
	
	private void showRefreshProgress() 
	{        
		if (refreshItem != null) 
		{
			// Replaces the refresh item's icon with an indeterminate progress layout until
			// hideProgress clears it.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
    }
	
	/**
	 * Undoes every loading indicator: the menu progress, the pull header and any footer view. It
	 * also cancels any loader that is still running.
	 */
	private void hideProgress()
	{
		if (refreshItem != null) 
		{
			// Hide refresh progress
			refreshItem.setActionView(null);
		}
		
      if(pullRefreshList != null) 
		{
			// Tell the pullRefreshList we're done refreshing
			// Otherwise the pull header will always be showing
			pullRefreshList.onRefreshComplete();
		}	
		
		if (footerView != null)
		{
	      pullRefreshList.getRefreshableView().removeFooterView(footerView);
	      footerView = null;
	   }	
		
		if (task != null) 
		{
			task.cancel(true);              
			task = null;
		}
	}
	
	/**
	 * Builds Paging for the page older than the last tweet shown. The max id is that tweet's id
	 * minus one so the tweet is not fetched again; for example, last id 1000 gives max id 999.
	 * Returns null when the list is empty or the last tweet is invalid, as on the first load from
	 * onCreate.
	 */
	private Paging createMaxIdPaging()
	{				
		Paging paging = null;     
		
		TweetAdapter adapter = (TweetAdapter)getListAdapter();  
		if (adapter != null)
		{
         int last = adapter.getCount() - 1;   
         if (last >= 0)
         {
            Tweet last_tweet = null;              
            try
            {	
               if (last < adapter.getCount())
               {
                  last_tweet = adapter.getItem(last);
            
                  if ((last_tweet != null) && (last_tweet.isValid()))
                  {
                     paging = new Paging();

                     paging.setMaxId(last_tweet.getId() - 1);
                  }    
               }               
            }
            catch (ArrayIndexOutOfBoundsException e) 
            {
               e.printStackTrace();
            } 
         }
		}
		
		return paging;
	}
	
	/**
	 * Always returns a Paging. Its since id is the first shown tweet's id, and it is left unset
	 * when the list is empty or that tweet is invalid. onTweetsLoaded also drops any tweet whose
	 * id equals this since id.
	 */
	private Paging createSinceIdPaging()
	{		
		Paging paging = new Paging();
		
		TweetAdapter adapter = (TweetAdapter)getListAdapter();
		if (adapter != null)
		{
		   try 
		   {
		      if (adapter.getCount() > 0)
		      {
		         Tweet first_tweet = adapter.getItem(0);
		      
		         if ((first_tweet != null) && (first_tweet.isValid()))
		         {      
		            paging.setSinceId(first_tweet.getId());		         
		         }                   
		      }
		   }
		   catch (ArrayIndexOutOfBoundsException e) 
         {           
            e.printStackTrace();
         } 
		}
		
		return paging;
	}

	/**
	 * The refresh menu item calls this to fetch tweets newer than the top one; it is skipped while
	 * another load is running.
	 */
	final void refreshNewer()
	{
		if (!loading)
		{
			loading = true;			
			showRefreshProgress();
		   loadTweets(createSinceIdPaging(), true);
		}	
	}

	/**
	 * Called from onCreate and from onScroll at the end of the list to fetch tweets older than the
	 * bottom one; it is skipped while another load is running.
	 */
	final void loadOlder()
	{
		if (!loading)
		{
			loading = true;
                         
			showRefreshProgress();
         loadTweets(createMaxIdPaging(), false);
		}
	}
   
   @Override
   public final String getRetryTime()
   {
      // Stored in the TWITTER_PREFS file under RETRY_TIME; the result is an empty string when
      // nothing has been saved.
      String retryTime = "";
      
      SharedPreferences sharedPref = this.getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
      if (sharedPref != null)
      {
         retryTime = sharedPref.getString("RETRY_TIME", "");
      }

      return retryTime;      
   }

   @Override
   public final void setRetryTime(final String retryTime)
   {
      // A null value is ignored and the stored time is kept; commit writes synchronously.
      if (retryTime != null)
      {
         SharedPreferences sharedPref = this.getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
         if (sharedPref != null)
         {
            SharedPreferences.Editor editor = sharedPref.edit();
            
            if (editor != null)
            {
               editor.putString("RETRY_TIME", retryTime);
               editor.commit();
            }  
         }
      }
   }

   @Override
   public final void showRateLimit(final Date retryDate)
   {
      String rateMessage = retryDate.toString();    
      rateMessage = "";
      // Milliseconds from now until retryDate; the value is negative when that time has already
      // passed.
      long waitMillis = retryDate.getTime() - System.currentTimeMillis();
      // Only an exact zero shows the clock time, as 12-hour hh:mm:ss with AM/PM in the default
      // zone; any other value shows whole minutes.
      if (waitMillis == 0)
      {         
         SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss aa");  
         formatter.setTimeZone(TimeZone.getDefault());
         String dateText = formatter.format(retryDate);
         rateMessage = getString(R.string.twitter_rate_limit_exceeded_time, dateText);
      }
      else
      {
         // Integer division rounds down: 150000 ms gives 2 minutes. Anything under a minute, or a
         // past date, gives 0 and is raised to 1.
         long waitMinutes = waitMillis / 1000 / 60;
         if (waitMinutes <= 0)
         {
            waitMinutes = 1;
         }
         rateMessage = getString(R.string.twitter_rate_limit_exceeded_minutes, waitMinutes);
      }

      Toast toast = Toast.makeText(this, rateMessage, Toast.LENGTH_LONG);
      if (toast != null)
      {
         toast.show();   
      }  
      
      // Ends the load so that a later refresh or scroll can start a new one.
      hideProgress();
      loading = false;
   }
	
   // Called when tweets are loaded in background
   @Override
   public final void onTweetsLoaded(List<Tweet> tweets, HashMap<String,String> urlPairs, boolean newer, Paging paging)
   {
   	TweetAdapter adapter = (TweetAdapter)getListAdapter();
      
      if ((adapter != null) && (tweets != null))
   	{
   	 	// Newer tweets go to the top. Walking the list backwards and inserting each tweet at index
   	 	// 0 keeps the returned order: returning C, B over a list holding A gives B, A and then C,
   	 	// B, A. Invalid tweets and the tweet equal to the since id are skipped, and so is every
   	 	// tweet when paging is null.
   	 	if (newer)
   		{
            for (ListIterator<Tweet> iter = tweets.listIterator(tweets.size()); iter.hasPrevious(); )
   	      {
   	    	   final Tweet t = iter.previous();
         		if (t != null)
         		{
         		   if ((t.isValid()) && (paging != null))
            	   {
         		      if (t.getId() != paging.getSinceId())
         		      {	
         			      adapter.insert(t, 0);
         		      }                  
         		   }
         		}
         	}
   		}
   		else
   		{
   			// Older tweets are appended in order. If the list was empty beforehand, this was the
   			// first page, so the saved scroll position is applied.
   			boolean firstLoad = adapter.isEmpty();
   			for (final Tweet tweet: tweets) 
   			{	    
   	   	    adapter.add(tweet);	    
   	      }	
   			if (firstLoad)
   			{
   			   restoreListPosition();
   			}
   		}
   	}
   	
   	if (urlPairs != null)
   	{
   	      	   for (Map.Entry<String, String> pair : urlPairs.entrySet())
            {
   	      	   String oldValue = cache.get(pair.getKey());
   	      	   // Existing cache entries are never replaced.
   	      	   if (oldValue == null)
   	      	   {   
      	         cache.put(pair.getKey(), pair.getValue());            
   	      	   }
            }
   	}
   	
   	// Cleared before hideProgress so that the task that just finished is not cancelled there.
   	task = null;
   	hideProgress();
	   loading = false;
   }
   
   // Shows a toast message
   @Override
   public final void showMessage(String message)
   {
   	Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
   	
   	if (toast != null)
   	{
   	   toast.show();		
   	}   	   
   }
   
   @Override
	public void onBackPressed()
	{
		// ActivityTracker is told before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{		
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
	 {
        // The menu info belongs to the list item, so its position goes through the same shift as a
        // tap.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int index = previousIndex(info.position);
        boolean handled = false;
        switch(item.getItemId()) 
        {
        	case R.id.share:                	    
        		if (index < 0) 
        		{
        			handled = super.onContextItemSelected(item);	
        		}
        		else
        		{
        			// Share the tweet
        		   Intent shareIntent = createShareIntent(index);
        		   // With no intent nothing happens, and a missing share target is ignored; either
        		   // way the item counts as handled.
        		   if (shareIntent != null)
        		   {
                  try 
                  {
                     startActivity(shareIntent);
                  } 
                  catch (ActivityNotFoundException e) 
                  {                
                  }        			   
        		   }
        			handled = true;
        		}
        			
            break;
        	// Op 1 makes openItem open the author's profile rather than the tweet; the item is
        	// always reported as handled.
        	case R.id.follow_user:
        	   // Follow that user
        	   openItem(index, 1);
        		handled = true;
           break;
           default:
           	handled = super.onContextItemSelected(item);              
        }
        
        return handled;
    }
   
   @Override
	public void onCreate(Bundle savedInstanceState) 
	{
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.twitter_list);
      pullRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
      if (pullRefreshList != null)
      {
         ListView pullListView = pullRefreshList.getRefreshableView();
         pullListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
         // The divider height is in pixels.
         pullListView.setDividerHeight(2);
      }
      // A new instance always starts at -1, so the theme id is read on every creation.
      if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null)
      {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list")); 
         ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		} 
      
      Resources res = getApplicationContext().getResources();
		if (res != null)
		{  
		   screenName = res.getString(R.string.Twitter14238_screen_name);
         listName = res.getString(R.string.Twitter14238_list_name);
         searchString = res.getString(R.string.Twitter14238_search_string);
		}	
		
		final ArrayList<Tweet> tweets = new ArrayList<Tweet>();
		// The adapter starts empty, so createMaxIdPaging returns null for the first load below.
		setListAdapter(new TweetAdapter(this, tweets, getListView()));
		
      // Set a listener to be invoked when the list should be refreshed
      pullRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
      if(pullRefreshList != null)
      {
         pullRefreshList.setOnScrollListener(this);
         registerForContextMenu(pullRefreshList.getRefreshableView());
   		pullRefreshList.setOnRefreshListener(new RefreshListener(this));
      }
      if(pullRefreshList != null)
      {
   		// Cause the pullRefreshList to refresh immediately
   		pullRefreshList.setRefreshing();
      }
      loadOlder();
      		
		// The position of the list is restored when the first tweets are in (onTweetsLoaded).
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);				
		ActivityTracker.setupAds(this, layout, AdPosition.NONE, false);		
      AnalyticsHelper.trackActivity(this); 		
	}	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	 {                
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null)
        {
      	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      	  int index = previousIndex(info.position);
           
           if (index>=0)
           {
         	  TweetAdapter adapter = (TweetAdapter)getListAdapter();
         	  if (adapter != null)
         	  {
         		  Tweet tweet = adapter.getItem(index);
         		  if (tweet != null)
         		  {
         		     // The header title falls back from the name to the screen name, and then to
         		     // the literal Twitter.
         		     String title = tweet.getName();
                     String subtitle = tweet.getScreenName();
                     if ((title == null) || (title.equals("")))
                     {
                     	title = subtitle;	
                     }
                     if ((title == null) || (title.equals("")))
                     {
                     	title = "Twitter";	
                     }
                     String userName = subtitle;
                     
                     // Without a screen name, the follow entry uses the plain label; otherwise its
                     // label includes @ and the screen name.
                     if ((userName == null) || (userName.equals("")))
                     {
               		   menu.setHeaderTitle(title);            		   
                        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.twitter_menu_share);
                        menu.add(Menu.NONE, R.id.follow_user, Menu.NONE, R.string.twitter_menu_follow_user);
                     }
                     else
                     {                        
                        menu.setHeaderTitle(title);
                        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.twitter_menu_share);
                        menu.add(Menu.NONE, R.id.follow_user, Menu.NONE, getString(R.string.twitter_menu_follow_username, "@" + userName));
                     }
         		  }         		  
         	  }
           }                       
        }        
    }
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	   Dialog dialog = null;
	   
	   switch(id)
	   {
   		// Dialog id 0 comes from DialogFactory; other ids use the default handling.
   		case 0:
   	        dialog = DialogFactory.create(this);
	   		break;
	   	default:
	   		dialog = super.onCreateDialog(id);
	   }
	   
	   return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	 {	     
		 //Load the menu from xml
	   MenuInflater menuInflater = getSupportMenuInflater();
	   menuInflater.inflate(R.menu.twitter_list_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(menuInflater, menu, false);	   
	   refreshItem = menu.findItem(R.id.refresh);
	   // onCreate starts a load before the menu exists, while refreshItem is still null, so the
	   // progress view is applied here once the item is found.
	   if (loading)
	   {
	   	showRefreshProgress();
	   }	   
      return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() 
	{	
		ActivityTracker.onDestroy(this);		
		super.onDestroy();		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{		
		// Op 0 opens the tapped tweet's status; the position is shifted the same way as in the
		// context menu.
		openItem(previousIndex(position), 0);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
   public boolean onOptionsItemSelected(MenuItem item) 
	 {
		boolean handled = true;
		
	    switch (item.getItemId()) 
	    {
	    case R.id.refresh:	
	       if(pullRefreshList != null)
	       {
	          // Cause the pullRefreshList to refresh when R.id.refresh is clicked
	          pullRefreshList.setRefreshing();
	       }
		   refreshNewer();	   
	       break;
	    default:
	    	// Other items go to ActionBarHelper first and then to the base class; false is
	    	// returned only when both decline.
	    	if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) 
	    	{
	            handled = false;
	        }
	    }
	    
	    return handled;
    }
	
	@Override
	protected void onPause() 
	{
		ActivityTracker.onPause(this);
		
		super.onPause();		

		// Remember the position of the list
		// Get the index of the top item
		int listViewIndex = pullRefreshList.getRefreshableView().getFirstVisiblePosition();
		// Get the top position
		View v = this.getListView().getChildAt(0);
		// When no child is on screen, as with an empty list, the saved offset is 0;
		// restoreListPosition reads both keys back after the first page.
		int top = (v == null) ? 0 : v.getTop();
		
		// Grab the shared preferences object
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
		    // Save the list index and top offset
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null)
		    {
			    editor.putInt("listIndex", listViewIndex);
			    editor.putInt("listTop", top);
	
			    // Commit the edits
			    editor.commit();
		    }		    
		}	
		
		// Leaving the screen cancels any running load and clears the progress indicators.
		hideProgress();		
	}
	
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
   }   
	    
	@Override
   public boolean onPrepareOptionsMenu(Menu menu) 
   {
	    return super.onPrepareOptionsMenu(menu);
   }
	  
	@Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState - called after onStart
        listState = savedInstanceState.getParcelable("listState");        
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		ActivityTracker.onResume(this);
		
		// Applied once and then cleared, so a later resume without a restore leaves the scroll
		// position alone.
		if (listState != null) 
		{		
			ListView pullRefreshListView = pullRefreshList.getRefreshableView();
			pullRefreshListView.onRestoreInstanceState(listState);
	        listState = null;
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
	{
        // Save UI state changes to the savedInstanceState
        super.onSaveInstanceState(savedInstanceState);                
        ListView pullRefreshListView = pullRefreshList.getRefreshableView();
        // The ListView's own state is saved under listState and read back in
        // onRestoreInstanceState.
        listState = pullRefreshListView.onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);        
    }

	
	
	 @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, 
    int totalItemCount) 
    {  
   	 TweetAdapter adapter = (TweetAdapter)getListAdapter();
	    // True once the last item is on screen: first 5, visible 6 and total 11 give 11 >= 11,
	    // which triggers a load. Repeated scroll calls during a load are dropped by the loading
	    // flag.
	    if ((adapter != null) && ((firstVisibleItem + visibleItemCount) >= totalItemCount))
        {	    
		    //scroll to bottom
		    if (totalItemCount > 0)
		    {        	
		    	loadOlder();
		    }
        }
    }
	 
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) 
   {        
   }	 
   
	@Override
	protected void onStart() 
	{
		super.onStart();		
		ActivityTracker.onStart(this);		
		// Reapplies the theme found in onCreate each time the activity becomes visible.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);		
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();		
		ActivityTracker.onStop(this);
	}	

}
