/*
 * Runs the app's main screen: a navigation drawer whose entries each put one page fragment into
 * the content frame, an options menu built from the management-focus and account preferences, and
 * the startup work (pattern lock, rating prompt, recurring items, service scheduling and
 * notification actions). Drawer clicks go through selectDrawerItem, which clears the back stack
 * and calls one of the show methods. Each show method builds a fragment with a title argument and
 * passes it to replaceFragment under one shared tag. currentAccountId is shared state: a positive
 * value is an account id, and a currency choice stores the negated index into
 * database.getCurrencies(). Account choices are pushed to every fragment registered through
 * registerPageListener. Settings and account management return with request code 6 and reload the
 * drawer and page, and a failed or cancelled startup lock (code 13) finishes the activity.
 */
package com.welrario.dailymoneymanager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.haibison.android.lockpattern.LockPatternActivity;

import app.core.PremiumManager;
import app.core.BackPressState;
import app.core.VersionChecker;
import app.listener.IntValueListener;
import app.util.AppUtils;

import model.Account;
import model.view.AccountOption;
import model.view.DaySummary;

import custom.adapter.DrawerListAdapter;
import custom.analytic.fragments.BudgetFragment;
import custom.analytic.fragments.CurrencyExchangeFragment;
import custom.analytic.fragments.PromoFragment;
import custom.dialog.AccountSelectDialog;
import custom.dialog.ConfirmSupportDialogFragment;
import custom.dialog.FillDialogFragment;
import custom.fragments.BaseFragment;
import custom.fragments.DistributionFragment;
import custom.fragments.ReportTabPagerFragment;
import custom.fragments.StatisticFragment;
import custom.fragments.TabPagerFragment;

import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity 
	implements DrawerListAdapter.DrawerListener{

	// drawer nav & toggle
    private DrawerLayout drawerLayout;  
    /**
     * The drawer's ListView; closeDrawer calls pass it to pick the drawer to close.
     */
    private ListView drawerList;  
    private ActionBarDrawerToggle drawerToggle;  
    /**
     * Last title given to setActionBarTitle; onSaveInstanceState saves it and onCreate restores
     * it.
     */
    private CharSequence title;
    private DrawerListAdapter drawerAdapter;
    
	/**
	 * Positive values are account ids; a currency choice stores minus its index in
	 * database.getCurrencies(), so index 0 gives 0. It stays 0 until one of the paths below
	 * assigns it.
	 */
	private int currentAccountId;
    /**
     * Read from prefkey_buy_premium in onCreate, by preferenceListener on any preference change,
     * after settings returns and by refreshPremiumState. showStatistics and showDistribution check
     * it.
     */
    private boolean isPremium;
	/**
	 * onActivityResult offers each result to this helper's billing object before handling it
	 * itself.
	 */
	private PremiumManager billingHelper;
	/**
	 * Serializable, so onSaveInstanceState can store it and a restore can replace the fresh one
	 * made in onCreate.
	 */
	private BackPressState backPressState;
	/**
	 * One listener per fragment, keyed by the fragment, so registering again replaces the old
	 * listener; each listener is told every new account id.
	 */
	private Map<BaseFragment, IntValueListener> pageListeners;
	/**
	 * Kept in fields so the delayed runnable in showShowcase can hide the income showcase.
	 */
	private ShowcaseView incomeShowcase,expenseShowcase;
	/**
	 * Null until onCreateOptionsMenu runs; updateOptionsMenu does nothing while it is null.
	 */
	private Menu optionsMenu;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_main);  
        // init image loader
        AppUtils.initImageLoader(getApplicationContext());
        // check version
        VersionChecker.getInstance(getApplicationContext()).checkLatestVersion();
        // preference listener
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        // Read before the drawer adapter is built, because the adapter takes this flag in its
        // constructor.
        isPremium = preferences.getBoolean("prefkey_buy_premium", false);
        backPressState = new BackPressState();
        pageListeners = new HashMap<BaseFragment, IntValueListener>();
        // prepare billing
    	billingHelper = new PremiumManager(this);
    	billingHelper.startSetup();
    	
        title = getString(R.string.app_name);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);  
        drawerList = (ListView) findViewById(R.id.left_drawer);
          
        // set a custom shadow that overlays the main content when the drawer opens
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        // Gives the action bar a transparent background.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set drawer item adapter
        drawerAdapter = new DrawerListAdapter(this, isPremium, this);
        drawerList.setAdapter(drawerAdapter);
        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
                );
        drawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle acts as the drawer listener, so the home indicator follows the drawer opening
        // and closing.
        drawerLayout.setDrawerListener(drawerToggle);
          
        // A fresh start opens Overview; a recreation restores the saved fields instead.
        if (savedInstanceState == null) { 
			// Selects Overview and sets the drawer highlight through selectDrawerItem.
			selectDrawerItem(getResources().getString(R.string.label_overview));
            drawerAdapter.notifyDataSetChanged();
            // lock the screen on launch when a pattern is set
            if(!getIntent().getBooleanExtra("extra_first_open_app", false)){
                // Example: if the preferred currency code is at index 2 of the currency list, the
                // id becomes -2. A code missing from the list gives indexOf -1, so the id becomes
                // 1.
                if(preferences.getBoolean("prefkey_no_account_management", false))
	            	currentAccountId = -database.getCurrencies().indexOf(
	            			preferences.contains("prefkey_currency") ? preferences.getString("prefkey_currency", "") : Currency.getInstance(Locale.getDefault()).getCurrencyCode());
	        	else currentAccountId = preferences.getInt("prefkey_default_account_id", 1);
	            // The lock runs only when a non-empty pattern is stored. Request code 13 lets
	            // onActivityResult finish the activity when the check fails, is forgotten or is
	            // cancelled.
	            if(!preferences.getString("prefkey_startup_lock", "").equals("")){
	            	Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,null, this, LockPatternActivity.class);
	                lockIntent.putExtra(
	                	LockPatternActivity.EXTRA_PATTERN,
	                	preferences.getString("prefkey_startup_lock", "").toCharArray());
	                startActivityForResult(lockIntent, 13);
	            }
            } else preferences.edit().putBoolean("prefkey_first_time_drawer", true).commit();
        } else {
            // The keys match those written in onSaveInstanceState. A NullPointerException skips
            // the remaining restore steps without any message.
            try{
            	setActionBarTitle(savedInstanceState.getString("title"));
            	backPressState = (BackPressState) savedInstanceState.getSerializable("press_again_state");
            	currentAccountId = savedInstanceState.getInt("current_account_id");
            	drawerAdapter.setSelectedIndex(savedInstanceState.getInt("drawer_selected_position"));
            	drawerAdapter.notifyDataSetChanged();
            	// At this point updateOptionsMenu returns at once if optionsMenu is still null.
            	updateOptionsMenu();
            }catch(NullPointerException e){}
        }
		// with at least 15 records, ask once for an app rating
		if(database.queryRecords("select * from records").size() >= 15 &&
           !preferences.getBoolean("prefkey_rate_app", false)){
			// dialog arguments
			Bundle  bundle = new Bundle();
			bundle.putString("title",		 getResources().getString(R.string.title_rate_app));
			bundle.putString("content", 	 getResources().getString(R.string.description_rate_app));
			bundle.putString("yes_label",	 getResources().getString(R.string.label_yes));
			bundle.putString("cancel_label", getResources().getString(R.string.label_need_improvements));
			ConfirmSupportDialogFragment confirmDialog = new ConfirmSupportDialogFragment();  
			// Yes opens the store page through a market URI. If no activity can handle it, the
			// exception is caught and a toast is shown. The dialog is dismissed in both cases.
			confirmDialog.setListener(new ConfirmSupportDialogFragment.ConfirmSupportListener() {
				@Override
				public void onYes(ConfirmSupportDialogFragment dialog) {
					try{
						MainActivity.this.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welrario.dailymoneymanager")));
						AppUtils.trackEvent(MainActivity.this, "RATE APP", "OPEN APP");
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), 
							R.string.description_no_google_play, Toast.LENGTH_SHORT).show();
					} dialog.getDialog().dismiss();
				}

				@Override
				public void onCancel(ConfirmSupportDialogFragment dialog) {
					// The negative answer opens the feedback dialog and then dismisses this one.
					showFeedbackDialog();
					dialog.getDialog().dismiss();
				}
			});
			// set arguments
			confirmDialog.setArguments(bundle);
			confirmDialog.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
			// The flag is written as soon as the dialog is shown, so the prompt appears once
			// whether or not the user answers it.
			preferences.edit().putBoolean("prefkey_rate_app", true).commit();
		}
		// Runs on every onCreate, recreations included.
		database.applyRecurrings(true);
		// register interval timer for notification
		if(preferences.getBoolean("prefkey_reminder_notification", true))
			AppUtils.scheduleNotifyService(getApplicationContext());
		// register gcm process
		AppUtils.registerGcmService(this);
		// register timer for auto inserting recurring items
		AppUtils.scheduleRecurringService(getApplicationContext());
	    AppUtils.trackScreen(this, "HOME SCREEN");
	    // Acts on the launching intent, so a notification action that started the activity is
	    // carried out here.
	    handleLaunchIntent(getIntent());
    }
	
	private void handleLaunchIntent(Intent intent){
		super.onNewIntent(intent);
	    NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    String action = intent.getAction();
	    // An intent without an action is ignored.
	    if(action != null){
		    // Actions are compared case-insensitively. The launch and the two add actions cancel
		    // notification 1111, and the detail action cancels 1112.
		    if(action.equalsIgnoreCase("com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_LAUNCH_APP"))
		    	notifyManager.cancel(1111);
		    else if(action.equalsIgnoreCase("com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_ADD_INCOME")){
		    	notifyManager.cancel(1111);
		    	// Uses the same is_income extra as the options menu's new-income and new-expense
		    	// items.
		    	Intent insertIntent = new Intent(this, InsertRecordActivity.class);
				insertIntent.putExtra("is_income", true);
				startActivity(insertIntent);
		    } else if(action.equalsIgnoreCase("com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_ADD_EXPENSE")){
		    	notifyManager.cancel(1111);
		    	Intent insertIntent = new Intent(this, InsertRecordActivity.class);
				insertIntent.putExtra("is_income", false);
				startActivity(insertIntent);
		    } else if(action.equalsIgnoreCase("com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_READ_NOTIFICATION_DETAIL")){
		    	notifyManager.cancel(1112);
		    	Intent intentDetail = new Intent(this, NotificationDetailActivity.class);
		    	// Title and message are copied from the incoming extras; a missing extra is passed
		    	// on as null.
		    	intentDetail.putExtra("title", intent.getStringExtra("title"));
	            intentDetail.putExtra("message", intent.getStringExtra("message"));
		    	startActivity(intentDetail);
		    }
	    }
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logDebug(getClass().getName(), "onActivityResult");
		// Until the billing helper has a billing object, every result (the startup lock and
		// settings results among them) is handled below without it.
        // Pass on the activity result to the helper for handling
        if (billingHelper.getBilling() == null || !billingHelper.getBilling().handleActivityResult(requestCode, resultCode, data)){
            // not handled by billing, so handle it here
            if(resultCode == RESULT_OK){
            	// Request code 6 comes from settings (options item 0) and from account management
            	// (onSubItemClick case 0).
            	if(requestCode == 6){
            		// Read before reloadTitles, because reloading may change the titles at each
            		// position.
            		String selectedTitle = (String) drawerAdapter.getItem(drawerAdapter.getSelectedIndex());
    				if(data.getBooleanExtra("changed", false)){
    					// if something changed in settings, then reload all titles
                		drawerAdapter.reloadTitles();
                		drawerAdapter.notifyDataSetChanged();
    				} refreshDrawer();
                	// The premium flag is read again here, before setIconsOnly uses it below.
                	isPremium = preferences.getBoolean("prefkey_buy_premium", false);
                	// The page selected before the titles were reloaded is rebuilt; one that the
                	// new focus no longer offers (Budget under Income) gives way to Overview.
                	selectDrawerItem(AppUtils.getManagementTabTitles(this).contains(selectedTitle) ?
                		selectedTitle : getResources().getString(R.string.label_overview));
                	drawerAdapter.setIconsOnly(isPremium);
                	drawerAdapter.notifyDataSetChanged();
	            	// The account id is derived as in onCreate, e.g. the currency at index 3 gives
	            	// -3, and every registered page is told the new id. In the other branch the
	            	// default account id is set and no page is notified.
	            	if(preferences.getBoolean("prefkey_no_account_management", false)){
		            	String currencyLabel = preferences.contains("prefkey_currency") ? preferences.getString("prefkey_currency", "") :
		            		Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		            	currentAccountId = -database.getCurrencies().indexOf(currencyLabel);
		        		Iterator<BaseFragment> iterator = pageListeners.keySet().iterator();
		        		while(iterator.hasNext()){
		        			pageListeners.get(iterator.next()).onValueChanged(currentAccountId);
		        		} 
		            }else currentAccountId = preferences.getInt("prefkey_default_account_id", 1);
					// Makes the menu rebuild through onCreateOptionsMenu, so the account chooser
					// reflects the new id.
					invalidateOptionsMenu();
            	} if(getSupportFragmentManager().getFragments() != null){
	                  // Every attached fragment gets each OK result, whatever its request code.
	                  // Each call has its own try, so one failing fragment does not stop the rest.
	                  for (Fragment fragment : getSupportFragmentManager().getFragments()){
	                	  try{ fragment.onActivityResult(requestCode, resultCode, data);
	              		  }catch(Exception e){ AppUtils.logDebug(getClass().getName(), "e: "+ Log.getStackTraceString(e)); }
	                  }
            	}
            }else if(resultCode == LockPatternActivity.RESULT_FAILED ||
                resultCode == LockPatternActivity.RESULT_FORGOT_PATTERN ||
                resultCode == RESULT_CANCELED){
            	// lock pattern failed, forgotten or cancelled
                if(requestCode == 13) finish();
            }
        } else if(preferences.getBoolean("prefkey_buy_premium", false))
         	AppUtils.trackEvent(this, "PURCHASE SUCCESS", "UNLOCK ANALYTIC PAGE");
	}
	
	
    @SuppressLint("NewApi") @Override
    protected void onSaveInstanceState(Bundle outState){
    	try{
	    	super.onSaveInstanceState(outState);
	    	if(title != null) outState.putString("title", title.toString());
	    	if(backPressState != null) outState.putSerializable("press_again_state", backPressState);
	    	// Saves the fields that the restore branch of onCreate reads back under the same keys.
	    	outState.putInt("current_account_id", this.currentAccountId);
	    	outState.putInt("drawer_selected_position", drawerAdapter.getSelectedIndex());
    	}catch(Exception e){ e.printStackTrace(); }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {  
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();  
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Removes the listener that onCreate registered.
    	preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Kept so that later calls, such as the restore in onCreate, can rebuild this menu.
    	this.optionsMenu = menu;
    	updateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }
    
    private void updateOptionsMenu(){
    	if(optionsMenu == null) return;
    	// The menu is cleared first, so calling this again does not add duplicate items.
    	optionsMenu.clear();
    	MenuInflater menuInflater = getMenuInflater();
    	// The focus preference, "Expense and Income" by default, picks which add actions are
    	// inflated; showShowcase points at those action ids.
    	String managementFocus = preferences.getString("prefkey_management_focus", "Expense and Income");
    	if(managementFocus.equals("Expense and Income"))
    		menuInflater.inflate(R.menu.overview_menu_income_expense, optionsMenu);
        else if(managementFocus.equals("Income"))
        	menuInflater.inflate(R.menu.overview_menu_income, optionsMenu);
        else if(managementFocus.equals("Expense"))
        	menuInflater.inflate(R.menu.overview_menu_expense, optionsMenu);
    	// Items 0, 1 and 2 are matched by the switch in onOptionsItemSelected.
    	optionsMenu.add(0, 0, 0, R.string.title_preferences);
    	optionsMenu.add(0, 1, 0, R.string.label_transfer);
    	optionsMenu.add(0, 2, 0, R.string.title_feedback);
    	final MenuItem accountItem = optionsMenu.findItem(R.id.action_change_account);
    	// With prefkey_no_account_management false, the id is reset to the default account on each
    	// rebuild and the chooser is hidden. Otherwise the chooser is shown as an action view.
    	if(!preferences.getBoolean("prefkey_no_account_management", false)) {
    		this.currentAccountId = preferences.getInt("prefkey_default_account_id", 1);
    		accountItem.setVisible(false); 
    	} else {
    		accountItem.setActionView(R.layout.layout_account_action_view);
    		final TextView accountText = (TextView) accountItem.getActionView().findViewById(R.id.account_tv);
    		AccountOption accountOption = database.getAccountOption(currentAccountId);
    		// A positive id shows the account name's initials; zero or a negative id shows the
    		// currency code.
    		if(accountOption.getId() > 0) accountText.setText(AppUtils.initials(accountOption.getName()));
    		else accountText.setText(accountOption.getCurrencyCode());
    		accountText.setBackgroundColor(Color.parseColor(accountOption.getColor()));
    		accountItem.getActionView().setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				AccountSelectDialog accountDialog = new AccountSelectDialog();
    				Bundle arguments = new Bundle();
    				// The current id goes to the dialog as its organizer_id argument.
    				arguments.putInt("organizer_id", MainActivity.this.currentAccountId);
    				accountDialog.setArguments(arguments);
    				accountDialog.setListener(new AccountSelectDialog.OnAccountSelectListener() {
						@Override
						public void onCurrencySelected(AccountSelectDialog dialog, int index) {
							// Example: choosing the currency at index 2 stores -2 and labels the
							// chip with that currency code on dark grey, since a currency has no
							// account color.
							MainActivity.this.currentAccountId = -index;
							String selectedLabel = MainActivity.this.database.getCurrencies().get(index);
			        		Iterator<BaseFragment> iterator = pageListeners.keySet().iterator();
			        		while(iterator.hasNext()){
			        			pageListeners.get(iterator.next()).onValueChanged(currentAccountId);
			        		} accountText.setText(selectedLabel);
							accountText.setBackgroundColor(Color.DKGRAY);
							dialog.getDialog().dismiss();
						}

						@Override
						public void onAccountSelected(AccountSelectDialog dialog, Account account) {
							// The account's own id is stored and the chip takes its initials and
							// color.
							MainActivity.this.currentAccountId = account.getId();
			        		Iterator<BaseFragment> iterator = pageListeners.keySet().iterator();
			        		while(iterator.hasNext()){
			        			pageListeners.get(iterator.next()).onValueChanged(currentAccountId);
			        		} accountText.setText(AppUtils.initials(account.getName()));
							accountText.setBackgroundColor(Color.parseColor(account.getColor()));
							dialog.getDialog().dismiss(); 
						}
    				});
    				accountDialog.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
    			}
    		});
    	}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
	        // The toggle handles the home icon while the drawer indicator is on, so the home case
	        // below runs only when the toggle does not consume it.
	        if (drawerToggle.onOptionsItemSelected(item))
	    		return true;
			// Any other item closes the drawer first.
			drawerLayout.closeDrawers();
			switch (item.getItemId()) {
				case 0:
					// open preference
					Intent intentPreference = new Intent(this, SettingsActivity.class);
					// Settings returns with request code 6, which triggers the reload in
					// onActivityResult.
					intentPreference.putExtra("buy_premium", false);
					startActivityForResult(intentPreference, 6);
					break;
	    		case 1:
	    			startActivity(new Intent(this, InsertTransferActivity.class));
	    			break;
				case 2: showFeedbackDialog();
					break;
				case R.id.action_new_income:
					Intent incomeIntent = new Intent(this, InsertRecordActivity.class);
					incomeIntent.putExtra("is_income", true);
					// The insert screen returns with request code 1; OK results reach the
					// fragments through the forwarding in onActivityResult.
					startActivityForResult(incomeIntent, 1);
					break;
				case R.id.action_new_expense:
					Intent expenseIntent = new Intent(this, InsertRecordActivity.class);
					expenseIntent.putExtra("is_income", false);
					startActivityForResult(expenseIntent, 1);
					break;
				case android.R.id.home: 
					onBackPressed();
					break;
				default: break; 
			}
		}catch(Exception e){}
		return super.onOptionsItemSelected(item);
	}

	/*
	 	Back pressing mechanism:
	 	1. if the drawer is open, pressing closes it and marks the state idle
	 	2. if idle, pressing shows an exit hint and marks it busy
	 	3. if busy, pressing again exits; if stopped, pressing marks it idle
	 */
	@Override  
	public void onBackPressed() {
		// An open drawer takes priority: Back only closes it.
		if(drawerLayout.isDrawerOpen(GravityCompat.START)){
			drawerLayout.closeDrawers();
			backPressState.markIdle();
		}	
		else{
			try{
				// replaceFragment marks the state stopped, but selectDrawerItem marks it idle
				// right after. Only pages shown without going through selectDrawerItem stay
				// stopped, and they need three presses to exit: idle, then the hint, then finish.
				if(!backPressState.isStopped()){
					if(backPressState.isIdle()){
						Toast.makeText(getApplicationContext(), 
							R.string.description_press_to_exit, Toast.LENGTH_LONG).show();
						backPressState.markBusy();
					}else if(backPressState.isBusy()) this.finish();
				}else backPressState.markIdle();
			}catch(Exception e){ e.printStackTrace(); }
		}
	}

	public void setActionBarTitle(CharSequence title) {
		// Stored so onSaveInstanceState can keep the title across recreation.
		this.title = title;
		getSupportActionBar().setTitle(this.title);
	}
	
	public void showShowcase(){
		// Each showcase is gated by its own preference key, and the same key is passed to
		// AppUtils.runFirstTimeOnce.
		if(!preferences.getBoolean("prefkey_showcase_add_new_income", false)){
			incomeShowcase = new ShowcaseView.Builder(this)
				.setTarget(new ViewTarget(R.id.action_new_income, this))
				.setContentTitle(R.string.title_add_income)
				.setContentText(R.string.description_add_income)
				.setStyle(R.style.AppTheme_Animation_ShowcaseView)
				.hideOnTouchOutside()
				.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// 400 ms after a click the income showcase is hidden, and the expense
						// showcase follows if its key is still unset.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run(){
								incomeShowcase.hide();
								if(!preferences.getBoolean("prefkey_showcase_add_new_expense", false)){
									expenseShowcase = new ShowcaseView.Builder(MainActivity.this)
											.setTarget(new ViewTarget(R.id.action_new_expense, MainActivity.this))
											.setContentTitle(R.string.title_add_expense)
											.setContentText(R.string.description_add_expense)
											.setStyle(R.style.AppTheme_Animation_ShowcaseView)
											.hideOnTouchOutside()
											.build();
								   AppUtils.runFirstTimeOnce(MainActivity.this, expenseShowcase, "prefkey_showcase_add_new_expense");
								}
							}
						}, 400);
					}
				}).build();
			AppUtils.runFirstTimeOnce(this, incomeShowcase, "prefkey_showcase_add_new_income");
		} else if(!preferences.getBoolean("prefkey_showcase_add_new_expense", false)){
			expenseShowcase = new ShowcaseView.Builder(this)
				.setTarget(new ViewTarget(R.id.action_new_expense, this))
				.setContentTitle(R.string.title_add_expense)
				.setContentText(R.string.description_add_expense)
				.setStyle(R.style.AppTheme_Animation_ShowcaseView)
				.hideOnTouchOutside()
				.build();
		   AppUtils.runFirstTimeOnce(this, expenseShowcase, "prefkey_showcase_add_new_expense");
		}
	}
	
	private void showFeedbackDialog(){
		// dialog arguments
		Bundle  bundle = new Bundle();
		bundle.putString("title",		getResources().getString(R.string.title_feedback));
		bundle.putString("hint", 		getResources().getString(R.string.description_feedback));
		FillDialogFragment feedbackDialog = new FillDialogFragment();
		feedbackDialog.setListener(new FillDialogFragment.FillListener() {
			@Override
			public void onPost(FillDialogFragment dialog, String message) {
				// The message is sent only as the label of an analytics event; the toast then
				// confirms it was sent.
				AppUtils.trackEvent(MainActivity.this, "HOME ACTION", "GIVE FEEDBACK", message);
				Toast.makeText(MainActivity.this, 
					R.string.description_feedback_sent, Toast.LENGTH_SHORT).show();
				dialog.getDialog().dismiss();
			}

			@Override
			public void onCancel(FillDialogFragment dialog) {
				dialog.getDialog().dismiss();
			}
		});
		
		feedbackDialog.setArguments(bundle);
		feedbackDialog.show(getSupportFragmentManager(), "tag_fragment_fill_dialog");
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
  	// Fragment management section (select drawer item)
  	private void replaceFragment(Fragment fragment, String fragmentTag){
		try{
			// The back stack entry is named after the fragment's class.
			String backStateName = fragment.getClass().getName();
			Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
			// The page already under this tag is removed in its own committed transaction before
			// the new one is added. Every page uses "tag_fragment_page".
			if(prevFragment != null){
				getSupportFragmentManager().beginTransaction().remove(prevFragment).commit();
			}
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, fragment, fragmentTag);
			transaction.addToBackStack(backStateName);
			transaction.commit();
			// Marks the back-press state stopped; see onBackPressed for how this changes the press
			// count.
			backPressState.markStopped();
		} catch (Exception e){ e.printStackTrace(); }
	}
  	
  	private void clearFragmentStack(){
  		try{
  			// popBackStack is asynchronous, so the count does not drop inside the loop and one pop
  			// is queued for each entry.
  			for(int i=0;i<getSupportFragmentManager().getBackStackEntryCount();i++) getSupportFragmentManager().popBackStack();
  		} catch(Exception e){ e.printStackTrace(); }
  	}
  	
	private void selectDrawerItem(String itemSelected) {
		// The stack is cleared first so that the new page does not pile on top of earlier ones.
		clearFragmentStack();
       	// Matching uses the localized labels, so a title matching none of them opens no page and
       	// only the highlight changes.
       	if(itemSelected.equals(getResources().getString(R.string.label_overview))){
       		showOverview();
       	}else if(itemSelected.equals(getResources().getString(R.string.label_history))){
       		showHistory();
       	}else if(itemSelected.equals(getResources().getString(R.string.label_statistic))){
       		showStatistics();
       	}else if(itemSelected.equals(getResources().getString(R.string.label_distribution))){
       		showDistribution();
       	}else if(itemSelected.equals(getResources().getString(R.string.label_budget))){
       		showBudget();
       	}else if(itemSelected.equals(getResources().getString(R.string.label_exchange_rate))){
       		showExchangeRate();
       	}
       	// The highlight is the title's position in getManagementTabTitles, or -1 when the title is
       	// absent.
       	drawerAdapter.setSelectedIndex(AppUtils.getManagementTabTitles(this)
           .indexOf(itemSelected));
       	// Runs after replaceFragment has marked the state stopped, so a drawer page leaves Back in
       	// the idle state.
       	backPressState.markIdle();
    	// Tracks the chosen title in upper case.
    	AppUtils.trackEvent(this, "HOME ACTION", "DRAWER MENU CLICK", itemSelected.toUpperCase());
	}
 
	public void refreshPremiumState(){
		isPremium = preferences.getBoolean("prefkey_buy_premium", false);
	}
	
	public void refreshDrawer(){ drawerAdapter.notifyDataSetChanged(); }
	
	/**
	 * Closes the drawer 100 ms later; exceptions are printed and ignored.
	 */
	public void closeDrawerDelayed(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				try{
					drawerLayout.closeDrawer(drawerList);
				}catch(Exception e){ e.printStackTrace(); }
			}
		}, 100);
	}
	
	public void openDrawerHint(){
		// Expands the nested drawer section, opens the drawer 100 ms later, then clears the
		// first-open flag set in onCreate.
		drawerAdapter.setNestedExpanded(true);
		drawerAdapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				try{ 
					drawerLayout.openDrawer(GravityCompat.START);
					// after open drawer, explicitly set preference to false
					preferences.edit().putBoolean("prefkey_first_time_drawer", false).commit();
				}catch(Exception e){ e.printStackTrace(); }
			}
		}, 100);
	}
  	
  	/**
  	 * Overview always starts on page 0 here; showOverviewAt takes any start page.
  	 */
  	public void showOverview(){ showOverviewAt(0); }
  	
  	public void showOverviewAt(int selectedIndex){
  		ReportTabPagerFragment overviewFragment = new ReportTabPagerFragment();
		Bundle arguments = new Bundle();
		arguments.putString("title", getResources().getString(R.string.label_overview));
		arguments.putInt("start_page", selectedIndex);
		overviewFragment.setArguments(arguments);
		replaceFragment(overviewFragment, "tag_fragment_page");
  	}
  	
  	public void showExchangeRate(){
  		CurrencyExchangeFragment exchangeFragment = new CurrencyExchangeFragment();
  		Bundle arguments = new Bundle();
  		arguments.putString("title", getResources().getString(R.string.label_exchange_rate));
  		exchangeFragment.setArguments(arguments);
  		replaceFragment(exchangeFragment, "tag_fragment_page");
  	}
  	
  	/**
  	 * Shows PromoFragment under the given title; the premium checks use it in place of the locked
  	 * page.
  	 */
  	public void showTitledPage(String title){
  		PromoFragment promoFragment = new PromoFragment();
  		Bundle arguments = new Bundle();
  		arguments.putString("title", title);
  		promoFragment.setArguments(arguments);
  		replaceFragment(promoFragment, "tag_fragment_page");
  	}
  	
  	public void showStatistics(){
  		// Both showStatistics and showDistribution open only with isPremium or the app-wide
  		// premiumOverride.
  		if(!isPremium && !DailyMoneyManagerApp.premiumOverride){
  			showTitledPage(getResources().getString(R.string.title_premium));
  		} else {
  	  		StatisticFragment statisticsFragment = new StatisticFragment();
  	  		Bundle arguments = new Bundle();
  	  		arguments.putString("title", getResources().getString(R.string.label_statistic));
  	  		// compute the start page from the month range, filtered by management focus
  			List<DaySummary> monthSummaryList = (List<DaySummary>) database.getTransactionsOfType(currentAccountId, 
  				preferences.getString("prefkey_management_focus", getResources().getString(R.string.label_expense_and_income)));
  			// Calendar.MONTH is zero-based, so summary months are lowered by one to match. An
  			// empty list uses the current month and year for both ends.
  			int startMonthDummy = Calendar.getInstance().get(Calendar.MONTH);
  			int startYearDummy  = Calendar.getInstance().get(Calendar.YEAR);
  			int endMonthDummy = monthSummaryList.size() > 0 ? 
  					monthSummaryList.get(monthSummaryList.size()-1).getMonth()-1 : startMonthDummy;
  			int endYearDummy  = monthSummaryList.size() > 0 ? 
  				monthSummaryList.get(monthSummaryList.size()-1).getYear() : startYearDummy;
  			int startMonth = monthSummaryList.size() > 0 ? 
  					monthSummaryList.get(0).getMonth()-1 : startMonthDummy;
  			int startYear  = monthSummaryList.size() > 0 ? 
  				monthSummaryList.get(0).getYear() : startYearDummy;
  			// Example: first summary March 2015 (2) and last June 2016 (5) give
  			// (2-5)+(2015-2016)*12 = -15. An empty list gives 0.
  			arguments.putInt("start_page", (startMonth-endMonthDummy)+(startYear-endYearDummy)*12);
  			statisticsFragment.setArguments(arguments);
  	  		replaceFragment(statisticsFragment, "tag_fragment_page");
  		}
  	}
  	
  	public void showHistory(){
  		TabPagerFragment historyFragment = new TabPagerFragment();
  		Bundle arguments = new Bundle();
  		arguments.putString("title", getResources().getString(R.string.label_history));
  		historyFragment.setArguments(arguments);
  		replaceFragment(historyFragment, "tag_fragment_page");
  	}
  	
  	public void showDistribution(){
  		if(!isPremium && !DailyMoneyManagerApp.premiumOverride){
  			showTitledPage(getResources().getString(R.string.title_premium));
  		} else {
	  		DistributionFragment distUnitFragment = new DistributionFragment();
	  		Bundle arguments = new Bundle();
	  		arguments.putString("title", getResources().getString(R.string.label_distribution));
	  		distUnitFragment.setArguments(arguments);
	  		replaceFragment(distUnitFragment, "tag_fragment_page");
  		}
  	}
  	
  	public void showBudget(){
  		// Budget, history and exchange rate have no premium check.
  		BudgetFragment budgetFragment = new BudgetFragment();
  		Bundle arguments = new Bundle();
  		arguments.putString("title", getResources().getString(R.string.label_budget));
  		budgetFragment.setArguments(arguments);
  		replaceFragment(budgetFragment, "tag_fragment_page");
  	}
    // ---------------------------------------------------------------------------------------------------------------------
  	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);
	    // Pass any configuration change to the drawer toggle
	    drawerToggle.onConfigurationChanged(newConfig);  
	}

	/**
	 * Exposes the preferences inherited from BaseActivity.
	 */
	public SharedPreferences getAppPreferences() {
		return this.preferences;
	}
	
	/**
	 * A page stays registered until it calls unregisterPageListener, and it receives every account
	 * change until then.
	 */
	public void registerPageListener(BaseFragment fragment, IntValueListener listener) {
		pageListeners.put(fragment, listener);
	}
	
	public void unregisterPageListener(BaseFragment fragment) {
		pageListeners.remove(fragment);
	}
	
	public int getCurrentAccountId(){ return currentAccountId; }
	
	/**
	 * Starts the premium purchase through billingHelper.buyPremium.
	 */
	public void disposeBilling(){ billingHelper.buyPremium(); }
	
	// detect if activity complete
	@Override
	protected void onRevealFinished(){
		super.onRevealFinished();
		// The add-action showcases start once the reveal has finished.
		showShowcase();
	}
	
	// listener for detect isPremium changed
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener 
	= new SharedPreferences.OnSharedPreferenceChangeListener(){
		@Override
		public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
			// Any key change reads the purchase flag again. The listener is kept in a field
			// because SharedPreferences keeps only a weak reference to registered listeners.
			isPremium = sharedPreferences.getBoolean("prefkey_buy_premium", false);
		}
	};

	@Override
	public void onItemClick(int position, View targetView) {
		// The position indexes the same title list that selectDrawerItem uses to set the
		// highlight.
		selectDrawerItem(AppUtils.getManagementTabTitles(this).get(position));
	}

	@Override
	public void onSubItemClick(final int parentPosition, final int subPosition, final View itemView, View panelView) {
		// The adapter passes (sub-item, drawer row): only the Management row's sub-items act, wherever
		// the focus puts that row. Sub-items 0 to 3 open their management screens 250 ms later.
		// Account management returns with request code 6.
		if(subPosition == AppUtils.getManagementTabTitles(this).indexOf(getString(R.string.label_management))){
			drawerLayout.closeDrawer(drawerList);
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					// Any parentPosition other than 0 to 3 does nothing.
					switch(parentPosition){
					case 0:
						Intent accountIntent = new Intent(MainActivity.this, AccountManagementActivity.class);
						startActivityForResult(accountIntent, 6);
						break;
					case 1:
						Intent categoryIntent = new Intent(MainActivity.this, CategoryManagementActivity.class);
						startActivity(categoryIntent);
						break;
					case 2:
						Intent quickPickIntent = new Intent(MainActivity.this, QuickPickManagementActivity.class);
						startActivity(quickPickIntent);
						break;
					case 3:
						Intent recurringIntent = new Intent(MainActivity.this, RecurringManagementActivity.class);
						startActivity(recurringIntent);
						break;
					}
				}
			}, 250);
		}
	}
}
