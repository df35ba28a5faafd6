/*
 * Shows the app's settings screen: preferences are loaded from an XML resource, and each entry
 * gets a handler that writes SharedPreferences, opens a ListDialog or ConfirmDialogFragment, or
 * starts another activity for a result. Results from the lock pattern screen, the backup file
 * picker and the billing flow all come back through onActivityResult, which branches on request
 * code and updates both the stored preferences and the summaries on screen. The PremiumManager is
 * created in onCreate and disposed in onDestroy, and its billing helper sees every activity result
 * first. A flag records whether data changed, and finish returns it to the caller.
 */
package com.welrario.dailymoneymanager;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import model.SettingsSnapshot;

import com.haibison.android.lockpattern.LockPatternActivity;

import custom.dialog.ConfirmDialogFragment;
import custom.dialog.ListDialog;
import custom.export.ExportFragment;

import app.db.DatabaseHelper;
import app.util.AppUtils;

import billing.BillingHelper;
import billing.BillingResult;

import app.core.PremiumManager;

import java.util.List;

public class SettingsActivity extends PreferenceActivity
{
	/**
	 * dataChanged is sent back to the caller as the "changed" extra in finish. buyPremium comes
	 * from the launching intent on a fresh start and from the saved bundle after recreation.
	 */
	private boolean dataChanged = false, buyPremium = false;
	private SharedPreferences preferences;
	/**
	 * Each reference is filled from findPreference in onCreate, so the keys in preference_screen
	 * must match the strings used there.
	 */
	private Preference managementFocusPreference, startupLockPreference, backupPreference,
	exportPreference, resetPreference, aboutPreference, faqPreference, sharePreference,
	buyPremiumPreference, ratePreference;
	private CheckBoxPreference inputNumberPopupPreference, reminderNotificationPreference,
	autoBackupPreference;
	/**
	 * Handles database export, import, reset and queries, and supplies the settings snapshot used
	 * after a restore.
	 */
	private DatabaseHelper backupManager;
	private PremiumManager licenseManager;
	private ExportFragment exportTaskFragment;

	/**
	 * The export fragment is stored through the fragment manager, so onCreate can reattach to the
	 * same running export after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		//Save buy_premium boolean
		outState.putBoolean("buy_premium", buyPremium); 

		if (exportTaskFragment != null)
			getFragmentManager().putFragment(outState, "key_export_task_fragment", exportTaskFragment);
	}

	/**
	 * Android calls this after onCreate, so during a recreated onCreate buyPremium is still false
	 * when startSetup is considered.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		//Restore buy_premium boolean
		buyPremium = savedInstanceState.getBoolean("buy_premium");
	}
	
	/**
	 * Every handler is wired inside one try block, so an exception thrown partway is only printed,
	 * and the preferences after that point get no listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			//Load layout
			addPreferencesFromResource(R.xml.preference_screen);

			//Get preferences
			preferences = getPreferenceManager().getSharedPreferences();

			//Restore instance
			if (savedInstanceState == null){
            	// get intent extras
            	Bundle extras = getIntent().getExtras();
            	// Bundle.getBoolean returns false when the key is absent.
            	buyPremium = extras.getBoolean("buy_premium");
            } else if (getFragmentManager().getFragment(savedInstanceState, "key_export_task_fragment") != null){
				//Retrieve export task fragment
				exportTaskFragment = (ExportFragment) getFragmentManager().getFragment(savedInstanceState, "key_export_task_fragment");
			}

			//Create premium manager
			licenseManager = new PremiumManager(this);

			//Start license setup
			if (!buyPremium) licenseManager.startSetup();

			//Create backup manager
			backupManager = new DatabaseHelper(this);

			//Get Preferences
			managementFocusPreference = findPreference("prefkey_management_focus");
			// The casts require these three keys to be declared as check box preferences in the
			// XML.
			inputNumberPopupPreference = (CheckBoxPreference)findPreference("prefkey_input_number_popup");
			reminderNotificationPreference = (CheckBoxPreference)findPreference("prefkey_reminder_notification");
			startupLockPreference = findPreference("prefkey_startup_lock");
			backupPreference = findPreference("prefkey_backup");
			autoBackupPreference = (CheckBoxPreference)findPreference("prefkey_auto_backup");
			exportPreference = findPreference("prefkey_export");
			resetPreference = findPreference("prefkey_reset");
			aboutPreference = findPreference("prefkey_about_this_app");
			faqPreference = findPreference("prefkey_faq");
			sharePreference = findPreference("prefkey_share");
			ratePreference = findPreference("prefkey_rate_this_app");
			// Its listener depends on the stored premium flag and is chosen near the end of
			// onCreate.
			buyPremiumPreference = findPreference("prefkey_buy_premium");

			//Apply settings
			applySettings(AppUtils.loadSettings(this));

			//Set on preference click listener
			managementFocusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					try
					{
						// Stored values come from this options list, while the labels shown come
						// from the resource array. Both are read by the same index, so they must
						// have the same order and length.
						List<String> options = AppUtils.getManagementFocusOptions();
						final String[] focuses = getResources().getStringArray(R.array.array_management_focuses);
						Bundle bundle = new Bundle();

						//Set parameters
						bundle.putString("title", getResources().getString(R.string.title_select_management_focus));
						bundle.putStringArray("array", focuses);
						String defaultFocus = SettingsActivity.this.getResources().getString(R.string.label_expense_and_income);
						// indexOf returns -1 when the stored value is not in the options, and that
						// -1 is passed to the dialog as the selected position.
						int selectedPosition = options.indexOf(preferences.getString("prefkey_management_focus",
							defaultFocus));
						bundle.putInt("selected_position", selectedPosition);

						//Create dialog fragment
						final ListDialog dialogFragment = new ListDialog();
						// A final alias lets the anonymous listener read the options list.
						final List<String> finalOptions = options;	

						//Set listener
						dialogFragment.setListener(new ListDialog.ListDialogListener(){
								@Override
								public void onItemSelected(ListDialog dialog, int itemPosition)
								{
									// itemPosition indexes both finalOptions, for the stored
									// value, and focuses, for the summary. For example, position 1
									// stores options.get(1) and shows focuses[1].
									try
									{
										//Update management focus
										dataChanged = true;

										//Store selected value
										preferences.edit().putString("prefkey_management_focus",
											finalOptions.get(itemPosition)).commit();

										//Set summary
										managementFocusPreference.setSummary(focuses[itemPosition]);

										//Dismiss dialog
										dialog.getDialog().dismiss();
									}catch (Exception e){
										// A failure here is only logged, and the dialog then stays
										// open.
										e.printStackTrace();
									}
								} 
							});

						//Set arguments
						dialogFragment.setArguments(bundle);

						//Show dialog
						dialogFragment.show(getFragmentManager(), "tag_fragment_list_dialog");

					}catch (Exception e){
						e.printStackTrace();
					}

					// Returning true marks the click as handled.
					return true;
				} 
			});

			// The check box state is also written here with commit, which writes synchronously
			// before returning true.
			inputNumberPopupPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						//Store
						preferences.edit().putBoolean("prefkey_input_number_popup", (Boolean)newValue).commit();

						return true;
					} 
				});

			// The notify service is turned on or off in the same step as the stored flag, so the
			// two stay in step.
			reminderNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						//Store
						preferences.edit().putBoolean("prefkey_reminder_notification", (Boolean)newValue).commit();

						//Schedule / unschedule notify service
						if ((Boolean)newValue) AppUtils.scheduleNotifyService(getApplicationContext());
						else AppUtils.unscheduleNotifyService(getApplicationContext());

						return true;
					} 
				});

			// An empty stored pattern means no lock. The stored value is the pattern's characters,
			// saved as a string in onActivityResult.
			startupLockPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						//Open dialog
						final boolean noLock = preferences.getString("prefkey_startup_lock", "").equals("");

						//Options String
						final String[] options = noLock ?
							new String[]{
							getResources().getString(R.string.title_create_startup_lock)
						} :
							new String[]{
							getResources().getString(R.string.title_change_startup_lock),
							getResources().getString(R.string.title_disable_startup_lock)
						};

						// With no lock the dialog has one option, so position 0 means create. With
						// a lock, 0 means change and 1 means disable.
						Bundle bundle = new Bundle();

						//Set parameters
						bundle.putString("title", getResources().getString(R.string.title_startup_lock));
						bundle.putStringArray("array", options);

						//Create dialog fragment
						ListDialog dialogFragment = new ListDialog();

						//Set listener
						dialogFragment.setListener(new ListDialog.ListDialogListener(){
								@Override
								public void onItemSelected(ListDialog dialog, int itemPosition)
								{
									if (itemPosition == 0)
									{
										//Create startup lock
										if (noLock)
										{
											// Request code 10: onActivityResult saves the returned
											// pattern and marks the lock active.
											Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
												SettingsActivity.this, LockPatternActivity.class);
											startActivityForResult(intent, 10);
										}else{
											//Change startup lock
											Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
												SettingsActivity.this, LockPatternActivity.class);

											//Send stored pattern
											intent.putExtra(LockPatternActivity.EXTRA_PATTERN, 
												preferences.getString("prefkey_startup_lock", "").
												toCharArray());
											// Request code 11 first checks the current pattern. On
											// success onActivityResult starts a create flow with
											// code 10, so changing a lock takes two screens.
											startActivityForResult(intent, 11);
										}
									}else{
										//Disable startup lock
										Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
											SettingsActivity.this, LockPatternActivity.class);
										//Send stored pattern
										intent.putExtra(LockPatternActivity.EXTRA_PATTERN, 
											preferences.getString("prefkey_startup_lock", "").
											toCharArray());
										// Request code 12 also checks the stored pattern first,
										// and only a successful check clears it.
										startActivityForResult(intent, 12);	
									}

									//Dismiss dialog
									dialog.getDialog().dismiss();
								} 
							});

						//Set arguments
						dialogFragment.setArguments(bundle);

						//Show dialog
						dialogFragment.show(getFragmentManager(), "tag_fragment_list_dialog");

						return true;
					} 
				});

			// The options come from array_backup_restore, where position 0 restores and position 1
			// backs up.
			backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						try
						{
							Bundle bundle = new Bundle();

							//Set parameters
							bundle.putString("title", getResources().getString(R.string.title_backup_data));
							// Any position other than 0 or 1 only dismisses the dialog.
							bundle.putStringArray("array", getResources().
								getStringArray(R.array.array_backup_restore));

							//Create dialog fragment
							ListDialog dialogFragment = new ListDialog();

							//Set listener
							dialogFragment.setListener(new ListDialog.ListDialogListener(){
									@Override
									public void onItemSelected(ListDialog dialog, int itemPosition)
									{
										// Request code 5: onActivityResult reads the chosen file's
										// "path" extra and imports it.
										if (itemPosition == 0)
										{
											//Restore from backup
											startActivityForResult(new Intent(SettingsActivity.this,
												SelectFileActivity.class), 5);
										}else if (itemPosition == 1)
										{
											//Backup data
											if (backupManager.exportDatabaseToCache(SettingsActivity.this))
												Toast.makeText(SettingsActivity.this, R.string.description_backup_success, Toast.LENGTH_SHORT).show();
											else
												Toast.makeText(SettingsActivity.this, R.string.description_backup_fail, Toast.LENGTH_SHORT).show();
										}

										//Dismiss dialog
										dialog.getDialog().dismiss();
									} 
								});

							//Set arguments
							dialogFragment.setArguments(bundle);

							//Show dialog
							dialogFragment.show(getFragmentManager(), "tag_fragment_list_dialog");
						}catch (Exception e){
							e.printStackTrace();
						}

						return true;
					} 
				});

			autoBackupPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						//Store
						preferences.edit().putBoolean("prefkey_auto_backup", (Boolean)newValue).commit();

						return true;
					} 
				});

			// Each click builds a new export fragment. Any fragment under the same tag is removed
			// first, so one export is attached at a time.
			exportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						//Create export task fragment
						exportTaskFragment = new ExportFragment();

						//Remove fragment if exists
						Fragment fragment = getFragmentManager().findFragmentByTag("tag_fragment_export_task");

						// The remove and the add are separate commits, and they run in the order
						// they were committed.
						if (fragment != null) getFragmentManager().beginTransaction().
								remove(fragment).commit();

						//Start task
						getFragmentManager().beginTransaction().add(exportTaskFragment,
							"tag_fragment_export_task").commit();

						return true;
					} 
				});

			// The confirm dialog reuses the list dialog's fragment tag.
			resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						//Tell are you sure
						Bundle bundle = new Bundle();

						//Set parameters
						bundle.putString("title", getResources().
							getString(R.string.title_are_you_sure));
						bundle.putString("content", getResources().
							getString(R.string.description_delete_all_data));

						//Create dialog fragment
						ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();

						//Set listener
						dialogFragment.setListener(new ConfirmDialogFragment.ConfirmListener(){
								// Confirming wipes the database and every stored preference,
								// including the startup lock and the premium flag. The user is
								// then sent to InitiateCurrencyActivity, and this screen closes
								// through finish with the current changed flag.
								@Override
								public void onYes(ConfirmDialogFragment dialog)
								{
									//Delete all records
									backupManager.resetDatabase();

									//Clear settings
									preferences.edit().clear().commit();

									//Start InitiateCurrencyActivity
									startActivity(new Intent(SettingsActivity.this, InitiateCurrencyActivity.class));
									// The toast is still shown after finish, because it is
									// attached to the application's window rather than this
									// screen.
									finish();

									//Alert
									Toast.makeText(SettingsActivity.this, R.string.description_delete_all_data_success, Toast.LENGTH_SHORT).show();

									//Dismiss dialog
									dialog.getDialog().dismiss();
								}

								@Override
								public void onCancel(ConfirmDialogFragment dialog)
								{
									//Dismiss dialog
									dialog.getDialog().dismiss();
								} 
							});

						//Set arguments
						dialogFragment.setArguments(bundle);

						//Show dialog
						dialogFragment.show(getFragmentManager(), "tag_fragment_list_dialog");

						return true;
					} 
				});

			aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
						return true;
					} 
				});

			faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						startActivity(new Intent(SettingsActivity.this, FaqActivity.class));
						return true;
					} 
				});

			// Clicking share stores true under prefkey_rate_app before the share UI opens.
			sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						//Set share to social media to true
						preferences.edit().putBoolean("prefkey_rate_app", true).commit();
						AppUtils.trackEvent(SettingsActivity.this, "SHARE APP", "PREFERENCE CLICK");

						//Open share ui
						AppUtils.shareToSocialApps(SettingsActivity.this);

						return true;
					} 
				});

			// With fewer than 15 records the rate entry is removed from the "about" category. Its
			// listener is still set below but has no visible row.
			if (backupManager.queryRecords("select * from records").size() < 15)
				((PreferenceCategory)findPreference("about")).removePreference(ratePreference);

			ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						// startActivity throws when no activity handles the market URI. The catch
						// turns that into a toast.
						try{
							//Go to google play
							startActivity(new Intent(Intent.ACTION_VIEW, 
									Uri.parse("market://details?id=com.welrario.dailymoneymanager")));
							AppUtils.trackEvent(SettingsActivity.this, "RATE APP", "PREFERENCE CLICK");
						}catch (Exception ex){
							Toast.makeText(getApplicationContext(), 
								R.string.description_no_google_play, Toast.LENGTH_SHORT).show();
						}

						return true;
					} 
				});

			// When the stored premium flag is set, showPremiumPreference installs a listener that
			// shows the license. Otherwise a click runs refreshLicense, which either shows the
			// license or starts a purchase.
			if (preferences.getBoolean("prefkey_buy_premium", false))
			{
				//Show premium preference
				showPremiumPreference();
			}else{
				//Set click listener
				buyPremiumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {

							//Display/Buy license
							refreshLicense();

							return true;
						}
					});
			}

			//Open buy premium process if requested
			if (buyPremium)
			{
				//Scroll to buy premium
				Handler handler = new Handler();
				// Posting with a delay runs the selection after onCreate returns, once the list
				// has been built from the preference screen.
				handler.postDelayed(new Runnable(){
						@Override
						public void run()
						{
							// The list position is fixed at 11, so it must change if the XML order
							// changes.
							getListView().setSelection(11);
						}
					}, 100);

				//Open buy premium dialog
				licenseManager.getBilling().addListener(new BillingHelper.Listener(){
						@Override
						public void onResult(BillingResult result) 
						{
							// The purchase starts only on a successful result and only while the
							// billing helper still exists.
							if (result.isSuccess() && 
								licenseManager.getBilling() != null)
							{
								//Buy
								licenseManager.buyPremium();
							}
						}
					});
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Runs even when setup threw, because it sits outside the try.
		AppUtils.trackScreen(this, "PREFERENCE SCREEN");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// The toolbar is added here rather than in onCreate because the list view and its parents
		// must already be in the layout.
		super.onPostCreate(savedInstanceState);

		//Get root view
		LinearLayout root = (LinearLayout)findViewById(android.R.id.list).
			getParent().getParent().getParent();

		//Inflate toolbar
		Toolbar toolbar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.layout_settings_toolbar, root, false);

		//Set toolbar to root
		root.addView(toolbar, 0);

		//Initiate toolbar
		toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_back));

		// The navigation arrow closes through finish, so the changed flag is still returned.
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					// Go home
					finish();
				}
			});
	}

	/**
	 * The billing helper looks at every result first. Request codes 5, 10, 11 and 12 are handled
	 * only when it declines a result and the result is RESULT_OK. With no billing helper, no
	 * result is handled at all.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);

			//Handle activity result for billing
			if (licenseManager.getBilling() != null)
			{
				if (!licenseManager.getBilling().handleActivityResult(requestCode, 
						resultCode, data)){
					if (resultCode == RESULT_OK){
						if (requestCode == 5)
						{
							//Get backup file path
							String encryptedFilePath = data.getExtras().getString("path");

							//Import database
							if (backupManager.importDatabase(this, encryptedFilePath))
							{
								//Apply recurrings
								backupManager.applyRecurrings(false);

								//Send widget update
								AppUtils.sendWidgetUpdate(getApplicationContext());

								//Update data changed
								dataChanged = true;

								//Apply settings
								applySettings(backupManager.getSettings());

								//Alert
								Toast.makeText(this, R.string.description_restore_success, Toast.LENGTH_SHORT).show();
							}else{
								//Alert
								Toast.makeText(this, R.string.description_restore_fail, Toast.LENGTH_SHORT).show();
							}			
						}else if (requestCode == 10)
						{
							//Create startup lock
							char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);

							//Save to preference
							String savePattern = new String(pattern);
							preferences.edit().putString("prefkey_startup_lock", savePattern).commit();

							//Update startup lock summary
							startupLockPreference.setSummary(R.string.label_active);
						}else if (requestCode == 11)
						{
							//Change the startup lock
							Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
								SettingsActivity.this, LockPatternActivity.class);
							// A successful pattern check moves on to creating a new pattern. That
							// new pattern's result comes back here as code 10.
							startActivityForResult(intent, 10);
						}else if (requestCode == 12)
						{
							//Disble startup lock
							preferences.edit().putString("prefkey_startup_lock", "").commit();

							//Update startup lock summary
							startupLockPreference.setSummary(R.string.label_inactive);
						}	
					}
				}else{
					//Success purchase
					if (preferences.getBoolean("prefkey_buy_premium", false))
					{
						//Show premium preference
						showPremiumPreference();

						//Show license dialog
						showLicenseDialog();

						//Send tracker
						AppUtils.trackEvent(this, "PURCHASE SUCCESS", "PREFERENCE CLICK");
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Used at startup with saved settings and after a restore with the backup's settings. The
	 * snapshot's management focus must be one of the options, because its index selects the
	 * summary from the resource array.
	 */
	private void applySettings(SettingsSnapshot settings)
	{
		//Set management focus summary
		String[] focuses = getResources().getStringArray(R.array.array_management_focuses);
		int focusIndex = AppUtils.getManagementFocusOptions().indexOf(settings.getManagementFocus());
		managementFocusPreference.setSummary(focuses[focusIndex]);

		inputNumberPopupPreference.setChecked(settings.isInputNumberPopup());
		reminderNotificationPreference.setChecked(settings.isReminderNotification());

		//Display active startup lock
		startupLockPreference.setSummary(settings.getStartupLock().equals("") ? R.string.label_inactive :
			R.string.label_active);

		autoBackupPreference.setChecked(settings.isAutoBackup());
	}

	/**
	 * Reached from the buy preference while the stored premium flag was false. The manager's own
	 * isPremium check decides between showing the license and starting the purchase.
	 */
	private void refreshLicense()
	{
		//Show premium preference if premium
		if (licenseManager.isPremium())
		{
			showPremiumPreference();

			//Show license dialog
			showLicenseDialog();
		}else{
			//Buy premium
			licenseManager.buyPremium();
		}
	}

	/**
	 * Replaces the buy listener, so later clicks only show the license dialog. It is safe to call
	 * more than once.
	 */
	private void showPremiumPreference()
	{
		try
		{
			buyPremiumPreference.setTitle(R.string.title_premium_license);
			buyPremiumPreference.setSummary("");

			//Set click listener
			buyPremiumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						//Show license datils dialog
						showLicenseDialog();

						return true;
					}
				});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void showLicenseDialog()
	{
		try
		{
			// The layout is inflated without a parent, and the dialog takes it as its whole
			// content.
			View view = getLayoutInflater().inflate(R.layout.layout_dialog_license, null);
			Dialog dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The home item goes through onBackPressed and then finish, so the result is set.
			case android.R.id.home:     // Go home
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		//Dispose premium manager
		licenseManager.dispose();
	}

	@Override
	public void onBackPressed()
	{
		// Back closes through finish, so the result is always set with the changed flag.
		finish();
	}

	@Override
	public void finish()
	{
		// Back, the toolbar arrow, the home item and the reset flow all end here. Each one returns
		// RESULT_OK with the "changed" extra holding dataChanged.
		Intent intent = new Intent();

		//Return changed
		intent.putExtra("changed", dataChanged);
		setResult(RESULT_OK, intent);

		//Finish
		super.finish();
	}
}
