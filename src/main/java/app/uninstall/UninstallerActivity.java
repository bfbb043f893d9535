/*
 * Shows the installed apps in a list and routes item taps to one of three modes: uninstall (0),
 * info (1) or backup (2). A long press on a mode button saves that mode in preferences and calls
 * setMode. A short press swaps the list listeners for one tap only, because every item listener
 * resets the listeners from the saved mode afterwards. The list loads on a background task and is
 * rebuilt on refresh. Package add and remove broadcasts, and the sort dialog's choice, reach the
 * list as messages to mHandler, which updates the adapter and the count label.
 */
package app.uninstall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class UninstallerActivity extends Activity
{
	/**
	 * Time of the last back press that showed the exit toast; 0 means no such press yet.
	 */
	public long onebacktime = 0;
	/**
	 * The info dialog shown most recently, set by ItemInfoListener, so that
	 * InfoDialogCancelListener can clear its text when it is cancelled.
	 */
	public AlertDialog idialog = null;
	/**
	 * Set in onCreateOptionsMenu; bindAppListToView changes its icon to match showsystem.
	 */
	public MenuItem filter = null;
	/**
	 * Saved under the "showsystem" key and passed to AppManager on every list load.
	 */
	public boolean showsystem = false;
	public TextView count = null;

	/* application list view */
	ListView installedAppListView = null;

	Context mContext;

	/* installed app list adapter */
	public InstalledAppListAdapter installedAppListAdapter = null;

	/* app mode */
	public int mode;

	/**
	 * Private preferences file "0" holding the keys "mode", "sorttype" and "showsystem".
	 */
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("");
		preferences = this.getSharedPreferences("0", Context.MODE_PRIVATE);
		showsystem = preferences.getBoolean("showsystem", false);
		// Falls back to 5 when nothing has been saved; the sort dialog also uses this value as its
		// checked index.
		sorttype = preferences.getInt("sorttype", 5);

		setContentView(R.layout.main);

		/* construct list view */
		installedAppListView = (ListView) findViewById(R.id.installed_apps_listview);
		mContext = UninstallerActivity.this;

		/* for counter view */
		count = (TextView) findViewById(R.id.count);

		/* for info button */
		ImageButton btinfo = (ImageButton) findViewById(R.id.info);
		InfoButtonListener infoButtonListener = new InfoButtonListener();
		btinfo.setOnClickListener(infoButtonListener);
		btinfo.setOnLongClickListener(infoButtonListener);

		/* for backup button */
		ImageButton btbackup = (ImageButton) findViewById(R.id.backup);
		BackupButtonListener backupButtonListener = new BackupButtonListener();
		btbackup.setOnClickListener(backupButtonListener);
		btbackup.setOnLongClickListener(backupButtonListener);

		/* for delete button */
		ImageButton btdel = (ImageButton) findViewById(R.id.delete);
		DeleteButtonListener deleteButtonListener = new DeleteButtonListener();
		btdel.setOnClickListener(deleteButtonListener);
		btdel.setOnLongClickListener(deleteButtonListener);

		// filter
		searchKeywordEditText = (EditText) findViewById(R.id.search_keyword);
		clearKeywordButton = (Button) findViewById(R.id.clear_keyword);
		clearKeywordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clearing the text fires filterTextWatcher with an empty keyword, so the filter
				// is reset as well.
				searchKeywordEditText.setText("");
			}
		});
		searchKeywordEditText.addTextChangedListener(filterTextWatcher);

		// The list loads asynchronously; setMode only sets listeners and backgrounds, so it does
		// not wait for the adapter.
		listInstalledAppsInAsyncTask();
		setMode(preferences.getInt("mode", 0));

		
		  // Register the receiver for package added and removed events
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        this.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Turns package add and remove broadcasts into mHandler messages with what codes 0x00100005
	 * and 0x00100006, carrying the package name under "PackageName".
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.startService(new Intent(intent).setClass(context, AppMonitorService.class));
		    if	(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
            {
				// For a "package:" data URI, the scheme-specific part is the package name itself.
				String packageName = intent.getData().getEncodedSchemeSpecificPart();
				Message msg = mHandler.obtainMessage(0x00100005);
				Bundle bundle = new Bundle();
				bundle.putString("PackageName", packageName);
				msg.setData(bundle);
				msg.sendToTarget();
            }
		    else if	(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Message msg = mHandler.obtainMessage(0x00100006);
                Bundle bundle = new Bundle();
                bundle.putString("PackageName", packageName);
                msg.setData(bundle);
				msg.sendToTarget();
            }
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Sets mode, highlights the matching button and installs that mode's list listeners. Any value
	 * other than 1 or 2 acts as mode 0. It does not save anything; the long-press handlers write
	 * the preference before calling it.
	 */
	public void setMode(int appmode)
	{
		mode = appmode;

		switch (appmode)
		{
			case 2:
				setBackground(2);
				installedAppListView.setOnItemClickListener(new BackupItemListener(this));
				installedAppListView.setOnItemLongClickListener(new BackupItemListener(this));
				break;
			case 1:
				setBackground(1);
				installedAppListView.setOnItemClickListener(new ItemInfoListener(this));
				installedAppListView.setOnItemLongClickListener(new ItemInfoListener(this));
				break;
			default:
			case 0:
				setBackground(0);
				installedAppListView.setOnItemClickListener(new UninstallOnItemClickListener(this));
				installedAppListView.setOnItemLongClickListener(new AppInfoItemLongClickListener(this));
				break;
		}
	}
	

	/** exit the app when back-button is pressed twice **/
	@Override
	public void onBackPressed()
	{
		long curtime = Utils.curtime();
		// Example: a first press at 10000 stores 10000; a press at 11000 finishes, because 12500
		// is not below 11000; a press at 13000 instead shows the toast again and restarts the
		// window.
		if (onebacktime + 2500 < curtime)
		{
			Utils.customToast(this, R.string.on_back, Toast.LENGTH_SHORT);
			onebacktime = curtime;
		}
		else
		{
			finishAndRemoveTask();
		}
	}

	/**
	 * refresh installed app list
	 */
	public void listInstalledAppsInAsyncTask()
	{
		// sorttype is captured now, so the task applies the sort that is current when it starts.
		new ListInstalledAppsAsyncTask(this, sorttype).execute();
	}

	/**
	 * Holds the activity explicitly; the worker thread only reads fields from it, and all view
	 * work happens in onPostExecute.
	 */
	static class ListInstalledAppsAsyncTask extends AsyncTask<Void, Void, List<AppInfo>> {

		private final int sortType;
		private final UninstallerActivity activity;

		ListInstalledAppsAsyncTask(UninstallerActivity activity, int sortType) {
			this.activity = activity;
			this.sortType = sortType;
		}
		@Override
		protected List<AppInfo> doInBackground(Void... params)
		{
			return AppManager.getInstalledAppList(activity.mContext, activity.showsystem);
		}
		
		@Override
		protected void onPostExecute(List<AppInfo> appList)
		{
			// A new adapter replaces the old one, which drops any filter and sort; both are
			// applied again below, filter first, then sort.
			activity.bindAppListToView(appList);
			String keyword = activity.searchKeywordEditText.getText().toString();
			if (!keyword.equals(""))
			{
				activity.installedAppListAdapter.filter(keyword);
			}
			activity.installedAppListAdapter.sort(sortType);
		}
	}

	/**
	 * bind installed application list to ListView
	 *
	 **/
	public void bindAppListToView(List<AppInfo> appList)
	{
		// Rebuilt on every load instead of updated, so handler add and remove calls always act on
		// the newest list.
		installedAppListAdapter = new InstalledAppListAdapter(this, appList, R.layout.uninstall_list_item);

		installedAppListView.setAdapter(installedAppListAdapter);
		showAppCountInTitle();
		// Expects filter to be set already by onCreateOptionsMenu.
		if (showsystem)
		{
			filter.setIcon(2130837509);
		}
		else
		{
			filter.setIcon(2130837510);
		}
	}

	/**
	 * Long press saves mode 1 and applies it. Short press only installs ItemInfoListener for the
	 * next tap and leaves mode and the button backgrounds unchanged.
	 */
	class InfoButtonListener implements View.OnClickListener, View.OnLongClickListener
	{
		public boolean onLongClick(View v)
		{
			preferences.edit().putInt("mode", 1).commit();
			setMode(1);
			Utils.customToast(UninstallerActivity.this, R.string.info_toast, Toast.LENGTH_SHORT);
			return true;
		}
		public void onClick(View v)
		{
			installedAppListView.setOnItemClickListener(new ItemInfoListener(UninstallerActivity.this));
			installedAppListView.setOnItemLongClickListener(new ItemInfoListener(UninstallerActivity.this));
			Utils.customToast(UninstallerActivity.this, R.string.info_toast, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Same pattern for mode 0: long press saves it; short press sets the uninstall and app-info
	 * listeners for one tap.
	 */
	class DeleteButtonListener implements View.OnClickListener, View.OnLongClickListener {
		public boolean onLongClick(View v) {
			preferences.edit().putInt("mode", 0).commit();
			setMode(0);
			Utils.customToast(UninstallerActivity.this, R.string.del_toast, Toast.LENGTH_SHORT);
			return true;
		}

		public void onClick(View v) {
			installedAppListView.setOnItemClickListener(new UninstallOnItemClickListener(UninstallerActivity.this));
			installedAppListView.setOnItemLongClickListener(new AppInfoItemLongClickListener(UninstallerActivity.this));
			Utils.customToast(UninstallerActivity.this, R.string.del_toast, Toast.LENGTH_SHORT);
		}
	};

	class BackupButtonListener implements View.OnClickListener, View.OnLongClickListener
	{
		/**
		 * On API 30 and above, when all-files access is missing, opens this app's access settings
		 * page. If that cannot start, it tries the general access screen, and if both fail it
		 * gives up silently.
		 */
		public void manageStorage()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				if (!Environment.isExternalStorageManager()) {
					Intent intent=null;
					try {
						intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
						startActivityForResult(intent, 1010);
					} catch (Exception e) {
						try {
							intent = new Intent();
							intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
							startActivityForResult(intent, 1010);
						} catch (Exception ex) {
						}
					}
				}
			}
		}

		/**
		 * On API 23 and above, asks for write storage permission when it is not granted. It
		 * returns false in every case, and the callers ignore the result.
		 */
		public boolean isStoragePermissionGranted()
		{
			if	(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if	(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			}
			return	(false);
		}

		public void onClick(View v)
		{
			// Both requests are made before the listeners change, so the user may tap an item
			// before answering them; BackupItemListener then checks canWrite itself.
			isStoragePermissionGranted();
			manageStorage();

			installedAppListView.setOnItemClickListener(new BackupItemListener(UninstallerActivity.this));
			installedAppListView.setOnItemLongClickListener(new BackupItemListener(UninstallerActivity.this));
			Utils.customToast(UninstallerActivity.this, R.string.backup_toast, Toast.LENGTH_SHORT);
		}

		public boolean onLongClick(View v)
		{
			isStoragePermissionGranted();
			manageStorage();

			// Saved before setMode, so the backup mode survives a restart.
			preferences.edit().putInt("mode", 2).commit();
			setMode(2);
			Utils.customToast(UninstallerActivity.this, R.string.backup_toast, Toast.LENGTH_SHORT);
			return true;
		}
	};

	/**
	 * Gives the button of the active mode one background resource and the other two buttons
	 * another; any value other than 1 or 2 highlights the delete button.
	 */
	public void setBackground(int mode)
	{
		switch (mode)
		{
			case 2:
				((ImageButton) findViewById(R.id.delete)).setBackgroundResource(2130837514);
				((ImageButton) findViewById(R.id.info)).setBackgroundResource(2130837514);
				((ImageButton) findViewById(R.id.backup)).setBackgroundResource(2130837518);
				break;

			case 1:
				((ImageButton) findViewById(R.id.delete)).setBackgroundResource(2130837514);
				((ImageButton) findViewById(R.id.info)).setBackgroundResource(2130837518);
				((ImageButton) findViewById(R.id.backup)).setBackgroundResource(2130837514);
				break;

			default:
			case 0:
				((ImageButton) findViewById(R.id.delete)).setBackgroundResource(2130837518);
				((ImageButton) findViewById(R.id.info)).setBackgroundResource(2130837514);
				((ImageButton) findViewById(R.id.backup)).setBackgroundResource(2130837514);
				break;
		}
	}

	/**
	 * Does nothing until the first list load has created an adapter.
	 */
	public void showAppCountInTitle()
	{
		if	(installedAppListAdapter != null)
		{
			// Example: with 42 visible items this gives the app_count_before text followed by ":
			// 42 ".
			String	appCount = getString(R.string.app_count_before) + ": " + installedAppListAdapter.getCount() + " ";
			count.setText(appCount);
		}
	}

	/**
	 * Runs on the thread that created the activity, so adapter and view changes made by messages
	 * from the receiver and the sort dialog happen on the UI thread.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0x00000101:
					if	(!isFinishing())
					{
						// msg.obj is optional; when present it must be a JSONObject, and
						// "update_info" is read only if that key exists.
						JSONObject	jsonData = null;
						String		updateInfo = "";
						if	(msg.obj != null)
						{
							jsonData = (JSONObject) msg.obj;
							if	(jsonData.has("update_info"))
							{
								try
								{
									updateInfo = jsonData.getString("update_info");
								}
								catch	(JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
						String updateMsg = getString(2131034149);
						if	(!updateInfo.equals(""))
						{
							updateMsg += "\n\n" + getString(2131034160) + "\n\n" + updateInfo;
						}
						break;
					}
				case 0x00000102:
					if	(msg.obj != null)
					{

					}
					break;

				case 0x00000103:
					if	(!isFinishing())
					{
						// Shows a single dialog with an OK button; the button listener does
						// nothing, and the dialog closes by itself.
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
						builderSingle.setMessage(2131034146);
						builderSingle.setPositiveButton(getString(R.string.ok), new NoopClickListener(mHandler));
						builderSingle.show();
					}
					break;

				// Sort choice from the dialog: stored in sorttype, saved, and applied right away
				// when a list is bound. Otherwise the next load applies it.
				case 0x00100001:
				{

					int sortType = msg.getData().getInt("SORT_TYPE");

					sorttype = sortType;
					preferences.edit().putInt("sorttype", sortType).commit();
					if (installedAppListAdapter != null)
					{
						installedAppListAdapter.sort(sortType);
					}

				}
				break;


				// A package was installed: looks up its info and adds it. A NameNotFoundException
				// skips both the add and the count update.
				case 0x00100005:
				{
					String packageName = msg.getData().getString("PackageName");
					AppInfo app = null;

					try
					{
						app = AppManager.getInstalledAppInfo(mContext, packageName);
						if	(installedAppListAdapter != null)
						{
							installedAppListAdapter.add(app);
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						break;
					}
					showAppCountInTitle();
					break;

				}
				// A package was removed: it is dropped from the adapter by name, and the count is
				// refreshed only when an adapter exists.
				case 0x00100006:
				{
					String packageName = msg.getData().getString("PackageName");
					if	(installedAppListAdapter != null)
					{
						installedAppListAdapter.remove(packageName);
						showAppCountInTitle();
					}
					break;
				}
			}
		}
	};


	/**
	 * Default before onCreate replaces it with the saved value.
	 */
	public int sorttype = 5;
	/** construct option menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The item ids Menu.FIRST to Menu.FIRST + 4 must match the cases in onOptionsItemSelected.
		MenuItem item1 = menu.add(0, Menu.FIRST, 1, getString(R.string.launch));
		item1.setIcon(2130837511);
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item2 = menu.add(0, Menu.FIRST + 1, 2, getString(R.string.menu_sort));
		item2.setIcon(2130837506);
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		this.filter = menu.add(0, Menu.FIRST + 2, 3, getString(R.string.menu_filter));
		filter.setIcon(2130837510);
		filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item4 = menu.add(0, Menu.FIRST + 3, 4, getString(R.string.menu_refresh));
		item4.setIcon(2130837505);
		item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item5 = menu.add(0, Menu.FIRST + 4, 5, getString(R.string.exit));
		item5.setIcon(2130837507);
		item5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/** option menu listener */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case Menu.FIRST:
				startActivity(new Intent(this, LaunchActivity.class));
				// The activity finishes after starting LaunchActivity, so back does not return
				// here.
				finish();
				break;
			case Menu.FIRST + 1:
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.menu_sort)
						.setSingleChoiceItems(R.array.sort_list, sorttype, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The choice goes through mHandler, so the sort is saved and
								// applied in one place; "which" is the row index in sort_list.
								Message msg = mHandler.obtainMessage(0x00100001);
								Bundle bundle = new Bundle();
								bundle.putInt("SORT_TYPE", which);
								msg.setData(bundle);
								msg.sendToTarget();
								dialog.dismiss();
							}
						})

						.show();
				break;
			case Menu.FIRST + 2:
				// toggling the filter also refreshes the list
				showsystem = !showsystem;
				preferences.edit().putBoolean("showsystem", showsystem).commit();
			case Menu.FIRST + 3:
				listInstalledAppsInAsyncTask();
				break;
			case Menu.FIRST + 4:
				// Ends the activity and removes its task, the same as a second back press.
				this.finishAndRemoveTask();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* it is used to filter items. */
	private EditText searchKeywordEditText;

	/* it is used to clear keyword. */
	private Button clearKeywordButton;

	/* filter textWatcher */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// When keyword changed, filter the listview.
			String keyword = s.toString();
			// Before the first load there is no adapter; the load task later applies the current
			// keyword itself.
			if (installedAppListAdapter != null)
			{
				installedAppListAdapter.filter(keyword);
			}
		}
	};
}
